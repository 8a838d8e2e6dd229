package com.pririvex.core.codec;

import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.DotSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.model.Shape;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Fmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The keyed field tables of the text codecs, one per entity.
 *
 * <p>Each {@link Entry} binds one {@code key=value} pair to the model type that owns it, and
 * knows its declared range, how to render its field, and how to apply a keyed value back onto a
 * builder.</p>
 *
 * <p>This class also owns the shared primitives: value escaping into the plain text class,
 * the fixed 12-character chunking, and the Valorant crosshair and sniper baselines.</p>
 *
 * <p>Tables are immutable; the helpers are pure functions.</p>
 */
public final class KeyTable {

    public static final String MARKER_BASE = "P";
    public static final String MARKER_SCOPED = "A";
    public static final String MARKER_DRAWN = "S";
    public static final String MARKER_SPREAD = "MV";
    public static final String MARKER_HIT_MARKER = "HM";
    public static final String MARKER_RING = "RG";
    public static final String MARKER_TARGET_TINT = "TG";
    public static final String MARKER_HEALTH_TINT = "HP";
    public static final String MARKER_RULE = "RL";
    public static final String MARKER_NAME = "NM";
    /**
     * This differs from MARKER_NAME ("NM"), so the two name markers are not interchangeable.
     */
    public static final String VALORANT_MARKER_NAME = "NAME";

    private KeyTable() {
    }

    /** Declared key value class; drives both validation and decode behaviour. */
    public enum Type {
        /** Boolean value. */
        BOOL,
        /** Integer within {@code [min,max]}. */
        INT,
        /** Decimal within {@code [min,max]}. */
        FLOAT,
        /** Hex color text, ARGB ints internally. */
        COLOR,
        /** Ordinal index within {@code [0,max]}; parsed like an integer. */
        ENUM,
        /** Escaped text (the context-rule value). */
        TEXT
    }

    /** Outcome of pre-checking one raw value against its declared {@link Entry}. */
    public enum Check {
        /** Parses and is within range: nothing to report. */
        OK,
        /** Could not be parsed at all for this field. */
        UNPARSABLE,
        /** Parsed but outside {@code [min,max]}. */
        OUT_OF_RANGE
    }

    /** Renders one field of an owner as its wire text. */
    @FunctionalInterface
    public interface Renderer<O> {
        String render(O owner);
    }

    /**
     * Applies one raw keyed value onto a builder; returns false when the value was not applied
     * (e.g. unparsable).
     */
    @FunctionalInterface
    public interface Applier<B> {
        boolean apply(B builder, String value);
    }

    /** One row of the field map: key name, type, declared range, and its render/apply bindings. */
    public static final class Entry<O, B> {
        private final String key;
        private final Type type;
        private final float min;
        private final float max;
        private final Renderer<O> renderer;
        private final Applier<B> applier;

        private Entry(String key, Type type, float min, float max,
                      Renderer<O> renderer, Applier<B> applier) {
            this.key = key;
            this.type = type;
            this.min = min;
            this.max = max;
            this.renderer = renderer;
            this.applier = applier;
        }

        /** The field key as it appears in the text ({@code c}, {@code u}, {@code n}, ...). */
        public String key() {
            return key;
        }

        /** The field's value class. */
        public Type type() {
            return type;
        }

        /** Declared lower bound. */
        public float min() {
            return min;
        }

        /** Declared upper bound. */
        public float max() {
            return max;
        }

        /** Render the field of {@code owner} as its wire text. */
        public String render(O owner) {
            return renderer.render(owner);
        }

        /** Apply one raw keyed value onto {@code builder}; false = null or not applied. */
        public boolean apply(B builder, String value) {
            // A null value is rejected here, so appliers never see null. A false result means the
            // builder or draft was left unchanged for that key.
            return value != null && applier.apply(builder, value);
        }

        /** Pre-check a raw value against this field without applying it. */
        public Check check(String value) {
            if (value == null) return Check.UNPARSABLE;
            switch (type) {
                case BOOL: {
                    return Fmt.parseBool(value).valid() ? Check.OK : Check.UNPARSABLE;
                }
                case INT:
                case ENUM: {
                    Fmt.IntResult r = Fmt.parseInt(value);
                    if (!r.valid()) return Check.UNPARSABLE;
                    // Only check enforces the declared range. apply stores any integer that
                    // parses, so a caller that needs the range has to run check first.
                    return inRange(r.value()) ? Check.OK : Check.OUT_OF_RANGE;
                }
                case COLOR:
                    // COLOR entries carry a range of 0..0 that is never consulted, and validity
                    // rests on the hex form alone. BOOL likewise ignores its declared 0..1 range.
                    return Argb.isHex(value) ? Check.OK : Check.UNPARSABLE;
                case TEXT:
                    // Escaped text is bounded to one transport chunk
                    return value.length() <= MAX_CHUNK ? Check.OK : Check.UNPARSABLE;
                case FLOAT:
                // Any type not matched above is parsed as a decimal. A new Type needs its own
                // case, or it will be range-checked as a float.
                default: {
                    Fmt.FloatResult r = Fmt.parseFloat(value);
                    if (!r.valid()) return Check.UNPARSABLE;
                    return inRange(r.value()) ? Check.OK : Check.OUT_OF_RANGE;
                }
            }
        }

