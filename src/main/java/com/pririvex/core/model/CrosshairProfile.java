package com.pririvex.core.model;

import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.List;

/**
 * One named profile: an optional label plus the crosshair spec for each viewing context,
 * contextual rules, and the spread profile.
 *
 * <p>Context resolution ({@link #effectiveScoped()} / {@link #effectiveDrawn()}) honors the
 * "same as base" flags so a context can simply mirror the base look without a full copy.
 */
public record CrosshairProfile(
	/** Free-text, display-only label ({@link #displayName}). */
	String name,
	CrosshairSpec base,
	CrosshairSpec scoped,
	CrosshairSpec drawn,
	boolean scopedCopiesBase,
	boolean drawnCopiesBase,
	boolean advanced,
	boolean baseOverridesRules,
	SpreadSpec spread,
	List<ContextRule> rules
) {
	/** Max stored name length. */
	public static final int NAME_MAX_LENGTH = 24;
	/** Max contextual rules per profile. */
	public static final int RULE_COUNT_MAX = 64;
	private static final char SECTION_SIGN = '\u00a7';

	/**
	 * Null specs and spread are replaced with defaults, so the accessors never return null.
	 */
	public CrosshairProfile {
		name = sanitizeName(name);

		if (base == null) {
			base = CrosshairSpec.DEFAULT;
		}

		if (scoped == null) {
			scoped = CrosshairSpec.DEFAULT;
		}
		if (drawn == null) {
			drawn = CrosshairSpec.DEFAULT;
		}
		if (spread == null) {
			spread = SpreadSpec.DEFAULT;
		}
		rules = normalizeRules(rules);
	}

	/** Copies (capped at {@link #RULE_COUNT_MAX}, nulls dropped) into an immutable list; null-safe. */
	private static List<ContextRule> normalizeRules(List<ContextRule> src) {
		// A null or empty input yields a shared immutable empty list.
		if (src == null || src.isEmpty()) {
			return List.of();
		}

		List<ContextRule> out = new ArrayList<>(Math.min(src.size(), RULE_COUNT_MAX));
		for (ContextRule rule : src) {
			if (rule == null) {
				continue;
			}
			// Nulls are skipped before the cap check, so they don't use up any of the 64 slots.
			// Seventy entries including ten nulls keep all sixty rules.
			if (out.size() >= RULE_COUNT_MAX) {
				break;
			}
			out.add(rule);
		}
		// This makes the record's rules unmodifiable. List.copyOf rejects null elements, which is
		// another reason nulls are dropped above.
		return List.copyOf(out);
	}

	/** Holds the default profile instance. */
	private static final class Holder {
		static final CrosshairProfile DEFAULT_PROFILE = new CrosshairProfile(
			Defaults.PROFILE_NAME,
			CrosshairSpec.DEFAULT,
			CrosshairSpec.DEFAULT,
			CrosshairSpec.DEFAULT,
			Defaults.SCOPED_COPIES_BASE,
			Defaults.DRAWN_COPIES_BASE,
			Defaults.ADVANCED,
			Defaults.BASE_OVERRIDES_RULES,
			SpreadSpec.DEFAULT,
			List.of()
		);
	}

	/** The structural default (raw blank name — display via {@link #displayName}). */
	public static final CrosshairProfile DEFAULT = Holder.DEFAULT_PROFILE;

	/**
	 * Sanitizes a profile name: drops {@code ';'}, {@code '~'}, the section sign, DEL and control
	 * characters, collapses space runs to single spaces, drops leading and trailing spaces, and
	 * caps at 24 characters.
	 */
	public static String sanitizeName(String raw) {
		if (raw == null || raw.isEmpty()) {
			return "";
		}

		StringBuilder sb = new StringBuilder(Math.min(raw.length(), NAME_MAX_LENGTH));
		// Starting as true means leading spaces are never appended.
		boolean lastWasSpace = true; // true = suppress leading whitespace
		// The 24 cap counts kept characters, including single spaces. A trailing space trimmed
		// below can leave 23. For example, "  a   b  " becomes "a b".
		for (int i = 0; i < raw.length() && sb.length() < NAME_MAX_LENGTH; i++) {
			char c = raw.charAt(i);
			// Tabs and other control characters are removed rather than turned into spaces, so
			// "a\tb" becomes "ab".
			if (c == ';' || c == '~' || c == SECTION_SIGN || c == '\u007f' || c < ' ')
				continue;

			if (c == ' ') {
				// Collapse runs; at most one trailing space is dropped by the trim below.
				if (!lastWasSpace) {
					lastWasSpace = true;
					sb.append(' ');
				}
			} else {
				lastWasSpace = false;
				sb.append(c);
			}
		}

		// Trim trailing whitespace.
		int end = sb.length();
		while (end > 0 && sb.charAt(end - 1) == ' ')
			end--;

		return sb.substring(0, end);
	}

	/**
	 * Display label for rendering. Returns the user's {@link #name} as-is, or {@code "Profile "} +
	 * (slot+1) when the name is blank.
	 */
	public String displayName(int slotIndex) {
		// The slot is clamped before adding 1, so slot 0 shows as "Profile 1".
		return name.isEmpty() ? "Profile " + (Clamp.profileSlot(slotIndex) + 1) : name;
	}

	/** The spec to use for the scoped context — {@link #base} when mirrored, else {@link #scoped}. */
	public CrosshairSpec effectiveScoped() {
		return scopedCopiesBase ? base : scoped;
	}

	/** The spec to use for the drawn context — {@link #base} when mirrored, else {@link #drawn}. */
	public CrosshairSpec effectiveDrawn() {
		return drawnCopiesBase ? base : drawn;
	}

	/** @return {@link #rules} ordered by {@link ContextRule#priority()} ascending (stable sort —
	 *     ties stay in declaration order). */
	public List<ContextRule> sortedRules() {
		if (rules.size() < 2) {
			// Returning the stored list is fine because the constructor made it immutable.
			return rules; // already an immutable list
		}
		List<ContextRule> out = new ArrayList<>(rules);
		// List.sort is stable, which keeps equal priorities in stored order. Integer.compare
		// avoids the overflow that subtracting priorities could cause.
		out.sort((a, b) -> Integer.compare(a.priority(), b.priority()));
		return List.copyOf(out);
	}

	/** @return {@code true} when contextual rules are in effect (not overridden, with at least one) */
	public boolean rulesActive() {
		return !baseOverridesRules && !rules.isEmpty();
	}

	/** @return {@code true} if this profile is the default spec */
	public boolean isDefault() {
		// Record equality compares every component, including rule list contents. A separately
		// built profile with the same values also counts as default.
		return equals(DEFAULT);
	}

	/**
	 * Each with* method rebuilds through the constructor, so the new value is sanitized or
	 * defaulted like any other input.
	 */
	public CrosshairProfile withName(String newName) {
		return toBuilder().name(newName).build();
	}

	public CrosshairProfile withBase(CrosshairSpec newBase) {
		return toBuilder().base(newBase).build();
	}

	public CrosshairProfile withScoped(CrosshairSpec newScoped) {
		return toBuilder().scoped(newScoped).build();
	}

	public CrosshairProfile withDrawn(CrosshairSpec newDrawn) {
		return toBuilder().drawn(newDrawn).build();
	}

	public CrosshairProfile withSpread(SpreadSpec newSpread) {
		return toBuilder().spread(newSpread).build();
	}

	/** Returns a copy with {@code rule} appended (no-op at {@link #RULE_COUNT_MAX} or for null). */
	public CrosshairProfile withRuleAdded(ContextRule rule) {
		return toBuilder().addRule(rule).build();
	}

	/** Returns a copy with the rule at {@code index} removed (no-op for out-of-range). */
	public CrosshairProfile withRuleRemoved(int index) {
		return toBuilder().removeRule(index).build();
	}

	/** Begins building a copy of this profile. Call {@link Builder#build()} to materialize. */
	public Builder toBuilder() {
		return new Builder(this);
	}

	public static Builder builder() {
		// Fields not set keep DEFAULT's values. Both copy-base flags therefore start as true.
		return new Builder(DEFAULT);
	}

	/** Fluent copy-builder for {@link CrosshairProfile}. */
	public static final class Builder {
		private String name;
		private CrosshairSpec base;
		private CrosshairSpec scoped;
		private CrosshairSpec drawn;
		private boolean scopedCopiesBase;
		private boolean drawnCopiesBase;
		private boolean advanced;
		private boolean baseOverridesRules;
		private SpreadSpec spread;
		private final List<ContextRule> rules;

		private Builder(CrosshairProfile src) {
			this.name = src.name;
			this.base = src.base;
			this.scoped = src.scoped;
			this.drawn = src.drawn;
			this.scopedCopiesBase = src.scopedCopiesBase;
			this.drawnCopiesBase = src.drawnCopiesBase;
			this.advanced = src.advanced;
			this.baseOverridesRules = src.baseOverridesRules;
			this.spread = src.spread;
			// This is a mutable copy, so builder edits never touch the source profile's list.
			this.rules = new ArrayList<>(src.rules);
		}

		public Builder name(String v) {
			this.name = v;
			return this;
		}

		public Builder base(CrosshairSpec v) {
			this.base = v;
			return this;
		}

		public Builder scoped(CrosshairSpec v) {
			this.scoped = v;
			return this;
		}

		public Builder drawn(CrosshairSpec v) {
			this.drawn = v;
			return this;
		}

		public Builder scopedCopiesBase(boolean v) {
			this.scopedCopiesBase = v;
			return this;
		}

		public Builder drawnCopiesBase(boolean v) {
			this.drawnCopiesBase = v;
			return this;
		}

		public Builder advanced(boolean v) {
			this.advanced = v;
			return this;
		}

		public Builder baseOverridesRules(boolean v) {
			this.baseOverridesRules = v;
			return this;
		}

		public Builder spread(SpreadSpec v) {
			this.spread = v;
			return this;
		}

		/** Replaces the whole rule list, dropping nulls (capped on {@link #build()}). */
		public Builder rules(List<ContextRule> v) {
			// There is no cap here. build() truncates to RULE_COUNT_MAX through normalizeRules,
			// whereas addRule refuses past the cap right away.
			this.rules.clear();
			if (v != null) {
				for (ContextRule rule : v) {
					if (rule != null) {
						this.rules.add(rule);
					}
				}
			}
			return this;
		}

		/** Appends {@code rule} (no-op at {@link #RULE_COUNT_MAX} or for null). */
		public Builder addRule(ContextRule rule) {
			if (rule != null && this.rules.size() < RULE_COUNT_MAX) {
				this.rules.add(rule);
			}
			return this;
		}

		/** Replaces the rule at {@code index} (no-op out of range). */
		public Builder setRule(int index, ContextRule rule) {
			// A null rule is ignored rather than removing the entry.
			if (rule != null && index >= 0 && index < this.rules.size()) {
				this.rules.set(index, rule);
			}
			return this;
		}

		/** Removes the rule at {@code index} (no-op out of range). */
		public Builder removeRule(int index) {
			if (index >= 0 && index < this.rules.size()) {
				this.rules.remove(index);
			}
			return this;
		}

		/** Removes all rules. */
		public Builder clearRules() {
			this.rules.clear();
			return this;
		}

		/**
		 * The constructor copies the rule list, so the builder can keep being edited or reused
		 * without affecting profiles already built.
		 */
		public CrosshairProfile build() {
			return new CrosshairProfile(
				name, base, scoped, drawn, scopedCopiesBase, drawnCopiesBase, advanced, baseOverridesRules, spread, rules
			);
		}
	}
}
