package com.pririvex.core.profile;

import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;

import java.util.List;

/**
 * Picks which {@link CrosshairSpec} to render for the current frame. The render path calls
 * {@link #resolve}, and the expensive part — scanning the rules and following profile targets — is
 * memoized here so it only re-runs when a decision input actually changes, not on every frame.
 *
 * <p>Every context-dependent input arrives as plain data in {@link Context}, so the resolution logic
 * has no game dependencies; {@link #resolveUncached} is the uncached reference for {@link #resolve}.
 *
 * <p>Resolution order: spectated override ({@code flags} FLAG_SPECTATING, only when the active base
 * spec shows spectated crosshairs) → scope/draw-mode fallback → the profile's best matching
 * {@link ContextRule} (lowest {@code priority} number wins, ties keep list order; profile targets
 * re-resolve against their slot without applying its rules) → base.
 */
public final class ContextResolver {

    /** No context flags set. */
    public static final int FLAGS_NONE = 0;
    /** The viewport is a spectated player. */
    public static final int FLAG_SPECTATING = 1;
    /** A spyglass is raised. */
    public static final int FLAG_USING_SPYGLASS = 1 << 1;
    /** A bow is drawing. */
    public static final int FLAG_DRAWING_BOW = 1 << 2;
    /** A crossbow is loaded and ready to fire. */
    public static final int FLAG_CROSSBOW_CHARGED = 1 << 3;
    /** The player is riding a vehicle or mount. */
    public static final int FLAG_RIDING = 1 << 4;
    /** The player is submerged in water. */
    public static final int FLAG_UNDERWATER = 1 << 5;
    /** The player is gliding (elytra). */
    public static final int FLAG_ELYTRA = 1 << 6;
    /** The player is sneaking / crouching. */
    public static final int FLAG_SNEAKING = 1 << 7;
    /** Mask of every defined bit; stray bits outside it are dropped on entry. */
    public static final int FLAG_MASK = FLAG_SPECTATING | FLAG_USING_SPYGLASS | FLAG_DRAWING_BOW
            | FLAG_CROSSBOW_CHARGED | FLAG_RIDING | FLAG_UNDERWATER | FLAG_ELYTRA | FLAG_SNEAKING;

    /** Namespace an unqualified id is implicitly scoped to (full ids are {@code ns:path}). */
    private static final String DEFAULT_NAMESPACE = "minecraft:";
    /** Tag-id prefix: a {@code HELD_ITEM_TAG} value reads like {@code #minecraft:logs}. */
    private static final char TAG_PREFIX = '#';

    /**
     * Item-tag membership as far as the rule engine needs it: "is the held stack in tag
     * {@code bareTagId}?" The platform layer supplies an implementation backed by the game registry.
     */
    @FunctionalInterface
    public interface TagMatcher {

        /**
         * @param bareTagId a full {@code namespace:path} item-tag id with any leading {@code '#'}
         *                  already stripped
         * @return {@code true} when the held stack is in that tag
         */
        boolean hasTag(String bareTagId);

        /** The no-registry answer: nothing is ever in a tag (also the {@link Context#NONE} default). */
        TagMatcher NONE = bareTagId -> false;
    }

    // ---------------------------------------------------------------- decision inputs

    /**
     * Every context-dependent input the engine may branch on, packed as plain data. All booleans live
     * in {@link #flags}; the held item id, tag matcher and spectated profile are carried separately.
     * A {@code null} {@link #spectated} means not spectating.
     */
    public record Context(String heldItemId, TagMatcher tags, int flags, CrosshairProfile spectated) {

        /** Nothing held, no tags, no flags, not spectating. */
        public static final Context NONE = new Context("", TagMatcher.NONE, FLAGS_NONE, null);

        public Context {
            if (heldItemId == null) {
                // The empty string is the "nothing held" value that hasHeldItem tests.
                heldItemId = "";
            }
            if (tags == null) {
                tags = TagMatcher.NONE;
            }
            // Undefined bits are dropped so that two contexts differing only in stray bits compare
            // equal and hit the same cache entry.
            flags = flags & FLAG_MASK;
            // spectated stays nullable on purpose: null IS the not-spectating sentinel (see NONE).
        }

        /** Context with a held item and flags, no tag matcher and nothing spectated. */
        public static Context of(String heldItemId, int flags) {
            return new Context(heldItemId, TagMatcher.NONE, flags, null);
        }

        /** Context with a held item, a tag matcher and flags, nothing spectated. */
        public static Context of(String heldItemId, TagMatcher tags, int flags) {
            return new Context(heldItemId, tags, flags, null);
        }

