package com.pririvex.core.model;

import java.util.Locale;

/**
 * Forma di un gruppo di rendering.
 *
 * <ul>
 *   <li><b>Per-arm</b> ({@code LINES}/{@code CHEVRON}/{@code TRIANGLE}): l'armMask decide quali braccia compaiono.</li>
 *   <li><b>Radiali</b> ({@code CIRCLE}/{@code ARC}): vedi {@link #isRadial()}.</li>
 *   <li><b>Poligoni</b> ({@code SQUARE}/{@code DIAMOND}).</li>
 * </ul>
 *
 * Indice esplicito 0..6.
 */
public enum Shape {
    LINES,
    CIRCLE,
    ARC,
    CHEVRON,
    TRIANGLE,
    SQUARE,
    DIAMOND;

    /**
     * byIndex maps by declaration order. Reordering or inserting constants changes what stored
     * indices 0..6 mean.
     */
    private static final Shape[] BY_INDEX = values();

    public int index() {
        return ordinal();
    }

    public static Shape byIndex(int i) {
        // Out-of-range indices fall back to LINES.
        return i >= 0 && i < BY_INDEX.length ? BY_INDEX[i] : LINES;
    }

    public static int count() {
        return BY_INDEX.length;
    }

    /** True per le shape radiali (raggio/arco/sweep). */
    public boolean isRadial() {
        return this == CIRCLE || this == ARC;
    }

    /** True per le shape pilotate dall'armMask. */
    public boolean isPerArm() {
        // SQUARE and DIAMOND are neither per-arm nor radial, so visibility checks skip both
        // armMask and radius for them.
        return this == LINES || this == CHEVRON || this == TRIANGLE;
    }

    /** Nome in minuscolo della forma. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