        private boolean inRange(float v) {
            return v >= min && v <= max;
        }
    }

    // ---- Entry builders (shared by all entity tables) ----

    @FunctionalInterface
    private interface GetBool<O> { boolean get(O o); }
    @FunctionalInterface
    private interface SetBool<B> { void set(B b, boolean v); }
    @FunctionalInterface
    private interface GetInt<O> { int get(O o); }
    @FunctionalInterface
    private interface SetInt<B> { void set(B b, int v); }
    @FunctionalInterface
    private interface GetFloat<O> { float get(O o); }
    @FunctionalInterface
    private interface SetFloat<B> { void set(B b, float v); }

    private static <O, B> Entry<O, B> bool(String key, GetBool<O> get, SetBool<B> set) {
        return new Entry<>(key, Type.BOOL, 0, 1,
                o -> Fmt.bool(get.get(o)),
                (b, v) -> {
                    Fmt.BoolResult r = Fmt.parseBool(v);
                    if (!r.valid()) return false;
                    set.set(b, r.value());
                    return true;
                });
    }

    /**
     * The declared range is stored for check only. The applier below accepts any integer that
     * parses.
     */
    private static <O, B> Entry<O, B> integer(String key, int min, int max,
                                              GetInt<O> get, SetInt<B> set) {
        return new Entry<>(key, Type.INT, min, max,
                o -> Fmt.i(get.get(o)),
                (b, v) -> {
                    Fmt.IntResult r = Fmt.parseInt(v);
                    if (!r.valid()) return false;
                    set.set(b, r.value());
                    return true;
                });
    }

    /** {@link #integer} with {@link Type#ENUM}: an ordinal index in {@code [0,max]}. */
    private static <O, B> Entry<O, B> ordinal(String key, int max,
                                              GetInt<O> get, SetInt<B> set) {
        // This is identical to integer except for Type.ENUM and the fixed lower bound of 0. The
        // upper bound is count() - 1, so it follows the size of the enum.
        return new Entry<>(key, Type.ENUM, 0, max,
                o -> Fmt.i(get.get(o)),
                (b, v) -> {
                    Fmt.IntResult r = Fmt.parseInt(v);
                    if (!r.valid()) return false;
                    set.set(b, r.value());
                    return true;
                });
    }

    private static <O, B> Entry<O, B> decimal(String key, float min, float max,
                                              GetFloat<O> get, SetFloat<B> set) {
        return new Entry<>(key, Type.FLOAT, min, max,
                o -> Fmt.f(get.get(o)),
                (b, v) -> {
                    Fmt.FloatResult r = Fmt.parseFloat(v);
                    if (!r.valid()) return false;
                    set.set(b, r.value());
                    return true;
                });
    }

    private static <O, B> Entry<O, B> color(String key, GetInt<O> get, SetInt<B> set) {
        return new Entry<>(key, Type.COLOR, 0, 0,
                o -> Argb.toHex(get.get(o)),
                (b, v) -> {
                    Argb.HexResult r = Argb.fromHex(v);
                    if (!r.valid()) return false;
                    set.set(b, r.argb());
                    return true;
                });
    }

    /** Build a {@link Type#TEXT} entry from explicit render/apply bindings (no numeric range). */
    private static <O, B> Entry<O, B> text(String key, Renderer<O> renderer, Applier<B> applier) {
        // TEXT entries have no numeric range. Validation is the per-chunk length test in check.
        return new Entry<>(key, Type.TEXT, 0, 0, renderer, applier);
    }

    private static <O, B> Map<String, Entry<O, B>> index(List<Entry<O, B>> entries) {
        // LinkedHashMap keeps the declared table order when the map is iterated. Sizing at twice
        // the entry count keeps the default 0.75 load factor from triggering a rehash. If a key
        // repeats, the later entry replaces the earlier one in the map, but both stay in the list.
        Map<String, Entry<O, B>> map = new LinkedHashMap<>(entries.size() * 2);
        for (Entry<O, B> e : entries) map.put(e.key(), e);
        return Collections.unmodifiableMap(map);
    }