        public boolean has(int flag) {
            // Every bit of the argument must be set, so passing a combined mask requires all of
            // its flags, and has(0) is always true.
            return (flags & flag) == flag;
        }

        /** {@code true} when a held item id is present. */
        public boolean hasHeldItem() {
            return !heldItemId.isEmpty();
        }

        /** Copy with one flag set or cleared. */
        public Context withFlag(int flag, boolean on) {
            return new Context(heldItemId, tags, on ? flags | flag : flags & ~flag, spectated);
        }

        /** Copy with a different held-item id, keeping every other input. */
        public Context withHeldItem(String id) {
            return new Context(id, tags, flags, spectated);
        }

        /** Copy carrying the spectated player's profile ({@code null} clears it). Setting a non-null
         * profile raises {@link #FLAG_SPECTATING}; clearing it lowers the bit. */
        public Context withSpectated(CrosshairProfile profile) {
            // FLAG_SPECTATING is kept in step with the profile: a non-null profile raises the bit
            // and null lowers it.
            return new Context(heldItemId, tags, profile == null ? flags & ~FLAG_SPECTATING : flags | FLAG_SPECTATING, profile);
        }
    }

    // ---------------------------------------------------------------- cache state

    private boolean cached;
    /**
     * These fields form the cache key. Tags and spectated are compared by identity, so a caller
     * that builds a new matcher or profile object every frame misses every frame.
     */
    private int cachedRevision;
    private int cachedActive;
    private int cachedFlags;
    private String cachedHeldItemId = "";
    private TagMatcher cachedTags;
    private CrosshairProfile cachedSpectated;
    private CrosshairSpec cachedResult = CrosshairSpec.DEFAULT;

    /**
     * The counters are never reset, and invalidate() leaves them as they are.
     */
    private int hits;
    private int misses;

    /**
     * Returns the spec to draw this frame, memoized. Re-resolves only when the store revision, active
     * index, flags, tag matcher (by identity), spectated profile (by identity) or held-item id differ
     * from the last call — otherwise it returns the cached spec without scanning rules.
     */
    public CrosshairSpec resolve(ProfileStore store, Context ctx) {
        Context c = ctx == null ? Context.NONE : ctx;
        return resolve(store, c.heldItemId(), c.tags(), c.flags(), c.spectated());
    }

    /** {@link #resolve} with the context inputs passed individually. */
    public CrosshairSpec resolve(ProfileStore store, String heldItemId, TagMatcher tags, int flags, CrosshairProfile spectated) {
        if (store == null) {
            return CrosshairSpec.DEFAULT;
        }
        String id = heldItemId == null ? "" : heldItemId;
        TagMatcher matcher = tags == null ? TagMatcher.NONE : tags;
        // The flags are masked again because this overload receives raw flags that have not passed
        // through Context.
        int masked = flags & FLAG_MASK;
        // Only revision and activeIndex describe the store in the key. A store change that leaves
        // both unchanged is not seen until invalidate() is called.
        int revision = store.revision();
        int active = store.activeIndex();
        // The held-item id is compared with equals because a new String instance may arrive each
        // frame. The comparison is case-sensitive, so an id that differs only in case just causes
        // a miss.
        if (cached
                && cachedRevision == revision
                && cachedActive == active
                && cachedFlags == masked
                && cachedTags == matcher
                && cachedSpectated == spectated
                && cachedHeldItemId.equals(id)) {
            hits++;
            return cachedResult;
        }
        // The resolution runs before any cache field is written, so if it throws, the previous
        // cache entry is left intact.
        CrosshairSpec result = resolveUncached(store, id, matcher, masked, spectated);
        cached = true;
        cachedRevision = revision;
        cachedActive = active;
        cachedFlags = masked;
        cachedTags = matcher;
        cachedSpectated = spectated;
        cachedHeldItemId = id;
        cachedResult = result;
        misses++;
        return result;
    }

    /** Drop the cache, e.g. when the store was replaced and its revision can no longer be trusted. Idempotent. */
    public void invalidate() {
        cached = false;
        // Setting cached to false is enough for correctness; the references are cleared as well so
        // the old matcher, profile and spec are not kept alive.
        cachedTags = null;
        cachedSpectated = null;
        cachedHeldItemId = "";
        cachedResult = CrosshairSpec.DEFAULT;
    }

    /** Memoization hits since construction. */
    public int hits() {
        return hits;
    }

    /** Memoization misses (full resolutions) since construction. */
    public int misses() {
        return misses;
    }

