/*
 * Runs a fixed set of self-checks over crosshair geometry. Each check builds draw ops from
 * hand-made or decoded crosshair specs under resting or synthetic signals, then tests counts,
 * layers, symmetry, gaps, overlaps, finiteness and exact rectangles. Every check appends messages
 * to the one list that run passes to all of them, so a recorded failure does not stop later
 * checks. Pixel colours are judged by compositing the emitted rectangles in list order over a
 * fixed background colour, which makes draw order part of what is tested. Pixel-alignment offsets
 * and the record equality of DrawOp.Rect and Hsv are checked directly, apart from geometry.
 */
package com.pririvex.core.geometry;

import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.codec.ValorantCodec;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.model.Shape;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Hsv;
import com.pririvex.core.util.PixelAlign;

import java.util.ArrayList;
import java.util.List;

/**
 * Self-checks for {@link CrosshairGeometry} and the helpers it relies on.
 * {@link #run()} returns one message per failed check, or an empty list.
 */
public final class GeometrySelfTest {

    /** Number of ops the default spec is expected to emit. */
    public static final int DEFAULT_OP_COUNT = 40;

    /**
     * Tolerance for every float comparison here, used by near, reportOverlap, expectNear and the
     * pixel-align sweeps; a difference of 0.001 or less counts as equal.
     */
    private static final float EPS = 1e-3f;

    /**
     * The private constructor keeps the class from being instantiated; all entry is through the
     * static run.
     */
    private GeometrySelfTest() {}

    /**
     * Each check appends to the shared list and returns, and none reads what the others added, so
     * this order only fixes the order of messages. An empty result means every check passed. An
     * exception thrown by the code under test is not caught here and propagates to the caller.
     */
    public static List<String> run() {
        List<String> failures = new ArrayList<>();

        checkDefaultLayout(failures);
        checkInvisibleGroups(failures);
        checkArmMask(failures);
        checkRestingGap(failures);
        checkNoInversion(failures);
        checkDisjointOutlines(failures);
        checkValorantReferenceComposition(failures);
        checkValorantArmOverlaps(failures);
        checkDeterminism(failures);
        checkEveryShapeDraws(failures);
        checkHidden(failures);
        checkPixelAlign(failures);
        checkPortableRecordEquality(failures);

        return failures;
    }

    // -- 1. the default crosshair is itself centre-symmetric -------------------

    private static void checkDefaultLayout(List<String> failures) {
        // Built with resting signals, the default spec must give exactly DEFAULT_OP_COUNT ops.
        List<DrawOp> ops = CrosshairGeometry.build(CrosshairSpec.DEFAULT, Signals.RESTING);

        if (ops.size() != DEFAULT_OP_COUNT) {
            failures.add("default spec produced " + ops.size() + " ops, expected "
                    + DEFAULT_OP_COUNT);
        }

        // The default spec has outline on, so some outline-layer ops must appear.
        int outlines = 0;
        // Layer 0 is counted as outline and layer 1 as fill; an op on any other layer falls into
        // neither count.
        int fills = 0;
        for (int i = 0; i < ops.size(); i++) {
            DrawOp op = ops.get(i);
            if (op.layer() == 0) {
                outlines++;
            } else if (op.layer() == 1) {
                fills++;
            }
        }
        if (outlines == 0) {
            failures.add("default spec has outline on but emitted no outline-layer ops");
        }
        // Fills must number exactly 8, while outlines only need to be non-zero and are never
        // counted against a target.
        if (fills != 8) {
            failures.add("default spec emitted " + fills
                    + " fill ops, expected 8 (four inner arms plus four outer arms)");
        }

        // Symmetry about both axes: every rectangle has a mirror image.
        checkSymmetry(failures, ops, "default spec");
    }

    /** For every rectangle there must be a matching one mirrored about x = 0 and y = 0. */
    private static void checkSymmetry(List<String> failures, List<DrawOp> ops, String what) {
        // Each rectangle is looked up twice, mirrored across the vertical axis and across the
        // horizontal one, with the same colour and layer; non-rectangle ops are skipped. The scan
        // returns at the first missing mirror, so one call adds at most one symmetry message.
        for (int i = 0; i < ops.size(); i++) {
            DrawOp op = ops.get(i);
            if (!(op instanceof DrawOp.Rect)) {
                continue; // only rectangles are checked
            }
            DrawOp.Rect r = (DrawOp.Rect) op;
            if (!containsRect(ops, mirrorX(r))) {
                failures.add(what + " is not left-right symmetric: no mirror of " + r);
                return;
            }
            if (!containsRect(ops, mirrorY(r))) {
                failures.add(what + " is not top-bottom symmetric: no mirror of " + r);
                return;
            }
        }
    }

    private static DrawOp.Rect mirrorX(DrawOp.Rect r) {
        // A rect spanning x to right maps to -right to -x with the same width; for example x=2,
        // w=3 (right 5) becomes x=-5, covering -5 to -2. Colour, layer and the y extent stay as
        // they are.
        return new DrawOp.Rect(-r.right(), r.y(), r.w(), r.h(), r.argb(), r.layer());
    }

    private static DrawOp.Rect mirrorY(DrawOp.Rect r) {
        // Same idea on y: a rect at y=-4 with h=3 (bottom -1) mirrors to y=1, covering 1 to 4.
        return new DrawOp.Rect(r.x(), -r.bottom(), r.w(), r.h(), r.argb(), r.layer());
    }

    private static boolean containsRect(List<DrawOp> ops, DrawOp.Rect want) {
        for (int i = 0; i < ops.size(); i++) {
            DrawOp op = ops.get(i);
            if (!(op instanceof DrawOp.Rect)) {
                continue;
            }
            DrawOp.Rect r = (DrawOp.Rect) op;
            // Colour and layer must match exactly, while position and size only need to be within
            // EPS, so tiny float differences do not break a match; non-rectangle ops never match.
            if (r.argb() == want.argb() && r.layer() == want.layer()
                    && near(r.x(), want.x()) && near(r.y(), want.y())
                    && near(r.w(), want.w()) && near(r.h(), want.h())) {
                return true;
            }
        }
        return false;
    }

    // -- 2. hiding: opacity zero, or show off ----------------------------------