    // ---- Per-entity tables: declared order is kept in the key maps ----

    private static final List<Entry<CrosshairProfile, CrosshairProfile.Builder>> ROOT = List.of(
            bool("p", CrosshairProfile::scopedCopiesBase, CrosshairProfile.Builder::scopedCopiesBase),
            bool("g", CrosshairProfile::drawnCopiesBase, CrosshairProfile.Builder::drawnCopiesBase),
            bool("s", CrosshairProfile::advanced, CrosshairProfile.Builder::advanced),
            bool("c", CrosshairProfile::baseOverridesRules, CrosshairProfile.Builder::baseOverridesRules)
    );

    private static final Map<String, Entry<CrosshairProfile, CrosshairProfile.Builder>> ROOT_MAP = index(ROOT);

    private static final List<Entry<CrosshairSpec, CrosshairSpec.Builder>> CROSSHAIR = List.of(
            integer("c", 0, 8, CrosshairSpec::colorIndex, CrosshairSpec.Builder::colorIndex),
            color("u", CrosshairSpec::customColor, CrosshairSpec.Builder::customColor),
            bool("h", CrosshairSpec::outline, CrosshairSpec.Builder::outline),
            decimal("t", 0, 6, CrosshairSpec::outlineThickness, CrosshairSpec.Builder::outlineThickness),
            decimal("o", 0, 1, CrosshairSpec::outlineOpacity, CrosshairSpec.Builder::outlineOpacity),
            bool("d", CrosshairSpec::dotShow, CrosshairSpec.Builder::dotShow),
            decimal("z", 0.5f, 8, CrosshairSpec::dotThickness, CrosshairSpec.Builder::dotThickness),
            decimal("a", 0, 1, CrosshairSpec::dotOpacity, CrosshairSpec.Builder::dotOpacity),
            bool("b", CrosshairSpec::useCustomColor, CrosshairSpec.Builder::useCustomColor),
            bool("f", CrosshairSpec::fadeWithAction, CrosshairSpec.Builder::fadeWithAction),
            bool("s", CrosshairSpec::showSpectated, CrosshairSpec.Builder::showSpectated),
            bool("m", CrosshairSpec::normalizeRestGap, CrosshairSpec.Builder::normalizeRestGap),
            bool("x", CrosshairSpec::hidden, CrosshairSpec.Builder::hidden),
            decimal("r", -180, 180, CrosshairSpec::rotationDeg, CrosshairSpec.Builder::rotationDeg),
            decimal("k", 0.25f, 4, CrosshairSpec::scale, CrosshairSpec.Builder::scale),
            ordinal("y", DotSpec.DotShape.count() - 1, s -> s.dotShape().index(),
                    (b, v) -> b.dotShape(DotSpec.DotShape.byIndex(v))),
            ordinal("p", DotSpec.DotDynamic.count() - 1, s -> s.dotDynamic().index(),
                    (b, v) -> b.dotDynamic(DotSpec.DotDynamic.byIndex(v))),
            integer("e", -1, 8, CrosshairSpec::outlineColorIdx, CrosshairSpec.Builder::outlineColorIdx),
            color("j", CrosshairSpec::outlineCustomColor, CrosshairSpec.Builder::outlineCustomColor),
            bool("i", CrosshairSpec::valorantPixelAlignment, CrosshairSpec.Builder::valorantPixelAlignment)
    );

    private static final Map<String, Entry<CrosshairSpec, CrosshairSpec.Builder>> CROSSHAIR_MAP = index(CROSSHAIR);

    private static final List<Entry<LineGroup, LineGroup.Builder>> LINE = List.of(
            bool("b", LineGroup::show, LineGroup.Builder::show),
            decimal("t", 0, 10, LineGroup::thickness, LineGroup.Builder::thickness),
            decimal("l", 0, 20, LineGroup::length, LineGroup.Builder::length),
            decimal("v", 0, 20, LineGroup::lengthVertical, LineGroup.Builder::lengthVertical),
            bool("g", LineGroup::lengthUnlinked, LineGroup.Builder::lengthUnlinked),
            decimal("o", -20, 20, LineGroup::offset, LineGroup.Builder::offset),
            decimal("a", 0, 1, LineGroup::opacity, LineGroup.Builder::opacity),
            bool("m", LineGroup::movementError, LineGroup.Builder::movementError),
            decimal("s", 0, 3, LineGroup::movementScale, LineGroup.Builder::movementScale),
            bool("f", LineGroup::actionError, LineGroup.Builder::actionError),
            decimal("e", 0, 3, LineGroup::actionScale, LineGroup.Builder::actionScale),
            ordinal("y", Shape.count() - 1, g -> g.shape().index(),
                    (b, v) -> b.shape(Shape.byIndex(v))),
            integer("k", 0, 15, LineGroup::armMask, LineGroup.Builder::armMask),
            decimal("r", -180, 180, LineGroup::rotationDeg, LineGroup.Builder::rotationDeg),
            decimal("w", -720, 720, LineGroup::spinDegPerSec, LineGroup.Builder::spinDegPerSec),
            integer("c", -1, 8, LineGroup::colorIndex, LineGroup.Builder::colorIndex),
            color("u", LineGroup::customColor, LineGroup.Builder::customColor),
            decimal("x", 0, 40, LineGroup::radius, LineGroup.Builder::radius),
            decimal("q", 0, 360, LineGroup::arcStartDeg, LineGroup.Builder::arcStartDeg),
            decimal("d", 0, 360, LineGroup::arcSweepDeg, LineGroup.Builder::arcSweepDeg)
    );

