package com.pririvex.client.render;

import com.pririvex.core.geometry.CrosshairGeometry;
import com.pririvex.core.geometry.DrawOp;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;
import com.pririvex.core.util.PixelAlign;

import java.util.List;

/**
 * Renderer-agnostic crosshair painter.
 *
 * <p>A paint call builds the {@link CrosshairSpec}'s {@link DrawOp} list through
 * {@link CrosshairGeometry}, driven by the given {@link SpreadSpec} and
 * {@link Signals}, then replays it through a {@link CrosshairCanvas} centred on
 * the screen and tinted by a master alpha.
 */
public final class CrosshairPainter {

    /** Master alpha below which a paint draws nothing: one 8-bit alpha step. */
    public static final float MIN_MASTER_ALPHA = 0.003921569f;

    /** Added to a triangle's angle before rotating it. */
    public static final float TRI_APEX_OFFSET_DEG = 90.0f;

    /** Triangle height as a multiple of its size. */
    public static final float TRI_HEIGHT_PER_CIRCUMRADIUS = 1.5f;

    /** Vertical offset of the triangle's anchor as a multiple of its size. */
    public static final float TRI_BOX_OFFSET_PER_CIRCUMRADIUS = 0.25f;

    /** Horizontal scale applied to triangles, {@code 2/sqrt(3)}. */
    public static final float TRI_WIDTH_CORRECTION = 1.1547005f;

    /** Rotation angles this small are treated as zero and the rect is drawn axis-aligned. */
    public static final float ROTATION_EPSILON_DEG = 1e-3f;

    private CrosshairPainter() { }

    /** X of the canvas midline in GUI pixels: {@code width() / 2}. */
    public static int centerX(final CrosshairCanvas canvas) {
        // Integer division drops the half on odd widths: 427 gives 213, not 213.5. trueCenterX
        // adds the correction on top.
        return canvas.width() / 2;
    }

    /** Y of the canvas midline in GUI pixels: {@code height() / 2}. */
    public static int centerY(final CrosshairCanvas canvas) {
        return canvas.height() / 2;
    }

    /**
     * X of the true (fractional) screen centre in GUI pixels: the midline plus the
     * {@link PixelAlign#centreOffset} for the framebuffer width.
     */
    public static float trueCenterX(final CrosshairCanvas canvas) {
        return centerX(canvas)
                + PixelAlign.centreOffset(canvas.framebufferWidth(), canvas.width(), canvas.guiScale());
    }

    /** Y of the true (fractional) screen centre in GUI pixels. */
    public static float trueCenterY(final CrosshairCanvas canvas) {
        return centerY(canvas)
                + PixelAlign.centreOffset(canvas.framebufferHeight(), canvas.height(), canvas.guiScale());
    }

    /** Paint {@code spec} at the screen centre with the default spread and full alpha. */
    public static int paint(final CrosshairCanvas canvas, final CrosshairSpec spec, final Signals signals) {
        return paint(canvas, spec, SpreadSpec.DEFAULT, signals, 1.0f);
    }

    /**
     * Paint {@code spec} at the screen centre with the profile's spread
     * (the default spread for a null profile) and full alpha.
     */
    public static int paint(final CrosshairCanvas canvas, final CrosshairProfile profile,
                            final CrosshairSpec spec, final Signals signals) {
        final SpreadSpec spread = profile == null ? SpreadSpec.DEFAULT : profile.spread();
        return paint(canvas, spec, spread, signals, 1.0f);
    }

    /**
     * Paint at the true screen centre through {@link #paintAt}. Returns the number
     * of ops actually drawn (0 when nothing was visible).
     */
    public static int paint(final CrosshairCanvas canvas, final CrosshairSpec spec,
                            final SpreadSpec spread, final Signals signals, final float masterAlpha) {
        // Checked here because trueCenterX and trueCenterY read the canvas before paintAt reaches
        // its own null check.
        if (canvas == null) return 0;
        return paintAt(canvas, trueCenterX(canvas), trueCenterY(canvas), spec, spread, signals, masterAlpha);
    }

    /** Build the geometry for {@code spec} and paint it centred on {@code ox}/{@code oy}. */
    public static int paintAt(final CrosshairCanvas canvas, final float ox, final float oy,
                              final CrosshairSpec spec, final SpreadSpec spread,
                              final Signals signals, final float masterAlpha) {
        // The alpha is tested before building, so a faded-out frame does no geometry work.
        if (canvas == null || masterAlpha < MIN_MASTER_ALPHA) return 0;
        return paintOps(canvas, CrosshairGeometry.build(spec, spread, signals), ox, oy, masterAlpha);
    }

