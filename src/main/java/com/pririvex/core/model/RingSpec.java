/*
 * Holds an immutable description of a progress ring drawn as an arc around the crosshair, with the
 * progress source chosen by Source. The compact constructor passes radius, thickness and start
 * angle through Clamp and puts ATTACK in place of a null source. show, clockwise, both colours and
 * flashOnFull are stored as given. colorAt and sweepFor turn one progress value into the arc's
 * colour and its signed sweep. Builder starts from a spec or from DEFAULT, and build runs the
 * constructor again.
 */
package com.pririvex.core.model;

import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;

/**
 * Anello di progresso attorno al mirino: un arco che parte da {@code startDeg} e si riempie col progresso.
 *
 * Tutti i campi angolari sono in gradi.
 * La sorgente di progresso e' un indice 0..3.
 */
public record RingSpec(
        boolean show,
        float radius,
        float thickness,
        float startDeg,
        boolean clockwise,
        int colorEmpty,
        int colorFull,
        boolean flashOnFull,
        Source source) {

    /** Sorgente del progresso dell'anello, indice 0..3. */
    public enum Source {
        ATTACK,
        BOW_DRAW,
        MINING,
        ITEM_USE;

        /**
         * This is cached so byIndex and count don't allocate a fresh values() array on each call;
         * the index is the ordinal, so the constant order is the stored format.
         */
        private static final Source[] BY_INDEX = values();

        public int index() {
            return ordinal();
        }

        public static Source byIndex(int i) {
            // Any index outside 0..3 returns ATTACK; for example, byIndex(7) gives ATTACK.
            return i >= 0 && i < BY_INDEX.length ? BY_INDEX[i] : ATTACK;
        }

        public static int count() {
            return BY_INDEX.length;
        }
    }

    /** Default = feature spenta; vuoto = bianco semi-trasparente, pieno = verde. */
    public static final RingSpec DEFAULT = new RingSpec(
            /* show */ Defaults.RING_SHOW,
            /* radius */ Defaults.RING_RADIUS,
            /* thickness */ Defaults.RING_THICKNESS,
            /* startDeg */ Defaults.RING_START_DEG,
            /* clockwise */ Defaults.RING_CLOCKWISE,
            /* colorEmpty */ Defaults.RING_COLOR_EMPTY,
            /* colorFull */ Defaults.RING_COLOR_FULL,
            /* flashOnFull */ Defaults.RING_FLASH_ON_FULL,
            /* source */ Source.byIndex(Defaults.RING_SOURCE_INDEX));

    public RingSpec {
        radius = Clamp.ringRadius(radius);
        thickness = Clamp.strokeThickness(thickness);
        startDeg = Clamp.startDeg(startDeg);
        if (source == null) {
            source = Source.ATTACK;
        }
    }

    public boolean isInvisible() {
        // Colours, startDeg and source don't matter here; only show and the clamped radius and
        // thickness decide it.
        return !show || radius <= 0f || thickness <= 0f;
    }

    /** Colore dell'anello a un dato progresso 0..1 = lerp(colorEmpty, colorFull). */
    public int colorAt(float progress) {
        // Unlike sweepFor, this passes progress to Argb.lerp without clamping it first, so
        // out-of-range progress is handled however lerp handles it.
        return Argb.lerp(colorEmpty, colorFull, progress);
    }

    /** Sweep in gradi dato il progresso 0..1, positivo in verso orario. */
    public float sweepFor(float progress) {
        // Progress goes through Clamp.f01 before it is scaled, so the sweep follows the clamped
        // value. For p = 0.25 the sweep is 90, returned as 90 when clockwise and -90 otherwise.
        float p = Clamp.f01(progress);
        float sweep = p * 360f;
        return clockwise ? sweep : -sweep;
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
        private float radius;
        private float thickness;
        private float startDeg;
        private boolean clockwise;
        private int colorEmpty;
        private int colorFull;
        private boolean flashOnFull;
        private Source source;

        /**
         * The fields are copied as stored, so an unchanged builder rebuilds an equal record.
         */
        private Builder(RingSpec src) {
            this.show = src.show;
            this.radius = src.radius;
            this.thickness = src.thickness;
            this.startDeg = src.startDeg;
            this.clockwise = src.clockwise;
            this.colorEmpty = src.colorEmpty;
            this.colorFull = src.colorFull;
            this.flashOnFull = src.flashOnFull;
            this.source = src.source;
        }

        public Builder show(boolean v) { this.show = v; return this; }
        public Builder radius(float v) { this.radius = v; return this; }
        public Builder thickness(float v) { this.thickness = v; return this; }
        public Builder startDeg(float v) { this.startDeg = v; return this; }
        public Builder clockwise(boolean v) { this.clockwise = v; return this; }
        public Builder colorEmpty(int v) { this.colorEmpty = v; return this; }
        public Builder colorFull(int v) { this.colorFull = v; return this; }
        public Builder flashOnFull(boolean v) { this.flashOnFull = v; return this; }
        public Builder source(Source v) { this.source = v; return this; }

        /**
         * Setter values are only normalised here, through the compact constructor.
         */
        public RingSpec build() {
            return new RingSpec(show, radius, thickness, startDeg, clockwise,
                    colorEmpty, colorFull, flashOnFull, source);
        }
    }
}
