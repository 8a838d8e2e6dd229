package com.pririvex.core.geometry;

import com.pririvex.core.util.Clamp;

/**
 * One drawing primitive. Every record canonicalizes in its compact constructor:
 * coordinates and angles are made finite, sizes and radii are non-negative, the
 * segment count is clamped, and the layer is clamped into range.
 */
public sealed interface DrawOp {

    // ------------------------------------------------------------------ layers

    /** Paint layer indices. */
    int LAYER_OUTLINE = 0;
    int LAYER_FILL = 1;
    int LAYER_ACCENT = 2;
    /** Number of paint layers. */
    int LAYER_COUNT = 3;

    /** Lower bound for the arc tessellation. */
    int MIN_ARC_SEGMENTS = 12;
    /** Upper bound for the arc tessellation. */
    int MAX_ARC_SEGMENTS = 64;
    /** Segments per pixel of radius for the auto-picked segment count. */
    float ARC_SEGMENTS_PER_PIXEL = 2.4f;

    /** 0xAARRGGBB. */
    int argb();

    /** Paint layer 0..{@link #LAYER_COUNT}-1. */
    int layer();

    /** This primitive scaled by {@code scale} then rotated {@code rotationRad} about the origin. */
    DrawOp transform(float scale, float rotationRad);

    /** The same primitive with a different color. */
    DrawOp withArgb(int newArgb);

    /** NaN/Inf become 0, and -0 becomes 0. */
    static float finite(float v) {
        // Canonicalizing -0 to +0 matters because record equals and hashCode compare float
        // components bit-wise like Float.compare, so a stray -0 would make otherwise identical ops
        // unequal.
        return (Float.isNaN(v) || Float.isInfinite(v)) ? 0f : v == 0f ? 0f : v;
    }

    /** Tessellation scaled with the radius, clamped to the segment bounds. */
    static int arcSegments(float radius) {
        float r = finite(radius);
        // Example: radius 10 gives ceil(24) = 24 segments; radius 2 gives 5, raised to 12; radius
        // 30 gives 72, capped at 64. A negative radius is sized by its magnitude.
        int n = (int) Math.ceil(Math.abs(r) * ARC_SEGMENTS_PER_PIXEL);
        return Clamp.i(n, MIN_ARC_SEGMENTS, MAX_ARC_SEGMENTS);
    }

    // ------------------------------------------------------------------ rect

    /**
     * Axis-aligned filled rectangle. {@code w} and {@code h} are always non-negative;
     * a negative width/height is folded into {@code x}/{@code y} instead.
     */
    record Rect(float x, float y, float w, float h, int argb, int layer) implements DrawOp {
        public Rect {
            x = finite(x);
            y = finite(y);
            w = finite(w);
            h = finite(h);
            // Folding keeps the covered span: x=10, w=-4 becomes x=6, w=4.
            if (w < 0f) {
                x += w;
                w = -w;
            }
            if (h < 0f) {
                y += h;
                h = -h;
            }
            // LAYER_ACCENT is the highest index, so this bound must move if layers are added to
            // LAYER_COUNT.
            layer = Clamp.i(layer, LAYER_OUTLINE, LAYER_ACCENT);
        }

        /** A rect described by its center and size. */
        public static Rect centered(float cx, float cy, float w, float h, int argb, int layer) {
            return new Rect(cx - w * 0.5f, cy - h * 0.5f, w, h, argb, layer);
        }

        public float right() {
            return x + w;
        }

        public float bottom() {
            return y + h;
        }

        public float centerX() {
            return x + w * 0.5f;
        }

        public float centerY() {
            return y + h * 0.5f;
        }

        public boolean isEmpty() {
            // After canonicalization w and h are never negative, so this only catches zero
            // extents.
            return w <= 0f || h <= 0f;
        }