    /**
     * Replay an already-built {@code ops} list at {@code (ox, oy)} through {@code canvas}:
     * each visible op is tinted by {@code masterAlpha} and emitted via the matching
     * {@link CrosshairCanvas} primitive, opening the next layer at each layer-index
     * boundary. Returns the number of ops drawn.
     */
    public static int paintOps(final CrosshairCanvas canvas, final List<DrawOp> ops,
                               final float ox, final float oy, final float masterAlpha) {
        if (canvas == null || ops == null || ops.isEmpty() || masterAlpha < MIN_MASTER_ALPHA) return 0;
        // The alpha is clamped so values above 1 reach the per-op code as exactly 1.
        final float alpha = Clamp.f01(masterAlpha);
        int drawn = 0;
        // prevLayer is only compared once something has drawn, and by then it holds a real layer,
        // so its starting value never decides anything.
        int prevLayer = -1;
        for (int i = 0; i < ops.size(); i++) {
            final DrawOp op = ops.get(i);
            if (op == null) continue;
            // Skip a fully-transparent op without opening a layer for it.
            if (Argb.isInvisible(tint(op.argb(), alpha))) continue;
            // A new layer opens only when the layer index differs from the last layer opened or
            // drawn on. Skipped ops do not count, and the first drawn op stays on the canvas's
            // current layer.
            if (drawn > 0 && op.layer() != prevLayer) {
                canvas.nextLayer();
                prevLayer = op.layer();
            }
            if (paintOp(canvas, op, ox, oy, alpha)) {
                prevLayer = op.layer();
                drawn++;
            }
        }
        return drawn;
    }

    /**
     * Emit one {@link DrawOp} translated by {@code ox}/{@code oy}, its alpha
     * tinted by {@code masterAlpha}. Returns {@code true} if it drew, {@code false}
     * if the op is degenerate, invisible or of an unknown kind.
     */
    public static boolean paintOp(final CrosshairCanvas canvas, final DrawOp op,
                                  final float ox, final float oy, final float masterAlpha) {
        if (canvas == null || op == null) return false;
        final int argb = tint(op.argb(), masterAlpha);
        if (Argb.isInvisible(argb)) return false;

        if (op instanceof DrawOp.Rect r) {
            // An empty rect reports false, so it is not counted as drawn.
            if (r.isEmpty()) return false;
            alignedRect(canvas, ox, oy, r.x(), r.y(), r.w(), r.h(), argb);
            return true;
        }
        if (op instanceof DrawOp.RotatedRect r) {
            return paintRotatedRect(canvas, r, ox, oy, argb);
        }
        if (op instanceof DrawOp.Arc a) {
            return paintArc(canvas, a, ox, oy, argb);
        }
        if (op instanceof DrawOp.Tri t) {
            return paintTri(canvas, t, ox, oy, argb);
        }
        // Unknown op kinds are ignored rather than failing the whole paint.
        return false;
    }

    /**
     * Emit a rect of whole-pixel size, positioned through {@link PixelAlign};
     * any remaining sub-pixel offset is applied as a translate.
     */
    private static void alignedRect(final CrosshairCanvas canvas, final float ox, final float oy,
                                    final float x, final float y, final float w, final float h, final int argb) {
        final double sc = canvas.guiScale();
        // Sizes round to whole pixels with a floor of 1: w = 0.4 becomes 1 and w = 2.5 becomes 3.
        final int iw = Math.max(1, Math.round(w));
        final int ih = Math.max(1, Math.round(h));
        final float tx = ox + PixelAlign.alignedStart(x, w, iw, sc);
        final float ty = oy + PixelAlign.alignedStart(y, h, ih, sc);
        // Split into a whole-pixel origin and a sub-pixel remainder.
        final float ax = (float) Math.floor(tx + 1e-3f);
        final float ay = (float) Math.floor(ty + 1e-3f);
        final float fx = tx - ax;
        final float fy = ty - ay;
        // A remainder under 1e-3 counts as aligned, including the small negatives the bias can
        // produce.
        if (fx < 1e-3f && fy < 1e-3f) {
            canvas.rect(ax, ay, iw, ih, argb); // already on whole pixels
        } else {
            // Shift by the sub-pixel remainder.
            canvas.push();
            // Negative remainders from the bias are clamped to 0, so the rect is never shifted
            // left or up.
            canvas.translate(Math.max(0f, fx), Math.max(0f, fy));
            canvas.rect(ax, ay, iw, ih, argb);
            canvas.pop();
        }
    }