    private static void checkInvisibleGroups(List<String> failures) {
        // No outline here: an outline draws independently of the line, so it is
        // not expected to follow the line out of sight.
        CrosshairSpec.Builder b = CrosshairSpec.builder().outline(false);
        // All ten group slots get their default with opacity zero, and this builder has outline
        // off, so nothing at all may be emitted.
        for (int i = 0; i < 10; i++) {
            b.group(i, LineGroup.defaultFor(i).toBuilder().opacity(0f).build());
        }
        List<DrawOp> ops = CrosshairGeometry.build(b.build(), Signals.RESTING);

        if (!ops.isEmpty()) {
            failures.add("zero-opacity groups with no dot emitted " + ops.size()
                    + " ops, expected none");
        }

        // A group with show=false emits nothing.
        CrosshairSpec.Builder hiddenGroups = CrosshairSpec.builder();
        for (int i = 0; i < 10; i++) {
            // show=false is tested apart from zero opacity; this builder leaves outline at its
            // default.
            hiddenGroups.group(i, LineGroup.defaultFor(i)
                    .toBuilder().show(false).build());
        }
        if (!CrosshairGeometry.build(hiddenGroups.build(), Signals.RESTING).isEmpty()) {
            failures.add("groups with show=false still emitted ops");
        }

        // A transparent fill is not the same as an invisible shape. With outline on,
        // outline-only geometry is a legitimate state and must stay visible.
        CrosshairSpec outlined = b.outline(true).outlineOpacity(1f).build();
        // The builder b still carries the ten zero-opacity groups, now with outline on at full
        // outline opacity. The spec must not report itself invisible and must emit ops, and every
        // op that appears must be on outline layer 0.
        List<DrawOp> outlines = CrosshairGeometry.build(outlined, Signals.RESTING);
        if (outlined.isInvisible() || outlines.isEmpty()) {
            failures.add("transparent line fills discarded independently visible outlines");
        }
        for (DrawOp op : outlines) {
            if (op.layer() != 0) {
                failures.add("zero-opacity lines emitted a fill");
                break;
            }
        }

        // Builds on hiddenGroups, whose groups all have show=false, adding a zero-opacity centre
        // dot at full outline opacity. The dot's outline alone must keep the spec visible and
        // non-empty, while the same spec with outline off must emit nothing.
        CrosshairSpec transparentDot = hiddenGroups.dotShow(true).dotOpacity(0f)
                .outlineOpacity(1f).build();
        if (transparentDot.isInvisible()
                || CrosshairGeometry.build(transparentDot, Signals.RESTING).isEmpty()) {
            failures.add("transparent centre dot discarded its outline");
        }
        if (!CrosshairGeometry.build(
                transparentDot.toBuilder().outline(false).build(), Signals.RESTING).isEmpty()) {
            failures.add("transparent centre dot without outlines emitted geometry");
        }
    }

    // -- 3. the arm mask reduces the arm count, not the size -------------------

    private static void checkArmMask(List<String> failures) {
        // Mask 0xF keeps all four arms, and 0xE clears bit 0x1, which the single-arm checks in
        // this class treat as the top arm.
        CrosshairSpec all = innerOnly(0xF);
        CrosshairSpec tee = innerOnly(0xE);

        List<DrawOp> allOps = CrosshairGeometry.build(all, Signals.RESTING);
        List<DrawOp> teeOps = CrosshairGeometry.build(tee, Signals.RESTING);

        // Outline off, so all that remains is the four arms.
        if (allOps.size() != 4) {
            failures.add("a single unmasked LINES group emitted " + allOps.size()
                    + " ops, expected 4 arms");
        }
        if (teeOps.size() != 3) {
            failures.add("ARM_T_SHAPE emitted " + teeOps.size() + " ops, expected 3");
        }

        // The surviving arms are unchanged by the mask: a T is a full cross with
        // one arm subtracted, never re-scaled.
        for (int i = 0; i < teeOps.size(); i++) {
            DrawOp op = teeOps.get(i);
            // Every rect of the T must appear, with the same colour, layer, position and size,
            // among the full cross's rects.
            if (op instanceof DrawOp.Rect && !containsRect(allOps, (DrawOp.Rect) op)) {
                failures.add("ARM_T_SHAPE changed a surviving arm: " + op);
                break;
            }
        }

        // The top arm is the one that is missing.
        float highest = Float.POSITIVE_INFINITY;
        // y grows downward here, since the top arm sits at negative y, so the smallest y found is
        // the topmost edge.
        for (int i = 0; i < teeOps.size(); i++) {
            DrawOp op = teeOps.get(i);
            if (op instanceof DrawOp.Rect) {
                highest = Math.min(highest, ((DrawOp.Rect) op).y());
            }
        }
        // Nothing may rise above the horizontal arms' top edge.
        LineGroup inner = LineGroup.defaultInner();
        float halfThickness = inner.thickness() * 0.5f;
        // With the top arm gone, the topmost edge should belong to the horizontal arms, which are
        // centred on y=0 with half their thickness above it. For a thickness of 2 that edge is
        // y=-1, and anything above -1 minus EPS fails.
        if (highest < -halfThickness - EPS) {
            failures.add("ARM_T_SHAPE left geometry above the centre at y=" + highest
                    + "; the top arm should be gone");
        }
    }

    /**
     * Only group 0 is shown, as the default inner group with the given mask; groups 1 to 9 are
     * hidden and outline is off, so each emitted op is one fill arm.
     */
    private static CrosshairSpec innerOnly(int armMask) {
        CrosshairSpec.Builder b = CrosshairSpec.builder().outline(false);
        for (int i = 1; i < 10; i++) {
            b.group(i, LineGroup.defaultFor(i).toBuilder().show(false).build());
        }
        return b.group(0,
                LineGroup.defaultInner().toBuilder().armMask(armMask).build())
                .build();
    }

    // -- 4. the VALORANT resting gap is preserved exactly ----------------------