    private static final Map<String, Entry<LineGroup, LineGroup.Builder>> LINE_MAP = index(LINE);

    private static final List<Entry<SpreadSpec, SpreadSpec.Builder>> SPREAD = List.of(
            decimal("s", -3, 3, SpreadSpec::wSprint, SpreadSpec.Builder::wSprint),
            decimal("w", -3, 3, SpreadSpec::wWalk, SpreadSpec.Builder::wWalk),
            decimal("a", -3, 3, SpreadSpec::wAir, SpreadSpec.Builder::wAir),
            decimal("k", -3, 3, SpreadSpec::wSneak, SpreadSpec.Builder::wSneak),
            decimal("m", -3, 3, SpreadSpec::wSwim, SpreadSpec.Builder::wSwim),
            decimal("e", -3, 3, SpreadSpec::wElytra, SpreadSpec.Builder::wElytra),
            decimal("t", 0, 2000, SpreadSpec::moveSmoothMs, SpreadSpec.Builder::moveSmoothMs),
            integer("n", 0, 2, SpreadSpec::actionSource, SpreadSpec.Builder::actionSource),
            bool("c", SpreadSpec::bowConverge, SpreadSpec.Builder::bowConverge),
            bool("h", SpreadSpec::hitsOnly, SpreadSpec.Builder::hitsOnly),
            bool("y", SpreadSpec::weightByAttackSpeed, SpreadSpec.Builder::weightByAttackSpeed),
            decimal("q", 0, 2000, SpreadSpec::actionSnapMs, SpreadSpec.Builder::actionSnapMs),
            decimal("r", 0, 2000, SpreadSpec::actionEaseMs, SpreadSpec.Builder::actionEaseMs),
            decimal("p", 0, 8, SpreadSpec::pxPerUnit, SpreadSpec.Builder::pxPerUnit),
            decimal("g", 0, 20, SpreadSpec::fixedGapPx, SpreadSpec.Builder::fixedGapPx)
    );

    private static final Map<String, Entry<SpreadSpec, SpreadSpec.Builder>> SPREAD_MAP = index(SPREAD);

    private static final List<Entry<HitMarkerSpec, HitMarkerSpec.Builder>> HIT_MARKER = List.of(
            bool("b", HitMarkerSpec::show, HitMarkerSpec.Builder::show),
            ordinal("y", HitMarkerSpec.MarkerShape.count() - 1, h -> h.shape().index(),
                    (b, v) -> b.shape(HitMarkerSpec.MarkerShape.byIndex(v))),
            decimal("l", 2, 24, HitMarkerSpec::size, HitMarkerSpec.Builder::size),
            decimal("t", 0.5f, 6, HitMarkerSpec::thickness, HitMarkerSpec.Builder::thickness),
            decimal("o", 0, 16, HitMarkerSpec::gap, HitMarkerSpec.Builder::gap),
            integer("n", 40, 1000, HitMarkerSpec::durationMs, HitMarkerSpec.Builder::durationMs),
            // Per-type hit colors
            color("u", HitMarkerSpec::colorNormal, HitMarkerSpec.Builder::colorNormal),
            color("v", HitMarkerSpec::colorCrit, HitMarkerSpec.Builder::colorCrit),
            color("w", HitMarkerSpec::colorKill, HitMarkerSpec.Builder::colorKill),
            color("q", HitMarkerSpec::colorBlocked, HitMarkerSpec.Builder::colorBlocked),
            ordinal("e", HitMarkerSpec.EaseMode.count() - 1, h -> h.ease().index(),
                    (b, v) -> b.ease(HitMarkerSpec.EaseMode.byIndex(v)))
    );

    private static final Map<String, Entry<HitMarkerSpec, HitMarkerSpec.Builder>> HIT_MARKER_MAP = index(HIT_MARKER);

