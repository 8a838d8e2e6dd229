package com.pririvex.core.geometry;

import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.Shape;
import com.pririvex.core.util.Argb;

import java.util.List;

/**
 * Builds the concrete {@link DrawOp}s for one {@link LineGroup}. Shapes are emitted as
 * axis-aligned rects, rotated rects, arcs and triangles; an outline pass on layer 0 sits
 * beneath the fill pass on layer 1.
 */
public final class Shapes {

    /** Number of arms. */
    public static final int ARM_COUNT = 4;

    /** Stable arm indexes (the bit each one maps to via {@link #armBit}). */
    public static final int ARM_TOP_INDEX = 0, ARM_BOTTOM_INDEX = 1, ARM_LEFT_INDEX = 2, ARM_RIGHT_INDEX = 3;

    /** Arm bit of each arm index: top, bottom, left, right. */
    private static final int[] ARM_BITS = {1, 2, 4, 8};
    /** Unit outward direction of each arm in grid-local space: top, bottom, left, right. */
    private static final float[] ARM_DX = {0f, 0f, -1f, 1f};
    /**
     * Top is -1, so negative y points up in grid-local space.
     */
    private static final float[] ARM_DY = {-1f, 1f, 0f, 0f};
    /** Paint order of the arms for VALORANT-aligned lines: right, left, bottom, top. */
    private static final int[] VALORANT_ARM_ORDER = {ARM_RIGHT_INDEX, ARM_LEFT_INDEX, ARM_BOTTOM_INDEX, ARM_TOP_INDEX};
    private static final float TWO_PI = (float) (Math.PI * 2.0);
    /** "Zero" tolerance for lengths, thicknesses and other extents. */
    public static final float MIN_EXTENT = 1.0E-4f;
    /** Angular tolerance for treating an angle as a quarter turn. */
    public static final float ANGLE_EPSILON = 1.0E-4f;

    private Shapes() {}

    /** Bit for arm {@code index} (0=top … 3=right), or {@code 0} when out of range. */
    public static int armBit(int index) {
        // Out-of-range indexes yield 0 instead of throwing.
        return (index < 0 || index >= ARM_COUNT) ? 0 : ARM_BITS[index];
    }

    /** Unit grid-local x of outward arm {@code index}, or {@code 0} when out of range. */
    public static float armDirX(int index) {
        return (index < 0 || index >= ARM_COUNT) ? 0f : ARM_DX[index];
    }

    /** Unit grid-local y of outward arm {@code index}, or {@code 0} when out of range. */
    public static float armDirY(int index) {
        return (index < 0 || index >= ARM_COUNT) ? 0f : ARM_DY[index];
    }

    private static boolean isVerticalArm(int index) {
        return index == ARM_TOP_INDEX || index == ARM_BOTTOM_INDEX;
    }

    /**
     * Emits one group into {@code out}. The fill sits on top of an outline that is
     * {@code outlineThickness} wider per side; both follow the selected shape so a circle
     * is ringed by a circle, not by a square. Colors are packed ARGB ints.
     */
    public static void emitGroup(List<DrawOp> out, LineGroup g, float gapHorizontal, float gapVertical,
                                 float ringRadius, float angleRad, int fillColor, int outlineColor,
                                 float outlineThickness) {
        // The top arm alpha defaults to 1, which leaves alpha unchanged.
        emitGroup(out, g, gapHorizontal, gapVertical, ringRadius, angleRad, fillColor, outlineColor,
                outlineThickness, 1f);
    }

    /**
     * Same as {@link #emitGroup(List, LineGroup, float, float, float, float, int, int, float)}
     * but multiplies {@code topArmAlphaFactor} into the top arm's outline and fill alpha of a
     * line group. Other shapes ignore the factor. RGB is preserved; only alpha is attenuated.
     *
     * @param topArmAlphaFactor factor applied to the top arm's alpha
     *                          (0 = fully invisible, 1 = unchanged).
     */
    public static void emitGroup(List<DrawOp> out, LineGroup g, float gapHorizontal, float gapVertical,
                                 float ringRadius, float angleRad, int fillColor, int outlineColor,
                                 float outlineThickness, float topArmAlphaFactor) {
        // Pixel alignment defaults to off.
        emitGroup(out, g, gapHorizontal, gapVertical, ringRadius, angleRad, fillColor, outlineColor,
                outlineThickness, topArmAlphaFactor, false);
    }

