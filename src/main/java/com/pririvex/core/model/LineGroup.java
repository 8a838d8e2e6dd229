package com.pririvex.core.model;

import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;

/**
 * Configurazione di un singolo gruppo/layer di rendering di un mirino.
 *
 * <p>I campi radiali (raggio/arco/sweep) contano solo quando {@code shape} e' radiale.
 */
public record LineGroup(
        boolean show,
        float thickness,
        float length,
        float lengthVertical,
        boolean lengthUnlinked,
        float offset,
        float opacity,
        boolean movementError,
        float movementScale,
        boolean actionError,
        float actionScale,
        Shape shape,
        int armMask,
        float rotationDeg,
        float spinDegPerSec,
        int colorIndex,
        int customColor,
        float radius,
        float arcStartDeg,
        float arcSweepDeg) {

    /** Bit della maschera delle braccia, usati dalle shape per-arm. */
    public static final int ARM_TOP = 1;
    public static final int ARM_BOTTOM = 2;
    public static final int ARM_LEFT = 4;
    public static final int ARM_RIGHT = 8;
    /**
     * Equals 15, covering bits 1, 2, 4 and 8.
     */
    public static final int ARM_ALL = ARM_TOP | ARM_BOTTOM | ARM_LEFT | ARM_RIGHT;
    /** T-shape = tutto tranne il top. */
    public static final int ARM_T_SHAPE = ARM_ALL & ~ARM_TOP;

    /**
     * Every instance passes here, including builder output and the Holder defaults. Booleans and
     * customColor are stored as given, and a null shape becomes LINES. armMask and colorIndex go
     * through Clamp like the numeric fields.
     */
    public LineGroup {
        thickness = Clamp.lineThickness(thickness);
        length = Clamp.lineLength(length);
        lengthVertical = Clamp.lineLength(lengthVertical);
        offset = Clamp.lineOffset(offset);
        opacity = Clamp.opacity(opacity);
        movementScale = Clamp.errorScale(movementScale);
        actionScale = Clamp.errorScale(actionScale);
        if (shape == null) {
            shape = Shape.LINES;
        }
        armMask = Clamp.armMask(armMask);
        rotationDeg = Clamp.rotationDeg(rotationDeg);
        spinDegPerSec = Clamp.spinDegPerSec(spinDegPerSec);
        colorIndex = Clamp.colorIndexOrInherit(colorIndex);
        radius = Clamp.radius(radius);
        arcStartDeg = Clamp.startDeg(arcStartDeg);
        arcSweepDeg = Clamp.sweepDeg(arcSweepDeg);
    }

    /* ---- Default per slot, tenuti in {@link Holder} ---- */

    public static LineGroup defaultInner() {
        return LineGroup.Holder.INNER;
    }

    public static LineGroup defaultOuter() {
        return LineGroup.Holder.OUTER;
    }

    public static LineGroup defaultExtra() {
        return LineGroup.Holder.EXTRA;
    }

    /** Default per slot: 0=inner, 1=outer, altrimenti extra. */
    public static LineGroup defaultFor(int groupIndex) {
        // Any index other than 0 or 1, negative ones included, gets the extra default.
        if (groupIndex == Defaults.GROUP_INNER) {
            return defaultInner();
        }
        if (groupIndex == Defaults.GROUP_OUTER) {
            return defaultOuter();
        }
        return defaultExtra();
    }

    /** Vero se {@code this} coincide col default di {@code groupIndex}. */
    public boolean isDefaultFor(int groupIndex) {
        // Record equality compares all twenty components. A layer therefore differs from its
        // default even when the only change is a field its shape ignores, such as radius on LINES.
        return this.equals(defaultFor(groupIndex));
    }

    /** Costanti di default per gli slot. */
    private static final class Holder {
        /**
         * These are created the first time Holder is touched, not while LineGroup itself is being
         * initialized. The three differ only in show, length, offset, opacity and the two error
         * flags.
         */
        static final LineGroup INNER = new LineGroup(
                /* show */ Defaults.INNER_SHOW,
                /* thickness */ Defaults.LINE_THICKNESS,
                /* length */ Defaults.INNER_LENGTH,
                /* lengthVertical */ Defaults.INNER_LENGTH_VERTICAL,
                /* lengthUnlinked */ Defaults.LINE_LENGTH_UNLINKED,
                /* offset */ Defaults.INNER_OFFSET,
                /* opacity */ Defaults.INNER_OPACITY,
                /* movementError */ Defaults.INNER_MOVEMENT_ERROR,
                /* movementScale */ Defaults.LINE_MOVEMENT_SCALE,
                /* actionError */ Defaults.INNER_ACTION_ERROR,
                /* actionScale */ Defaults.LINE_ACTION_SCALE,
                /* shape */ Shape.byIndex(Defaults.LINE_SHAPE_INDEX),
                /* armMask */ ARM_ALL,
                /* rotationDeg */ Defaults.LINE_ROTATION_DEG,
                /* spinDegPerSec */ Defaults.LINE_SPIN_DEG_PER_SEC,
                /* colorIndex */ Defaults.LINE_COLOR_INDEX,
                /* customColor */ Defaults.LINE_CUSTOM_COLOR,
                /* radius */ Defaults.LINE_RADIUS,
                /* arcStartDeg */ Defaults.LINE_ARC_START_DEG,
                /* arcSweepDeg */ Defaults.LINE_ARC_SWEEP_DEG);

        static final LineGroup OUTER = new LineGroup(
                /* show */ Defaults.OUTER_SHOW,
                /* thickness */ Defaults.LINE_THICKNESS,
                /* length */ Defaults.OUTER_LENGTH,
                /* lengthVertical */ Defaults.OUTER_LENGTH_VERTICAL,
                /* lengthUnlinked */ Defaults.LINE_LENGTH_UNLINKED,
                /* offset */ Defaults.OUTER_OFFSET,
                /* opacity */ Defaults.OUTER_OPACITY,
                /* movementError */ Defaults.OUTER_MOVEMENT_ERROR,
                /* movementScale */ Defaults.LINE_MOVEMENT_SCALE,
                /* actionError */ Defaults.OUTER_ACTION_ERROR,
                /* actionScale */ Defaults.LINE_ACTION_SCALE,
                /* shape */ Shape.byIndex(Defaults.LINE_SHAPE_INDEX),
                /* armMask */ ARM_ALL,
                /* rotationDeg */ Defaults.LINE_ROTATION_DEG,
                /* spinDegPerSec */ Defaults.LINE_SPIN_DEG_PER_SEC,
                /* colorIndex */ Defaults.LINE_COLOR_INDEX,
                /* customColor */ Defaults.LINE_CUSTOM_COLOR,
                /* radius */ Defaults.LINE_RADIUS,
                /* arcStartDeg */ Defaults.LINE_ARC_START_DEG,
                /* arcSweepDeg */ Defaults.LINE_ARC_SWEEP_DEG);

        static final LineGroup EXTRA = new LineGroup(
                /* show */ Defaults.EXTRA_SHOW,
                /* thickness */ Defaults.LINE_THICKNESS,
                /* length */ Defaults.EXTRA_LENGTH,
                /* lengthVertical */ Defaults.EXTRA_LENGTH_VERTICAL,
                /* lengthUnlinked */ Defaults.LINE_LENGTH_UNLINKED,
                /* offset */ Defaults.EXTRA_OFFSET,
                /* opacity */ Defaults.EXTRA_OPACITY,
                /* movementError */ Defaults.EXTRA_MOVEMENT_ERROR,
                /* movementScale */ Defaults.LINE_MOVEMENT_SCALE,
                /* actionError */ Defaults.EXTRA_ACTION_ERROR,
                /* actionScale */ Defaults.LINE_ACTION_SCALE,
                /* shape */ Shape.byIndex(Defaults.LINE_SHAPE_INDEX),
                /* armMask */ ARM_ALL,
                /* rotationDeg */ Defaults.LINE_ROTATION_DEG,
                /* spinDegPerSec */ Defaults.LINE_SPIN_DEG_PER_SEC,
                /* colorIndex */ Defaults.LINE_COLOR_INDEX,
                /* customColor */ Defaults.LINE_CUSTOM_COLOR,
                /* radius */ Defaults.LINE_RADIUS,
                /* arcStartDeg */ Defaults.LINE_ARC_START_DEG,
                /* arcSweepDeg */ Defaults.LINE_ARC_SWEEP_DEG);
    }

    /* ---- Effective / axis-split helpers ------------------------------ */

    /** Lunghezza verticale effettiva: se slegata usa {@code lengthVertical}, altrimenti {@code length}. */
    public float effectiveLengthVertical() {
        // When linked, length drives both axes, and lengthVertical is kept but ignored.
        return lengthUnlinked ? lengthVertical : length;
    }

    /** True se {@code armBit} e' attivo nella maschera. */
    public boolean hasArm(int armBit) {
        // Any overlap counts: hasArm(ARM_T_SHAPE) is true if even one of bottom, left or right is
        // on.
        return (armMask & armBit) != 0;
    }

    /** True se non c'e' nulla da disegnare, senza considerare un outline. */
    public boolean isInvisible() {
        return isInvisible(false);
    }

    /**
     * True se il layer non produce nulla da disegnare. Con {@code hasOutline} un'opacita' nulla non basta
     * a nasconderlo, perche' il bordo va comunque disegnato; {@code show=false}, spessore nullo, nessun braccio
     * o nessuna estensione lo rendono invisibile in ogni caso.
     */
    public boolean isInvisible(boolean hasOutline) {
        // Only LINES is ever tested for length. CHEVRON, TRIANGLE, SQUARE and DIAMOND with zero
        // length still count as visible here.
        if (!show || (opacity <= 0f && !hasOutline) || thickness <= 0f) {
            return true;
        }
        // una shape per-arm senza alcun braccio non disegna nulla
        if (shape.isPerArm() && armMask == 0) {
            return true;
        }
        // una shape radiale senza raggio o senza sweep positivo e' invisibile
        if (shape.isRadial()) {
            // For radial shapes, length and armMask play no part; radius and sweep alone decide.
            return radius <= 0f || arcSweepDeg <= 0f;
        }
        // una lines senza estensione ne' orizzontale ne' verticale non disegna nulla
        return shape == Shape.LINES && length <= 0f && effectiveLengthVertical() <= 0f;
    }

    /**
     * Colore finale del layer: colore risolto da {@code ColorSpec} (ereditando {@code inheritedArgb} quando richiesto)
     * con l'{@code opacity} applicata come canale alfa.
     */
    public int resolveArgb(int inheritedArgb) {
        // Inheritance happens before opacity is applied, so an inherited color still gets this
        // layer's own opacity as alpha.
        int base = ColorSpec.resolveOrInherit(colorIndex, customColor, colorIndex == ColorSpec.INDEX_CUSTOM, inheritedArgb);
        return Argb.withAlpha(base, opacity);
    }

    /* ---- Immutability helpers ---------------------------------------- */

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static Builder builder(int groupIndex) {
        // A builder for slot 5 starts from the extra default, with show false.
        return new Builder(defaultFor(groupIndex));
    }

    public static final class Builder {
        private boolean show;
        private float thickness;
        private float length;
        private float lengthVertical;
        private boolean lengthUnlinked;
        private float offset;
        private float opacity;
        private boolean movementError;
        private float movementScale;
        private boolean actionError;
        private float actionScale;
        private Shape shape;
        private int armMask;
        private float rotationDeg;
        private float spinDegPerSec;
        private int colorIndex;
        private int customColor;
        private float radius;
        private float arcStartDeg;
        private float arcSweepDeg;

        private Builder(LineGroup src) {
            this.show = src.show;
            this.thickness = src.thickness;
            this.length = src.length;
            this.lengthVertical = src.lengthVertical;
            this.lengthUnlinked = src.lengthUnlinked;
            this.offset = src.offset;
            this.opacity = src.opacity;
            this.movementError = src.movementError;
            this.movementScale = src.movementScale;
            this.actionError = src.actionError;
            this.actionScale = src.actionScale;
            this.shape = src.shape;
            this.armMask = src.armMask;
            this.rotationDeg = src.rotationDeg;
            this.spinDegPerSec = src.spinDegPerSec;
            this.colorIndex = src.colorIndex;
            this.customColor = src.customColor;
            this.radius = src.radius;
            this.arcStartDeg = src.arcStartDeg;
            this.arcSweepDeg = src.arcSweepDeg;
        }

        public Builder show(boolean v) { this.show = v; return this; }
        public Builder thickness(float v) { this.thickness = v; return this; }
        public Builder length(float v) { this.length = v; return this; }
        public Builder lengthVertical(float v) { this.lengthVertical = v; return this; }
        public Builder lengthUnlinked(boolean v) { this.lengthUnlinked = v; return this; }
        public Builder offset(float v) { this.offset = v; return this; }
        public Builder opacity(float v) { this.opacity = v; return this; }
        public Builder movementError(boolean v) { this.movementError = v; return this; }
        public Builder movementScale(float v) { this.movementScale = v; return this; }
        public Builder actionError(boolean v) { this.actionError = v; return this; }
        public Builder actionScale(float v) { this.actionScale = v; return this; }
        public Builder shape(Shape v) { this.shape = v; return this; }
        public Builder armMask(int v) { this.armMask = v; return this; }
        public Builder arm(int armBit, boolean on) {
            // Sets or clears bits without touching the others. Starting from 15, arm(ARM_TOP,
            // false) gives 14, the T-shape mask.
            this.armMask = on ? armMask | armBit : armMask & ~armBit;
            return this;
        }
        public Builder rotationDeg(float v) { this.rotationDeg = v; return this; }
        public Builder spinDegPerSec(float v) { this.spinDegPerSec = v; return this; }
        public Builder colorIndex(int v) { this.colorIndex = v; return this; }
        public Builder customColor(int v) { this.customColor = v; return this; }
        public Builder radius(float v) { this.radius = v; return this; }
        public Builder arcStartDeg(float v) { this.arcStartDeg = v; return this; }
        public Builder arcSweepDeg(float v) { this.arcSweepDeg = v; return this; }

        public LineGroup build() {
            // Setters store raw values; clamping happens only here, through the canonical
            // constructor.
            return new LineGroup(show, thickness, length, lengthVertical, lengthUnlinked, offset, opacity,
                    movementError, movementScale, actionError, actionScale, shape, armMask,
                    rotationDeg, spinDegPerSec, colorIndex, customColor, radius, arcStartDeg, arcSweepDeg);
        }
    }
}