        /**
         * Scale then rotate. A rotation-free result stays a plain {@code Rect}; a rotated
         * one becomes a {@link RotatedRect}.
         */
        @Override
        public DrawOp transform(float scale, float rotationRad) {
            // Scaling is applied to the center rather than the corner so the result stays centered
            // on the scaled point. A negative scale yields negative sizes that the constructor
            // folds back.
            float s = finite(scale);
            float cx = centerX() * s;
            float cy = centerY() * s;
            float nw = w * s;
            float nh = h * s;
            float rot = finite(rotationRad);
            // Without rotation the result stays axis-aligned, so it keeps the cheaper Rect form.
            if (rot == 0f) {
                return new Rect(cx - nw * 0.5f, cy - nh * 0.5f, nw, nh, argb, layer);
            }
            double cos = Math.cos(rot);
            double sin = Math.sin(rot);
            float rx = (float) (cx * cos - cy * sin);
            float ry = (float) (cx * sin + cy * cos);
            // The source rect has no angle of its own, so the quad's angle is exactly the applied
            // rotation.
            return new RotatedRect(rx, ry, nw, nh, rot, argb, layer);
        }

        @Override
        public DrawOp withArgb(int newArgb) {
            return new Rect(x, y, w, h, newArgb, layer);
        }
    }

    // ------------------------------------------------------------------ rotated quad

    /**
     * A quad given as center, unrotated size and rotation. {@code w}/{@code h} are
     * stored as absolute values.
     */
    record RotatedRect(float cx, float cy, float w, float h, float angleRad, int argb, int layer) implements DrawOp {
        public RotatedRect {
            cx = finite(cx);
            cy = finite(cy);
            // A negative scale from transform would flip w and h; a centered quad looks the same
            // with either sign, so only the magnitude is kept.
            w = Math.abs(finite(w));
            h = Math.abs(finite(h));
            angleRad = finite(angleRad);
            layer = Clamp.i(layer, LAYER_OUTLINE, LAYER_ACCENT);
        }

        public float angleDeg() {
            return (float) Math.toDegrees(angleRad);
        }

        @Override
        public DrawOp transform(float scale, float rotationRad) {
            float s = finite(scale);
            float rot = finite(rotationRad);
            float px = cx * s;
            float py = cy * s;
            if (rot != 0f) {
                double cos = Math.cos(rot);
                double sin = Math.sin(rot);
                float rx = (float) (px * cos - py * sin);
                float ry = (float) (px * sin + py * cos);
                px = rx;
                py = ry;
            }
            // The angle accumulates across transforms and is not wrapped into any range.
            return new RotatedRect(px, py, w * s, h * s, angleRad + rot, argb, layer);
        }

        @Override
        public DrawOp withArgb(int newArgb) {
            return new RotatedRect(cx, cy, w, h, angleRad, newArgb, layer);
        }
    }

    // ------------------------------------------------------------------ arc

    /**
     * A stroked arc of the given {@code thickness} around {@code radius}, sweeping
     * {@code sweepRad} from {@code startRad}. {@code segments} is the tessellation detail
     * and is clamped into {@value #MIN_ARC_SEGMENTS}..{@value #MAX_ARC_SEGMENTS}.
     */
    record Arc(float cx, float cy, float radius, float thickness, float startRad, float sweepRad, int argb, int segments, int layer) implements DrawOp {

        public Arc {
            cx = finite(cx);
            cy = finite(cy);
            radius = Math.max(0f, finite(radius));
            thickness = Math.max(0f, finite(thickness));
            startRad = finite(startRad);
            sweepRad = finite(sweepRad);
            // Clamped even when a count is passed in explicitly, not only when it is picked from
            // the radius.
            segments = Clamp.i(segments, MIN_ARC_SEGMENTS, MAX_ARC_SEGMENTS);
            layer = Clamp.i(layer, LAYER_OUTLINE, LAYER_ACCENT);
        }

        /** The usual arc, with the segment count picked from the radius. */
        public static Arc of(float cx, float cy, float radius, float thickness, float startRad, float sweepRad, int argb, int layer) {
            return new Arc(cx, cy, radius, thickness, startRad, sweepRad, argb, arcSegments(radius), layer);
        }