    /**
     * Same as {@link #emitGroup(List, LineGroup, float, float, float, float, int, int, float, float)}
     * with a flag for VALORANT's pixel-exact AA-off rendering.
     *
     * <p>With {@code valorantPixelAlignment} enabled and a {@link Shape#LINES} group, primitives are emitted
     * by arm in {@link #ARM_RIGHT_INDEX} → {@link #ARM_TOP_INDEX} order, each arm's outline followed
     * by its fill. Non-line shapes or disabled alignment keep the whole-shape outline/fill passes.</p>
     */
    public static void emitGroup(List<DrawOp> out, LineGroup g, float gapHorizontal, float gapVertical,
                                 float ringRadius, float angleRad, int fillColor, int outlineColor,
                                 float outlineThickness, float topArmAlphaFactor, boolean valorantPixelAlignment) {
        if (out == null || g == null) return;
        // A negative outline thickness is treated as zero, which skips the outline pass entirely.
        float outline = Math.max(0f, outlineThickness);
        // The pixel-aligned path ignores ringRadius, and it only applies to LINES.
        if (valorantPixelAlignment && g.shape() == Shape.LINES) {
            emitValorantLineGroup(out, g, gapHorizontal, gapVertical, angleRad, fillColor, outlineColor, outline,
                    topArmAlphaFactor);
            return;
        }
        // The outline goes on layer 0 and the fill on layer 1. Fully invisible colors emit no ops
        // at all.
        if (outline > 0f && !Argb.isInvisible(outlineColor)) {
            shape(out, g, gapHorizontal, gapVertical, ringRadius, angleRad, outlineColor, outline, 0,
                    topArmAlphaFactor);
        }
        if (!Argb.isInvisible(fillColor)) {
            shape(out, g, gapHorizontal, gapVertical, ringRadius, angleRad, fillColor, 0f, 1, topArmAlphaFactor);
        }
    }

    // ---------------------------------------------------------------- dispatch

    /** Emits the shape for {@code argb}, thickened by {@code grow} px per side. */
    private static void shape(List<DrawOp> out, LineGroup g, float gapH, float gapV,
                              float ringRadius, float angleRad, int argb, float grow, int layer,
                              float topArmAlphaFactor) {
        // LINES and any shape without its own case are drawn as lines.
        switch (g.shape()) {
            case CIRCLE -> ring(out, g, ringRadius, angleRad, 0f, 360f, argb, grow, layer);
            case ARC -> ring(out, g, ringRadius, angleRad,
                    g.arcStartDeg(), g.arcSweepDeg(), argb, grow, layer);
            case CHEVRON -> chevrons(out, g, gapH, gapV, angleRad, argb, grow, layer);
            case TRIANGLE -> triangles(out, g, gapH, gapV, angleRad, argb, grow, layer);
            case SQUARE -> square(out, g, gapH, gapV, angleRad, argb, grow, layer);
            case DIAMOND -> diamond(out, g, gapH, gapV, angleRad, argb, grow, layer);
            default -> lines(out, g, gapH, gapV, angleRad, argb, grow, layer, topArmAlphaFactor);
        }
    }

