/*
 * Holds the shared numeric limits and static helpers that keep settings inside valid ranges; it
 * has no instance state, and the profile store takes its slot count, slot clamp and name length
 * cap from here. The primitive clamps i, f and d give back a bound for out-of-range input, and f
 * and d also turn NaN into 0 and -0 into +0. The typed wrappers pick one range per property: most
 * use the hard bound where one exists and the soft bound on any side that has none. Angles follow
 * another path: rotations and start angles wrap, while sweeps clamp.
 */
package com.pririvex.core.util;

/**
 * Clamp ranges and limits used across the system.
 *
 * <p>Angles wrap (a rotation of {@code 190} becomes {@code -170}) rather than clamp; scalar values
 * clamp. The plain {@code _MIN}/{@code _MAX} constants are the soft ranges; the typed wrappers
 * enforce the {@code _HARD_} bounds where those exist.
 */
public final class Clamp {

    /**
     * The private constructor means the class is only used through its static members.
     */
    private Clamp() {
    }

    // ----------------------------------------------------------- fixed limits ----

    /** Number of crosshair groups. */
    public static final int GROUP_COUNT = 10;
    /**
     * Upper bound for groupIndex, so the valid group indices are 0..9.
     */
    public static final int GROUP_INDEX_MAX = GROUP_COUNT - 1;

    /** Number of profile slots. Independent from {@link #GROUP_COUNT}. */
    public static final int PROFILE_SLOT_COUNT = 10;
    /**
     * profileSlot clamps into 0..9, so -3 becomes 0 and 12 becomes 9.
     */
    public static final int PROFILE_SLOT_MAX = PROFILE_SLOT_COUNT - 1;
    /** Sentinel for an inherited profile slot. */
    public static final int PROFILE_SLOT_INHERIT = -1;

    /** Maximum number of rules. */
    public static final int RULE_COUNT_MAX = 64;

    /** Palette colour index range. */
    public static final int COLOR_INDEX_MIN = 0;
    /**
     * Palette indices run 0..8, which gives nine entries; only colorIndexOrInherit also allows -1.
     */
    public static final int COLOR_INDEX_MAX = 8;
    /** Sentinel for an inherited colour index. */
    public static final int COLOR_INDEX_INHERIT = -1;

    public static final float OUTLINE_THICKNESS_MIN = 0.0f;
    public static final float OUTLINE_THICKNESS_MAX = 6.0f;

    public static final float DOT_THICKNESS_MIN = 0.5f;
    public static final float DOT_THICKNESS_MAX = 8.0f;
    /**
     * dotThickness clamps to these hard bounds, so its low end (0) is wider than the soft minimum
     * of 0.5.
     */
    public static final float DOT_THICKNESS_HARD_MIN = 0.0f;
    public static final float DOT_THICKNESS_HARD_MAX = 8.0f;

    public static final float SCALE_MIN = 0.25f;
    public static final float SCALE_MAX = 4.0f;
    /**
     * scale() clamps to these hard bounds, so a value of 6 survives even though the soft range
     * stops at 4.
     */
    public static final float SCALE_HARD_MIN = 0.05f;
    public static final float SCALE_HARD_MAX = 8.0f;
    /** Signed rotation range; {@link #rotationDeg} wraps into it. */
    public static final float ROTATION_MIN = -180.0f;
    public static final float ROTATION_MAX = 180.0f;

    public static final float LINE_THICKNESS_MIN = 0.0f;
    public static final float LINE_THICKNESS_MAX = 10.0f;
    /**
     * lineThickness combines the soft minimum of 0 with this hard maximum, giving a range of
     * 0..32.
     */
    public static final float LINE_THICKNESS_HARD_MAX = 32.0f;
    public static final float LINE_LENGTH_MIN = 0.0f;
    public static final float LINE_LENGTH_MAX = 20.0f;
    public static final float LINE_LENGTH_HARD_MAX = 64.0f;
    public static final float LINE_OFFSET_MIN = -20.0f;
    public static final float LINE_OFFSET_MAX = 20.0f;
    public static final float LINE_OFFSET_HARD_MIN = -64.0f;
    public static final float LINE_OFFSET_HARD_MAX = 64.0f;