        /** A filled disc: a full-turn stroke at half the radius, as thick as the radius. */
        public static Arc disc(float cx, float cy, float r, int argb, int layer) {
            float rr = Math.max(0f, finite(r));
            // A stroke centered at rr/2 and rr thick spans 0..rr, e.g. r=8 gives radius 4,
            // thickness 8, covering 0..8. Segments follow the outer radius rr, not the stroke
            // radius. 6.2831855f is 2π as a float.
            return new Arc(cx, cy, rr * 0.5f, rr, 0f, 6.2831855f, argb, arcSegments(rr), layer);
        }

        /** Does the sweep cover a full turn? (Tolerant of float error near ±2π.) */
        public boolean isFullCircle() {
            // The threshold sits about 1e-4 below 2π; negative sweeps count as well.
            return Math.abs(sweepRad) >= 6.2830853f;
        }

        public float startDeg() {
            return (float) Math.toDegrees(startRad);
        }

        public float sweepDeg() {
            return (float) Math.toDegrees(sweepRad);
        }

        @Override
        public DrawOp transform(float scale, float rotationRad) {
            float s = finite(scale);
            float rot = finite(rotationRad);
            float px = cx * s;
            float py = cy * s;
            if (rot != 0f) {
                double cos = Math.cos(rot);
                double sin = Math.sin(rot);
                float rx = (float) (px * cos - py * sin);
                float ry = (float) (px * sin + py * cos);
                px = rx;
                py = ry;
            }
            // The tessellation is re-picked for the scaled radius.
            float nr = radius * Math.abs(s);
            // Rotation only shifts the start; the sweep is unchanged. A negative scale mirrors
            // through the origin, which turns the arc half a turn.
            float flip = s < 0f ? (float) Math.PI : 0f;
            return new Arc(px, py, nr, thickness * Math.abs(s), startRad + rot + flip, sweepRad, argb,
                    arcSegments(nr), layer);
        }

        @Override
        public DrawOp withArgb(int newArgb) {
            // Keeps the stored segment count instead of re-picking it, so an explicit count
            // survives recoloring.
            return new Arc(cx, cy, radius, thickness, startRad, sweepRad, newArgb, segments, layer);
        }
    }

    // ------------------------------------------------------------------ triangle

    /**
     * A filled equilateral triangle, radius {@code size} to a vertex, spun {@code angleRad}.
     *
     * <p>{@code angleRad} names vertex 0; the other two sit 120° around from it.
     */
    record Tri(float cx, float cy, float size, float angleRad, int argb, int layer) implements DrawOp {
        public Tri {
            cx = finite(cx);
            cy = finite(cy);
            size = Math.max(0f, finite(size));
            angleRad = finite(angleRad);
            layer = Clamp.i(layer, LAYER_OUTLINE, LAYER_ACCENT);
        }

        public float angleDeg() {
            return (float) Math.toDegrees(angleRad);
        }

        /** Vertex {@code i} (taken modulo 3) of the rotated triangle. */
        public float vertexX(int i) {
            return cx + size * (float) Math.cos(vertexAngle(i));
        }

        public float vertexY(int i) {
            return cy + size * (float) Math.sin(vertexAngle(i));
        }

        private double vertexAngle(int i) {
            // Double modulo keeps negative indices in 0..2, e.g. i=-1 gives 2.
            int idx = ((i % 3) + 3) % 3;
            return angleRad + idx * (Math.PI * 2.0 / 3.0);
        }

        @Override
        public DrawOp transform(float scale, float rotationRad) {
            float s = finite(scale);
            float rot = finite(rotationRad);
            float px = cx * s;
            float py = cy * s;
            if (rot != 0f) {
                double cos = Math.cos(rot);
                double sin = Math.sin(rot);
                float rx = (float) (px * cos - py * sin);
                float ry = (float) (px * sin + py * cos);
                px = rx;
                py = ry;
            }
            // A negative scale mirrors through the origin, which turns the triangle half a turn.
            float flip = s < 0f ? (float) Math.PI : 0f;
            return new Tri(px, py, size * Math.abs(s), angleRad + rot + flip, argb, layer);
        }

        @Override
        public DrawOp withArgb(int newArgb) {
            return new Tri(cx, cy, size, angleRad, newArgb, layer);
        }
    }
}
