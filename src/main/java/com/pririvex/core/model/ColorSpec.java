package com.pririvex.core.model;

import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;

/**
 * A color choice: one of the eight color-cycle presets, or a custom 32-bit ARGB color.
 *
 * @param index       color-cycle index; {@link #INDEX_CUSTOM} = custom color, {@link #INDEX_INHERIT} = follow another element
 * @param customArgb  the custom color; {@link #withPreset} keeps it when switching to a preset
 * @param useCustom   when {@code false} the color follows {@code index} (a preset or inherit)
 */
public record ColorSpec(int index, int customArgb, boolean useCustom) {
	/** Lowest preset index. */
	public static final int INDEX_MIN = 0;
	/** The "custom" pseudo-index — selects {@link #customArgb} instead of a preset. */
	public static final int INDEX_CUSTOM = 8;
	/** The "follow another element" index — not a real color. */
	public static final int INDEX_INHERIT = -1;
	/** The number of real color-cycle presets. */
	public static final int PRESET_COUNT = 8;

	private static final int[] PRESETS = {
		Defaults.PRESET_WHITE, Defaults.PRESET_GREEN, Defaults.PRESET_YELLOW_GREEN, Defaults.PRESET_GREEN_YELLOW,
		Defaults.PRESET_YELLOW, Defaults.PRESET_CYAN, Defaults.PRESET_PINK, Defaults.PRESET_RED
	};
	private static final String[] PRESET_NAMES = {
		"White", "Green", "Yellow Green", "Green Yellow", "Yellow", "Cyan", "Pink", "Red", "Custom"
	};

	/** A default white custom-off spec. */
	public static final ColorSpec DEFAULT = new ColorSpec(Defaults.COLOR_INDEX, Defaults.CUSTOM_COLOR, Defaults.USE_CUSTOM_COLOR);

	/**
	 * Every construction path, including the factories and copy methods, passes through here, so
	 * index is always the value Clamp.colorIndex returns.
	 */
	public ColorSpec {
		index = Clamp.colorIndex(index);
	}

	/** Builds a spec from raw field values. */
	public static ColorSpec of(int index, int customArgb, boolean useCustom) {
		return new ColorSpec(index, customArgb, useCustom);
	}

	/** A spec that follows the given preset (custom off, custom color reset to white). */
	public static ColorSpec preset(int index) {
		// Unlike withPreset, this discards any previous custom color.
		return new ColorSpec(index, Argb.WHITE, false);
	}

	/** A spec that uses the given custom color. */
	public static ColorSpec custom(int argb) {
		return new ColorSpec(INDEX_CUSTOM, argb, true);
	}

	/** Resolves to the concrete ARGB color this spec represents. */
	public int resolve() {
		return resolve(index, customArgb, useCustom);
	}

	/** Resolves raw field values to a concrete ARGB color. */
	public static int resolve(int index, int customArgb, boolean useCustom) {
		// useCustom wins over index, and any index outside the preset range, such as INDEX_INHERIT
		// or INDEX_CUSTOM, falls back to customArgb instead of reading past PRESETS. For example,
		// resolve(-1, c, false) returns c.
		if (useCustom || index >= INDEX_CUSTOM || index < INDEX_MIN) {
			return customArgb;
		}
		return PRESETS[index];
	}

	/**
	 * Sentinel-aware {@link #resolve(int, int, boolean)}: when {@code index == INDEX_INHERIT},
	 * returns {@code inheritArgb} unchanged.
	 */
	public static int resolveOrInherit(int index, int customArgb, boolean useCustom, int inheritArgb) {
		// Checked before resolve, because resolve would otherwise return customArgb for -1.
		if (index == INDEX_INHERIT) {
			return inheritArgb;
		}
		return resolve(index, customArgb, useCustom);
	}

	/** The ARGB color for a preset index. */
	public static int presetArgb(int index) {
		return index < INDEX_MIN || index >= PRESET_COUNT ? Argb.WHITE : PRESETS[index];
	}

	/** The display name for an index (0–7 preset, anything else custom). */
	public static String presetName(int index) {
		// Any index outside the table maps to the last entry. presetName(8) and presetName(-1)
		// both return "Custom".
		return PRESET_NAMES[index < 0 || index >= PRESET_NAMES.length ? PRESET_NAMES.length - 1 : index];
	}

	/** A copy of the preset palette. */
	public static int[] presets() {
		// Cloned so callers cannot change the shared palette.
		return PRESETS.clone();
	}

	/** {@code true} if this spec shows the custom color (rather than a preset). */
	public boolean isCustom() {
		// This can be true with useCustom false when index is INDEX_CUSTOM, which matches resolve
		// returning customArgb in that case.
		return useCustom || index == INDEX_CUSTOM;
	}

	/** A copy switched to a preset, keeping the last custom color. */
	public ColorSpec withPreset(int newIndex) {
		return new ColorSpec(newIndex, customArgb, false);
	}

	/** A copy set to a custom color (and selected). */
	public ColorSpec withCustom(int argb) {
		return new ColorSpec(INDEX_CUSTOM, argb, true);
	}

	/** Resolves the color with the given opacity (0 = fully transparent, 1 = opaque) baked into alpha. */
	public int resolveWithOpacity(float opacity) {
		return Argb.withAlpha(resolve(), opacity);
	}
}
