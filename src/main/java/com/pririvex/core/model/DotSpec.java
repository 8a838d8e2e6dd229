package com.pririvex.core.model;

import com.pririvex.core.util.Clamp;

/**
 * The center-dot sub-spec of the model: whole-crosshair scale stays in
 * {@link CrosshairSpec}, while dot-specific size, shape, and dynamic
 * behavior live here.
 */
public record DotSpec(
        boolean show,
        float thickness,
        float opacity,
        DotSpec.DotShape shape,
        DotSpec.DotDynamic dynamic) {

    /** Center dot footprint. */
    public enum DotShape {
        SQUARE, CIRCLE, DIAMOND, CROSS;

        /**
         * values() returns a new array on each call, so it is cached once for byIndex and count.
         */
        private static final DotShape[] BY_INDEX = values();

        /**
         * The index is the ordinal, so stored indices and Defaults.DOT_SHAPE_INDEX depend on
         * declaration order. New shapes must be appended at the end.
         */
        public int index() {
            return ordinal();
        }

        public static DotShape byIndex(int index) {
            // Out-of-range indices, negative or too large, fall back to SQUARE. This matches the
            // constructor's null fallback.
            return index >= 0 && index < BY_INDEX.length ? BY_INDEX[index] : SQUARE;
        }

        public static int count() {
            return BY_INDEX.length;
        }
    }

    /** How dot size reacts to play. */
    public enum DotDynamic {
        STATIC, ACTION, TARGET;

        private static final DotDynamic[] BY_INDEX = values();

        /**
         * Ordinal-based like DotShape; append new constants only.
         */
        public int index() {
            return ordinal();
        }

        public static DotDynamic byIndex(int index) {
            return index >= 0 && index < BY_INDEX.length ? BY_INDEX[index] : STATIC;
        }

        public static int count() {
            return BY_INDEX.length;
        }
    }

    /** Defaults from {@link Defaults}. */
    public static final DotSpec DEFAULT = new DotSpec(
            Defaults.DOT_SHOW,
            Defaults.DOT_THICKNESS,
            Defaults.DOT_OPACITY,
            DotShape.byIndex(Defaults.DOT_SHAPE_INDEX),
            DotDynamic.byIndex(Defaults.DOT_DYNAMIC_INDEX));

    /**
     * Thickness and opacity are clamped and null enums are defaulted. show is taken as given.
     */
    public DotSpec {
        thickness = Clamp.dotThickness(thickness);
        opacity = Clamp.opacity(opacity);
        if (shape == null) shape = DotShape.SQUARE;
        if (dynamic == null) dynamic = DotDynamic.STATIC;
    }

    public static DotSpec of(boolean show, float thickness, float opacity, DotShape shape, DotDynamic dynamic) {
        return new DotSpec(show, thickness, opacity, shape, dynamic);
    }

    /** Sniper-mode convenience: a visible square static dot at the given size/opacity. */
    public static DotSpec sniper(float thickness, float opacity) {
        return new DotSpec(true, thickness, opacity, DotShape.SQUARE, DotDynamic.STATIC);
    }

    /** {@code true} when the dot alone renders nothing. */
    public boolean isInvisible() {
        return isInvisible(false);
    }

    /** Contextual invisibility: an outline keeps a zero-opacity dot visible. */
    public boolean isInvisible(boolean hasOutline) {
        // Zero thickness hides the dot even with an outline. Zero opacity hides it only when no
        // outline is drawn.
        return !show || thickness <= 0.0f || (opacity <= 0.0f && !hasOutline);
    }

    public DotSpec withShow(boolean newShow) {
        return new DotSpec(newShow, thickness, opacity, shape, dynamic);
    }

    public DotSpec withThickness(float newThickness) {
        return new DotSpec(show, newThickness, opacity, shape, dynamic);
    }

    public DotSpec withOpacity(float newOpacity) {
        return new DotSpec(show, thickness, newOpacity, shape, dynamic);
    }

    public DotSpec withShape(DotShape newShape) {
        return new DotSpec(show, thickness, opacity, newShape, dynamic);
    }

    public DotSpec withDynamic(DotDynamic newDynamic) {
        return new DotSpec(show, thickness, opacity, shape, newDynamic);
    }
}
