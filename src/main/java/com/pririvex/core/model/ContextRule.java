package com.pririvex.core.model;

import com.pririvex.core.util.Clamp;

import java.util.Locale;

/**
 * One context-profile rule: "when {@code trigger} matches the player's current situation,
 * render with profile {@code profileSlot}". Rules live on {@link CrosshairProfile}.
 *
 * <p>This class is an immutable value with validated, sanitized components.
 */
public record ContextRule(
	int priority,
	Trigger trigger,
	String value,
	int profileSlot,
	boolean enabled
) {
	/** Targets no profile. */
	public static final int SLOT_INHERIT = -1;
	private static final char SECTION_SIGN = '\u00a7';

	/**
	 * The contextual situation a rule keys off.
	 *
	 * <p>{@link #requiresValue()} triggers match by freeform text (item id / item tag); the rest are
	 * boolean situations with no configurable parameter.
	 */
	public enum Trigger {
		/** Held-item registry id (e.g. {@code minecraft:arrow}). */
		HELD_ITEM_ID(true),
		/** Held-item tag (e.g. {@code minecraft:swords}). */
		HELD_ITEM_TAG(true),
		/** A spyglass is in use. */
		USING_SPYGLASS(false),
		/** A bow is being drawn. */
		DRAWING_BOW(false),
		/** A crossbow currently holds a projectile. */
		CROSSBOW_CHARGED(false),
		/** The player is riding a vehicle. */
		RIDING(false),
		/** The player is submerged in a water fluid. */
		UNDERWATER(false),
		/** Elytra gliding is deployed. */
		ELYTRA(false),
		/** The player is sneaking. */
		SNEAKING(false),
		/** Always matches — a fallback. */
		ALWAYS(false);

		/**
		 * Cached once because each values() call allocates a new array.
		 */
		private static final Trigger[] BY_INDEX = values();

		private final boolean needsValue;

		Trigger(boolean needsValue) {
			this.needsValue = needsValue;
		}

		/** The trigger's index (= its declaration ordinal). */
		public int index() {
			// The index is the ordinal. Reordering or inserting constants shifts every later
			// index, so byIndex would map an index obtained earlier to a different trigger.
			return ordinal();
		}

		/** The trigger for an index; out-of-range → {@link #ALWAYS}. */
		public static Trigger byIndex(int index) {
			// There are ten triggers (0–9), so byIndex(10) or byIndex(-1) returns ALWAYS.
			return index < 0 || index >= BY_INDEX.length ? ALWAYS : BY_INDEX[index];
		}

		/** {@code true} when the trigger matches a freeform value token (id/tag); others ignore it. */
		public boolean requiresValue() {
			return needsValue;
		}

		/** Number of triggers this build understands. */
		public static int count() {
			return BY_INDEX.length;
		}

		/** Lower-case id of the trigger. */
		public String id() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** Structural default (inert): {@code ALWAYS}, no value, inherit, enabled. */
	public static final ContextRule DEFAULT = new ContextRule(Defaults.RULE_PRIORITY, Trigger.ALWAYS, Defaults.RULE_VALUE, SLOT_INHERIT, Defaults.RULE_ENABLED);

	/**
	 * After this block, trigger and value are never null, so isUsable can call
	 * trigger.requiresValue() and value.isEmpty() without checks.
	 */
	public ContextRule {
		priority = Clamp.rulePriority(priority);
		if (trigger == null) {
			// Fall back to the neutral ALWAYS trigger.
			trigger = Trigger.ALWAYS;
		}
		value = sanitizeValue(value);
		profileSlot = Clamp.profileSlotOrInherit(profileSlot);
	}

	/** Builds a rule from raw field values (compact-constructor validation applies). */
	public static ContextRule of(int priority, Trigger trigger, String value, int profileSlot, boolean enabled) {
		return new ContextRule(priority, trigger, value, profileSlot, enabled);
	}

	/**
	 * Sanitizes a trigger value token: drops {@code ';'}, {@code '~'}, the section sign, DEL,
	 * spaces, tabs and other control characters, then caps at 64 characters.
	 */
	public static String sanitizeValue(String raw) {
		if (raw == null || raw.isEmpty()) {
			return "";
		}

		StringBuilder sb = new StringBuilder(Math.min(raw.length(), Clamp.RULE_VALUE_MAX_LENGTH));
		// The 64 cap counts kept characters, not input characters. A 70-character input with 10
		// spaces keeps all 60 remaining characters.
		for (int i = 0; i < raw.length() && sb.length() < Clamp.RULE_VALUE_MAX_LENGTH; i++) {
			char c = raw.charAt(i);
			// Spaces are removed entirely, not collapsed, so "minecraft: arrow" becomes
			// "minecraft:arrow".
			if (c == ';' || c == '~' || c == SECTION_SIGN || c == '\u007f' || c < ' ' || c == ' ' || c == '\t')
				continue;

			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * @return {@code true} when this rule is enabled AND fully configured (a trigger that needs a
	 *     value carries one)
	 */
	public boolean isUsable() {
		// Because of sanitizing, a value made only of spaces or control characters is stored as
		// empty, and the rule then counts as unusable for HELD_ITEM_ID and HELD_ITEM_TAG.
		return enabled && !(trigger.requiresValue() && value.isEmpty());
	}

	/** @return {@code true} when this rule targets an explicit profile */
	public boolean targetsProfile() {
		return profileSlot != SLOT_INHERIT;
	}

	/**
	 * The with* copies go through the compact constructor, so the new value is clamped or
	 * sanitized again.
	 */
	public ContextRule withPriority(int newPriority) {
		return new ContextRule(newPriority, trigger, value, profileSlot, enabled);
	}

	public ContextRule withTrigger(Trigger newTrigger) {
		return new ContextRule(priority, newTrigger, value, profileSlot, enabled);
	}

	public ContextRule withValue(String newValue) {
		return new ContextRule(priority, trigger, newValue, profileSlot, enabled);
	}

	public ContextRule withProfileSlot(int newSlot) {
		return new ContextRule(priority, trigger, value, newSlot, enabled);
	}

	public ContextRule withEnabled(boolean newEnabled) {
		return new ContextRule(priority, trigger, value, profileSlot, newEnabled);
	}
}