    private static final List<Entry<RingSpec, RingSpec.Builder>> RING = List.of(
            bool("b", RingSpec::show, RingSpec.Builder::show),
            decimal("x", 4, 40, RingSpec::radius, RingSpec.Builder::radius),
            decimal("t", 0.5f, 6, RingSpec::thickness, RingSpec.Builder::thickness),
            decimal("q", 0, 360, RingSpec::startDeg, RingSpec.Builder::startDeg),
            bool("w", RingSpec::clockwise, RingSpec.Builder::clockwise),
            color("u", RingSpec::colorEmpty, RingSpec.Builder::colorEmpty),
            color("v", RingSpec::colorFull, RingSpec.Builder::colorFull),
            bool("p", RingSpec::flashOnFull, RingSpec.Builder::flashOnFull),
            ordinal("n", RingSpec.Source.count() - 1, r -> r.source().index(),
                    (b, v) -> b.source(RingSpec.Source.byIndex(v)))
    );

    private static final Map<String, Entry<RingSpec, RingSpec.Builder>> RING_MAP = index(RING);

    private static final List<Entry<TintSpec, TintSpec.Builder>> TARGET_TINT = List.of(
            ordinal("b", TintSpec.Mode.count() - 1, t -> t.mode().index(),
                    (b, v) -> b.mode(TintSpec.Mode.byIndex(v))),
            color("h", TintSpec::colorHostile, TintSpec.Builder::colorHostile),
            color("p", TintSpec::colorPassive, TintSpec.Builder::colorPassive),
            color("y", TintSpec::colorPlayer, TintSpec.Builder::colorPlayer),
            color("e", TintSpec::colorTeam, TintSpec.Builder::colorTeam),
            color("k", TintSpec::colorBlock, TintSpec.Builder::colorBlock),
            color("n", TintSpec::colorNone, TintSpec.Builder::colorNone),
            bool("w", TintSpec::useTeamColor, TintSpec.Builder::useTeamColor)
    );

    private static final Map<String, Entry<TintSpec, TintSpec.Builder>> TARGET_TINT_MAP = index(TARGET_TINT);

    private static final List<Entry<TintSpec, TintSpec.Builder>> HEALTH_TINT = List.of(
            ordinal("b", TintSpec.Mode.count() - 1, t -> t.mode().index(),
                    (b, v) -> b.mode(TintSpec.Mode.byIndex(v))),
            color("h", TintSpec::colorHigh, TintSpec.Builder::colorHigh),
            color("m", TintSpec::colorMid, TintSpec.Builder::colorMid),
            color("n", TintSpec::colorLow, TintSpec.Builder::colorLow),
            decimal("q", 0, 1, TintSpec::pulseBelow, TintSpec.Builder::pulseBelow)
    );

    private static final Map<String, Entry<TintSpec, TintSpec.Builder>> HEALTH_TINT_MAP = index(HEALTH_TINT);

    /**
     * Mutable accumulator for one context rule while decoding; the escaped value may arrive
     * split across several chunks and is unescaped once in {@link #build()}.
     */
    public static final class RuleDraft {
        /** Cap on the escaped value accumulated across chunk-split values. */
        public static final int MAX_ESCAPED_LENGTH = 512;

        /**
         * These are the defaults used when a rule's key is absent from the code.
         */
        private int priority = 0;
        private int triggerIndex = 9;
        private final StringBuilder escapedValue = new StringBuilder(32);
        private int profileSlot = -1;
        private boolean enabled = true;

        /** Appends one escaped value chunk; false when the chunk is null or would exceed
         * {@link #MAX_ESCAPED_LENGTH}. */
        public boolean appendValue(String escapedChunk) {
            // A null chunk is refused and leaves the draft unchanged.
            if (escapedChunk == null) {
                return false;
            }
            // The whole chunk is checked against the cap before anything is appended. A rejected
            // chunk therefore leaves the draft unchanged, never half-appended. For example, with
            // 505 characters held, a 12-character chunk is refused because 517 > 512.
            if (escapedValue.length() + escapedChunk.length() > MAX_ESCAPED_LENGTH) {
                return false;
            }
            escapedValue.append(escapedChunk);
            return true;
        }

        /** Materialize the draft as an immutable rule with the unescaped value. */
        public ContextRule build() {
            // Fields whose keys never arrived keep their initial values. The value defaults to the
            // empty string, because unescape maps "" to "".
            return new ContextRule(priority, ContextRule.Trigger.byIndex(triggerIndex),
                    unescape(escapedValue.toString()), profileSlot, enabled);
        }
    }

