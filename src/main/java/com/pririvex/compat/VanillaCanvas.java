/*
 * The canvas forwards every drawing call to one GuiGraphicsExtractor and its pose stack. Each
 * shape pushes and pops its own matrix, so shapes compose with the transforms a caller sets
 * through push, translate, rotateDegrees and scale, and they leave those transforms unchanged.
 * Text and its metrics use the client's GUI font. The window's GUI scale sets how finely triangles
 * are sliced.
 */
package com.pririvex.compat;

import com.pririvex.client.render.CrosshairCanvas;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2fStack;

/**
 * {@link CrosshairCanvas} on the game's GUI graphics. Every shape is built from the game's
 * rectangle fill under the pose matrix: a fractional rectangle is a unit fill scaled to its size,
 * a line a rotated rectangle, a ring or arc a fan of short rotated segments, a triangle a stack of
 * strips one physical pixel high.
 */
public final class VanillaCanvas implements CrosshairCanvas {

    /** Segments in a full ring. */
    private static final int RING_SEGMENTS = 64;

    private final GuiGraphicsExtractor graphics;
    /**
     * The pose stack is fetched once and shared by the shape code and the caller's transform
     * calls.
     */
    private final Matrix3x2fStack pose;

    public VanillaCanvas(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
        this.pose = graphics.pose();
    }

    @Override
    public void rect(float x, float y, float w, float h, int argb) {
        // Empty or negative sizes draw nothing, which also keeps a zero scale out of the pose.
        if (w <= 0 || h <= 0) {
            return;
        }
        // A unit fill under translate and scale gives a fractional rectangle. For example,
        // rect(10.5, 4, 2.25, 1) covers x 10.5 to 12.75 and y 4 to 5.
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(w, h);
        graphics.fill(0, 0, 1, 1, argb);
        pose.popMatrix();
    }

    @Override
    public void gradientV(float x, float y, float w, float h, int topArgb, int bottomArgb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(w, h);
        graphics.fillGradient(0, 0, 1, 1, topArgb, bottomArgb);
        pose.popMatrix();
    }

    @Override
    public void outline(float x, float y, float w, float h, float thickness, int argb) {
        // Top and bottom span the full width, while the sides cover only the height between them,
        // so the corners are not filled twice. With h=6 and thickness=1, each side is 4 high
        // starting at y+1. When h is at most 2×thickness, the sides are empty and rect skips them.
        rect(x, y, w, thickness, argb);
        rect(x, y + h - thickness, w, thickness, argb);
        rect(x, y + thickness, thickness, h - 2 * thickness, argb);
        rect(x + w - thickness, y + thickness, thickness, h - 2 * thickness, argb);
    }

    @Override
    public void line(float x1, float y1, float x2, float y2, float thickness, int argb) {
        // The rectangle is laid along the rotated x axis and centred on the line by thickness/2.
        // For example, (0,0) to (3,4) gives a length of 5.
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        pose.pushMatrix();
        pose.translate(x1, y1);
        pose.rotate((float) Math.atan2(y2 - y1, x2 - x1));
        rect(0, -thickness / 2, length, thickness, argb);
        pose.popMatrix();
    }

    @Override
    public void circle(float cx, float cy, float radius, float thickness, int argb) {
        arc(cx, cy, radius, thickness, 0, 360, argb);
    }

    /** Angles in degrees, 0 pointing right, positive sweeping clockwise on screen. */
    @Override
    public void arc(float cx, float cy, float radius, float thickness, float startDeg, float sweepDeg, int argb) {
        // The sweep is clamped to one turn either way, and the segment count scales with it. A 90°
        // sweep gives ceil(0.25×64)=16 segments of 5.625° each; any non-zero sweep gets at least
        // one.
        float sweep = Math.max(-360, Math.min(360, sweepDeg));
        int segments = Math.max(1, (int) Math.ceil(Math.abs(sweep) / 360 * RING_SEGMENTS));
        float step = (float) Math.toRadians(sweep / segments);
        float outer = radius + thickness / 2;
        // Each segment reaches the chord of the outer edge, so neighbours meet without a gap.
        float halfChord = (float) (outer * Math.sin(Math.abs(step) / 2));
        pose.pushMatrix();
        pose.translate(cx, cy);
        // The first segment is centred half a step past the start, so the fan covers exactly start
        // through start+sweep.
        pose.rotate((float) Math.toRadians(startDeg) + step / 2);
        for (int i = 0; i < segments; i++) {
            // Each segment runs radially from the inner edge (radius−thickness/2) to the outer
            // edge and is centred on its angle.
            rect(radius - thickness / 2, -halfChord, thickness, 2 * halfChord, argb);
            pose.rotate(step);
        }
        pose.popMatrix();
    }

    /** A triangle in a {@code size} box centred on (x, y), apex up before the rotation. */
    @Override
    public void tri(float x, float y, float size, float angleDeg, int argb) {
        if (size <= 0) {
            return;
        }
        // The strip count is the size in physical pixels. A size of 8 at GUI scale 2 gives 16
        // strips, each 0.5 GUI units high.
        int strips = Math.max(1, (int) Math.ceil(size * guiScale()));
        float stripHeight = size / strips;
        pose.pushMatrix();
        pose.translate(x, y);
        pose.rotate((float) Math.toRadians(angleDeg));
        for (int i = 0; i < strips; i++) {
            // The width is taken at each strip's middle and grows downward from the apex. With 4
            // strips the widths are 0.125, 0.375, 0.625 and 0.875 of size.
            float w = size * (i + 0.5f) / strips;
            rect(-w / 2, -size / 2 + i * stripHeight, w, stripHeight, argb);
        }
        pose.popMatrix();
    }

    @Override
    public void push() {
        // These transform calls act on the same stack the shapes use, so each push needs a
        // matching pop.
        pose.pushMatrix();
    }

    @Override
    public void pop() {
        pose.popMatrix();
    }

    @Override
    public void translate(float dx, float dy) {
        pose.translate(dx, dy);
    }

    @Override
    public void rotateDegrees(float angleDegrees) {
        pose.rotate((float) Math.toRadians(angleDegrees));
    }

    @Override
    public void scale(float sx, float sy) {
        pose.scale(sx, sy);
    }

    @Override
    public void pushScissor(int x, int y, int w, int h) {
        // The graphics takes corner coordinates, so width and height become x+w and y+h.
        graphics.enableScissor(x, y, x + w, y + h);
    }

    @Override
    public void popScissor() {
        graphics.disableScissor();
    }

    @Override
    public void nextLayer() {
        graphics.nextStratum();
    }

    @Override
    public void text(String text, float x, float y, int color, boolean shadow) {
        pose.pushMatrix();
        // drawString takes int coordinates, so the translation carries the fractional position.
        pose.translate(x, y);
        graphics.drawString(font(), text, 0, 0, color, shadow);
        pose.popMatrix();
    }

    @Override
    public int textWidth(String text) {
        return font().width(text);
    }

    @Override
    public int lineHeight() {
        return font().lineHeight;
    }

    @Override
    public int width() {
        return graphics.guiWidth();
    }

    @Override
    public int height() {
        return graphics.guiHeight();
    }

    @Override
    public double guiScale() {
        // Read from the window, not from the graphics.
        return Minecraft.getInstance().getWindow().getGuiScale();
    }

    private static Font font() {
        // Fetched on each call from the client instance.
        return Minecraft.getInstance().font;
    }
}
