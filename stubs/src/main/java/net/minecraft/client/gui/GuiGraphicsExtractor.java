// Stand-in for the game (Minecraft): the GUI renderer. It draws at once, with Java2D, into a
// BufferedImage of the framebuffer's size: fills, vertical gradients, text, a pose matrix (JOML)
// and a scissor stack, in GUI coordinates scaled by the GUI scale.
package net.minecraft.client.gui;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

public class GuiGraphicsExtractor {

    private static final java.awt.Font FACE = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final BufferedImage image;
    private final Graphics2D g;
    private final int guiWidth;
    private final int guiHeight;
    private final float guiScale;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(BufferedImage image, int guiWidth, int guiHeight, float guiScale) {
        this.image = image;
        this.g = image.createGraphics();
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.guiScale = guiScale;
        g.setFont(FACE);
    }

    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }
    public Matrix3x2fStack pose() { return pose; }
    public BufferedImage image() { return image; }

    /** Draws are immediate here, so a new stratum changes nothing of the order. */
    public void nextStratum() {
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        paint(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), new Color(argb, true));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int topArgb, int bottomArgb) {
        paint(x1, y1, x2 - x1, y2 - y1, new GradientPaint(0, y1, new Color(topArgb, true), 0, y2,
                new Color(bottomArgb, true)));
    }

    /** The HUD sprites the stand-in knows, drawn as plain shapes in the given box. */
    public void blitSprite(String sprite, int x, int y, int width, int height) {
        switch (sprite) {
            case "hud/crosshair" -> {
                fill(x, y + height / 2, x + width, y + height / 2 + 1, 0xFFFFFFFF);
                fill(x + width / 2, y, x + width / 2 + 1, y + height, 0xFFFFFFFF);
            }
            case "hud/crosshair_attack_indicator_full" -> fill(x + 4, y, x + 12, y + 8, 0xFFFFFFFF);
            case "hud/crosshair_attack_indicator_background" -> fill(x, y, x + width, y + height, 0xFF404040);
            default -> fill(x, y, x + width, y + height, 0xFFFFFFFF);
        }
    }

    public void drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
        if ((argb & 0xFC000000) == 0) {
            argb |= 0xFF000000; // the game draws text with a near-zero alpha as opaque
        }
        if (shadow) {
            int rgb = argb & 0xFCFCFC;
            glyphs(text, x + 1, y + 1, new Color((argb & 0xFF000000) | (rgb >> 2), true));
        }
        glyphs(text, x, y, new Color(argb, true));
    }

    private void glyphs(String text, int x, int y, Color color) {
        apply();
        g.setPaint(color);
        int i = 0;
        for (int cp : text.codePoints().toArray()) {
            g.drawString(Character.toString(cp), (float) x + i++ * Font.ADVANCE, y + 7f);
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f b = pose.transformPosition(new Vector2f(x2, y2));
        Rectangle r = new Rectangle(Math.round(Math.min(a.x, b.x) * guiScale), Math.round(Math.min(a.y, b.y) * guiScale),
                Math.round(Math.abs(b.x - a.x) * guiScale), Math.round(Math.abs(b.y - a.y) * guiScale));
        scissors.push(scissors.isEmpty() ? r : r.intersection(scissors.peek()));
    }

    public void disableScissor() {
        scissors.pop();
    }

    private void paint(float x, float y, float w, float h, java.awt.Paint paint) {
        apply();
        g.setPaint(paint);
        g.fill(new Rectangle2D.Float(x, y, w, h));
    }

    /** The device transform (GUI scale after the pose) and the innermost scissor. */
    private void apply() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
        Matrix3x2f m = pose;
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        t.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        g.setTransform(t);
    }
}