    private static boolean paintRotatedRect(final CrosshairCanvas canvas, final DrawOp.RotatedRect r,
                                            final float ox, final float oy, final int argb) {
        final float rw = r.w();
        final float rh = r.h();
        if (rw <= 0 || rh <= 0) return false;
        final float angle = r.angleDeg();
        // Near-zero angles take the aligned path, with the centre converted to a top-left corner:
        // cx = 0 and w = 4 give x = -2.
        if (Math.abs(angle) < ROTATION_EPSILON_DEG) {
            alignedRect(canvas, ox, oy, r.cx() - rw * 0.5f, r.cy() - rh * 0.5f, rw, rh, argb);
        } else {
            // The rect is drawn centred on the translated origin so the rotation pivots on its
            // centre. This path has no pixel alignment.
            canvas.push();
            canvas.translate(ox + r.cx(), oy + r.cy());
            canvas.rotateDegrees(angle);
            canvas.rect(-rw * 0.5f, -rh * 0.5f, rw, rh, argb);
            canvas.pop();
        }
        return true;
    }

    private static boolean paintArc(final CrosshairCanvas canvas, final DrawOp.Arc a,
                                    final float ox, final float oy, final int argb) {
        if (a.radius() <= 0 || a.thickness() <= 0) return false;
        final float cx = ox + a.cx();
        final float cy = oy + a.cy();
        // A full circle is drawn as a ring before the sweep is consulted.
        if (a.isFullCircle()) {
            canvas.circle(cx, cy, a.radius(), a.thickness(), argb);
            return true;
        }
        final float sweep = a.sweepDeg();
        // Only a sweep of exactly 0 is rejected; any other value, negative included, is passed on.
        if (sweep == 0) return false;
        canvas.arc(cx, cy, a.radius(), a.thickness(), a.startDeg(), sweep, argb);
        return true;
    }

    /**
     * Emit one triangle: translated to {@code (ox+cx, oy+cy)}, rotated by
     * {@code angleDeg + TRI_APEX_OFFSET_DEG}, horizontally scaled by
     * {@link #TRI_WIDTH_CORRECTION}, and drawn with a height of
     * {@code size * TRI_HEIGHT_PER_CIRCUMRADIUS}, shifted up by
     * {@code size * TRI_BOX_OFFSET_PER_CIRCUMRADIUS}.
     */
    private static boolean paintTri(final CrosshairCanvas canvas, final DrawOp.Tri t,
                                    final float ox, final float oy, final int argb) {
        final float size = t.size();
        if (size <= 0) return false;
        // For example, size 4 gives a height of 6 and lifts the anchor by 1.
        final float height = TRI_HEIGHT_PER_CIRCUMRADIUS * size;
        final float offset = TRI_BOX_OFFSET_PER_CIRCUMRADIUS * size;
        canvas.push();
        canvas.translate(ox + t.cx(), oy + t.cy());
        canvas.rotateDegrees(t.angleDeg() + TRI_APEX_OFFSET_DEG);
        canvas.scale(TRI_WIDTH_CORRECTION, 1f);
        // The angle is 0 here because the rotation is already in the transform.
        canvas.tri(0f, -offset, height, 0f, argb);
        canvas.pop();
        return true;
    }

    /**
     * Scale {@code argb}'s alpha channel by {@code masterAlpha}: a factor >= 1 returns
     * it untouched; below that it multiplies through so the whole paint fades.
     */
    public static int tint(final int argb, final float masterAlpha) {
        // Factors of 1 or more skip the multiply, so full-alpha paints keep their colours
        // bit-exact.
        return masterAlpha >= 1.0f ? argb : Argb.mulAlpha(argb, masterAlpha);
    }

    /** The crosshair's resolved base colour, via {@link CrosshairGeometry#resolveBaseArgb}. */
    public static int tintedBaseArgb(final CrosshairSpec spec, final Signals signals) {
        return CrosshairGeometry.resolveBaseArgb(spec, signals);
    }

    /**
     * The pulse factor for a frame (see {@link CrosshairGeometry#pulseFactor});
     * null arguments fall back to the defaults.
     */
    public static float globalFade(final CrosshairSpec spec, final Signals signals) {
        final CrosshairSpec s = spec == null ? CrosshairSpec.DEFAULT : spec;
        final Signals sig = signals == null ? Signals.RESTING : signals;
        return CrosshairGeometry.pulseFactor(s, sig);
    }

    /** Whether {@code spec} is non-null and not invisible. */
    public static boolean willDraw(final CrosshairSpec spec) {
        return spec != null && !spec.isInvisible();
    }
}
