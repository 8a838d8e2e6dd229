package com.pririvex.core.model;

import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;

/**
 * Bordo (outline) applicato a tutto il mirino.
 *
 * <p>Ha un colore proprio ({@code colorIndex}/{@code customColor}), indipendente dai {@code LineGroup}.
 * Default: acceso, spessore 1, opacita' 50%, nero.
 */
public record OutlineSpec(
        boolean on,
        float thickness,
        float opacity,
        int colorIndex,
        int customColor) {

    /** Indice colore di default dell'outline. */
    private static final int DEFAULT_COLOR_INDEX = -1;
    /**
     * 0xFF000000 is opaque black. It is both the default customColor and the inherited color
     * passed in resolveBaseArgb.
     */
    private static final int DEFAULT_CUSTOM_COLOR = 0xFF000000;

    /** Default del mirino completo: bordo acceso. */
    public static final OutlineSpec DEFAULT = new OutlineSpec(
            /* on */ Defaults.OUTLINE,
            /* thickness */ Defaults.OUTLINE_THICKNESS,
            /* opacity */ Defaults.OUTLINE_OPACITY,
            /* colorIndex */ DEFAULT_COLOR_INDEX,
            /* customColor */ DEFAULT_CUSTOM_COLOR);

    /**
     * With on false, the other fields are still clamped and kept, so withOn(true) brings them back
     * unchanged.
     */
    public OutlineSpec {
        thickness = Clamp.outlineThickness(thickness);
        opacity = Clamp.opacity(opacity);
        colorIndex = Clamp.colorIndexOrInherit(colorIndex);
        // customColor non viene limitato
    }

    /** Factory equivalente al costruttore canonico. */
    public static OutlineSpec of(boolean on, float thickness, float opacity, int colorIndex, int customColor) {
        return new OutlineSpec(on, thickness, opacity, colorIndex, customColor);
    }

    /** Outline col colore nero di default. */
    public static OutlineSpec black(boolean on, float thickness, float opacity) {
        // Uses the same color fields as DEFAULT, so only on, thickness and opacity vary.
        return new OutlineSpec(on, thickness, opacity, DEFAULT_COLOR_INDEX, DEFAULT_CUSTOM_COLOR);
    }

    /** Colore base dell'outline senza opacita'; il nero e' il colore ereditato. */
    public int resolveBaseArgb() {
        // The color passed for inheritance is the fixed default black rather than a parent layer's
        // color.
        return ColorSpec.resolveOrInherit(colorIndex, customColor, colorIndex == ColorSpec.INDEX_CUSTOM, DEFAULT_CUSTOM_COLOR);
    }

    /** Outline finale: colore base con l'opacita' come alfa. */
    public int resolveArgb() {
        return Argb.withAlpha(resolveBaseArgb(), opacity);
    }

    /** True se l'outline non disegna nulla. */
    public boolean isInvisible() {
        // Any one of the three hides the outline. Colors play no part.
        return !on || thickness <= 0f || opacity <= 0f;
    }

    /* ---- Immutability helpers ---------------------------------------- */

    public OutlineSpec withOn(boolean v) {
        // Each copy goes back through the constructor, so the new values are clamped too.
        return new OutlineSpec(v, thickness, opacity, colorIndex, customColor);
    }

    public OutlineSpec withThickness(float v) {
        return new OutlineSpec(on, v, opacity, colorIndex, customColor);
    }

    public OutlineSpec withOpacity(float v) {
        return new OutlineSpec(on, thickness, v, colorIndex, customColor);
    }

    public OutlineSpec withColor(int v, int custom) {
        return new OutlineSpec(on, thickness, opacity, v, custom);
    }
}