    /**
     * VALORANT AA-off line rendering. For each enabled arm (right, left, bottom, top) it writes
     * the border rects on layer 0 and then the fill rect on layer 1. Top and left arms are
     * shifted by the thickness parity, and the top arm's alpha is scaled by
     * {@code topArmAlphaFactor}.
     */
    private static void emitValorantLineGroup(List<DrawOp> out, LineGroup g, float gapH, float gapV,
                                              float angleRad, int fill, int outline, float grow,
                                              float topArmAlphaFactor) {
        float thickness = g.thickness();
        if (thickness <= MIN_EXTENT) return;
        // Transverse centre: half a pixel off the axis for odd thickness, on the axis for even thickness.
        float tc = (float) Math.floor(-thickness * 0.5f) + thickness * 0.5f;
        // This is 1 for odd whole thicknesses and 0 for even ones. A fractional thickness yields
        // its fractional remainder, for example 2.5 gives 0.5.
        float oddCenterSign = (thickness % 2f);
        // Arms are emitted strictly one after another, each arm's outline then its fill. So the
        // list holds right-outline, right-fill, left-outline and so on, not all outlines first.
        for (int arm : VALORANT_ARM_ORDER) {
            if (!g.hasArm(ARM_BITS[arm])) continue;
            boolean vertical = isVerticalArm(arm);
            // Vertical arms use the group's vertical length. Horizontal arms use the plain length.
            float length = vertical ? g.effectiveLengthVertical() : g.length();
            if (length <= MIN_EXTENT) continue;
            float edge = vertical ? gapV : gapH;
            // Top and left arms are mirrored and shifted by the thickness parity.
            float center = edge + length * 0.5f;
            boolean negative = arm == ARM_TOP_INDEX || arm == ARM_LEFT_INDEX;
            // Example with gap 4, length 6 and thickness 3: the right arm is centred at 7 and the
            // left arm at -7 - 1 = -8, so both arms sit one pixel further out on the negative
            // side.
            if (negative) center = -center - oddCenterSign;
            float cx = vertical ? tc : center;
            float cy = vertical ? center : tc;
            float w = vertical ? thickness : length;
            float h = vertical ? length : thickness;
            float armAlpha = (arm == ARM_TOP_INDEX) ? topArmAlphaFactor : 1f;
            int outlineArgb = Argb.mulAlpha(outline, armAlpha);
            int fillArgb = Argb.mulAlpha(fill, armAlpha);
            // The outline must exceed MIN_EXTENT here, while the shared path below only requires a
            // value above zero.
            if (grow > MIN_EXTENT && !Argb.isInvisible(outlineArgb)) {
                putBorderRect(out, cx, cy, w, h, grow, angleRad, outlineArgb, 0);
            }
            if (!Argb.isInvisible(fillArgb)) {
                putRect(out, cx, cy, w, h, angleRad, fillArgb, 1);
            }
        }
    }

    private static void lines(List<DrawOp> out, LineGroup g, float gapH, float gapV,
                              float angleRad, int argb, float grow, int layer, float topArmAlphaFactor) {
        // t only gates the emission. The rect sizes below use the raw thickness, because
        // putBorderRect adds grow itself.
        float t = g.thickness() + 2f * grow;
        if (t <= MIN_EXTENT) return;
        // Vertical (top/bottom) arms use the group's vertical length and gap,
        // horizontal arms its length and horizontal gap.
        for (int arm = 0; arm < ARM_COUNT; arm++) {
            if (!g.hasArm(ARM_BITS[arm])) continue;
            // Scale the configured alpha for the top arm only.
            int armArgb = (arm == ARM_TOP_INDEX)
                    ? Argb.mulAlpha(argb, topArmAlphaFactor)
                    : argb;
            if (Argb.isInvisible(armArgb)) continue;
            boolean vertical = isVerticalArm(arm);
            float len = vertical ? g.effectiveLengthVertical() : g.length();
            if (len <= MIN_EXTENT) continue;
            // Arm centre: the gap to the line's near end plus half its length.
            float dist = (vertical ? gapV : gapH) + len * 0.5f;
            float cx = ARM_DX[arm] * dist;
            float cy = ARM_DY[arm] * dist;
            // Bounded by the arm length along its own direction, thickness across it.
            float w = vertical ? g.thickness() : len;
            float h = vertical ? len : g.thickness();
            // With grow, only the border around the arm is emitted; otherwise the arm itself.
            if (grow > 0f) putBorderRect(out, cx, cy, w, h, grow, angleRad, armArgb, layer);
            else putRect(out, cx, cy, w, h, angleRad, armArgb, layer);
        }
    }

    /**
     * An arc / full ring as a single {@link DrawOp.Arc} around the origin. {@code ringRadius} is
     * the centre-line radius and the stroke is {@code thickness + 2*grow} wide. A sweep of 360 is
     * a closed circle.
     */
    private static void ring(List<DrawOp> out, LineGroup g, float ringRadius, float angleRad,
                             float startDeg, float sweepDeg, int argb, float grow, int layer) {
        final float t = g.thickness() + 2f * grow;
        // A non-positive radius or sweep draws nothing. A negative sweep is not drawn in reverse.
        if (ringRadius <= 0 || t <= MIN_EXTENT || sweepDeg <= 0f) return;
        float start = (float) Math.toRadians(startDeg) + angleRad;
        float sweep = Math.min(TWO_PI, (float) Math.toRadians(sweepDeg));
        // A full ring has no tips, so it is never extended. Sweeps of 360° or more are clamped to
        // one closed turn.
        if (grow > 0f && sweep < TWO_PI) {
            // Extend an open arc by the outline width at both ends so the outline covers its tips.
            float capTurn = grow / Math.max(ringRadius, MIN_EXTENT);
            start -= capTurn;
            sweep = Math.min(TWO_PI, sweep + 2f * capTurn);
        }
        out.add(DrawOp.Arc.of(0f, 0f, ringRadius, t, start, sweep, argb, layer));
    }