    private static final List<Entry<ContextRule, RuleDraft>> RULE = List.of(
            integer("p", 0, 999, ContextRule::priority, (d, v) -> d.priority = v),
            ordinal("t", ContextRule.Trigger.count() - 1, r -> r.trigger().index(),
                    (d, v) -> d.triggerIndex = v),
            // Value chunks accumulate in the draft and are unescaped once at build()
            text("v", r -> escape(r.value()), RuleDraft::appendValue),
            integer("n", -1, 9, ContextRule::profileSlot, (d, v) -> d.profileSlot = v),
            bool("b", ContextRule::enabled, (d, v) -> d.enabled = v)
    );

    private static final Map<String, Entry<ContextRule, RuleDraft>> RULE_MAP = index(RULE);

    /**
     * The Valorant sniper fields. Its keys overlap the crosshair table, so it has its own map.
     */
    private static final List<Entry<CrosshairSpec, CrosshairSpec.Builder>> VALORANT_SNIPER = List.of(
            bool("d", CrosshairSpec::dotShow, CrosshairSpec.Builder::dotShow),
            bool("b", CrosshairSpec::useCustomColor, CrosshairSpec.Builder::useCustomColor),
            integer("c", 0, 8, CrosshairSpec::colorIndex, CrosshairSpec.Builder::colorIndex),
            color("t", CrosshairSpec::customColor, CrosshairSpec.Builder::customColor),
            decimal("s", 0, 8, CrosshairSpec::dotThickness, CrosshairSpec.Builder::dotThickness),
            decimal("o", 0, 1, CrosshairSpec::dotOpacity, CrosshairSpec.Builder::dotOpacity)
    );

    private static final Map<String, Entry<CrosshairSpec, CrosshairSpec.Builder>> VALORANT_SNIPER_MAP = index(VALORANT_SNIPER);

    /**
     * Baseline crosshair for Valorant codes: the default spec with Valorant pixel alignment on.
     * Immutable and shared.
     */
    public static CrosshairSpec valorantCrosshairBase() {
        return ValorantHolder.BASE;
    }

    /**
     * This is a lazy holder class. The JVM builds BASE once, on the first call to
     * valorantCrosshairBase, and class initialization makes that thread-safe without locking.
     */
    private static final class ValorantHolder {
        static final CrosshairSpec BASE = CrosshairSpec.builder()
                .valorantPixelAlignment(true)
                .build();
    }

    /** Baseline for Valorant's sniper crosshair: dot shown, outline off, first two line groups hidden. */
    public static CrosshairSpec valorantSniperBase() {
        return SniperHolder.BASE;
    }

    private static final class SniperHolder {
        /**
         * This starts from the Valorant crosshair base, so pixel alignment stays on. Touching it
         * forces ValorantHolder to initialize first. Only groups 0 and 1 are replaced, and any
         * other groups keep the base spec's values.
         */
        static final CrosshairSpec BASE = valorantCrosshairBase().toBuilder()
                .dotShow(true)
                .dotThickness(1f)
                .dotOpacity(0.8f)
                .colorIndex(7)
                .useCustomColor(false)
                .customColor(0xFFFF0000)
                .outline(false)
                .group(0, LineGroup.builder(0).show(false).build())
                .group(1, LineGroup.builder(1).show(false).build())
                .build();
    }

    /**
     * The order here (p, c, s) differs from the ROOT table (p, g, s, c), and "g" is absent. These
     * lists are separate and do not follow table order.
     */
    public static final List<String> VALORANT_ROOT_KEYS = List.of("p", "c", "s");
    /**
     * These equal the first twelve CROSSHAIR keys, in table order. Reordering or inserting entries
     * in CROSSHAIR does not update this list.
     */
    public static final List<String> VALORANT_CROSSHAIR_KEYS =
            List.of("c", "u", "h", "t", "o", "d", "z", "a", "b", "f", "s", "m");
    /**
     * These equal the first eleven LINE keys, in table order. This list is separate from LINE, so
     * changes there are not reflected here.
     */
    public static final List<String> VALORANT_LINE_KEYS =
            List.of("b", "t", "l", "v", "g", "o", "a", "m", "s", "f", "e");

    /** The fixed transport chunk size in characters. */
    public static final int MAX_CHUNK = 12;

    /** Root-level fields of the profile. */
    public static List<Entry<CrosshairProfile, CrosshairProfile.Builder>> root() {
        return ROOT;
    }

    /** Root fields indexed by key. */
    public static Map<String, Entry<CrosshairProfile, CrosshairProfile.Builder>> rootMap() {
        return ROOT_MAP;
    }