    // ---------------------------------------------------------------- uncached resolution

    /**
     * The pure, uncached resolution. {@link #resolve} returns the same spec as this for the same
     * inputs.
     */
    public static CrosshairSpec resolveUncached(ProfileStore store, String heldItemId, TagMatcher tags,
            int flags, CrosshairProfile spectated) {
        if (store == null) {
            return CrosshairSpec.DEFAULT;
        }
        String id = heldItemId == null ? "" : heldItemId;
        TagMatcher matcher = tags == null ? TagMatcher.NONE : tags;
        CrosshairProfile profile = store.activeProfile();
        // The spectated profile replaces the active one only when all three hold: the bit is set,
        // a profile is present, and the viewer's own base spec enables showSpectated.
        if ((flags & FLAG_SPECTATING) != 0 && spectated != null && profile.base().showSpectated()) {
            // The spectated profile is resolved against this store, so any profile-slot target in
            // its rules looks up the viewer's slot at that index.
            return within(spectated, store, id, matcher, flags & ~FLAG_SPECTATING, true);
        }
        return within(profile, store, id, matcher, flags, true);
    }

    /** Resolution scoped to a specific profile — its own rules and {@code effective*} fallbacks. */
    public static CrosshairSpec resolveIn(CrosshairProfile profile, ProfileStore store, Context ctx) {
        if (profile == null) {
            return CrosshairSpec.DEFAULT;
        }
        Context c = ctx == null ? Context.NONE : ctx;
        return within(profile, store, c.heldItemId(), c.tags(), c.flags(), true);
    }

    private static CrosshairSpec within(CrosshairProfile profile, ProfileStore store, String heldItemId,
            TagMatcher tags, int flags, boolean allowRules) {
        // Spyglass is checked before bow, so with both bits set the scoped spec wins. Both checks
        // come before any rule, so rules never apply while scoping or drawing.
        if ((flags & FLAG_USING_SPYGLASS) != 0) {
            return profile.effectiveScoped();
        }
        if ((flags & FLAG_DRAWING_BOW) != 0) {
            return profile.effectiveDrawn();
        }
        // A profile reached through a rule target is resolved with allowRules false. Its own rules
        // are skipped, which keeps chains such as A→B→A from recursing, while its spyglass and bow
        // fallbacks still apply.
        if (allowRules && profile.rulesActive()) {
            ContextRule best = bestRule(profile, heldItemId, tags, flags);
            if (best != null) {
                if (!best.targetsProfile()) {
                    return inherited(profile, best.trigger());
                }
                // A null store or an empty slot at the rule's index falls through to this
                // profile's base spec.
                ProfileSlot target = store == null ? null : store.slotAt(best.profileSlot());
                if (target != null) {
                    return within(target.profile(), store, heldItemId, tags, flags, false);
                }
            }
        }
        return profile.base();
    }

    /** Lowest-number (highest-priority) usable rule that matches; {@code null} when none does. */
    private static ContextRule bestRule(CrosshairProfile profile, String heldItemId, TagMatcher tags, int flags) {
        List<ContextRule> rules = profile.rules();
        ContextRule best = null;
        for (int i = 0; i < rules.size(); i++) {
            ContextRule rule = rules.get(i);
            // The comparison is strict, so among equal priorities the earliest rule in the list
            // wins. For example, matching priorities [5, 2, 2] pick the rule at index 1. matches()
            // is only evaluated for a rule that could beat the current best.
            if ((best == null || rule.priority() < best.priority()) && matches(rule, heldItemId, tags, flags)) {
                best = rule;
            }
        }
        return best;
    }

    /**
     * The spec a matched rule without a profile target resolves to: the spyglass trigger uses the
     * scoped spec, bow and crossbow triggers the drawn spec, everything else the base spec.
     */
    private static CrosshairSpec inherited(CrosshairProfile profile, ContextRule.Trigger trigger) {
        return switch (trigger) {
            case USING_SPYGLASS -> profile.effectiveScoped();
            case DRAWING_BOW, CROSSBOW_CHARGED -> profile.effectiveDrawn();
            default -> profile.base();
        };
    }

    // ---------------------------------------------------------------- rule predicates