    /**
     * One open V per enabled arm: the apex lies {@code len} beyond the gap along the arm, the
     * two ends sit at the gap, {@code len} to either side of the arm.
     */
    private static void chevrons(List<DrawOp> out, LineGroup g, float gapH, float gapV,
                                 float angleRad, int argb, float grow, int layer) {
        float t = g.thickness() + 2f * grow;
        if (t <= MIN_EXTENT) return;
        float[] x = new float[3];
        float[] y = new float[3];
        for (int arm = 0; arm < ARM_COUNT; arm++) {
            if (!g.hasArm(ARM_BITS[arm])) continue;
            boolean vertical = isVerticalArm(arm);
            float len = vertical ? g.effectiveLengthVertical() : g.length();
            if (len <= MIN_EXTENT) continue;
            float gap = vertical ? gapV : gapH;
            float ox = ARM_DX[arm];
            float oy = ARM_DY[arm];
            // Perpendicular to the outward arm.
            float px = -oy;
            float py = ox;
            // Example for the top arm, where o = (0, -1) and p = (1, 0): the points are (len,
            // -gap), (0, -(gap + len)) and (-len, -gap).
            x[0] = ox * gap + px * len; y[0] = oy * gap + py * len;
            x[1] = ox * (gap + len); y[1] = oy * (gap + len);
            x[2] = ox * gap - px * len; y[2] = oy * gap - py * len;
            // The chain is open, so both free ends extend by grow and the second edge is trimmed
            // t/2 at the apex. The arrays are reused for the next arm only after chain has already
            // emitted its ops.
            chain(out, x, y, 3, false, t, grow, angleRad, argb, layer);
        }
    }

    /**
     * One triangle per enabled arm, centred on the arm and facing outward along it; its size
     * is half the arm's length.
     */
    private static void triangles(List<DrawOp> out, LineGroup g, float gapH, float gapV,
                                  float angleRad, int argb, float grow, int layer) {
        double c = Math.cos(angleRad);
        double s = Math.sin(angleRad);
        for (int arm = 0; arm < ARM_COUNT; arm++) {
            if (!g.hasArm(ARM_BITS[arm])) continue;
            boolean vertical = isVerticalArm(arm);
            float len = vertical ? g.effectiveLengthVertical() : g.length();
            if (len <= MIN_EXTENT) continue;
            float distance = (vertical ? gapV : gapH) + len * 0.5f;
            float gx = ARM_DX[arm] * distance;
            float gy = ARM_DY[arm] * distance;
            // The centre is rotated here directly, because a triangle does not go through putRect.
            float x = (float) (gx * c - gy * s);
            float y = (float) (gx * s + gy * c);
            // The outline grows the size by the outline width on each side.
            float radius = len * 0.5f + 2f * grow;
            // Grid-local arm direction + view angleRad → screen radians.
            float rot = (float) Math.atan2(ARM_DY[arm], ARM_DX[arm]) + angleRad;
            out.add(new DrawOp.Tri(x, y, radius, rot, argb, layer));
        }
    }

