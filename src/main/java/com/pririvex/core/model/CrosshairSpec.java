package com.pririvex.core.model;

import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.List;

/**
 * IMMUTABLE crosshair design data.
 *
 * <p>Every field is plain data built only from {@code java.*} and the model
 * records {@link LineGroup}, {@link HitMarkerSpec}, {@link RingSpec} and
 * {@link TintSpec}. Edits go through {@link #toBuilder()} and produce a new
 * spec; an instance is never mutated in place.
 *
 * @param colorIndex          preset color index, or {@link Defaults#COLOR_INDEX_CUSTOM} to follow {@code customColor}
 * @param customColor         packed {@code AARRGGBB}
 * @param useCustomColor      use {@code customColor} instead of {@code colorIndex}
 * @param outline             outline visibility
 * @param outlineThickness    outline thickness
 * @param outlineOpacity      outline opacity
 * @param dotShow             center dot visibility
 * @param dotThickness        center dot size
 * @param dotOpacity          center dot opacity
 * @param fadeWithAction      fade with the action state
 * @param showSpectated       render while spectating
 * @param normalizeRestGap    normalize the rest gap
 * @param hidden              hide without deleting
 * @param rotationDeg         rotation of the whole crosshair in degrees
 * @param scale               whole-crosshair scale; 1.0 keeps the authored size
 * @param dotShape            center dot footprint
 * @param dotDynamic          center dot size behavior
 * @param outlineColorIdx     outline color index, or {@link Defaults#COLOR_INDEX_INHERIT}
 * @param outlineCustomColor  packed {@code AARRGGBB}; alpha comes from outlineOpacity
 * @param valorantPixelAlignment Valorant-style pixel alignment (default false)
 * @param groups              the 10 {@link LineGroup}s, one per slot
 * @param hitMarker           hit marker settings
 * @param ring                ring settings
 * @param targetTint          aim-at-target tint
 * @param healthTint          low-health tint
 */