    private static void checkRestingGap(List<String> failures) {
        SpreadSpec spread = SpreadSpec.DEFAULT;

        // Three identities tie restGap to gap for groups 0 to 2. The rest gap equals gap at zero
        // movement and zero action. It equals the offset plus fixedGapPx when actionError is on,
        // so for instance offset 3 with fixedGapPx 4 gives 7. With the normalize flag set it drops
        // back to the bare offset, 3 in that example.
        for (int i = 0; i < 3; i++) {
            LineGroup g = LineGroup.defaultFor(i);

            float rest = SpreadMath.restGap(g, spread, false, g.length());
            float atZero = SpreadMath.gap(g, spread, false, 0f, 0f, g.length());

            // The resting gap is the gap the spread formula produces at zero
            // spread.
            if (!near(rest, atZero)) {
                failures.add("group " + i + ": gap at zero spread was " + atZero
                        + " but restGap was " + rest);
            }

            // And that value is the offset plus the fixed gap when action error is on.
            float expected = g.offset() + (g.actionError() ? spread.fixedGapPx() : 0f);
            if (!near(rest, expected)) {
                failures.add("group " + i + ": resting gap was " + rest
                        + ", expected offset " + g.offset() + " plus VALORANT FIXED_GAP giving " + expected);
            }

            // normalizeRestGap brings the gap back to the bare offset.
            float normalized = SpreadMath.restGap(g, spread, true, g.length());
            if (!near(normalized, g.offset())) {
                failures.add("group " + i + ": with normalizeRestGap the resting gap was "
                        + normalized + ", expected the bare offset " + g.offset());
            }
        }

        // A top arm's near edge sits exactly restGap above the centre, and its
        // length is effectiveLengthVertical: spread translates arms, it never
        // grows them.
        CrosshairSpec spec = innerOnly(0x1);
        // The three-argument build uses the same SpreadSpec.DEFAULT as the restGap call below, so
        // the arm and the expected gap come from one spread.
        List<DrawOp> ops = CrosshairGeometry.build(spec, SpreadSpec.DEFAULT, Signals.RESTING);
        // innerOnly(0x1) with outline off should leave exactly one rect; anything else ends this
        // check before the cast that follows.
        if (ops.size() != 1 || !(ops.get(0) instanceof DrawOp.Rect)) {
            failures.add("expected one rectangle for a single top arm, got " + ops.size() + " ops");
            return;
        }
        // The top arm's near edge is its bottom, so bottom must equal -restGap and height the
        // vertical effective length. For example, rest 7 and length 6 put the arm from y=-13 to
        // y=-7.
        DrawOp.Rect arm = (DrawOp.Rect) ops.get(0);
        LineGroup inner = LineGroup.defaultInner();
        float rest = SpreadMath.restGap(inner, SpreadSpec.DEFAULT, false,
                inner.effectiveLengthVertical());
        if (!near(arm.bottom(), -rest)) {
            failures.add("top arm's near edge was at y=" + arm.bottom()
                    + ", expected -" + rest);
        }
        if (!near(arm.h(), inner.effectiveLengthVertical())) {
            failures.add("top arm length was " + arm.h() + ", expected "
                    + inner.effectiveLengthVertical() + "; spread must translate arms, never grow them");
        }
    }

    // -- 5. gap never exceeds -length ------------------------------------------

    private static void checkNoInversion(List<String> failures) {
        // Drive every input to its extreme.
        SpreadSpec hostile = SpreadSpec.builder().pxPerUnit(999f).fixedGapPx(0f)
                .build();
        // Seven movements of both signs up to 999 are crossed with three action levels for each of
        // groups 0 to 2, giving 21 gap samples per group under a spread with pxPerUnit 999 and no
        // fixed gap.
        float[] movements = {-999f, -8f, -1f, 0f, 1f, 8f, 999f};
        float[] actions = {0f, 0.5f, 1f};

        for (int i = 0; i < 3; i++) {
            LineGroup g = LineGroup.defaultFor(i)
                    .toBuilder().movementError(true).movementScale(99f)
                    .actionError(true).actionScale(99f).build();

            for (int m = 0; m < movements.length; m++) {
                for (int a = 0; a < actions.length; a++) {
                    // The bound below is written as a negated >= so that a NaN gap also fails it,
                    // since any comparison with NaN is false; the separate NaN and infinity test
                    // names the non-finite case.
                    float gap = SpreadMath.gap(g, hostile, false, movements[m],
                            actions[a], g.length());

                    // A gap below -length means the arm crossed the centre: that
                    // is an inversion.
                    if (!(gap >= -g.length() - EPS)) {
                        failures.add("group " + i + " inverted: gap " + gap
                                + " is past -length " + (-g.length()) + " at movement " + movements[m]);
                    }
                    if (Float.isNaN(gap) || Float.isInfinite(gap)) {
                        failures.add("group " + i + " produced a non-finite gap: " + gap);
                    }
                }
            }
        }

        // And at the geometry level: a top arm under extreme negative spread may
        // reach the centre but must not cross it.
        LineGroup top = LineGroup.defaultInner().toBuilder().armMask(0x1)
                .movementError(true).movementScale(3f).build();
        // Only group 0's top arm (mask 0x1) is drawn, with movementScale 3, outline off and group
        // 1 hidden; movement01 of -8 while sneaking, at pxPerUnit 8, is the extreme negative
        // input.
        CrosshairSpec spec = CrosshairSpec.builder().outline(false)
                .group(0, top)
                .group(1, LineGroup.defaultOuter()
                        .toBuilder().show(false).build())
                .build();
        Signals sneaking = Signals.builder().movement01(-8f).sneak(true).build();
        List<DrawOp> ops = CrosshairGeometry.build(spec, SpreadSpec.builder().pxPerUnit(8f).build(), sneaking);

        // The tip stays at or below the centre, and the arm never extends past the
        // centre by more than its own length.
        float length = top.effectiveLengthVertical();
        // If the arm keeps the layout checked in checkRestingGap (near edge at -gap, height
        // length), its top edge is -gap - length and its bottom is -gap. Requiring the top at or
        // below zero and the bottom at most length then accepts only a gap of about -length, with
        // the arm covering y=0 to y=length.
        for (int i = 0; i < ops.size(); i++) {
            DrawOp op = ops.get(i);
            if (!(op instanceof DrawOp.Rect)) {
                continue;
            }
            DrawOp.Rect r = (DrawOp.Rect) op;
            if (r.y() < -EPS) {
                failures.add("under extreme negative spread the top arm's tip passed "
                        + "the centre, reaching y=" + r.y());
            }
            if (r.bottom() > length + EPS) {
                failures.add("under extreme negative spread the top arm ran " + r.bottom()
                        + " past the centre, further than its own length " + length);
            }
        }
    }

    // -- 6. outlines are disjoint ----------------------------------------------

    /**
     * Same-coloured rectangles on one layer must not overlap, or the overlap
     * blends the alpha twice. Each group is checked on its own, both for the
     * default spec and for a crowded spec with a thick outline.
     */
    private static void checkDisjointOutlines(List<String> failures) {
        // Only groups 0 and 1 are checked, each alone with every other slot hidden, so overlaps
        // between different groups are never reported.
        for (int group = 0; group < 2; group++) {
            CrosshairSpec.Builder single = CrosshairSpec.builder();
            for (int i = 0; i < 10; i++) {
                single.group(i, LineGroup.defaultFor(i)
                        .toBuilder().show(i == group).build());
            }
            reportOverlap(failures, CrosshairGeometry.build(single.build(), Signals.RESTING),
                    "default group " + group);
        }

        // The crowded spec has a 3px outline, zero offset on the inner group and a 2px offset on
        // the outer one; its dot is switched off again in the loop below, so only arm geometry is
        // compared.
        CrosshairSpec crowded = CrosshairSpec.builder().outlineThickness(3f)
                .group(0, LineGroup.defaultInner().toBuilder().offset(0f).length(8f).build())
                .group(1, LineGroup.defaultOuter().toBuilder().offset(2f).length(8f).build())
                .dotShow(true).dotThickness(4f)
                .build();
        for (int group = 0; group < 2; group++) {
            CrosshairSpec.Builder single = crowded.toBuilder().dotShow(false);
            for (int i = 0; i < 10; i++) {
                // Copies each crowded group unchanged except for show, which is true only for the
                // group under test.
                single.group(i, crowded.group(i).toBuilder().show(i == group).build());
            }
            reportOverlap(failures,
                    CrosshairGeometry.build(single.build(), Signals.RESTING),
                    "crowded group " + group);
        }
    }

