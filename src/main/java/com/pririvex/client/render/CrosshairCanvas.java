package com.pririvex.client.render;

/**
 * A draw target used by {@link CrosshairPainter} and the GUI widgets.
 *
 * <ul>
 *   <li><b>Colours</b>: all colour parameters are 32-bit {@code ARGB}
 *       ({@code 0xAARRGGBB}).</li>
 *   <li><b>Transforms</b>: {@link #push()}/{@link #pop()} bracket transform state
 *       (translate/rotate/scale).</li>
 *   <li><b>Scissor</b>: {@link #pushScissor(int, int, int, int)} confines draws to
 *       a {@code x/y/w/h} window; every push must be matched by a
 *       {@link #popScissor()}.</li>
 *   <li><b>Layering</b>: {@link #nextLayer()} opens the next draw layer; the
 *       painter opens one at each {@code DrawOp.layer()} boundary.</li>
 *   <li><b>Text</b>: {@link #text(String, float, float, int, boolean)},
 *       {@link #textWidth(String)} and {@link #lineHeight()} work on plain,
 *       already-formatted strings.</li>
 * </ul>
 */
public interface CrosshairCanvas {

    /** A solid rectangle at {@code x/y}, size {@code w x h}, in the given ARGB colour. */
    void rect(float x, float y, float w, float h, int argb);

    /**
     * A vertical linear gradient across the rect: {@code topArgb} at the top edge
     * fading to {@code bottomArgb} at the bottom.
     */
    void gradientV(float x, float y, float w, float h, int topArgb, int bottomArgb);

    /**
     * The rectangular outline of the box {@code x/y}, size {@code w x h}, at
     * stroke {@code thickness} in the given ARGB colour.
     */
    void outline(float x, float y, float w, float h, float thickness, int argb);

    /** A straight line from ({@code x1},{@code y1}) to ({@code x2},{@code y2}) of stroke {@code thickness}. */
    void line(float x1, float y1, float x2, float y2, float thickness, int argb);

    /** A ring centred at ({@code cx},{@code cy}) with the given {@code radius} and stroke {@code thickness}. */
    void circle(float cx, float cy, float radius, float thickness, int argb);

    /** An arc of the ring at ({@code cx},{@code cy}) swept {@code sweepDeg} from {@code startDeg}. */
    void arc(float cx, float cy, float radius, float thickness, float startDeg, float sweepDeg, int argb);

    /** A filled triangle anchored at ({@code x},{@code y}) with the given {@code size} and {@code angleDeg}. */
    void tri(float x, float y, float size, float angleDeg, int argb);

    /** Open a transform scope. */
    void push();

    /** Close the most-recent transform scope. */
    void pop();

    /** Translate subsequent draws within the current scope by {@code dx}/{@code dy}. */
    void translate(float dx, float dy);

    /** Rotate subsequent draws about the scope origin by {@code angleDegrees}. */
    void rotateDegrees(float angleDegrees);

    /** Scale subsequent draws about the scope origin by {@code sx}/{@code sy}. */
    void scale(float sx, float sy);

    /** Confine subsequent draws to the {@code x/y/w/h} window (must pair with {@link #popScissor()}). */
    void pushScissor(int x, int y, int w, int h);

    /** Close the innermost scissor window. */
    void popScissor();

    /** Open the next draw layer. */
    void nextLayer();

    /**
     * Draw the already-formatted string {@code text} at {@code x}/{@code y} in the
     * given ARGB {@code color}, with an optional drop {@code shadow}.
     */
    void text(String text, float x, float y, int color, boolean shadow);

    /** Pixel width {@code text} occupies at the canvas's text scale. */
    int textWidth(String text);

    /** Vertical advance between successive text rows at the canvas's text scale. */
    int lineHeight();

    /** Width of the drawing surface, in whole GUI pixels. */
    int width();

    /** Height of the drawing surface, in whole GUI pixels. */
    int height();

    /** The GUI-scale factor: physical framebuffer pixels per GUI pixel. */
    double guiScale();

    /** The framebuffer width in physical pixels: {@code width() * guiScale()}, rounded. */
    default int framebufferWidth() {
        // Math.round rounds halves up. A 427-wide surface at scale 2.5 gives 1067.5, reported as
        // 1068; at scale 3 it is exactly 1281.
        return (int) Math.round(this.width() * this.guiScale());
    }

    /** The framebuffer height in physical pixels (see {@link #framebufferWidth()}). */
    default int framebufferHeight() {
        // Same rounding as the width, so both dimensions are derived the same way at fractional
        // scales.
        return (int) Math.round(this.height() * this.guiScale());
    }
}