    /**
     * An axis-aligned square centred on the dot with <em>bracket</em> arms: each enabled arm is
     * one edge of the square (top/bottom at the Y extremes, left/right at the X extremes).
     * {@link #bar} draws the edge as two corner pieces sized by the arm length and falls back
     * to a full edge once the pieces would cover it.
     */
    private static void square(List<DrawOp> out, LineGroup g, float gapH, float gapV,
                               float angleRad, int argb, float grow, int layer) {
        float t = g.thickness() + 2f * grow;
        if (t <= MIN_EXTENT) return;
        // Edges are centred on the gaps; each half-span reaches the outer side of the perpendicular edges.
        float hx = Math.max(0f, gapH), hy = Math.max(0f, gapV);
        // Example with gapH 5 and t 2: radX is 6, so a horizontal edge is 12 long and reaches the
        // outer sides of the vertical edges at x = ±5.
        float radX = hx + t * 0.5f, radY = hy + t * 0.5f;
        // Bracket length per axis; a zero length draws the full edge.
        float rawH = g.length() <= 0 ? 0f : g.length() + grow;
        float rawV = g.effectiveLengthVertical() <= 0 ? 0f : g.effectiveLengthVertical() + grow;
        if (g.hasArm(ARM_BITS[ARM_TOP_INDEX])) bar(out, true, -hy, radX, rawH, t, angleRad, argb, layer);
        if (g.hasArm(ARM_BITS[ARM_BOTTOM_INDEX])) bar(out, true, hy, radX, rawH, t, angleRad, argb, layer);
        if (g.hasArm(ARM_BITS[ARM_LEFT_INDEX])) bar(out, false, -hx, radY, rawV, t, angleRad, argb, layer);
        if (g.hasArm(ARM_BITS[ARM_RIGHT_INDEX])) bar(out, false, hx, radY, rawV, t, angleRad, argb, layer);
    }

    /**
     * One bracketed edge of {@link #square}: two equal pieces (each {@code rawCap + t/2} long)
     * at both ends of the edge — {@code horizontal} picks the edge's axis, {@code offset} its
     * perpendicular coordinate, {@code span} the half-edge. With no bracket, or when the two
     * pieces would cover the whole edge, the full edge is drawn instead.
     */
    private static void bar(List<DrawOp> out, boolean horizontal, float offset, float span,
                            float rawCap, float t, float angleRad, int argb, int layer) {
        if (span <= MIN_EXTENT) return;
        // Example with span 6 and t 2: rawCap 3 gives pieces 4 long (8 < 12), covering x from 2 to
        // 6 on each side. rawCap 5 gives pieces 6 long (12 >= 12), so the full 12-long edge is
        // drawn instead.
        if (rawCap <= 0f || (rawCap + t * 0.5f) * 2f >= 2f * span) {
            if (horizontal) putRect(out, 0f, offset, 2f * span, t, angleRad, argb, layer);
            else putRect(out, offset, 0f, t, 2f * span, angleRad, argb, layer);
            return;
        }
        float cap = rawCap + t * 0.5f;
        // Each piece ends flush with the span.
        float cx = span - cap * 0.5f;
        if (horizontal) {
            putRect(out, -cx, offset, cap, t, angleRad, argb, layer);
            putRect(out, cx, offset, cap, t, angleRad, argb, layer);
        } else {
            putRect(out, offset, -cx, t, cap, angleRad, argb, layer);
            putRect(out, offset, cx, t, cap, angleRad, argb, layer);
        }
    }

    /**
     * A hollow diamond with vertices on the gaps along ±x/±y. Each edge is drawn when the arms
     * at both of its vertices are enabled; edges meeting an enabled neighbour are joint-trimmed,
     * free ends are extended by {@code grow}.
     */
    private static void diamond(List<DrawOp> out, LineGroup g, float gapH, float gapV,
                                float angleRad, int argb, float grow, int layer) {
        float t = g.thickness() + 2f * grow;
        if (t <= MIN_EXTENT) return;
        float a = Math.max(0f, gapH), b = Math.max(0f, gapV);
        // Both gaps must be positive, otherwise the diamond collapses onto an axis and nothing is
        // drawn.
        if (a <= MIN_EXTENT || b <= MIN_EXTENT) return;
        if (grow > 0f) {
            // Scale the vertices so each edge moves outward by grow (rr = edge distance from the centre).
            float rr = (float) (a * b / Math.hypot(a, b));
            if (rr > MIN_EXTENT) {
                float scale = (rr + grow) / rr;
                a *= scale;
                b *= scale;
            }
        }
        float[] x = {0f, a, 0f, -a};
        float[] y = {-b, 0f, b, 0f};
        // Edge vertex pairs in ring order: top→right→bottom→left→top.
        int[] arms = {ARM_TOP_INDEX, ARM_RIGHT_INDEX, ARM_BOTTOM_INDEX, ARM_LEFT_INDEX};
        boolean[] enabled = new boolean[arms.length];
        for (int i = 0; i < arms.length; i++) {
            // Edge i joins the vertex of arms[i] to that of the next arm. It is drawn only when
            // both of those arms are enabled.
            enabled[i] = g.hasArm(ARM_BITS[arms[i]]) && g.hasArm(ARM_BITS[arms[(i + 1) % arms.length]]);
        }
        for (int i = 0; i < arms.length; i++) {
            if (!enabled[i]) continue;
            int next = (i + 1) % arms.length;
            // At a shared vertex, the previous edge runs to the vertex untrimmed and this edge
            // starts t/2 in. An edge with no enabled neighbour is extended by grow at that end
            // instead, so outline tips cover fill tips.
            float trimStart = enabled[(i + arms.length - 1) % arms.length] ? jointTrim(t) : -grow;
            float trimEnd = enabled[(i + 1) % arms.length] ? 0f : -grow;
            edge(out, x[i], y[i], x[next], y[next], trimStart, trimEnd, t, angleRad, argb, layer);
        }
    }