    public static final float ERROR_SCALE_MIN = 0.0f;
    public static final float ERROR_SCALE_MAX = 3.0f;
    public static final float ERROR_SCALE_HARD_MAX = 8.0f;

    /** Arm bitmask for cross and T shapes. */
    public static final int ARM_TOP = 0x1;
    public static final int ARM_BOTTOM = 0x2;
    public static final int ARM_LEFT = 0x4;
    public static final int ARM_RIGHT = 0x8;
    /**
     * Equals 0xF. armMask keeps only these four bits, so 0x13 becomes 0x3.
     */
    public static final int ARM_ALL = ARM_TOP | ARM_BOTTOM | ARM_LEFT | ARM_RIGHT;
    /**
     * Equals 0xE: every arm except the top one.
     */
    public static final int ARM_T_SHAPE = ARM_BOTTOM | ARM_LEFT | ARM_RIGHT;

    /**
     * There are no hard bounds for spin, so spinDegPerSec clamps straight to ±720.
     */
    public static final float SPIN_MIN = -720.0f;
    public static final float SPIN_MAX = 720.0f;

    public static final float RADIUS_MIN = 0.0f;
    public static final float RADIUS_MAX = 40.0f;
    public static final float RADIUS_HARD_MAX = 128.0f;

    /** Angle range; start angles wrap, sweeps clamp. */
    public static final float ANGLE_MIN = 0.0f;
    /**
     * sweepDeg clamps into 0..360 with both ends included, while startDeg wraps into 0..360 with
     * 360 left out.
     */
    public static final float ANGLE_MAX = 360.0f;
    public static final float SPREAD_WEIGHT_MIN = -3.0f;
    public static final float SPREAD_WEIGHT_MAX = 3.0f;

    public static final float TIME_MS_MIN = 0.0f;
    public static final float TIME_MS_MAX = 2000.0f;
    public static final float TIME_MS_HARD_MAX = 10_000.0f;

    public static final float PX_PER_UNIT_MIN = 0.0f;
    public static final float PX_PER_UNIT_MAX = 8.0f;
    public static final float PX_PER_UNIT_HARD_MAX = 32.0f;

    public static final float FIXED_GAP_MIN = 0.0f;
    public static final float FIXED_GAP_MAX = 20.0f;
    public static final float FIXED_GAP_HARD_MAX = 64.0f;

    public static final float HIT_MARKER_SIZE_MIN = 2.0f;
    public static final float HIT_MARKER_SIZE_MAX = 24.0f;
    public static final float HIT_MARKER_SIZE_HARD_MIN = 0.0f;
    public static final float HIT_MARKER_SIZE_HARD_MAX = 64.0f;

    public static final float STROKE_THICKNESS_MIN = 0.5f;
    public static final float STROKE_THICKNESS_MAX = 6.0f;
    public static final float STROKE_THICKNESS_HARD_MIN = 0.0f;
    public static final float STROKE_THICKNESS_HARD_MAX = 16.0f;
    public static final float HIT_MARKER_GAP_MIN = 0.0f;
    public static final float HIT_MARKER_GAP_MAX = 16.0f;
    public static final float HIT_MARKER_GAP_HARD_MAX = 64.0f;
    public static final int HIT_MARKER_DURATION_MIN = 40;
    public static final int HIT_MARKER_DURATION_MAX = 1000;
    /**
     * hitMarkerDurationMs raises 0 or any negative value to 1 ms, so a duration is never zero.
     */
    public static final int HIT_MARKER_DURATION_HARD_MIN = 1;
    public static final int HIT_MARKER_DURATION_HARD_MAX = 10_000;

    public static final float RING_RADIUS_MIN = 4.0f;
    public static final float RING_RADIUS_MAX = 40.0f;
    public static final float RING_RADIUS_HARD_MIN = 0.0f;
    public static final float RING_RADIUS_HARD_MAX = 128.0f;

