/*
 * Holds an immutable description of the marker drawn around the crosshair on a hit: an on/off
 * flag, a shape, stroke size, thickness and gap, a fade length, four state colours and a fade
 * easing. The compact constructor puts a fallback in place of a null shape or ease and passes
 * size, thickness, gap and duration through Clamp. So every instance, whether it comes from
 * DEFAULT, the constructor or Builder.build, holds normalised values. Builder starts from an
 * existing spec (toBuilder) or from DEFAULT (builder), and its setters store raw values until
 * build runs the constructor. isInvisible and colorFor are read-only queries for the renderer.
 */
package com.pririvex.core.model;

import com.pririvex.core.util.Clamp;

/**
 * Marker disegnato attorno al mirino quando un colpo va a segno.
 *
 * Campi in pixel GUI; la durata e' in millisecondi.
 * I colori sono int ARGB 0xAARRGGBB.
 */
public record HitMarkerSpec(
        boolean show,
        MarkerShape shape,
        float size,
        float thickness,
        float gap,
        int durationMs,
        int colorNormal,
        int colorCrit,
        int colorKill,
        int colorBlocked,
        EaseMode ease) {

    /** Forma del marker al colpo, indice 0..3. */
    public enum MarkerShape {
        X,
        CHEVRON,
        RING,
        DOT_BURST;

        /**
         * values() returns a new array on every call, so it is cached once for byIndex and count.
         * Stored indices are ordinals, so reordering the constants changes what saved indices
         * mean.
         */
        private static final MarkerShape[] BY_INDEX = values();

        public int index() {
            return ordinal();
        }

        public static MarkerShape byIndex(int i) {
            // An out-of-range index, negative or too large, falls back to X instead of throwing;
            // with four constants, byIndex(4) returns X.
            return i >= 0 && i < BY_INDEX.length ? BY_INDEX[i] : X;
        }

        public static int count() {
            return BY_INDEX.length;
        }
    }

    /** Curva di easing della dissolvenza, indice 0..2. */
    public enum EaseMode {
        LINEAR,
        EASE_OUT,
        POP;

        private static final EaseMode[] BY_INDEX = values();

        public int index() {
            return ordinal();
        }

        public static EaseMode byIndex(int i) {
            // The fallback here is EASE_OUT, not the first constant: byIndex(3) and byIndex(-1)
            // both return EASE_OUT.
            return i >= 0 && i < BY_INDEX.length ? BY_INDEX[i] : EASE_OUT;
        }

        public static int count() {
            return BY_INDEX.length;
        }
    }

    /** Default = feature spenta: niente marker. */
    public static final HitMarkerSpec DEFAULT = new HitMarkerSpec(
            /* show */ Defaults.HIT_MARKER_SHOW,
            /* shape */ MarkerShape.byIndex(Defaults.HIT_MARKER_SHAPE_INDEX),
            /* size */ Defaults.HIT_MARKER_SIZE,
            /* thickness */ Defaults.HIT_MARKER_THICKNESS,
            /* gap */ Defaults.HIT_MARKER_GAP,
            /* durationMs */ Defaults.HIT_MARKER_DURATION_MS,
            /* colorNormal */ Defaults.HIT_MARKER_COLOR_NORMAL,
            /* colorCrit */ Defaults.HIT_MARKER_COLOR_CRIT,
            /* colorKill */ Defaults.HIT_MARKER_COLOR_KILL,
            /* colorBlocked */ Defaults.HIT_MARKER_COLOR_BLOCKED,
            /* ease */ EaseMode.byIndex(Defaults.HIT_MARKER_EASE_INDEX));

    /**
     * Reassigning the parameters here changes the values stored in the fields. The colours and
     * show are kept exactly as passed.
     */
    public HitMarkerSpec {
        if (shape == null) {
            shape = MarkerShape.X;
        }
        size = Clamp.hitMarkerSize(size);
        thickness = Clamp.strokeThickness(thickness);
        gap = Clamp.hitMarkerGap(gap);
        durationMs = Clamp.hitMarkerDurationMs(durationMs);
        if (ease == null) {
            ease = EaseMode.EASE_OUT;
        }
    }

    /** True se non c'e' nulla da disegnare. */
    public boolean isInvisible() {
        // This tests the already clamped size and thickness. Gap, duration and colours are
        // ignored, so a marker with zero duration still counts as visible.
        return !show || size <= 0f || thickness <= 0f;
    }

    /**
     * Colore del marker per uno stato di colpo, scelto su flag booleani: {@code blocked} vince,
     * poi {@code kill}, altrimenti {@code critical}, altrimenti {@code normal}.
     */
    public int colorFor(boolean critical, boolean kill, boolean blocked) {
        // Blocked is checked first, so blocked=true returns colorBlocked even when kill is set.
        // For example, (true, true, false) gives colorKill and (true, false, false) gives
        // colorCrit.
        if (blocked) {
            return colorBlocked;
        }
        if (kill) {
            return colorKill;
        }
        return critical ? colorCrit : colorNormal;
    }

    /* ---- Immutability helpers ---------------------------------------- */

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static Builder builder() {
        return new Builder(DEFAULT);
    }

    public static final class Builder {
        private boolean show;
        private MarkerShape shape;
        private float size;
        private float thickness;
        private float gap;
        private int durationMs;
        private int colorNormal;
        private int colorCrit;
        private int colorKill;
        private int colorBlocked;
        private EaseMode ease;

        /**
         * The fields are copied verbatim from an already normalised record, so calling build()
         * with no setter calls yields a record equal to src.
         */
        private Builder(HitMarkerSpec src) {
            this.show = src.show;
            this.shape = src.shape;
            this.size = src.size;
            this.thickness = src.thickness;
            this.gap = src.gap;
            this.durationMs = src.durationMs;
            this.colorNormal = src.colorNormal;
            this.colorCrit = src.colorCrit;
            this.colorKill = src.colorKill;
            this.colorBlocked = src.colorBlocked;
            this.ease = src.ease;
        }

        public Builder show(boolean v) { this.show = v; return this; }
        public Builder shape(MarkerShape v) { this.shape = v; return this; }
        public Builder size(float v) { this.size = v; return this; }
        public Builder thickness(float v) { this.thickness = v; return this; }
        public Builder gap(float v) { this.gap = v; return this; }
        public Builder durationMs(int v) { this.durationMs = v; return this; }
        public Builder colorNormal(int v) { this.colorNormal = v; return this; }
        public Builder colorCrit(int v) { this.colorCrit = v; return this; }
        public Builder colorKill(int v) { this.colorKill = v; return this; }
        public Builder colorBlocked(int v) { this.colorBlocked = v; return this; }
        public Builder ease(EaseMode v) { this.ease = v; return this; }

        /**
         * A null enum or an out-of-range number set on the builder is normalised only here,
         * through the compact constructor, so the builder can hold values that the record never
         * stores.
         */
        public HitMarkerSpec build() {
            return new HitMarkerSpec(show, shape, size, thickness, gap, durationMs,
                    colorNormal, colorCrit, colorKill, colorBlocked, ease);
        }
    }
}