public record CrosshairSpec(
        int colorIndex,
        int customColor,
        boolean useCustomColor,
        boolean outline,
        float outlineThickness,
        float outlineOpacity,
        boolean dotShow,
        float dotThickness,
        float dotOpacity,
        boolean fadeWithAction,
        boolean showSpectated,
        boolean normalizeRestGap,
        boolean hidden,
        float rotationDeg,
        float scale,
        DotSpec.DotShape dotShape,
        DotSpec.DotDynamic dotDynamic,
        int outlineColorIdx,
        int outlineCustomColor,
        boolean valorantPixelAlignment,
        List<LineGroup> groups,
        HitMarkerSpec hitMarker, RingSpec ring, TintSpec targetTint, TintSpec healthTint) {

    /** Number of groups every spec carries. */
    public static final int GROUP_COUNT = Defaults.GROUP_COUNT;

    /** Slot index of the inner lines. */
    public static final int GROUP_INNER = Defaults.GROUP_INNER;

    /** Slot index of the outer lines. */
    public static final int GROUP_OUTER = Defaults.GROUP_OUTER;

    /** Default spec; shared {@link Holder} singleton. */
    public static final CrosshairSpec DEFAULT = Holder.DEFAULT_SPEC;

    /**
     * Every construction path runs through here: the builder, withGroup and the Holder defaults.
     * So the clamped ranges, non-null enums and sub-specs, and the exact GROUP_COUNT group list
     * hold for every instance. customColor, outlineCustomColor, the booleans and
     * valorantPixelAlignment pass through unchanged.
     */
    public CrosshairSpec {
        colorIndex = Clamp.colorIndex(colorIndex);
        outlineThickness = Clamp.outlineThickness(outlineThickness);
        outlineOpacity = Clamp.opacity(outlineOpacity);
        dotThickness = Clamp.dotThickness(dotThickness);
        dotOpacity = Clamp.opacity(dotOpacity);
        rotationDeg = Clamp.rotationDeg(rotationDeg);
        scale = Clamp.scale(scale);
        if (dotShape == null) dotShape = DotSpec.DotShape.SQUARE;
        if (dotDynamic == null) dotDynamic = DotSpec.DotDynamic.STATIC;
        outlineColorIdx = Clamp.colorIndexOrInherit(outlineColorIdx);
        // A null list gives all slot defaults. A short list is padded and a long one is truncated
        // to GROUP_COUNT. The result is unmodifiable.
        groups = normalizeGroups(groups);
        // A null sub-spec becomes the shared default, so callers never need a null check on these
        // accessors.
        if (hitMarker == null) hitMarker = HitMarkerSpec.DEFAULT;
        if (ring == null) ring = RingSpec.DEFAULT;
        if (targetTint == null) targetTint = TintSpec.DEFAULT_TARGET;
        if (healthTint == null) healthTint = TintSpec.DEFAULT_HEALTH;
    }

    /** Default slot structure shared by immutable default specs. */
    public static List<LineGroup> defaultGroups() {
        // This is the same unmodifiable list DEFAULT holds, so callers cannot alter it and need
        // not copy it.
        return Holder.DEFAULT_GROUPS;
    }

    /** Pads or trims to {@link #GROUP_COUNT} slots, filling missing ones with slot defaults. */
    private static List<LineGroup> normalizeGroups(List<LineGroup> src) {
        List<LineGroup> out = new ArrayList<>(GROUP_COUNT);
        for (int i = 0; i < GROUP_COUNT; i++) {
            // A null list, a missing index or a null entry all fall back to
            // LineGroup.defaultFor(i).
            LineGroup g = (src != null && i < src.size()) ? src.get(i) : null;
            out.add(g != null ? g : LineGroup.defaultFor(i));
        }
        // List.copyOf rejects null elements; the loop above has already replaced every null. The
        // copy also detaches the spec from the caller's list, such as a builder's mutable one.
        return List.copyOf(out);
    }

    /** Group at the clamped {@code index}. */
    public LineGroup group(int index) {
        return groups.get(Clamp.groupIndex(index));
    }

    /** Inner group. */
    public LineGroup inner() {
        return groups.get(GROUP_INNER);
    }

    /** Outer group. */
    public LineGroup outer() {
        return groups.get(GROUP_OUTER);
    }

    /** Returns a NEW spec with one group replaced, or this spec if nothing changes. */
    public CrosshairSpec withGroup(int index, LineGroup group) {
        int at = Clamp.groupIndex(index);
        // A null group resets the slot to its own default rather than being stored.
        LineGroup replacement = group != null ? group : LineGroup.defaultFor(at);
        // Returning this on value equality lets callers spot a no-op edit by reference comparison.
        if (replacement.equals(groups.get(at))) {
            return this;
        }
        List<LineGroup> next = new ArrayList<>(groups);
        next.set(at, replacement);
        // The builder copies every other field from this spec, and the constructor re-normalizes
        // the new list.
        return toBuilder().groups(next).build();
    }

    /** {@code true} when all ten slots match their defaults. */
    public boolean groupsAtDefault() {
        for (int i = 0; i < GROUP_COUNT; i++) {
            if (!groups.get(i).isDefaultFor(i)) {
                return false;
            }
        }
        return true;
    }

    /** View the main color fields as a {@link ColorSpec}. */
    public ColorSpec colorSpec() {
        return new ColorSpec(colorIndex, customColor, useCustomColor);
    }

    /** View the outline fields as an {@link OutlineSpec}. */
    public OutlineSpec outlineSpec() {
        return new OutlineSpec(outline, outlineThickness, outlineOpacity, outlineColorIdx, outlineCustomColor);
    }

    /** View the center-dot fields as a {@link DotSpec}. */
    public DotSpec dotSpec() {
        return new DotSpec(dotShow, dotThickness, dotOpacity, dotShape, dotDynamic);
    }

    /** Resolved main color ARGB. */
    public int resolvedColor() {
        return ColorSpec.resolve(colorIndex, customColor, useCustomColor);
    }

    /** Resolved outline ARGB with the outline opacity applied. */
    public int resolvedOutlineArgb() {
        // Unlike the main color, the outline has no separate custom flag. An index equal to
        // COLOR_INDEX_CUSTOM (8) alone selects outlineCustomColor.
        boolean useCustom = outlineColorIdx == Defaults.COLOR_INDEX_CUSTOM;
        int argb = ColorSpec.resolveOrInherit(
                outlineColorIdx, outlineCustomColor, useCustom, Defaults.OUTLINE_INHERITED_COLOR);
        // Opacity is applied after the color is resolved, matching the field contract that the
        // outline alpha comes from outlineOpacity.
        return Argb.withAlpha(argb, outlineOpacity);
    }

    /** Resolved center-dot ARGB (main color with the dot opacity). */
    public int resolvedDotArgb() {
        // The dot has no color of its own; it always uses the main color with dotOpacity as alpha.
        return Argb.withAlpha(resolvedColor(), dotOpacity);
    }

    /** {@code true} when nothing is visible. */
    public boolean isInvisible() {
        // hidden wins over every other setting.
        if (hidden) return true;
        // An outline counts only when it is on and both its thickness and opacity are above zero.
        // It is passed down so a zero-opacity element drawn with a visible outline still counts as
        // visible.
        boolean hasOutline = outline && outlineThickness > 0.0f && outlineOpacity > 0.0f;
        // Only the dot and the ten line groups decide this. hitMarker, ring and the tints are not
        // consulted. The first visible element ends the scan.
        if (!dotSpec().isInvisible(hasOutline)) {
            return false;
        }
        for (int i = 0; i < GROUP_COUNT; i++) {
            if (!groups.get(i).isInvisible(hasOutline)) {
                return false;
            }
        }
        return true;
    }

    /** Builder seeded from this spec. */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /** Builder seeded from {@link #DEFAULT}. */
    public static Builder builder() {
        // Reading DEFAULT here means every built spec starts from the Holder defaults, not zero
        // values.
        return new Builder(DEFAULT);
    }

    /** Init-on-Demand holder: default slot list + {@link #DEFAULT} built on first access. */
    private static final class Holder {
        /**
         * DEFAULT_GROUPS must stay declared before DEFAULT_SPEC. Static initializers run in
         * textual order, and otherwise the spec would be built from a null list, which would then
         * be replaced with freshly built defaults.
         */
        static final List<LineGroup> DEFAULT_GROUPS = buildDefaultGroups();
        /**
         * This goes through the canonical constructor, so the Defaults values are clamped like any
         * other input. The pixel-alignment flag is a literal false, not a Defaults constant.
         */
        static final CrosshairSpec DEFAULT_SPEC = new CrosshairSpec(
                Defaults.COLOR_INDEX, Defaults.CUSTOM_COLOR, Defaults.USE_CUSTOM_COLOR,
                Defaults.OUTLINE, Defaults.OUTLINE_THICKNESS, Defaults.OUTLINE_OPACITY,
                Defaults.DOT_SHOW, Defaults.DOT_THICKNESS, Defaults.DOT_OPACITY,
                Defaults.FADE_WITH_ACTION, Defaults.SHOW_SPECTATED, Defaults.NORMALIZE_REST_GAP,
                Defaults.HIDDEN, Defaults.ROTATION_DEG, Defaults.SCALE,
                DotSpec.DotShape.byIndex(Defaults.DOT_SHAPE_INDEX), DotSpec.DotDynamic.byIndex(Defaults.DOT_DYNAMIC_INDEX),
                Defaults.OUTLINE_COLOR_INDEX, Defaults.OUTLINE_CUSTOM_COLOR, false,
                DEFAULT_GROUPS,
                HitMarkerSpec.DEFAULT, RingSpec.DEFAULT,
                TintSpec.DEFAULT_TARGET, TintSpec.DEFAULT_HEALTH);

        private static List<LineGroup> buildDefaultGroups() {
            List<LineGroup> out = new ArrayList<>(GROUP_COUNT);
            for (int i = 0; i < GROUP_COUNT; i++) out.add(LineGroup.defaultFor(i));
            return List.copyOf(out);
        }

        private Holder() {}
    }

    /** Mutable builder; values are clamped when {@link #build()} constructs the spec. */
    public static final class Builder {
        private int colorIndex;
        private int customColor;
        private boolean useCustomColor;
        private boolean outline;
        private float outlineThickness;
        private float outlineOpacity;
        private boolean dotShow;
        private float dotThickness;
        private float dotOpacity;
        private boolean fadeWithAction;
        private boolean showSpectated;
        private boolean normalizeRestGap;
        private boolean hidden;
        private float rotationDeg;
        private float scale;
        private DotSpec.DotShape dotShape;
        private DotSpec.DotDynamic dotDynamic;
        private int outlineColorIdx;
        private int outlineCustomColor;
        private boolean valorantPixelAlignment;
        private final List<LineGroup> groups;
        private HitMarkerSpec hitMarker;
        private RingSpec ring;
        private TintSpec targetTint;
        private TintSpec healthTint;

        /**
         * Every field is seeded from an already-normalized spec, so build() with no setter calls
         * yields an equal spec.
         */
        private Builder(CrosshairSpec seed) {
            this.colorIndex = seed.colorIndex;
            this.customColor = seed.customColor;
            this.useCustomColor = seed.useCustomColor;
            this.outline = seed.outline;
            this.outlineThickness = seed.outlineThickness;
            this.outlineOpacity = seed.outlineOpacity;
            this.dotShow = seed.dotShow;
            this.dotThickness = seed.dotThickness;
            this.dotOpacity = seed.dotOpacity;
            this.fadeWithAction = seed.fadeWithAction;
            this.showSpectated = seed.showSpectated;
            this.normalizeRestGap = seed.normalizeRestGap;
            this.hidden = seed.hidden;
            this.rotationDeg = seed.rotationDeg;
            this.scale = seed.scale;
            this.dotShape = seed.dotShape;
            this.dotDynamic = seed.dotDynamic;
            this.outlineColorIdx = seed.outlineColorIdx;
            this.outlineCustomColor = seed.outlineCustomColor;
            this.valorantPixelAlignment = seed.valorantPixelAlignment;
            // The spec's list comes from List.copyOf and is unmodifiable. The builder needs its
            // own mutable copy for group() to call set().
            this.groups = new ArrayList<>(seed.groups);
            this.hitMarker = seed.hitMarker;
            this.ring = seed.ring;
            this.targetTint = seed.targetTint;
            this.healthTint = seed.healthTint;
        }

        public Builder colorIndex(int v) {
            this.colorIndex = v;
            return this;
        }

        public Builder customColor(int v) {
            this.customColor = v;
            return this;
        }

        public Builder useCustomColor(boolean v) {
            this.useCustomColor = v;
            return this;
        }

        /** Sets all three main-color fields from a {@link ColorSpec}. */
        public Builder color(ColorSpec spec) {
            // A null ColorSpec leaves all three color fields untouched. This differs from
            // hitMarker(null) and similar setters, which store null.
            if (spec != null) {
                this.colorIndex = spec.index();
                this.customColor = spec.customArgb();
                this.useCustomColor = spec.useCustom();
            }
            return this;
        }

        public Builder outline(boolean v) {
            this.outline = v;
            return this;
        }

        public Builder outlineThickness(float v) {
            this.outlineThickness = v;
            return this;
        }

        public Builder outlineOpacity(float v) {
            this.outlineOpacity = v;
            return this;
        }

        public Builder outlineColorIdx(int v) {
            this.outlineColorIdx = v;
            return this;
        }

        public Builder outlineCustomColor(int v) {
            this.outlineCustomColor = v;
            return this;
        }

        public Builder valorantPixelAlignment(boolean v) {
            this.valorantPixelAlignment = v;
            return this;
        }

        /** Sets all five outline fields from an {@link OutlineSpec}. */
        public Builder outline(OutlineSpec spec) {
            // A null OutlineSpec leaves all five outline fields untouched.
            if (spec != null) {
                this.outline = spec.on();
                this.outlineThickness = spec.thickness();
                this.outlineOpacity = spec.opacity();
                this.outlineColorIdx = spec.colorIndex();
                this.outlineCustomColor = spec.customColor();
            }
            return this;
        }

        public Builder dotShow(boolean v) {
            this.dotShow = v;
            return this;
        }

        public Builder dotThickness(float v) {
            this.dotThickness = v;
            return this;
        }

        public Builder dotOpacity(float v) {
            this.dotOpacity = v;
            return this;
        }

        public Builder dotShape(DotSpec.DotShape v) {
            this.dotShape = v;
            return this;
        }

        public Builder dotDynamic(DotSpec.DotDynamic v) {
            this.dotDynamic = v;
            return this;
        }

        /** Sets all five dot fields from a {@link DotSpec}. */
        public Builder dot(DotSpec spec) {
            // A null DotSpec leaves all five dot fields untouched.
            if (spec != null) {
                this.dotShow = spec.show();
                this.dotThickness = spec.thickness();
                this.dotOpacity = spec.opacity();
                this.dotShape = spec.shape();
                this.dotDynamic = spec.dynamic();
            }
            return this;
        }

        public Builder fadeWithAction(boolean v) {
            this.fadeWithAction = v;
            return this;
        }

        public Builder showSpectated(boolean v) {
            this.showSpectated = v;
            return this;
        }

        public Builder normalizeRestGap(boolean v) {
            this.normalizeRestGap = v;
            return this;
        }

        public Builder hidden(boolean v) {
            this.hidden = v;
            return this;
        }

        public Builder rotationDeg(float v) {
            this.rotationDeg = v;
            return this;
        }

        public Builder scale(float v) {
            this.scale = v;
            return this;
        }

        /** Replaces one group slot. */
        public Builder group(int index, LineGroup group) {
            // The builder list always has GROUP_COUNT entries, so the index from Clamp.groupIndex
            // is set in place. A null group stores that slot's default.
            int at = Clamp.groupIndex(index);
            groups.set(at, group != null ? group : LineGroup.defaultFor(at));
            return this;
        }

        public Builder groups(List<LineGroup> newGroups) {
            // The list is cleared and refilled so it always ends with exactly GROUP_COUNT non-null
            // entries, padded or truncated like normalizeGroups.
            groups.clear();
            for (int i = 0; i < GROUP_COUNT; i++) {
                LineGroup g = (newGroups != null && i < newGroups.size()) ? newGroups.get(i) : null;
                groups.add(g != null ? g : LineGroup.defaultFor(i));
            }
            return this;
        }

        /**
         * null is accepted here; build() turns it into HitMarkerSpec.DEFAULT. The same holds for
         * ring and the two tints.
         */
        public Builder hitMarker(HitMarkerSpec v) {
            this.hitMarker = v;
            return this;
        }

        public Builder ring(RingSpec v) {
            this.ring = v;
            return this;
        }

        public Builder targetTint(TintSpec v) {
            this.targetTint = v;
            return this;
        }

        public Builder healthTint(TintSpec v) {
            this.healthTint = v;
            return this;
        }

        public CrosshairSpec build() {
            // Values set on the builder are only clamped at this point. The groups list is copied
            // by the constructor, so reusing the builder afterwards does not change specs already
            // built.
            return new CrosshairSpec(colorIndex, customColor, useCustomColor, outline, outlineThickness,
                    outlineOpacity, dotShow, dotThickness, dotOpacity, fadeWithAction, showSpectated,
                    normalizeRestGap, hidden, rotationDeg, scale, dotShape, dotDynamic,
                    outlineColorIdx, outlineCustomColor, valorantPixelAlignment, groups, hitMarker,
                    ring, targetTint, healthTint);
        }
    }
}