    /**
     * Whether {@code rule} matches a frame carrying {@code heldItemId} (raw mainhand
     * registry id) and {@code flags}. The flag triggers test their bit in {@code flags}; an
     * item-keyed rule matches {@code heldItemId} via {@link #idMatches} (case-insensitive, may omit
     * the {@code minecraft:} namespace); a tag-keyed rule tests {@link TagMatcher#hasTag} for its
     * {@code value}. Any other trigger always matches.
     */
    public static boolean matches(ContextRule rule, String heldItemId, TagMatcher tags, int flags) {
        if (rule == null) {
            return false;
        }
        // A rule that is not usable never matches, whatever its trigger.
        if (!rule.isUsable()) {
            return false;
        }
        return switch (rule.trigger()) {
            case USING_SPYGLASS -> (flags & FLAG_USING_SPYGLASS) != 0;
            case DRAWING_BOW -> (flags & FLAG_DRAWING_BOW) != 0;
            case CROSSBOW_CHARGED -> (flags & FLAG_CROSSBOW_CHARGED) != 0;
            case HELD_ITEM_ID -> idMatches(heldItemId, rule.value());
            case HELD_ITEM_TAG -> tagMatches(tags, rule.value());
            case RIDING -> (flags & FLAG_RIDING) != 0;
            case UNDERWATER -> (flags & FLAG_UNDERWATER) != 0;
            case ELYTRA -> (flags & FLAG_ELYTRA) != 0;
            case SNEAKING -> (flags & FLAG_SNEAKING) != 0;
            default -> true;
        };
    }

    /**
     * Whether the held-item id equals a rule's configured target. A bare value matches the
     * {@code minecraft:} default-namespace form (and the reverse). Case-insensitive throughout.
     */
    public static boolean idMatches(String actual, String wanted) {
        // An empty id on either side never matches, so an empty rule value does not match an empty
        // held item.
        if (actual == null || wanted == null || actual.isEmpty() || wanted.isEmpty()) {
            return false;
        }
        if (actual.equalsIgnoreCase(wanted)) {
            return true;
        }
        // Both directions are tried because either side may be the bare form. "minecraft:stick"
        // matches "STICK", while "other:stick" does not match "stick".
        return namespacedEquals(actual, wanted) || namespacedEquals(wanted, actual);
    }

    /**
     * Whether the held stack is in the item tag a {@code HELD_ITEM_TAG} rule's value names
     * ({@code #minecraft:logs} or the bare {@code minecraft:logs}; the {@code '#'} prefix is
     * optional and stripped before the {@link TagMatcher} lookup). False when the value is blank or
     * an empty tag id.
     */
    public static boolean tagMatches(TagMatcher tags, String value) {
        if (tags == null || value == null || value.isEmpty()) {
            return false;
        }
        // Only one leading '#' is removed, and a value of just "#" leaves an empty id, which is
        // false.
        String tagId = value.charAt(0) == TAG_PREFIX ? value.substring(1) : value;
        return !tagId.isEmpty() && tags.hasTag(tagId);
    }

    /** {@code bare} is a namespace-less path, {@code full} its {@code minecraft:} qualification. */
    private static boolean namespacedEquals(String full, String bare) {
        // Only a path without a namespace can be the bare side. "other:stick" never matches via
        // the default namespace.
        if (bare.indexOf(':') >= 0) {
            return false;
        }
        int ns = DEFAULT_NAMESPACE.length();
        // The length check comes first: "minecraft:" is 10 characters, so "minecraft:stick" (15)
        // needs a 5-character bare path. The region matches compare case-insensitively without
        // building a concatenated string.
        return full.length() == ns + bare.length()
                && full.regionMatches(true, 0, DEFAULT_NAMESPACE, 0, ns)
                && full.regionMatches(true, ns, bare, 0, bare.length());
    }

    /** Produces the full {@code flags} bitmask, including the environment bits (riding / underwater / elytra / sneaking). */
    public static int flags(boolean spectating, boolean usingSpyglass, boolean drawingBow, boolean crossbowCharged,
                            boolean riding, boolean underwater, boolean elytra, boolean sneaking) {
        int flags = FLAGS_NONE;
        if (spectating) {
            flags |= FLAG_SPECTATING;
        }
        if (usingSpyglass) {
            flags |= FLAG_USING_SPYGLASS;
        }
        if (drawingBow) {
            flags |= FLAG_DRAWING_BOW;
        }
        if (crossbowCharged) {
            flags |= FLAG_CROSSBOW_CHARGED;
        }
        if (riding) {
            flags |= FLAG_RIDING;
        }
        if (underwater) {
            flags |= FLAG_UNDERWATER;
        }
        if (elytra) {
            flags |= FLAG_ELYTRA;
        }
        if (sneaking) {
            flags |= FLAG_SNEAKING;
        }
        return flags;
    }
}