    // -- 7. VALORANT reference code compositions -------------------------------

    private static void checkValorantReferenceComposition(List<String> failures) {
        // Three reference codes are decoded and built at rest; the first failed decode ends the
        // whole check, because the indexed checks below need all three.
        String[] codes = {
            "0;c;1;s;1;P;t;4;o;1;d;1;z;5;a;0.556;0t;10;0l;20;0v;0;"
                    + "0g;1;0o;13;0a;1;0f;0;1t;1;1l;1;1v;0;1g;1;1o;14;1a;1;"
                    + "1s;0.064;1e;0.375;S;c;3;s;0.628;o;1",
            "0;P;c;1;t;6;o;1;d;1;z;6;a;0;f;0;m;1;0t;10;0l;20;"
                    + "0o;20;0a;1;0m;1;0e;0.1;1t;10;1l;10;1o;40;1a;1;1m;0",
            "0;P;t;2;o;1;0t;7;0l;20;0v;1;0g;1;0o;20;0a;0.975;"
                    + "0m;1;0s;0.014;0e;0.361;1v;0;1g;1;1o;31;1a;1;1m;0;1f;0"
        };
        List<List<DrawOp>> references = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            CodecResult decoded = ValorantCodec.decode(codes[i]);
            if (!(decoded instanceof CodecResult.Ok)) {
                failures.add("reference VALORANT code " + (i + 1) + " did not decode");
                return;
            }
            // Only the decoded profile's base spec is drawn.
            references.add(CrosshairGeometry.build(
                    ((CodecResult.Ok) decoded).profile().base(), Signals.RESTING));
        }

        // Reference 1: white eyes, white 1px pupils with their outline, and a
        // translucent centre dot.
        List<DrawOp> ring = references.get(0);
        // Each expectPixel call composites every covering rect at one point; points on the x axis
        // such as (16, 0) sample the right side of the crosshair.
        expectPixel(failures, ring, 16f, 0f, 0xFF000000,
                "reference 1 outer outline must remain visible inside white inner eye");
        expectPixel(failures, ring, 18.5f, -0.5f, 0xFFFFFFFF,
                "reference 1 pupil is a white 1px outer arm");
        expectPixel(failures, ring, 30f, 0f, 0xFFFFFFFF,
                "reference 1 white eye survives outside outer outline");
        expectPixel(failures, ring, 0f, 0f, 0xFFD6D2BA,
                "reference 1 translucent dot fills over the world rather than a black box");
        for (DrawOp op : ring) {
            // Any rect whose top edge lies more than 10 from the centre, above or below, counts as
            // vertical geometry here.
            if (op instanceof DrawOp.Rect && Math.abs(((DrawOp.Rect) op).y()) > 10f) {
                failures.add("reference 1 zero vertical lengths emitted vertical geometry");
                break;
            }
        }

        // Reference 2: a zero-opacity dot keeps its border but leaves the world
        // visible in its centre; two green segments separated by an outline.
        List<DrawOp> shooting = references.get(1);
        expectPixel(failures, shooting, 0f, 0f, 0xFFA39964,
                "reference 2 zero-opacity dot leaves the world visible in its centre");
        expectPixel(failures, shooting, 5f, 0f, 0xFF000000,
                "reference 2 zero-opacity dot retains its 6px black border");
        // Sampling 25, 35 and 45 along the x axis walks outward across the inner segment, the
        // border between the segments and the outer segment.
        expectPixel(failures, shooting, 25f, 0f, 0xFF00FF00, "reference 2 inner segment is green");
        expectPixel(failures, shooting, 35f, 0f, 0xFF000000, "reference 2 outer border separates the two green segments");
        expectPixel(failures, shooting, 45f, 0f, 0xFF00FF00, "reference 2 outer segment is green");

        // Reference 3: white eyes with bordered white pupils, and a 1px bottom arm.
        List<DrawOp> outerPair = references.get(2);
        expectPixel(failures, outerPair, 30f, 0f, 0xFF000000,
                "reference 3 outer pupil border overlays the white eye");
        expectPixel(failures, outerPair, 32f, 0f, 0xFFFFFFFF, "reference 3 outer pupil is white");
        expectPixel(failures, outerPair, 0f, 26f, 0xFF000000,
                "reference 3 1px bottom arm retains its outline");

        // expectRect demands an exact layer-1 fill with these values, within EPS, pinning rect
        // edges where the pixel checks only sample points; the left eye at x=-33 with width 20
        // spans -33 to -13, the mirror of the right eye's 13 to 33.
        expectRect(failures, ring, -33f, -5f, 20f, 10f, 0xFFFFFFFF, "reference 1 left eye");
        expectRect(failures, ring, 13f, -5f, 20f, 10f, 0xFFFFFFFF, "reference 1 right eye");
        expectRect(failures, ring, -20f, -1f, 1f, 1f, 0xFFFFFFFF, "reference 1 left pupil");
        expectRect(failures, ring, 18f, -1f, 1f, 1f, 0xFFFFFFFF, "reference 1 right pupil");
        expectRect(failures, ring, -3f, -3f, 5f, 5f, 0x8EFFFFFF, "reference 1 odd dot anchor");
        expectRect(failures, outerPair, -45f, -4f, 20f, 7f, 0xF9FFFFFF, "reference 3 left eye");
        expectRect(failures, outerPair, 24f, -4f, 20f, 7f, 0xF9FFFFFF, "reference 3 right eye");
        expectRect(failures, outerPair, -33f, -1f, 2f, 2f, 0xFFFFFFFF, "reference 3 left pupil");
        expectRect(failures, outerPair, 31f, -1f, 2f, 2f, 0xFFFFFFFF, "reference 3 right pupil");
        expectRect(failures, outerPair, -4f, 24f, 7f, 1f, 0xF9FFFFFF, "reference 3 bottom arm");