    /** The {@link CrosshairSpec} fields. */
    public static List<Entry<CrosshairSpec, CrosshairSpec.Builder>> crosshair() {
        return CROSSHAIR;
    }

    /** Crosshair fields indexed by key. */
    public static Map<String, Entry<CrosshairSpec, CrosshairSpec.Builder>> crosshairMap() {
        return CROSSHAIR_MAP;
    }

    /** The {@link LineGroup} fields. */
    public static List<Entry<LineGroup, LineGroup.Builder>> line() {
        return LINE;
    }

    /** Line-group fields indexed by key. */
    public static Map<String, Entry<LineGroup, LineGroup.Builder>> lineMap() {
        return LINE_MAP;
    }

    /** The {@link SpreadSpec} fields. */
    public static List<Entry<SpreadSpec, SpreadSpec.Builder>> spread() {
        return SPREAD;
    }

    /** Spread fields indexed by key. */
    public static Map<String, Entry<SpreadSpec, SpreadSpec.Builder>> spreadMap() {
        return SPREAD_MAP;
    }

    /** The {@link HitMarkerSpec} hit-marker fields. */
    public static List<Entry<HitMarkerSpec, HitMarkerSpec.Builder>> hitMarker() {
        return HIT_MARKER;
    }

    /** Hit-marker fields indexed by key. */
    public static Map<String, Entry<HitMarkerSpec, HitMarkerSpec.Builder>> hitMarkerMap() {
        return HIT_MARKER_MAP;
    }

    /** The {@link RingSpec} fields. */
    public static List<Entry<RingSpec, RingSpec.Builder>> ring() {
        return RING;
    }

    /** Ring fields indexed by key. */
    public static Map<String, Entry<RingSpec, RingSpec.Builder>> ringMap() {
        return RING_MAP;
    }

    /** The target-tint fields. */
    public static List<Entry<TintSpec, TintSpec.Builder>> targetTint() {
        return TARGET_TINT;
    }

    /** Target-tint fields indexed by key. */
    public static Map<String, Entry<TintSpec, TintSpec.Builder>> targetTintMap() {
        return TARGET_TINT_MAP;
    }

    /** The health-tint fields. */
    public static List<Entry<TintSpec, TintSpec.Builder>> healthTint() {
        return HEALTH_TINT;
    }

    /** Health-tint fields indexed by key. */
    public static Map<String, Entry<TintSpec, TintSpec.Builder>> healthTintMap() {
        return HEALTH_TINT_MAP;
    }

    /** The context-rule fields, applied onto a {@link RuleDraft}. */
    public static List<Entry<ContextRule, RuleDraft>> rule() {
        return RULE;
    }

    /** Rule fields indexed by key. */
    public static Map<String, Entry<ContextRule, RuleDraft>> ruleMap() {
        return RULE_MAP;
    }

    /** The Valorant sniper fields. */
    public static List<Entry<CrosshairSpec, CrosshairSpec.Builder>> valorantSniper() {
        return VALORANT_SNIPER;
    }

    /** Valorant sniper fields indexed by key. */
    public static Map<String, Entry<CrosshairSpec, CrosshairSpec.Builder>> valorantSniperMap() {
        return VALORANT_SNIPER_MAP;
    }

    // ---- Value escaping & transport chunking ----
    // The plain text class [0-9A-Za-z.] passes through unchanged. Any other char becomes
    // '-' + two hex digits (up to 0xFF) or '-u' + four hex digits (above).