    public static final int RULE_PRIORITY_MIN = 0;
    public static final int RULE_PRIORITY_MAX = 999;

    /** Free-form rule value length cap. */
    public static final int RULE_VALUE_MAX_LENGTH = 64;
    /** Display-name length cap. */
    public static final int NAME_MAX_LENGTH = 24;

    // ----------------------------------------------------------- primitives ----

    public static int i(int value, int min, int max) {
        // Both bounds are inclusive, so i(12, 0, 9) gives 9 and i(-1, 0, 9) gives 0.
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static float f(float value, float min, float max) {
        // NaN becomes 0 before the bounds are applied, so it ends up at the nearest bound when 0
        // is outside the range: f(NaN, 0.5f, 8f) gives 0.5.
        final float v = Float.isNaN(value) ? 0f : value;
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        // Normalise -0f to +0f.
        return v == 0f ? 0f : v;
    }

    public static float f01(float value) {
        return f(value, 0f, 1f);
    }

    /**
     * The double version of f, with the same NaN-to-0 rule and the same -0 normalisation.
     */
    public static double d(double value, double min, double max) {
        final double v = Double.isNaN(value) ? 0d : value;
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v == 0d ? 0d : v;
    }

    /**
     * Wraps an angle into the signed range {@code -180..180}.
     *
     * <p>Rotating past 180 comes back around instead of clamping. Non-finite input resets to
     * {@literal 0}.
     */
    public static float wrapSignedDeg(float degrees) {
        if (Float.isNaN(degrees) || Float.isInfinite(degrees)) {
            return 0f;
        }
        // Java's % keeps the sign of the dividend, so negative results need the added 360. For
        // example, 190 gives 370 % 360 = 10 and then -170, while -190 gives -10, then 350, then
        // 170.
        float d = (degrees + 180f) % 360f;
        if (d < 0f) {
            d += 360f;
        }
        final float r = d - 180f;
        // The result range is [-180, 180): an input of 180 gives 0 - 180 = -180. The zero check
        // turns a -0 result into +0.
        return r == 0f ? 0f : r;
    }

    /**
     * Wraps an angle into the unsigned range {@code 0..360} (exclusive of {@code 360}).
     *
     * <p>Non-finite input resets to {@code 0}.
     */
    public static float wrapDeg(float degrees) {
        if (Float.isNaN(degrees) || Float.isInfinite(degrees)) {
            return 0f;
        }
        // For example, -90 gives -90 % 360 = -90, and adding 360 yields 270.
        float d = degrees % 360f;
        if (d < 0f) {
            d += 360f;
        }
        // A tiny negative value plus 360f can round to exactly 360f in float, so that case is
        // mapped to 0. The d == 0f branch turns the -0 that comes from -360 % 360 into +0.
        return (d >= 360f || d == 0f) ? 0f : d;
    }

    // ----------------------------------------------------------- typed wrappers ----

    public static int groupIndex(int value) {
        return i(value, 0, GROUP_INDEX_MAX);
    }

    public static int profileSlot(int value) {
        return i(value, 0, PROFILE_SLOT_MAX);
    }

    /** Clamps a profile slot that may also be the {@link #PROFILE_SLOT_INHERIT} sentinel. */
    public static int profileSlotOrInherit(int value) {
        // The floor is -1, not 0, so -5 becomes the inherit sentinel instead of slot 0.
        return i(value, PROFILE_SLOT_INHERIT, PROFILE_SLOT_MAX);
    }

    public static int colorIndex(int value) {
        return i(value, COLOR_INDEX_MIN, COLOR_INDEX_MAX);
    }

    /** Clamps a colour index that may also be the {@link #COLOR_INDEX_INHERIT} sentinel. */
    public static int colorIndexOrInherit(int value) {
        return i(value, COLOR_INDEX_INHERIT, COLOR_INDEX_MAX);
    }

    public static float outlineThickness(float value) {
        return f(value, OUTLINE_THICKNESS_MIN, OUTLINE_THICKNESS_MAX);
    }

    public static float opacity(float value) {
        return f01(value);
    }

    public static float dotThickness(float value) {
        // A value of 0.2 is kept because this uses the hard floor of 0, not the soft floor of 0.5.
        return f(value, DOT_THICKNESS_HARD_MIN, DOT_THICKNESS_HARD_MAX);
    }

    public static float scale(float value) {
        // The range is 0.05..8, so 0.01 becomes 0.05 and 10 becomes 8.
        return f(value, SCALE_HARD_MIN, SCALE_HARD_MAX);
    }

    public static float rotationDeg(float value) {
        // Wraps instead of clamping, so 190 becomes -170 and 180 becomes -180.
        return wrapSignedDeg(value);
    }

    public static float lineThickness(float value) {
        return f(value, LINE_THICKNESS_MIN, LINE_THICKNESS_HARD_MAX);
    }

    public static float lineLength(float value) {
        // Soft floor of 0 with the hard ceiling of 64.
        return f(value, LINE_LENGTH_MIN, LINE_LENGTH_HARD_MAX);
    }

    public static float lineOffset(float value) {
        return f(value, LINE_OFFSET_HARD_MIN, LINE_OFFSET_HARD_MAX);
    }

    public static float errorScale(float value) {
        // The range is 0..8, since there is no hard minimum below the soft one.
        return f(value, ERROR_SCALE_MIN, ERROR_SCALE_HARD_MAX);
    }

    public static int armMask(int value) {
        // A bit filter, not a range clamp: bits outside the four arm flags are dropped.
        return value & ARM_ALL;
    }

    public static float spinDegPerSec(float value) {
        return f(value, SPIN_MIN, SPIN_MAX);
    }

    public static float radius(float value) {
        return f(value, RADIUS_MIN, RADIUS_HARD_MAX);
    }

    public static float startDeg(float value) {
        // Wraps, so 370 becomes 10 and -90 becomes 270.
        return wrapDeg(value);
    }

    public static float sweepDeg(float value) {
        // Clamps, so 370 becomes 360 and a full circle is kept instead of wrapping to 0.
        return f(value, ANGLE_MIN, ANGLE_MAX);
    }

    public static float spreadWeight(float value) {
        return f(value, SPREAD_WEIGHT_MIN, SPREAD_WEIGHT_MAX);
    }

    public static float timeMs(float value) {
        // Any time from 0 up to 10,000 ms is accepted; the soft maximum of 2000 is not applied
        // here.
        return f(value, TIME_MS_MIN, TIME_MS_HARD_MAX);
    }

    public static float pxPerUnit(float value) {
        return f(value, PX_PER_UNIT_MIN, PX_PER_UNIT_HARD_MAX);
    }

    public static float fixedGapPx(float value) {
        return f(value, FIXED_GAP_MIN, FIXED_GAP_HARD_MAX);
    }

    public static float hitMarkerSize(float value) {
        return f(value, HIT_MARKER_SIZE_HARD_MIN, HIT_MARKER_SIZE_HARD_MAX);
    }

    public static float strokeThickness(float value) {
        return f(value, STROKE_THICKNESS_HARD_MIN, STROKE_THICKNESS_HARD_MAX);
    }
    public static float hitMarkerGap(float value) {
        // The soft floor of 0 and the hard ceiling of 64 give a range of 0..64.
        return f(value, HIT_MARKER_GAP_MIN, HIT_MARKER_GAP_HARD_MAX);
    }

    public static int hitMarkerDurationMs(int value) {
        return i(value, HIT_MARKER_DURATION_HARD_MIN, HIT_MARKER_DURATION_HARD_MAX);
    }

    public static float ringRadius(float value) {
        return f(value, RING_RADIUS_HARD_MIN, RING_RADIUS_HARD_MAX);
    }

    public static int rulePriority(int value) {
        // There is no hard bound, so priorities clamp straight to 0..999.
        return i(value, RULE_PRIORITY_MIN, RULE_PRIORITY_MAX);
    }
}