        for (List<DrawOp> ops : references) {
            for (DrawOp op : ops) {
                if (op instanceof DrawOp.Rect) {
                    DrawOp.Rect r = (DrawOp.Rect) op;
                    // Every edge of every rect in the three references must be within EPS of a
                    // whole number. The break ends only the current reference's scan, so each
                    // reference adds at most one such message.
                    if (!near(r.x(), Math.round(r.x())) || !near(r.y(), Math.round(r.y()))
                            || !near(r.w(), Math.round(r.w())) || !near(r.h(), Math.round(r.h()))) {
                        failures.add("integer VALORANT import emitted a fractional GUI-pixel edge: " + r);
                        break;
                    }
                }
            }
        }

        // Reference 3 shows its top arm at rest; at full action the firing fade
        // hides it.
        CrosshairSpec shootingSpec = ((CodecResult.Ok) ValorantCodec.decode(codes[2])).profile().base();
        // Code 3 already decoded in the loop above, so the cast before this line holds. A rect
        // whose bottom is above y=-10 counts as the top arm: it must appear at rest and be absent
        // at full action.
        List<DrawOp> shooting3 = CrosshairGeometry.build(
                shootingSpec, Signals.builder().action01(1f).build());
        boolean restTop = false;
        for (DrawOp op : outerPair) {
            if (op instanceof DrawOp.Rect && ((DrawOp.Rect) op).bottom() < -10f) {
                restTop = true;
            }
        }
        if (!restTop) {
            failures.add("reference 3 at rest must retain its enabled top arm");
        }
        for (DrawOp op : shooting3) {
            if (op instanceof DrawOp.Rect && ((DrawOp.Rect) op).bottom() < -10f) {
                failures.add("reference 3 firing fade did not hide only the top arm");
                break;
            }
        }

        // The fade spec turns action error off on group 0, and the centre point and the bottom arm
        // at (0, 8) must give the same colour at rest and at full action.
        CrosshairSpec fadeOnly = dotBehindForFade();
        List<DrawOp> resting = CrosshairGeometry.build(fadeOnly, Signals.RESTING);
        List<DrawOp> firing = CrosshairGeometry.build(
                fadeOnly, Signals.builder().action01(1f).build());
        expectPixel(failures, resting, 0f, 0f, 0xFF00FF00, "resting dot is visible");
        expectPixel(failures, firing, 0f, 0f, 0xFF00FF00,
                "firing fade must not dim the centre dot");
        expectPixel(failures, firing, 0f, 8f, 0xFF00FF00,
                "firing fade must not dim the bottom arm");

