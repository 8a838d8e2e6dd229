package com.pririvex.core.geometry;

import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.DotSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.util.Argb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a {@link CrosshairSpec} plus the current frame's {@link Signals} into a flat list of
 * {@link DrawOp}s: the centre dot, the line groups, the ring and the hit marker.
 *
 * <p>This class is stateless. All offsets and lengths here are in <em>unscaled layout pixels</em>;
 * the overall scale and rotation are applied once at the end via {@link DrawOp#transform}.
 */
public final class CrosshairGeometry {

    /** Tiny guard so "effectively zero" sizes are skipped rather than emitted as degenerate ops. */
    public static final float EPSILON = 1e-4f;
    /** Largest number of same-colour rects that are merged into their union. */
    public static final int MERGE_LIMIT = 256;
    /** Pulse frequency (Hz) of the health tint pulse. */
    public static final float PULSE_HZ = 2.5f;
    /** Pulse floor: the pulse factor oscillates in [{@value}, 1]. */
    public static final float PULSE_MIN_FACTOR = 0.45f;

    /**
     * Smallest size factor of the centre dot under the {@link DotSpec.DotDynamic#ACTION} dynamic,
     * reached at zero attack strength; at full attack strength the dot is the full
     * {@link DotSpec#thickness()}.
     */
    public static final float DOT_ACTION_MIN_SCALE = 0.35f;

    /**
     * Extra thickness (px) of the full-circle flash drawn when {@link RingSpec#flashOnFull()} is set
     * and the ring's progress reaches full.
     */
    public static final float RING_FLASH_GROW = 1f;

    private static final float TWO_PI = 6.2831855f;
    private static final float QUARTER_PI = 0.7853982f;
    private static final float INV_SQRT2 = 0.70710677f;

    private CrosshairGeometry() {
    }

    /**
     * Build the draw-op list for {@code spec} under {@code signals} using the {@link SpreadSpec#DEFAULT}
     * spread profile. Equivalent to {@link #build(CrosshairSpec, SpreadSpec, Signals)} with
     * {@code SpreadSpec.DEFAULT}.
     *
     * @param spec    the crosshair (a hidden spec yields an empty list)
     * @param signals live game signals; {@link Signals#RESTING} for a static / preview render
     * @return the draw ops in draw order, with the spec's scale and rotation applied
     */
    public static List<DrawOp> build(CrosshairSpec spec, Signals signals) {
        return build(spec, SpreadSpec.DEFAULT, signals);
    }

    /**
     * Profile-aware build: the {@link SpreadSpec} is read from {@code profile}. A {@code null} profile
     * falls back to {@link SpreadSpec#DEFAULT}.
     */
    public static List<DrawOp> build(CrosshairProfile profile, CrosshairSpec spec, Signals signals) {
        return build(spec, profile == null ? SpreadSpec.DEFAULT : profile.spread(), signals);
    }

    /**
     * Build the draw-op list for {@code spec} under {@code signals}, with an explicit {@link SpreadSpec}
     * supplying the knobs for the spread maths.
     *
     * @param spec    the crosshair (a hidden spec yields an empty list)
     * @param spread  the spread profile (a {@code null} spread falls back to {@link SpreadSpec#DEFAULT})
     * @param signals live game signals; {@link Signals#RESTING} for a static / preview render
     * @return the draw ops in draw order, with the spec's scale and rotation applied
     */
    public static List<DrawOp> build(CrosshairSpec spec, SpreadSpec spread, Signals signals) {
        final CrosshairSpec s = spec == null ? CrosshairSpec.DEFAULT : spec;
        final SpreadSpec sp = spread == null ? SpreadSpec.DEFAULT : spread;
        final Signals sig = signals == null ? Signals.RESTING : signals;
        // Checked after the null fallbacks, so a null spec renders DEFAULT rather than nothing,
        // unless DEFAULT itself is hidden.
        if (s.hidden()) {
            return Collections.emptyList();
        }

        final float action01 = sig.action01();
        final float movement01 = sig.movement01();
        // The pulse is a multiplicative brightness factor folded into the fill and outline colours;
        // the action fade is handed to the group shapes separately.
        final float pulse = pulseFactor(s, sig);
        final float fade = SpreadMath.fadeFactor(s.fadeWithAction(), action01);
        final int baseArgb = resolveBaseArgb(s, sig);
        final float outlinePx = s.outline() ? s.outlineThickness() : 0f;
        final int outlineArgb = s.outline() ? Argb.mulAlpha(s.resolvedOutlineArgb(), pulse) : 0;

        final List<DrawOp> raw = new ArrayList<>();
        // Each element is built on its own and its same-colour rects are merged per layer run; with
        // Valorant pixel alignment the line groups are appended unmerged.
        final List<DrawOp> element = new ArrayList<>();
        if (!s.valorantPixelAlignment()) {
            emitDot(element, s, sig, baseArgb, pulse, outlinePx, outlineArgb);
            appendElement(raw, element);
            element.clear();
        }

        // Groups in index order; later groups paint over earlier ones.
        for (int i = 0; i < CrosshairSpec.GROUP_COUNT; i++) {
            // With Valorant pixel alignment the dot is emitted between group 0 and group 1, so
            // group 0 paints under the dot and the other groups over it; without it the dot sits
            // under every group.
            if (s.valorantPixelAlignment() && i == 1) {
                emitDot(element, s, sig, baseArgb, pulse, outlinePx, outlineArgb);
                appendElement(raw, element);
                element.clear();
            }
            final LineGroup g = s.group(i);
            // The flag tells isInvisible whether an outline would actually draw: thickness above
            // zero and a colour that is not invisible.
            if (g.isInvisible(outlinePx > 0f && !Argb.isInvisible(outlineArgb))) {
                continue;
            }
            final int fill = Argb.mulAlpha(g.resolveArgb(baseArgb), pulse);

            final float delta = SpreadMath.spreadDelta(g, sp, s.normalizeRestGap(), movement01, action01);
            final float gapH = SpreadMath.clampGap(g.offset() + delta, g.length());
            // Vertical bars use the group's effective vertical length.
            final float gapV = SpreadMath.clampGap(g.offset() + delta, g.effectiveLengthVertical());
            // The radius tracks the spread like the gap does.
            final float radius = Math.max(0f, g.radius() + delta);
            // The group's spin angle at the current time.
            final float angle = (float) Math.toRadians(SpreadMath.spinDeg(g, sig.timeSeconds()));

            Shapes.emitGroup(element, g, gapH, gapV, radius, angle, fill, outlineArgb, outlinePx, fade,
                    s.valorantPixelAlignment());
            // These ops skip rect merging and are appended exactly as Shapes emitted them.
            if (s.valorantPixelAlignment()) {
                raw.addAll(element);
            } else {
                appendElement(raw, element);
            }
            // element is reused for every piece, so it must be emptied after each append or
            // earlier ops would be added again.
            element.clear();
        }

        emitRing(element, s.ring(), sig);
        appendElement(raw, element);
        element.clear();
        emitHitMarker(element, s.hitMarker(), sig, outlineArgb, outlinePx);
        appendElement(raw, element);

        // Scale and rotation are applied after merging, so rect unions are computed in unscaled
        // layout pixels.
        return finish(raw, s.scale(), (float) Math.toRadians(s.rotationDeg()));
    }

    /**
     * The crosshair's opaque base colour: the resolved colour, replaced by the target tint and then by
     * the health tint when those are in {@link TintSpec.Mode#RECOLOUR} mode.
     */
    public static int resolveBaseArgb(CrosshairSpec spec, Signals sig) {
        final CrosshairSpec s = spec == null ? CrosshairSpec.DEFAULT : spec;
        final Signals in = sig == null ? Signals.RESTING : sig;
        int baseArgb = s.resolvedColor();
        final TintSpec target = s.targetTint();
        if (target != null && target.mode() == TintSpec.Mode.RECOLOUR) {
            baseArgb = target.colorFor(in.target(), in.teamColorArgb());
        }
        final TintSpec health = s.healthTint();
        // Applied after the target tint, so with both in RECOLOUR mode the health colour wins.
        if (health != null && health.mode() == TintSpec.Mode.RECOLOUR) {
            baseArgb = health.healthColor(in.health01());
        }
        // Alpha is forced opaque here; dot, group and pulse alphas are applied later on top.
        return Argb.opaque(baseArgb);
    }

    /**
     * The current brightness multiplier of the health pulse: {@code 1.0} unless the health tint is in
     * {@link TintSpec.Mode#RECOLOUR} mode and asks to pulse at the current health, else an oscillation
     * in {@code [PULSE_MIN_FACTOR, 1]} at {@link #PULSE_HZ}.
     */
    public static float pulseFactor(CrosshairSpec spec, Signals sig) {
        final CrosshairSpec s = spec == null ? CrosshairSpec.DEFAULT : spec;
        final Signals in = sig == null ? Signals.RESTING : sig;
        final TintSpec health = s.healthTint();
        if (health != null && health.mode() == TintSpec.Mode.RECOLOUR
                && health.shouldPulse(in.health01())) {
            // A sine in [0,1], mapped to [MIN,1].
            final double phase = TWO_PI * PULSE_HZ * in.timeSeconds();
            final float wave = (float) ((Math.sin(phase) + 1.0) * 0.5);
            return Easing.lerp(PULSE_MIN_FACTOR, 1.0f, wave);
        }
        return 1.0f;
    }

    /** Append the centre dot (outline drawn first so the fill sits on top). */
    private static void emitDot(List<DrawOp> out, CrosshairSpec s, Signals sig, int baseArgb,
                                float pulse, float outlinePx, int outlineArgb) {
        final DotSpec dot = s.dotSpec();
        if (dot.isInvisible(outlinePx > 0f && !Argb.isInvisible(outlineArgb))) {
            return;
        }
        // With the TARGET dynamic and an active target tint, the dot takes the target colour;
        // otherwise it takes the crosshair's base colour.
        int rgbSource = baseArgb;
        if (dot.dynamic() == DotSpec.DotDynamic.TARGET) {
            final TintSpec target = s.targetTint();
            if (target != null && !target.isOff()) {
                rgbSource = Argb.opaque(target.colorFor(sig.target(), sig.teamColorArgb()));
            }
        }
        // With the ACTION dynamic the dot shrinks after an attack and grows back with attack strength.
        float dotSize = dot.thickness();
        if (dot.dynamic() == DotSpec.DotDynamic.ACTION) {
            // Example: thickness 6 gives 2.1 at zero attack strength, 4.05 at half and 6 at full.
            dotSize *= Easing.lerp(DOT_ACTION_MIN_SCALE, 1f, sig.attackStrength01());
        }
        if (dotSize <= EPSILON) {
            return;
        }
        // The dot's own opacity replaces the base alpha, then the pulse scales it.
        final int fill = Argb.mulAlpha(Argb.withAlpha(rgbSource, dot.opacity()), pulse);
        if (outlinePx > 0f && !Argb.isInvisible(outlineArgb)) {
            // Outline on layer 0 and fill on layer 1 fall into separate runs, so merging never
            // places an outline rect over a fill rect.
            dotShape(out, dot.shape(), dotSize, outlinePx, outlineArgb, 0, s.valorantPixelAlignment());
        }
        if (!Argb.isInvisible(fill)) {
            dotShape(out, dot.shape(), dotSize, 0f, fill, 1, s.valorantPixelAlignment());
        }
    }

    /** One dot shape centred on the origin. {@code grow} expands it symmetrically (outline pass). */
    private static void dotShape(List<DrawOp> out, DotSpec.DotShape shape, float size, float grow,
                                 int argb, int layer, boolean valorantPixelAlignment) {
        final float s = size + 2f * grow;
        if (s <= EPSILON) {
            return;
        }
        switch (shape) {
            case CIRCLE -> {
                if (grow > 0f) {
                    // The radius (size + grow) / 2 is midway between the fill edge size/2 and the
                    // outer edge size/2 + grow, with the band grow wide. Example: size 4, grow 1
                    // gives radius 2.5.
                    out.add(DrawOp.Arc.of(0, 0, (size + grow) * 0.5f, grow, 0f,
                            TWO_PI, argb, layer));
                } else {
                    out.add(DrawOp.Arc.disc(0, 0, s * 0.5f, argb, layer));
                }
            }
            case DIAMOND -> {
                if (grow > 0f) {
                    // Outline diamond: band of width grow around a square of side size/√2.
                    final float hw = size * INV_SQRT2;
                    // The band width is scaled by 1/√2 along with the side; grow 1 gives about
                    // 0.71.
                    Shapes.putBorderRect(out, 0, 0, hw, hw, grow * INV_SQRT2,
                            QUARTER_PI, argb, layer);
                } else {
                    // A square of side s/√2 turned by 45° spans s from corner to corner; size 4
                    // gives a side of about 2.83.
                    out.add(new DrawOp.RotatedRect(0, 0, s * INV_SQRT2, s * INV_SQRT2,
                            QUARTER_PI, argb, layer));
                }
            }
            case CROSS -> {
                // A plus of two bars no thinner than a pixel, so a small cross never vanishes.
                final float arm = Math.max(1f, size / 3f) + 2f * grow;
                out.add(DrawOp.Rect.centered(0, 0, s, arm, argb, layer));
                out.add(DrawOp.Rect.centered(0, 0, arm, s, argb, layer));
            }
            default -> {
                float offset = 0f;
                if (valorantPixelAlignment) {
                    // Shift the centre box so its half-size lands on whole pixels.
                    offset = size * 0.5f - (float) Math.ceil(size * 0.5f);
                }
                if (grow > 0f) {
                    // Outline square: band of width grow around the fill square.
                    Shapes.putBorderRect(out, offset, offset, size, size, grow, 0f, argb, layer);
                } else {
                    out.add(DrawOp.Rect.centered(offset, offset, s, s, argb, layer));
                }
            }
        }
    }

    /**
     * The source's {@code 0..1} progress value: bow draw, mining or item-use progress for those
     * sources, and {@link Signals#attackStrength01} for any other or a null source.
     */
    public static float ringProgress(RingSpec.Source source, Signals sig) {
        final Signals in = sig == null ? Signals.RESTING : sig;
        if (source == null) {
            return in.attackStrength01();
        }
        return switch (source) {
            case BOW_DRAW -> in.bowDraw01();
            case MINING -> in.miningProgress01();
            case ITEM_USE -> in.useProgress01();
            default -> in.attackStrength01();
        };
    }

    /** Append the ring: a progress arc for the configured source, plus a flash when full. */
    private static void emitRing(List<DrawOp> out, RingSpec ring, Signals sig) {
        if (ring == null || ring.isInvisible()) {
            return;
        }
        final float value01 = ringProgress(ring.source(), sig);
        final float start = (float) Math.toRadians(ring.startDeg());
        final float sweep = (float) Math.toRadians(ring.sweepFor(value01));
        // Compared by absolute value, so a negative sweep still draws.
        if (Math.abs(sweep) > EPSILON) {
            out.add(DrawOp.Arc.of(0, 0, ring.radius(), ring.thickness(), start, sweep,
                    ring.colorAt(value01), /*layer=*/2));
        }
        // At full progress: one thicker arc over the whole ring, on top of the progress arc above.
        if (ring.flashOnFull() && value01 >= 1f) {
            // The flash always covers the full circle from start, in the opaque full colour.
            out.add(DrawOp.Arc.of(0, 0, ring.radius(), ring.thickness() + RING_FLASH_GROW,
                    start, TWO_PI, Argb.opaque(ring.colorFull()), /*layer=*/2));
        }
    }

    /**
     * Append the hit marker. It only draws while {@link Signals#hitMarkerVisible()} and when the
     * marker is visible; its alpha fades out with the hit's age.
     */
    private static void emitHitMarker(List<DrawOp> out, HitMarkerSpec marker, Signals sig,
                                      int outlineArgb, float outlinePx) {
        // sig is used without a null check; build always passes a non-null Signals.
        if (marker == null || marker.isInvisible() || !sig.hitMarkerVisible()) {
            return;
        }
        final float age01 = sig.hitAge01();
        final boolean pop = marker.ease() == HitMarkerSpec.EaseMode.POP;
        // POP always fades on an ease-out cubic; other modes fade on their own easing curve.
        final float eased = pop ? Easing.easeOutCubic(age01) : Easing.apply(marker.ease(), age01);
        final float fade = Easing.clamp01(1f - eased);
        if (fade <= 0f) {
            return;
        }
        // POP grows the marker with an overshoot during the first third of its lifetime.
        final float pop01 = pop ? Easing.easeOutBack(Easing.clamp01(age01 * 3f)) : 1f;
        final float size = marker.size() * pop01;
        if (size <= EPSILON) {
            return;
        }

        final int fill = Argb.mulAlpha(
                marker.colorFor(sig.hitCritical(), sig.hitKill(), sig.hitBlocked()), fade);
        // The outline fades with the same factor as the fill.
        final int outline = Argb.mulAlpha(outlineArgb, fade);

        if (outlinePx > 0f && !Argb.isInvisible(outline)) {
            // Outline on layer 0 and fill on layer 2, the same layer as the ring.
            markerShape(out, marker, size, outlinePx, outline, 0);
        }
        if (!Argb.isInvisible(fill)) {
            markerShape(out, marker, size, 0f, fill, 2);
        }
    }

    /**
     * One hit-marker glyph centred on the origin. {@code size} is the shape's span and the marker's
     * gap its distance from centre; {@code grow} expands the stroke for the outline pass.
     */
    private static void markerShape(List<DrawOp> out, HitMarkerSpec marker, float size, float grow,
                                    int argb, int layer) {
        final float gap = marker.gap();
        final float len = size;
        final float thick = marker.thickness() + 2f * grow;
        if (thick <= EPSILON) {
            return;
        }

        switch (marker.shape()) {
            // The radius gap + len/2 puts the ring midway through the span the arms would cover.
            case RING -> out.add(DrawOp.Arc.of(0, 0, gap + len * 0.5f, thick, 0f, TWO_PI, argb, layer));
            case DOT_BURST -> {
                final float dot = Math.max(thick, marker.thickness() * 2f + 2f * grow);
                for (int k = 0; k < 4; k++) {
                    // Dots sit on the diagonals at 45°, 135°, 225° and 315°, at distance gap + len
                    // from the centre.
                    final double ang = QUARTER_PI + k * (Math.PI / 2.0);
                    final float cx = (float) (Math.cos(ang) * (gap + len));
                    final float cy = (float) (Math.sin(ang) * (gap + len));
                    out.add(DrawOp.Rect.centered(cx, cy, dot, dot, argb, layer));
                }
            }
            case CHEVRON -> {
                final float halfSpan = len * 0.5f;
                final float[] xs = new float[3];
                final float[] ys = new float[3];
                for (int arm = 0; arm < 4; arm++) {
                    final float ux = Shapes.armDirX(arm);
                    final float uy = Shapes.armDirY(arm);
                    // (sx, sy) is the arm direction turned 90°; the V has its ends at distance
                    // gap, halfSpan to either side, and its apex halfSpan further out along the
                    // arm.
                    final float sx = -uy;
                    final float sy = ux;
                    xs[0] = ux * gap + sx * halfSpan;
                    ys[0] = uy * gap + sy * halfSpan;
                    xs[1] = ux * (gap + halfSpan);
                    ys[1] = uy * (gap + halfSpan);
                    xs[2] = ux * gap - sx * halfSpan;
                    ys[2] = uy * gap - sy * halfSpan;
                    Shapes.chain(out, xs, ys, 3, false, thick, grow, 0f, argb, layer);
                }
            }
            default -> {
                // Four diagonal arms (rotated 45°).
                for (int k = 0; k < 4; k++) {
                    final double ang = QUARTER_PI + k * (Math.PI / 2.0);
                    final float ux = (float) Math.cos(ang);
                    final float uy = (float) Math.sin(ang);
                    // The outline extends grow past both ends, but its inner end is clamped at the
                    // centre.
                    final float from = Math.max(0f, gap - grow);
                    final float to = gap + len + grow;
                    Shapes.segment(out, ux * from, uy * from, ux * to, uy * to, thick, 0f, argb, layer);
                }
            }
        }
    }

    /**
     * Appends one element's ops to {@code out}, merging same-colour rects within each run of
     * same-layer ops.
     */
    private static void appendElement(List<DrawOp> out, List<DrawOp> element) {
        for (int start = 0; start < element.size();) {
            final int layer = element.get(start).layer();
            int end = start + 1;
            // Runs are maximal stretches of consecutive equal layers, so merging never moves an op
            // across a layer change and the outline-then-fill order survives.
            while (end < element.size() && element.get(end).layer() == layer) {
                end++;
            }
            out.addAll(mergeRects(element.subList(start, end), layer));
            start = end;
        }
    }

    /** Apply the overall scale + rotation once, to every op, and return an unmodifiable list. */
    private static List<DrawOp> finish(List<DrawOp> raw, float scale, float rotRad) {
        // Exact comparison; any other scale or rotation transforms every op.
        final boolean identity = scale == 1f && rotRad == 0f;
        final List<DrawOp> result = new ArrayList<>(raw.size());
        for (int i = 0, n = raw.size(); i < n; i++) {
            final DrawOp op = raw.get(i);
            result.add(identity ? op : op.transform(scale, rotRad));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Replaces the same-colour {@link DrawOp.Rect}s of one layer run with their union, placed where
     * the first rect of that colour was. Other ops keep their place. When no two rects share a colour,
     * {@code src} is returned unchanged.
     */
    private static List<DrawOp> mergeRects(List<DrawOp> src, int layer) {
        if (src.isEmpty()) {
            return src;
        }
        // A slot holds either a non-rect op as-is, or (when null) the place of a colour bucket whose
        // rects are keyed by colour in first-appearance order.
        final List<DrawOp> slots = new ArrayList<>(src.size());
        final List<Integer> slotKeys = new ArrayList<>(src.size());
        final Map<Integer, List<DrawOp.Rect>> buckets = new LinkedHashMap<>();
        boolean anyPair = false; // at least one rect shares its colour with another
        for (int i = 0, n = src.size(); i < n; i++) {
            final DrawOp op = src.get(i);
            if (op instanceof DrawOp.Rect r) {
                final Integer key = r.argb();
                List<DrawOp.Rect> bucket = buckets.get(key);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    buckets.put(key, bucket);
                    // The first rect of a colour reserves the slot where that colour's whole union
                    // is later emitted; later rects of the colour only join the bucket.
                    slots.add(null);
                    slotKeys.add(key);
                } else {
                    anyPair = true;
                }
                bucket.add(r);
            } else {
                slots.add(op);
                slotKeys.add(null);
            }
        }
        if (!anyPair) {
            return src; // a single rect in every colour bucket merges nothing
        }

        final List<DrawOp> out = new ArrayList<>(src.size());
        for (int i = 0, n = slots.size(); i < n; i++) {
            final DrawOp op = slots.get(i);
            if (op != null) {
                out.add(op);
            } else {
                final Integer key = slotKeys.get(i);
                unionInto(out, buckets.get(key), key, layer);
            }
        }
        return out;
    }

    /**
     * Unions one colour bucket into non-overlapping rectangles appended to {@code out}.
     *
     * <p>The x range is cut into slabs at the distinct rect edges; per slab the vertical intervals are
     * merged, and neighbouring slabs with equal intervals are joined again. A single rect, or more than
     * {@link #MERGE_LIMIT} rects, are appended unchanged.
     */
    private static void unionInto(List<DrawOp> out, List<DrawOp.Rect> rects, int argb, int layer) {
        // A lone rect is appended as-is, even when empty.
        final int n = rects.size();
        if (n == 1) {
            out.addAll(rects);
            return;
        }
        // The slab pass costs up to about 2n slabs times n rects, plus an insertion sort per slab,
        // so large buckets are left unmerged to bound that work.
        if (n > MERGE_LIMIT) {
            out.addAll(rects);
            return;
        }
        // Slab boundaries are the distinct x edges of the rects.
        final float[] edges = new float[n * 2];
        int nxEdges = 0;
        for (int i = 0; i < n; i++) {
            final DrawOp.Rect r = rects.get(i);
            if (!r.isEmpty()) {
                edges[nxEdges++] = r.x();
                edges[nxEdges++] = r.right();
            }
        }
        // Once merging starts, empty rects never reach the output; an all-empty bucket appends
        // nothing.
        if (nxEdges == 0) {
            return; // every rect in the bucket was empty
        }
        final float[] xEdges = Arrays.copyOf(edges, nxEdges);
        Arrays.sort(xEdges);
        int uniq = 0;
        for (int i = 0; i < xEdges.length; i++) {
            // Edges closer than EPSILON collapse onto the first of them, so near-equal edges don't
            // create sliver slabs.
            if (uniq == 0 || xEdges[i] - xEdges[uniq - 1] > EPSILON) {
                xEdges[uniq++] = xEdges[i];
            }
        }
        // Only reached when every edge lies within EPSILON of the first, i.e. every non-empty rect
        // has near-zero width.
        if (uniq < 2) {
            out.addAll(rects); // one x edge = no slabs to merge
            return;
        }

        final int nSlabs = uniq - 1;
        final float[][] slabRuns = new float[nSlabs][];
        final float[] ysBuf = new float[n * 2];
        for (int s = 0; s < nSlabs; s++) {
            // A rect covers a slab when it spans the slab's midpoint, so rects that only touch a
            // slab at one edge stay out of it. Example: a bar x -5..5, y -1..1 and a bar x -1..1,
            // y -5..5 give edges -5, -1, 1, 5, slab runs [-1,1], [-5,5], [-1,1], and three
            // non-overlapping rects.
            final float mid = (xEdges[s] + xEdges[s + 1]) * 0.5f;
            int ny = 0;
            for (int i = 0; i < n; i++) {
                final DrawOp.Rect r = rects.get(i);
                if (r.isEmpty() || r.x() > mid || r.right() < mid) {
                    continue;
                }
                ysBuf[ny++] = r.y();
                ysBuf[ny++] = r.bottom();
            }
            slabRuns[s] = mergeIntervals(ysBuf, ny);
        }
        for (int s = 0; s < nSlabs;) {
            final float[] runs = slabRuns[s];
            // A slab that no rect covers leaves a gap; it is skipped and ends any join.
            if (runs.length == 0) {
                s++;
                continue;
            }
            int e = s + 1;
            // Slabs join only while their runs match within EPSILON; the joined rect spans from
            // the first slab's left edge to xEdges[e], the right edge of the last joined slab.
            while (e < nSlabs && sameIntervals(runs, slabRuns[e])) {
                e++;
            }
            final float x0 = xEdges[s];
            final float w = xEdges[e] - x0;
            for (int i = 0; i + 1 < runs.length; i += 2) {
                out.add(new DrawOp.Rect(x0, runs[i], w, runs[i + 1] - runs[i], argb, layer));
            }
            s = e;
        }
    }

    /**
     * Sorts the packed {@code (y0,y1)} pairs of {@code buf[0..n)} in place (insertion sort) and returns
     * them coalesced into a right-sized array, dropping empty intervals.
     */
    private static float[] mergeIntervals(float[] buf, int n) {
        final int pairs = n / 2;
        // Insertion sort on y0; buf is reordered in place, which the caller allows because it
        // refills buf for every slab.
        for (int i = 1; i < pairs; i++) {
            final float y0 = buf[i * 2];
            final float y1 = buf[i * 2 + 1];
            int j = i - 1;
            while (j >= 0 && buf[j * 2] > y0) {
                buf[(j + 1) * 2] = buf[j * 2];
                buf[(j + 1) * 2 + 1] = buf[j * 2 + 1];
                j--;
            }
            buf[(j + 1) * 2] = y0;
            buf[(j + 1) * 2 + 1] = y1;
        }
        // Each input pair adds at most two entries, so n entries always suffice.
        final float[] merged = new float[n];
        int len = 0;
        for (int i = 0; i < pairs; i++) {
            final float y0 = buf[i * 2];
            final float y1 = buf[i * 2 + 1];
            if (y1 - y0 <= EPSILON) {
                continue;
            }
            // Sorted by y0, so only the last merged interval needs checking; intervals that
            // overlap or are at most EPSILON apart coalesce.
            if (len > 0 && y0 <= merged[len - 1] + EPSILON) {
                if (y1 > merged[len - 1]) {
                    merged[len - 1] = y1;
                }
            } else {
                merged[len++] = y0;
                merged[len++] = y1;
            }
        }
        return Arrays.copyOf(merged, len);
    }

    private static boolean sameIntervals(float[] a, float[] b) {
        // Empty run lists never compare equal, so empty slabs are never joined.
        if (a.length != b.length || a.length == 0) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (Math.abs(a[i] - b[i]) > EPSILON) {
                return false;
            }
        }
        return true;
    }
}