    // ---------------------------------------------------------------- primitives

    /**
     * Four rects, {@code grow} wide, framing a {@code w} × {@code h} rect centred on
     * ({@code cx}, {@code cy}): left and right span {@code h + 2*grow}, top and bottom span
     * {@code w}.
     */
    public static void putBorderRect(List<DrawOp> out, float cx, float cy, float w, float h,
                               float grow, float angleRad, int argb, int layer) {
        // A zero grow or a degenerate inner rect emits nothing, not a solid rect.
        if (grow <= MIN_EXTENT || w <= MIN_EXTENT || h <= MIN_EXTENT) return;
        float halfW = w * 0.5f;
        float halfH = h * 0.5f;
        // The left and right strips span h + 2*grow and cover the corners. The top and bottom
        // strips span only w, so each corner is covered by exactly one strip.
        putRect(out, cx - halfW - grow * 0.5f, cy, grow, h + 2f * grow, angleRad, argb, layer);
        putRect(out, cx + halfW + grow * 0.5f, cy, grow, h + 2f * grow, angleRad, argb, layer);
        putRect(out, cx, cy - halfH - grow * 0.5f, w, grow, angleRad, argb, layer);
        putRect(out, cx, cy + halfH + grow * 0.5f, w, grow, angleRad, argb, layer);
    }

    /**
     * A {@code w} × {@code h} rect centred on grid-local ({@code cx}, {@code cy}). At the identity
     * view angle it is emitted directly; otherwise the centre is rotated by {@code angleRad} and
     * the rect is handed to {@link #oriented}.
     */
    public static void putRect(List<DrawOp> out, float cx, float cy, float w, float h,
                               float angleRad, int argb, int layer) {
        if (out == null || w <= MIN_EXTENT || h <= MIN_EXTENT) return;
        int quarter = quarterTurn(angleRad);
        // Multiples of a full turn also land here, since quarterTurn reduces them to 0.
        if (quarter == 0) {
            // Identity view rotation: the model is already the screen geometry.
            out.add(DrawOp.Rect.centered(cx, cy, w, h, argb, layer));
        } else {
            // Grid→screen rotation of the centre.
            double c = Math.cos(angleRad);
            double s = Math.sin(angleRad);
            float nx = (float) (cx * c - cy * s);
            float ny = (float) (cx * s + cy * c);
            oriented(out, nx, ny, w, h, angleRad, quarter, argb, layer);
        }
    }

    /**
     * A straight bar from ({@code x0}, {@code y0}) to ({@code x1}, {@code y1}), {@code thickness}
     * wide, emitted as a rect along the segment direction in screen space. Coincident endpoints
     * and {@code thickness <= 0} emit nothing.
     */
    public static void segment(List<DrawOp> out, float x0, float y0, float x1, float y1,
                               float thickness, float angleRad, int argb, int layer) {
        if (out == null || thickness <= MIN_EXTENT) return;
        float chordX = x1 - x0;
        float chordY = y1 - y0;
        float length = (float) Math.sqrt(chordX * chordX + chordY * chordY);
        if (length <= MIN_EXTENT) return; // zero-length chord: never a stray dot
        // View rotation of the chord midpoint, then + angleRad: grid→screen directions.
        double c = Math.cos(angleRad);
        double s = Math.sin(angleRad);
        float cx = (x0 + x1) * 0.5f;
        float cy = (y0 + y1) * 0.5f;
        float nx = (float) (cx * c - cy * s);
        float ny = (float) (cx * s + cy * c);
        // The quarter turn is taken from the combined chord and view angle. An edge that ends up
        // axis-aligned on screen therefore becomes a plain rect.
        float rotation = (float) Math.atan2(chordY, chordX) + angleRad;
        oriented(out, nx, ny, length, thickness, rotation, quarterTurn(rotation), argb, layer);
    }