    /** Escape one raw value for the wire: plain text chars pass through,
     * everything else is hex-spelled ('-' + 2 hex digits, or '-u' + 4 for wider chars). */
    public static String escape(String raw) {
        // Null and empty input both produce "". Because unescape also maps "" to "", a null value
        // comes back as "".
        if (raw == null || raw.isEmpty()) return "";
        // The extra 8 characters leave room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(raw.length() + 8);
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (isPlainTextChar(c)) {
                sb.append(c);
                continue;
            }
            // Characters up to 0xFF take the short 3-character form, and anything wider takes the
            // 6-character form. The method works one char at a time, so a surrogate pair becomes
            // two "-u" escapes. '-', ';' and '~' are not plain text, so they are escaped too (for
            // example '-' becomes "-2D"). A raw separator can therefore never appear inside an
            // escaped value.
            if (c <= 0xFF) {
                sb.append('-');
                appendHex(sb, c, 2);
            } else {
                sb.append('-').append('u');
                appendHex(sb, c, 4);
            }
        }
        return sb.toString();
    }

    /** Inverse of {@link #escape}: turn the hex-spellings back into raw characters. */
    public static String unescape(String escaped) {
        if (escaped == null || escaped.isEmpty()) return "";
        int len = escaped.length();
        StringBuilder sb = new StringBuilder(len);
        int i = 0;
        while (i < len) {
            char c = escaped.charAt(i);
            if (c != '-') {
                sb.append(c);
                i++;
                continue;
            }
            // A malformed escape drops the '-' and decoding continues after it
            if (i + 1 < len && (escaped.charAt(i + 1) == 'u' || escaped.charAt(i + 1) == 'U')) {
                // A "-u" escape needs four hex digits at i+2..i+5, so i+5 must still be inside the
                // string. For example "-u20AC" has length 6 and, at i=0, yields char 0x20AC. When
                // the digits are missing or not hex, only the '-' is skipped. The 'u' is then
                // copied as a literal on the next pass, so "-uZZ" decodes to "uZZ". Both 'u' and
                // 'U' are accepted, though escape only ever writes 'u'.
                int code = (i + 5 < len) ? readHex(escaped, i + 2, 4) : -1;
                if (code >= 0) {
                    sb.append((char) code);
                    i += 6;
                } else {
                    i++;
                }
                continue;
            }
            // A two-digit escape needs digits at i+1 and i+2. For example "-20" decodes to a space
            // (0x20). Escape's two-digit form always starts with 0-9 or A-F, never 'u', so testing
            // for "-u" first cannot swallow a short escape. A trailing "-" or "-2" loses its '-'
            // and keeps the rest.
            int code = (i + 2 < len) ? readHex(escaped, i + 1, 2) : -1;
            if (code >= 0) {
                sb.append((char) code);
                i += 3;
            } else {
                i++;
            }
        }
        return sb.toString();
    }

    /** Split an escaped payload into {@link #MAX_CHUNK}-character chunks (at most {@code maxChunks}). */
    public static List<String> chunk(String escaped, int maxChunks) {
        // A non-positive maxChunks, null input, or empty input gives an empty list rather than an
        // error.
        if (escaped == null || escaped.isEmpty() || maxChunks <= 0) return List.of();
        // The capacity hint is ceil(length / 12) capped at maxChunks. For example, 25 characters
        // give 25/12 + 1 = 3.
        List<String> out = new ArrayList<>(Math.min(maxChunks, escaped.length() / MAX_CHUNK + 1));
        // Chunks are cut at fixed 12-character offsets with no regard for escape boundaries. A
        // "-u20AC" can be split across two chunks, which is why rule values are joined in
        // RuleDraft and unescaped only once. Input beyond maxChunks * 12 characters is dropped
        // without notice. For example, 30 characters with maxChunks 2 yield two chunks of 12, and
        // the last 6 are lost.
        for (int at = 0; at < escaped.length() && out.size() < maxChunks; at += MAX_CHUNK) {
            int end = Math.min(at + MAX_CHUNK, escaped.length());
            out.add(escaped.substring(at, end));
        }
        // The returned list is unmodifiable.
        return List.copyOf(out);
    }

    /** True for the plain text alphabet {@code [0-9A-Za-z.]}. */
    public static boolean isPlainTextChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')
                || (c >= 'a' && c <= 'z') || c == '.';
    }

    /** True for a character that may appear in a code: the plain text class, the escape
     * {@code '-'}, or the separators {@code ';'} and {@code '~'}. */
    public static boolean isCodeChar(char c) {
        // These are the plain text class plus the three structural characters. escape never emits
        // ';' or '~', and it emits '-' only to start an escape, so separators cannot collide with
        // value text.
        return isPlainTextChar(c) || c == '-' || c == ';' || c == '~';
    }

    private static void appendHex(StringBuilder sb, int value, int digits) {
        for (int shift = (digits - 1) * 4; shift >= 0; shift -= 4) {
            // Digits are emitted most significant first, in uppercase. Two digits cover every char
            // up to 0xFF and four cover every char, so no value is truncated.
            sb.append("0123456789ABCDEF".charAt((value >>> shift) & 0xF));
        }
    }

    /** {@code digits} lowercase-or-uppercase hex digits -> int, or -1 on malformed input. */
    private static int readHex(String s, int from, int digits) {
        int acc = 0;
        // The caller must guarantee that from + digits does not run past the end of the string.
        // The result is at most 0xFFFF, so the (char) cast in unescape loses nothing.
        for (int i = from; i < from + digits; i++) {
            int d = hexDigit(s.charAt(i));
            if (d < 0) return -1;
            acc = (acc << 4) | d;
        }
        return acc;
    }

    private static int hexDigit(char c) {
        // Both letter cases are accepted, so "-e9" and "-E9" decode alike.
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'A' && c <= 'F') return 10 + c - 'A';
        if (c >= 'a' && c <= 'f') return 10 + c - 'a';
        return -1;
    }
}