        // Line groups draw after the centre dot, so the line's colour wins where
        // the two overlap.
        CrosshairSpec dotBehind = CrosshairSpec.builder().outlineOpacity(1f)
                .dotShow(true).dotThickness(6f).dotOpacity(1f).colorIndex(1)
                .group(0, LineGroup.defaultInner().toBuilder()
                        .length(3f).thickness(2f).offset(0f).actionError(false)
                        .colorIndex(7).opacity(1f).build())
                .group(1, LineGroup.defaultOuter()
                        .toBuilder().show(false).build())
                .build();
        // The point (1, 0.5) lies inside the 6px dot and inside the right inner arm, which with
        // offset 0, length 3 and thickness 2 spans x 0 to 3 and y -1 to 1. The colour there is
        // decided by whichever of the two composites last.
        expectPixel(failures, CrosshairGeometry.build(dotBehind, Signals.RESTING), 1f, 0.5f,
                0xFFFF0000, "line groups must composite over the centre dot");
    }

    /**
     * A full-opacity dot of thickness 2 with no outline; group 0 has both error terms off and
     * offset 5, and group 1 is hidden.
     */
    private static CrosshairSpec dotBehindForFade() {
        return CrosshairSpec.builder().outline(false).colorIndex(1)
                .dotShow(true).dotThickness(2f).dotOpacity(1f)
                .group(0, LineGroup.defaultInner().toBuilder()
                        .actionError(false).movementError(false).offset(5f)
                        .opacity(1f).build())
                .group(1, LineGroup.defaultOuter()
                        .toBuilder().show(false).build())
                .build();
    }

    private static void expectRect(List<String> failures, List<DrawOp> ops,
            float x, float y, float w, float h, int argb, String what) {
        // Only layer-1 rects are sought, so outline rects never satisfy an expectRect call.
        DrawOp.Rect expected = new DrawOp.Rect(x, y, w, h, argb, 1);
        if (!containsRect(ops, expected)) {
            failures.add(what + " missing exact fill rectangle " + expected);
        }
    }

    private static void checkValorantArmOverlaps(List<String> failures) {
        // Arms draw as independent rectangles in order, so a later arm's border
        // covers an earlier arm's fill where they overlap.
        String opaque = "0;P;o;1;f;0;m;1;0t;10;0l;1;0o;0;0a;1;0f;0;1b;0";
        // These casts assume the code decodes to CodecResult.Ok; no failure message is written for
        // a decode that does not.
        CrosshairSpec thick = ((CodecResult.Ok) ValorantCodec.decode(opaque))
                .profile().base();
        List<DrawOp> ops = CrosshairGeometry.build(thick, Signals.RESTING);
        // The two samples sit just below and just above y=0 at x=0.5, near where the arms cross,
        // so they show which arm's fill or border drew last.
        expectPixel(failures, ops, 0.5f, 0.5f, 0xFF000000,
                "later top-arm border must cover the earlier bottom fill");
        expectPixel(failures, ops, 0.5f, -0.5f, 0xFFFFFFFF,
                "the final top arm retains its white fill");

        // Two translucent arms crossing at the centre.
        String translucent = "0;P;h;0;f;0;m;1;0t;10;0l;5;0o;0;0a;0.8;0f;0;1b;0";
        CrosshairSpec crossing = ((CodecResult.Ok) ValorantCodec.decode(translucent))
                .profile().base();
        // Each arm must blend exactly once at the crossing. With alpha below 1, a second blend of
        // the same colour moves the result further from the background, so a double blend gives a
        // different colour.
        expectPixel(failures, CrosshairGeometry.build(crossing, Signals.RESTING),
                0.5f, 0.5f, 0xFFFBFBF9,
                "two translucent intersecting arms must each blend once");

        // Arms with a half-opaque outline and no fill.
        String outlineOnly = "0;P;o;0.5;f;0;m;1;0t;10;0l;1;0o;0;0a;0;0f;0;1b;0";
        CrosshairSpec hollow = ((CodecResult.Ok) ValorantCodec.decode(outlineOnly))
                .profile().base();
        expectPixel(failures, CrosshairGeometry.build(hollow, Signals.RESTING),
                0.5f, 0.5f, 0xFF282619,
                "an outline-only arm composites without a fill or cross-arm union");

        // Imported specs draw the centre dot after the inner group and before the
        // outer group.
        CrosshairSpec dotAboveInner = thick.toBuilder()
                .outline(false).colorIndex(7).dotShow(true).dotThickness(6f)
                .dotOpacity(1f).group(0,
                        thick.group(0).toBuilder()
                                .colorIndex(1).length(3f).thickness(2f).build())
                .build();
        // Compared with dotBehind, the colour indices of the dot and the inner group are swapped.
        // The point (1, 0.5) is covered by both, so the expected colour shows which one composites
        // after the other.
        expectPixel(failures, CrosshairGeometry.build(dotAboveInner, Signals.RESTING),
                1f, 0.5f, 0xFFFF0000,
                "imported centre dot composites after the inner group");
        // The inner group is copied into slot 1 with a third colour index, so the same point is
        // covered by inner arm, dot and outer arm, and only the outer colour may win.
        CrosshairSpec outerAboveDot = dotAboveInner.toBuilder()
                .group(1, dotAboveInner.group(0)
                        .toBuilder().colorIndex(5).build())
                .build();
        expectPixel(failures, CrosshairGeometry.build(outerAboveDot, Signals.RESTING),
                1f, 0.5f, 0xFF00FFFF,
                "imported outer group composites after the centre dot");
    }

    /** Composites every rectangle covering the point, in order, over a fixed world colour. */
    private static void expectPixel(List<String> failures, List<DrawOp> ops,
            float x, float y, int expected, String what) {
        // Starts from the fixed background colour and, for each covering rect in list order, lerps
        // toward the rect's opaque colour by its alpha. For example, alpha 0x80 gives a = 128/255,
        // about 0.502, which roughly halves the distance. Only Rect ops contribute, and the final
        // colour must match exactly.
        int actual = 0xFFA39964;
        for (DrawOp op : ops) {
            if (!(op instanceof DrawOp.Rect)) {
                continue;
            }
            DrawOp.Rect r = (DrawOp.Rect) op;
            // Coverage is half-open: a point counts when x is in [x, right) and y in [y, bottom),
            // so a point on a shared edge belongs only to the rect to its right or below.
            if (x < r.x() || x >= r.right() || y < r.y() || y >= r.bottom()) {
                continue;
            }
            float a = Argb.alpha(r.argb()) / 255f;
            actual = Argb.lerp(actual, Argb.opaque(r.argb()), a);
        }
        if (actual != expected) {
            failures.add(what + ": expected " + Integer.toHexString(expected)
                    + ", got " + Integer.toHexString(actual));
        }
    }

    /**
     * Compares each pair of rects once (j from i+1), and only when colour and layer are equal. The
     * overlap on each axis is the smaller far edge minus the larger near edge: spans 0 to 4 and 3
     * to 6 overlap by 1, and edge-touching rects give 0 and pass. Both extents must exceed EPS,
     * and the first overlap found ends the scan.
     */
    private static void reportOverlap(List<String> failures, List<DrawOp> ops, String what) {
        for (int i = 0; i < ops.size(); i++) {
            if (!(ops.get(i) instanceof DrawOp.Rect)) {
                continue;
            }
            DrawOp.Rect a = (DrawOp.Rect) ops.get(i);
            for (int j = i + 1; j < ops.size(); j++) {
                if (!(ops.get(j) instanceof DrawOp.Rect)) {
                    continue;
                }
                DrawOp.Rect b = (DrawOp.Rect) ops.get(j);
                if (a.argb() != b.argb() || a.layer() != b.layer()) {
                    continue; // only the same colour on the same layer is compared
                }
                float overlapW = Math.min(a.right(), b.right()) - Math.max(a.x(), b.x());
                float overlapH = Math.min(a.bottom(), b.bottom()) - Math.max(a.y(), b.y());
                if (overlapW > EPS && overlapH > EPS) {
                    failures.add(what + ": two same-coloured rectangles overlap by "
                            + overlapW + "x" + overlapH + ", which blends the alpha twice: "
                            + a + " and " + b);
                    return;
                }
            }
        }
    }

    // -- 8. build is deterministic, finite and immutable -----------------------

    private static void checkDeterminism(List<String> failures) {
        // Many signals get non-zero values, including an active critical hit and a time, and the
        // spec adds rotation 17, scale 1.5, a dot, a hit marker and a ring, so rotated and arc ops
        // may appear alongside rects.
        Signals busy = Signals.builder()
                .movement01(1.7f)
                .action01(0.4f)
                .attackStrength01(0.3f)
                .health01(0.15f)
                .hitActive(true).hitAge01(0.25f).hitCritical(true)
                .timeSeconds(12.345f)
                .build();
        CrosshairSpec spec = CrosshairSpec.builder()
                .rotationDeg(17f).scale(1.5f).dotShow(true)
                .hitMarker(HitMarkerSpec.builder().show(true).build())
                .ring(RingSpec.builder().show(true).build())
                .build();

        List<DrawOp> first = CrosshairGeometry.build(spec, SpreadSpec.DEFAULT, busy);
        List<DrawOp> second = CrosshairGeometry.build(spec, SpreadSpec.DEFAULT, busy);

        // List equality compares ops pairwise with their equals, so the two builds must give equal
        // ops in the same order.
        if (!first.equals(second)) {
            failures.add("build is not deterministic: two identical calls differed");
        }
        if (first.isEmpty()) {
            failures.add("a spec with a dot, a ring and a hit marker emitted nothing");
        }
        for (int i = 0; i < first.size(); i++) {
            if (!isFinite(first.get(i))) {
                failures.add("build produced a non-finite op: " + first.get(i));
                break;
            }
        }

        // immutable: the returned list must not be fillable by the caller
        try {
            // Adding null probes mutability; only UnsupportedOperationException counts as
            // immutable, and any other exception propagates out of run.
            first.add(null);
            failures.add("build returned a mutable list");
        } catch (UnsupportedOperationException expected) {
            // The contract: a DrawOp list is frozen once build returns.
        }
    }

    /**
     * Checks every float field of the op's kind; any op that is not a Rect, RotatedRect or Arc is
     * cast to Tri. Arcs must also have between 12 and 64 segments, inclusive.
     */
    private static boolean isFinite(DrawOp op) {
        if (op instanceof DrawOp.Rect) {
            DrawOp.Rect r = (DrawOp.Rect) op;
            return finite(r.x()) && finite(r.y()) && finite(r.w()) && finite(r.h());
        }
        if (op instanceof DrawOp.RotatedRect) {
            DrawOp.RotatedRect r = (DrawOp.RotatedRect) op;
            return finite(r.cx()) && finite(r.cy()) && finite(r.w())
                    && finite(r.h()) && finite(r.angleRad());
        }
        if (op instanceof DrawOp.Arc) {
            DrawOp.Arc a = (DrawOp.Arc) op;
            return finite(a.cx()) && finite(a.cy()) && finite(a.radius())
                    && finite(a.thickness()) && finite(a.startRad())
                    && finite(a.sweepRad())
                    && a.segments() >= 12 && a.segments() <= 64;
        }
        DrawOp.Tri t = (DrawOp.Tri) op;
        return finite(t.cx()) && finite(t.cy()) && finite(t.size()) && finite(t.angleRad());
    }

    private static boolean finite(float v) {
        return !Float.isNaN(v) && !Float.isInfinite(v);
    }

    // -- 9. every shape draws --------------------------------------------------

    private static void checkEveryShapeDraws(List<String> failures) {
        // Each Shape value goes on the default inner group with group 1 hidden, and outline keeps
        // the builder default, which this check expects to be on.
        Shape[] shapes = Shape.values();
        for (int i = 0; i < shapes.length; i++) {
            CrosshairSpec spec = CrosshairSpec.builder()
                    .group(0, LineGroup.defaultInner()
                            .toBuilder().shape(shapes[i]).build())
                    .group(1, LineGroup.defaultOuter()
                            .toBuilder().show(false).build())
                    .build();
            List<DrawOp> ops = CrosshairGeometry.build(spec, Signals.RESTING);

            if (ops.isEmpty()) {
                failures.add("shape " + shapes[i] + " emitted no ops");
                continue;
            }
            // Outline is on by default, so every shape must emit both layers.
            boolean sawOutline = false;
            boolean sawFill = false;
            for (int j = 0; j < ops.size(); j++) {
                // Layer 0 counts as outline and layer 1 as fill, as in checkDefaultLayout.
                if (ops.get(j).layer() == 0) {
                    sawOutline = true;
                } else if (ops.get(j).layer() == 1) {
                    sawFill = true;
                }
            }
            if (!sawOutline) {
                failures.add("shape " + shapes[i] + " emitted no outline while outline was on");
            }
            if (!sawFill) {
                failures.add("shape " + shapes[i] + " emitted no fill");
            }
        }
    }

    // -- 10. hidden ------------------------------------------------------------

    private static void checkHidden(List<String> failures) {
        // hidden must suppress everything, even with the dot shown.
        CrosshairSpec hidden = CrosshairSpec.builder().hidden(true).dotShow(true).build();
        if (!CrosshairGeometry.build(hidden, Signals.RESTING).isEmpty()) {
            failures.add("a hidden crosshair still emitted ops");
        }
    }

    /**
     * Absolute tolerance, inclusive at EPS; a NaN on either side is never near anything, because
     * the comparison is false.
     */
    private static boolean near(float a, float b) {
        return Math.abs(a - b) <= EPS;
    }

    // -- 11. pixel alignment ---------------------------------------------------

    /**
     * Checks {@link PixelAlign}: known offsets for sample windows, and over a
     * range of window sizes and GUI scales, that every offset is a whole, bounded
     * number of physical pixels and that the vanilla sprite lands within half a
     * physical pixel of the framebuffer centre.
     */
    private static void checkPixelAlign(List<String> failures) {
        // vanillaOffset takes the framebuffer width, the GUI width and the scale. At 1920 and
        // scale 2 the GUI is 960 wide and the 15px sprite starts at floorDiv(945, 2) = 472, so its
        // centre 479.5 is half a GUI pixel short of 480, hence 0.5.
        expectNear(failures, "vanillaOffset 1920@2", PixelAlign.vanillaOffset(1920, 1920 / 2, 2.0), 0.5f);
        expectNear(failures, "vanillaOffset 1920@4", PixelAlign.vanillaOffset(1920, 1920 / 4, 4.0), 0.5f);
        expectNear(failures, "vanillaOffset 1080@4", PixelAlign.vanillaOffset(1080, 1080 / 4, 4.0), 0.5f);
        // An odd GUI width already centres, so nothing to correct.
        expectNear(failures, "vanillaOffset 854@2 (odd GUI width is already centred)",
                PixelAlign.vanillaOffset(854, 854 / 2, 2.0), 0f);
        expectNear(failures, "vanillaOffset 480@2", PixelAlign.vanillaOffset(480, 480 / 2, 2.0), 0.5f);
        // At 1920 and scale 3 the GUI is 640 wide and the sprite centre is 312 + 7.5 = 319.5
        // against 320. The expected 2/3 is two whole physical pixels and leaves the centre 1/6 GUI
        // pixel, half a physical pixel, past the target.
        expectNear(failures, "vanillaOffset 1920@3", PixelAlign.vanillaOffset(1920, 1920 / 3, 3.0), 2f / 3f);
        // Nothing to do, rather than a division by zero.
        expectNear(failures, "vanillaOffset degenerate", PixelAlign.vanillaOffset(0, 0, 0.0), 0f);

        // Sweeps scales 1 to 6 and framebuffer widths 320 to 3840 in steps of 37, with gui as the
        // ceiling of fb/scale; for example, fb 1921 at scale 2 gives gui 961. Each offset times
        // scale must be within EPS of an integer, and no offset may exceed one GUI pixel in size.
        for (int scale = 1; scale <= 6; scale++) {
            for (int fb = 320; fb <= 3840; fb += 37) {
                int gui = (fb + scale - 1) / scale; // ceil
                float[] offsets = {
                    PixelAlign.vanillaOffset(fb, gui, scale),
                    PixelAlign.centreOffset(fb, gui, scale)
                };
                for (float o : offsets) {
                    float physical = o * scale;
                    if (Math.abs(physical - Math.round(physical)) > EPS || Math.abs(o) > 1f) {
                        failures.add("pixel align: offset " + o + " at fb=" + fb
                                + " scale=" + scale + " is not a whole, bounded number of physical pixels");
                    }
                }
                // The 15px sprite's centre lands within half a physical pixel of
                // the framebuffer centre.
                double sprite = Math.floorDiv(gui - 15, 2) + 7.5 + offsets[0];
                // The sprite centre is its left edge floorDiv(gui - 15, 2) plus 7.5 plus the
                // vanilla offset; its distance to fb/(2*scale) is multiplied by scale to give
                // physical pixels before the tolerance test.
                if (Math.abs(sprite - fb / (2.0 * scale)) * scale > 0.5010000000474975) {
                    failures.add("pixel align: vanilla sprite still off centre at fb=" + fb
                            + " scale=" + scale);
                }
            }
        }

        // legacyVanillaOffset: the 1.12.2 sprite position.
        expectNear(failures, "legacyVanillaOffset 1280@2",
                PixelAlign.legacyVanillaOffset(1280, 640, 2.0), -0.5f);
        // At 1280 and scale 2 the GUI is 640 wide and the legacy sprite's left edge is
        // floorDiv(640, 2) - 7 = 313, so its centre 320.5 needs -0.5 to reach 320. The 720 case
        // works the same way, from 180.5 to 180.
        expectNear(failures, "legacyVanillaOffset 720@2",
                PixelAlign.legacyVanillaOffset(720, 360, 2.0), -0.5f);
        expectNear(failures, "legacyVanillaOffset 854@2 (odd GUI width is already centred)",
                PixelAlign.legacyVanillaOffset(854, 427, 2.0), 0f);
        expectNear(failures, "legacyVanillaOffset 1920@3",
                PixelAlign.legacyVanillaOffset(1920, 640, 3.0), -1f / 3f);
        // At 1280 and scale 1 the legacy centre is 640.5 against 640; the ideal -0.5 is a tie and
        // the expected result is 0, leaving a half-pixel gap that the sweep below still accepts.
        expectNear(failures, "legacyVanillaOffset 1280@1 (a -0.5 tie snaps to 0)",
                PixelAlign.legacyVanillaOffset(1280, 1280, 1.0), 0f);
        expectNear(failures, "legacyVanillaOffset degenerate", PixelAlign.legacyVanillaOffset(0, 0, 0.0), 0f);

        for (int scale = 1; scale <= 6; scale++) {
            for (int fb = 320; fb <= 3840; fb += 37) {
                int gui = (fb + scale - 1) / scale; // ceil
                float o = PixelAlign.legacyVanillaOffset(fb, gui, scale);
                // The legacy sprite's left edge is floorDiv(gui, 2) - 7 rather than the vanilla
                // floorDiv(gui - 15, 2); the same whole-physical-pixel and half-pixel tests apply.
                double sprite = Math.floorDiv(gui, 2) - 7 + 7.5 + o;
                if (Math.abs(o * scale - Math.round(o * scale)) > EPS
                        || Math.abs(sprite - fb / (2.0 * scale)) * scale > 0.5010000000474975) {
                    failures.add("pixel align: 1.12.2 sprite off centre at fb=" + fb
                            + " scale=" + scale);
                }
            }
        }

        // At 1920 and scale 2 the GUI width divides exactly and centreOffset must be 0. At 1280
        // and scale 3 the GUI width 427 is 426.67 rounded up, and the expected offset is one
        // physical pixel, 1/3.
        expectNear(failures, "centreOffset 1920@2", PixelAlign.centreOffset(1920, 1920 / 2, 2.0), 0f);
        expectNear(failures, "centreOffset 1280@3", PixelAlign.centreOffset(1280, 427, 3.0),
                1f / 3f);

        // alignedStart itself: layers keep their requested start when it already
        // falls on whole physical pixels.
        expectNear(failures, "alignedStart 1px @2", PixelAlign.alignedStart(-0.5f, 1f, 1, 2.0), -0.5f);
        // These requested starts already fall on whole physical pixels (-1.5 at scale 4 is -6
        // physical pixels) and must come back unchanged.
        expectNear(failures, "alignedStart 3px @4", PixelAlign.alignedStart(-1.5f, 3f, 3, 4.0), -1.5f);
        expectNear(failures, "alignedStart 2px @2", PixelAlign.alignedStart(-1f, 2f, 2, 2.0), -1f);

        // Over every scale: a 1px outline sits flush on both sides of a 1px arm,
        // and mirrored arms are exactly symmetric about the crosshair.
        for (int scale = 1; scale <= 6; scale++) {
            // A 1px arm requested at -0.5 and 1px pieces at -1.5 and 0.5 must stay exactly one
            // unit apart after alignment, so the left piece ends where the arm begins and the arm
            // ends where the right piece begins.
            float arm = PixelAlign.alignedStart(-0.5f, 1f, 1, scale);
            float left = PixelAlign.alignedStart(-1.5f, 1f, 1, scale);
            float right = PixelAlign.alignedStart(0.5f, 1f, 1, scale);
            if (Math.abs((left + 1f) - arm) > EPS || Math.abs((arm + 1f) - right) > EPS) {
                failures.add("pixel align: outline no longer flush with a 1px arm at scale " + scale);
            }
            // A 3px arm requested at -5 (covering -5 to -2) and its mirror at 2 must stay mirrored
            // after alignment, so l + 3 must equal -r within EPS.
            float l = PixelAlign.alignedStart(-5f, 3f, 3, scale);
            float r = PixelAlign.alignedStart(2f, 3f, 3, scale);
            if (Math.abs((l + 3f) + r) > EPS) {
                failures.add("pixel align: mirrored arms asymmetric at scale " + scale);
            }
        }
    }

    // -- 12. portable record equality ------------------------------------------

    /**
     * Record equality must treat -0.0f and NaN components the same on every JRE,
     * so that equals does not differ on Java 8 jars.
     */
    private static void checkPortableRecordEquality(List<String> failures) {
        // DrawOp.Rect is expected to treat -0.0f and NaN components as equal to 0f, as the two
        // equals calls here require.
        DrawOp.Rect zero = new DrawOp.Rect(0f, 0f, 1f, 1f, 0xFFFFFFFF, 0);
        if (!zero.equals(new DrawOp.Rect(-0f, -0f, 1f, 1f, 0xFFFFFFFF, 0))) {
            failures.add("record equality: DrawOp.Rect no longer normalises -0.0f, so equals differs on Java 8 jars");
        }
        if (!zero.equals(new DrawOp.Rect(Float.NaN, Float.NaN, 1f, 1f, 0xFFFFFFFF, 0))) {
            failures.add("record equality: DrawOp.Rect no longer normalises NaN, so equals differs on Java 8 jars");
        }

        // Hsv is held to the same rule on all three components.
        Hsv black = new Hsv(0f, 0f, 0f);
        if (!black.equals(new Hsv(-0f, -0f, -0f))
                || !black.equals(new Hsv(
                        Float.NaN, Float.NaN, Float.NaN))) {
            failures.add("record equality: Hsv no longer normalises NaN / -0.0f, so equals differs on Java 8 jars");
        }
    }

    /**
     * Fails only when the difference is above EPS, so a difference of exactly EPS passes. Every
     * message carries the pixel-align prefix, which fits here because checkPixelAlign is the only
     * caller.
     */
    private static void expectNear(List<String> failures, String what, float actual, float expected) {
        if (Math.abs(actual - expected) > EPS) {
            failures.add("pixel align: " + what + " expected " + expected + " but was " + actual);
        }
    }
}
