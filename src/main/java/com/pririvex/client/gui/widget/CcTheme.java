package com.pririvex.client.gui.widget;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.core.util.Argb;

/**
 * The palette and small paint helpers for the mod's custom widgets, drawn
 * through the {@link CrosshairCanvas} layer. Centralising them here keeps the
 * widgets visually consistent and the colors in one place.
 * <p>
 * Every color is a packed 8-bit-per-channel ARGB {@code int} (matching
 * {@link Argb}), alpha first — e.g. {@code 0xFFFFFFFF} opaque white.
 */
public final class CcTheme {

    private CcTheme() {
    }

    // --- Surfaces ---
    /** Panel fill behind sections and the editor body. */
    public static final int PANEL = 0xC00F1419;
    /** An inset surface. */
    public static final int PANEL_INSET = 0xD01A2129;
    /** Thin 1px outlines around surfaces and controls. */
    public static final int BORDER = 0xFF2E3742;

    // --- Interactive states ---
    /** One-pixel focus ring for keyboard focus. */
    public static final int FOCUS = 0xFFECE8E1;
    /** A pressable control at rest. */
    public static final int BUTTON = 0xFF1F2731;
    /** A pressable control under the pointer. */
    public static final int BUTTON_HOVER = 0xFF2C3744;
    /** A pressable control while held down. */
    public static final int BUTTON_PRESSED = 0xFF141A21;
    /** A disabled / unavailable control. */
    public static final int BUTTON_DISABLED = 0xFF171C22;

    // --- Value emphasis ---
    /** The accent: slider fill, selected-tab underline. */
    public static final int ACCENT = 0xFFFF4655;
    /** Accent hover. */
    public static final int ACCENT_HOVER = 0xFFFF6B77;
    /** Accent when pressed, also the accent of disabled controls. */
    public static final int ACCENT_PRESSED = 0xFFC7323F;
    /** Danger emphasis (destructive actions). */
    public static final int DANGER = 0xFF8E1F2A;
    /** Danger hover. */
    public static final int DANGER_HOVER = 0xFFB02634;

    // --- Selection ---
    /** Translucent accent for selections. */
    public static final int SELECTION = 0x60FF4655;

    // --- List rows ---
    /** Row wash under the pointer. */
    public static final int ROW_HOVER = 0x30FFFFFF;
    /** Slider trough. */
    public static final int TRACK = 0xFF38414C;

    // --- Text ---
    public static final int TEXT = 0xFFECE8E1;
    public static final int TEXT_DIM = 0xFF9AA3AC;
    public static final int TEXT_DISABLED = 0xFF5B636C;
    /** Red text for invalid input. */
    public static final int TEXT_ERROR = 0xFFFF5555;

    // --- Alpha checkerboard ---
    /** Light cell of the transparency checkerboard. */
    public static final int CHECKER_LIGHT = 0xFFBFBFBF;
    /** Dark cell of the transparency checkerboard. */
    public static final int CHECKER_DARK = 0xFF7F7F7F;

    /** Paints a bordered panel: fill plus a 1px outline. */
    public static void panel(CrosshairCanvas c, int x, int y, int w, int h, int fill, int border) {
        // A non-positive size draws nothing, not even the outline.
        if (w <= 0 || h <= 0) {
            return;
        }
        c.rect(x, y, w, h, fill);
        c.outline(x, y, w, h, 1f, border);
    }

    /**
     * Paints a two-tone checkerboard over a rect so translucent colors drawn
     * on top read as transparent. {@code cell} is the square size in pixels.
     */
    public static void checkerboard(CrosshairCanvas c, int x, int y, int w, int h, int cell) {
        if (w <= 0 || h <= 0 || cell <= 0) {
            return;
        }
        // The whole rect is filled light, then dark cells are drawn over it.
        c.rect(x, y, w, h, CHECKER_LIGHT);
        int row = 0;
        for (int cy = 0; cy < h; cy += cell, row++) {
            int ch = Math.min(cell, h - cy);
            // Odd rows shift by one cell. With cell 4, row 0 has dark cells at x 0, 8, 16… and row
            // 1 at x 4, 12….
            int offset = (row & 1) * cell;
            for (int cx = offset; cx < w; cx += cell * 2) {
                // Cells at the right and bottom edges are clipped. With h 10 and cell 4, the last
                // row is 2 px tall.
                int cw = Math.min(cell, w - cx);
                c.rect(x + cx, y + cy, cw, ch, CHECKER_DARK);
            }
        }
    }

    /**
     * Truncates {@code s} to fit within {@code maxWidth} pixels, appending an
     * ellipsis when trimmed. Returns the empty string if even the ellipsis does
     * not fit. Returns {@code s} unchanged when it already fits.
     */
    public static String fit(CrosshairCanvas c, String s, int maxWidth) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        if (maxWidth <= 0) {
            return "";
        }
        if (c.textWidth(s) <= maxWidth) {
            return s;
        }
        // The ellipsis is one character, and its width is reserved before trimming.
        String ellipsis = "…";
        int budget = maxWidth - c.textWidth(ellipsis);
        if (budget <= 0) {
            return "";
        }
        int end = s.length();
        // This trims one char at a time from the end, measuring each time, so long strings cost
        // one width call per char removed.
        while (end > 0 && c.textWidth(s.substring(0, end)) > budget) {
            end--;
        }
        // Never split a surrogate pair.
        if (end > 0 && Character.isHighSurrogate(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end) + ellipsis;
    }

    /** Draws {@code s} horizontally centered in {@code [x, x + w)}, truncated to fit. */
    public static void textCentered(CrosshairCanvas c, String s, int x, int y, int w, int argb) {
        // A 2 px margin is left on each side.
        String shown = fit(c, s, w - 4);
        // Centring uses floats, so an odd leftover gives a half-pixel offset. With w 50 and text
        // 31, the text starts at x + 9.5.
        float tx = x + (w - c.textWidth(shown)) / 2f;
        c.text(shown, tx, y, argb, false);
    }

    /** Y coordinate to vertically center one line of text in a row starting at {@code y} with height {@code h}. */
    public static int textTop(CrosshairCanvas c, int y, int h) {
        // Integer division plus a 1 px nudge down. With h 20 and a line height of 9, the text top
        // is y + 6.
        return y + (h - c.lineHeight()) / 2 + 1;
    }

    /**
     * Outlines a focus target with a 1px {@link #FOCUS} ring, one pixel
     * outside the rect on every side.
     */
    public static void focusRing(CrosshairCanvas c, int x, int y, int w, int h) {
        // The ring is drawn outside the rect, so callers need 1 px of free space around the
        // widget.
        c.outline(x - 1, y - 1, w + 2, h + 2, 1f, FOCUS);
    }

    /** Scales a color's alpha by {@code opacity} (e.g. to fade a swatch). */
    public static int fade(int argb, float opacity) {
        return Argb.mulAlpha(argb, opacity);
    }

    /** True iff {@code (px, py)} lies within the axis-aligned rect. */
    public static boolean inside(double px, double py, int x, int y, int w, int h) {
        // The rect is half-open: the right and bottom edges are outside it.
        return px >= x && py >= y && px < x + w && py < y + h;
    }
}