    /**
     * The trimmed segment of one polygon edge. {@code trimStart}/{@code trimEnd} measure along
     * the edge from each vertex to where the stroke begins/ends; a negative trim extends the
     * edge past its vertex. An edge consumed by its trims emits nothing.
     */
    public static void edge(List<DrawOp> out, float x0, float y0, float x1, float y1,
                            float trimStart, float trimEnd, float thickness, float angleRad,
                            int argb, int layer) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float chord = (float) Math.sqrt(dx * dx + dy * dy);
        if (chord <= MIN_EXTENT) return;
        // Negative trims lengthen the edge, so only positive trims can exhaust it.
        if (chord - trimStart - trimEnd <= MIN_EXTENT) return; // trims exhausted the edge
        float ux = dx / chord;
        float uy = dy / chord;
        segment(out, x0 + ux * trimStart, y0 + uy * trimStart,
                x1 - ux * trimEnd, y1 - uy * trimEnd, thickness, angleRad, argb, layer);
    }

    /**
     * A closed or open polyline of the first {@code count} points, stroked edge by edge. Each
     * edge is trimmed by {@link #jointTrim} at its start joint; the free ends of an open chain
     * are extended by {@code extend}.
     */
    public static void chain(List<DrawOp> out, float[] x, float[] y, int count, boolean closed,
                             float thickness, float extend, float angleRad, int argb, int layer) {
        if (out == null || x == null || y == null) return;
        int n = Math.min(count, Math.min(x.length, y.length));
        if (n < 2) return;
        int edges = closed ? n : n - 1;
        for (int i = 0; i < edges; i++) {
            int next = (i + 1) % n;
            edge(out, x[i], y[i], x[next], y[next],
                    (!closed && i == 0) ? -extend : jointTrim(thickness),
                    (!closed && i == edges - 1) ? -extend : 0f,
                    thickness, angleRad, argb, layer);
        }
    }

    /**
     * Emits a {@code w} x {@code h} rect centred at screen ({@code cx}, {@code cy}) rotated by
     * {@code angleRad}. For quarter turns 0 and 2 it is an axis-aligned rect, for 1 and 3 an
     * axis-aligned rect with {@code w} and {@code h} swapped, and otherwise a rotated rect.
     */
    private static void oriented(List<DrawOp> out, float cx, float cy, float w, float h,
                                 float angleRad, int quarter, int argb, int layer) {
        if (w <= MIN_EXTENT || h <= MIN_EXTENT) return;
        switch (quarter) {
            // A half turn maps a centred rect onto itself, so no swap is needed.
            case 0, 2 -> out.add(DrawOp.Rect.centered(cx, cy, w, h, argb, layer));
            // At a quarter or three-quarter turn, the rotated rect is the same as an axis-aligned
            // one with width and height exchanged.
            case 1, 3 -> out.add(DrawOp.Rect.centered(cx, cy, h, w, argb, layer));
            default -> out.add(new DrawOp.RotatedRect(cx, cy, w, h, angleRad, argb, layer));
        }
    }

    /** How far an edge is trimmed at a joint with its neighbour: half the stroke thickness. */
    public static float jointTrim(float thickness) {
        // A negative thickness yields no trim.
        return Math.max(0f, thickness) * 0.5f;
    }

    /**
     * The exact quarter turn of {@code angleRad} — 0, 1, 2 or 3 (*90 deg) — or {@code -1}
     * for an angle that is not within {@link #ANGLE_EPSILON} of a quarter turn.
     */
    public static int quarterTurn(float angleRad) {
        // The tolerance is measured in quarter turns, not radians. The difference of turns from
        // nearest is compared with ANGLE_EPSILON, about 1.57e-4 rad.
        double turns = angleRad / (Math.PI * 0.5);
        long nearest = Math.round(turns);
        // Java's % keeps the sign of the dividend, so the extra +4 then %4 maps negative turns
        // into 0..3. Example: -π/2 rounds to -1, which becomes 3. π gives 2, and 2π gives 0.
        return Math.abs(turns - nearest) > ANGLE_EPSILON
                ? -1 : (int) (((nearest % 4L) + 4L) % 4L);
    }
}
