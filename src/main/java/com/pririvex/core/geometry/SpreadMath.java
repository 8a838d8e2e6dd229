package com.pririvex.core.geometry;

import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.util.Clamp;

/**
 * Movement/action spread → per-group dynamic radius/gap. Stateless static methods.
 * Movement-class signals = sprint/walk/air/sneak/swim/elytra; action-class signals = attack + use.
 * Each is smoothed with a first-order lag. 按误差源拆分运动/动作，一阶平滑。
 */
public final class SpreadMath {
    /** Fade multiplier at full action (0 = fade fully invisible, 1 = no fade). */
    public static final float FADE_MIN_FACTOR = 0f;

    private SpreadMath() {
    }

    // ---------- Raw error ----------

    /**
     * Weighted sum of active movement states, clamped to ±{@link Signals#MOVEMENT_LIMIT}. Weights may be negative.
     */
    public static float rawMovement(SpreadSpec s, boolean sprinting, float walk01, boolean airborne, boolean sneaking, boolean swimming, boolean elytra) {
        // A null spec falls back to DEFAULT here and in every method below.
        SpreadSpec spec = s == null ? SpreadSpec.DEFAULT : s;
        float sum = 0f;
        if (sprinting) sum += spec.wSprint();
        // Walking contributes a fraction of its weight, e.g. wWalk 2 at walk01 0.5 adds 1.
        sum += spec.wWalk() * Clamp.f01(walk01);
        if (airborne) sum += spec.wAir();
        if (sneaking) sum += spec.wSneak();
        if (swimming) sum += spec.wSwim();
        if (elytra) sum += spec.wElytra();
        // Several active states can sum past the limit, e.g. weights 5 + 4 = 9 become 8. Negative
        // weights can make the sum negative.
        return Clamp.f(sum, -Signals.MOVEMENT_LIMIT, Signals.MOVEMENT_LIMIT);
    }

    public static float rawMovement(SpreadSpec s, Signals sig) {
        // Null signals behave as RESTING.
        Signals in = sig == null ? Signals.RESTING : sig;
        return rawMovement(s, in.sprint(), in.walk01(), in.air(), in.sneak(), in.swim(), in.elytra());
    }

    /**
     * Melee swing error: 1 - attack strength, optionally weighted by attack speed. With {@code hitsOnly} it is 0
     * unless {@code attackHit}. 揮刀積力誤差。
     */
    public static float attackError(SpreadSpec s, float attackStrength01, float attackSpeedScale, boolean attackHit) {
        SpreadSpec spec = s == null ? SpreadSpec.DEFAULT : s;
        // With hitsOnly, an unhit swing contributes nothing whatever its strength.
        if (spec.hitsOnly() && !attackHit) return 0f;
        // Strength 0.25 gives error 0.75; with speed weighting at scale 0.5 that becomes 0.375.
        float error = Clamp.f01(1f - Clamp.f01(attackStrength01));
        if (spec.weightByAttackSpeed()) error *= Clamp.f01(attackSpeedScale);
        return Clamp.f01(error);
    }

    /** Bow charge: raw draw progress, 0 when not using an item. 弓拉弦積力原始值。 */
    public static float useError(SpreadSpec s, float bowDraw01, boolean usingItem) {
        SpreadSpec spec = s == null ? SpreadSpec.DEFAULT : s;
        // This check comes before bowConverge, so an idle bow reads 0 rather than the fully open 1
        // - 0 = 1.
        if (!usingItem) return 0f;
        float draw = Clamp.f01(bowDraw01);
        // bowConverge: spread = 1 - draw → starts open and converges to 0. 蓄力由開散收斂到0。
        return spec.bowConverge() ? 1f - draw : draw;
    }

    /**
     * Combined unsmoothed action error. The strongest enabled source wins. 合併未平滑動作誤差，多來源取最大。
     */
    public static float rawAction(SpreadSpec s, Signals sig) {
        SpreadSpec spec = s == null ? SpreadSpec.DEFAULT : s;
        Signals in = sig == null ? Signals.RESTING : sig;
        float value = 0f;
        if (spec.usesAttackSource()) {
            value = attackError(spec, in.attackStrength01(), in.attackSpeedScale(), in.attackHit());
        }
        if (spec.usesUseSource()) {
            // Taking the maximum instead of the sum keeps the result within [0..1] when both
            // sources fire.
            value = Math.max(value, useError(spec, in.bowDraw01(), in.usingItem()));
        }
        return Clamp.f01(value);
    }

    // ---------- First-order lags ----------

    /** First-order approach toward {@code target} over a ms time constant; NaN inputs count as 0. 一阶逼近。 */
    public static float smooth(float current, float target, float dtSeconds, float timeConstantMs) {
        // Sanitizing both inputs keeps a single NaN from becoming the next frame's current value
        // and sticking.
        float cur = Float.isNaN(current) ? 0f : current;
        float tgt = Float.isNaN(target) ? 0f : target;
        return cur + (tgt - cur) * Easing.approach(dtSeconds, timeConstantMs);
    }

    /** Movement lag: {@code current} → {@code raw} with time constant {@code s.moveSmoothMs()}. 運動滯後。 */
    public static float smoothMovement(float current, float raw, float dtSeconds, SpreadSpec s) {
        SpreadSpec spec = s == null ? SpreadSpec.DEFAULT : s;
        return smooth(current, raw, dtSeconds, spec.moveSmoothMs());
    }

    /**
     * Action lag: opening (raw ≥ current) uses {@code actionSnapMs}; closing uses {@code actionEaseMs}.
     * 動作滯後：開散與收斂分別取時間常數。
     */
    public static float smoothAction(float current, float raw, float dtSeconds, SpreadSpec s) {
        SpreadSpec spec = s == null ? SpreadSpec.DEFAULT : s;
        // A tie counts as opening, but with a zero difference the time constant has no effect.
        boolean opening = raw >= current;
        return smooth(current, raw, dtSeconds, opening ? spec.actionSnapMs() : spec.actionEaseMs());
    }

    // ---------- Gap / radius ----------

    /**
     * Dynamic spread delta of a group: rest gap plus scaled action error (if the group reacts to action), plus scaled
     * signed movement error (if the group reacts to movement).
     */
    public static float spreadDelta(LineGroup g, SpreadSpec s, boolean normalizeRestGap, float movement01, float action01) {
        // A null group adds no spread.
        if (g == null) return 0f;
        SpreadSpec spec = s == null ? SpreadSpec.DEFAULT : s;
        float px = spec.pxPerUnit();
        float delta = 0f;
        if (g.actionError()) {
            // The rest gap is added only for groups that react to action. Movement-only groups get
            // no rest gap.
            delta += spec.restGapPx(normalizeRestGap);
            delta += g.actionScale() * Clamp.f01(action01) * px;
        }
        if (g.movementError()) {
            // Movement is signed, so a negative value times a positive scale pulls lines inward.
            delta += g.movementScale() * Clamp.f(movement01, -Signals.MOVEMENT_LIMIT, Signals.MOVEMENT_LIMIT) * px;
        }
        return delta;
    }

    /**
     * Keeps a gap no further inward than {@code -armLength}; NaN counts as 0. 内縮は -L で止める。
     */
    public static float clampGap(float gap, float armLength) {
        float g = Float.isNaN(gap) ? 0f : gap;
        float len = Math.max(0f, Float.isNaN(armLength) ? 0f : armLength);
        // Example: gap -12 with arm 10 becomes -10, so an arm can cross the center by at most its
        // own length. A negative or NaN arm length is treated as 0, which floors the gap at 0.
        return Math.max(g, -len);
    }

    /** Group gap = offset + spread delta, clamped by {@link #clampGap}. */
    public static float gap(LineGroup g, SpreadSpec s, boolean normalizeRestGap, float movement01, float action01, float armLength) {
        if (g == null) return 0f;
        return clampGap(g.offset() + spreadDelta(g, s, normalizeRestGap, movement01, action01), armLength);
    }

    /** Resting gap (no movement/action). */
    public static float restGap(LineGroup g, SpreadSpec s, boolean normalizeRestGap, float armLength) {
        return gap(g, s, normalizeRestGap, 0f, 0f, armLength);
    }

    /** Radial group radius = base radius + spread delta, never below 0. 徑向半徑。 */
    public static float radius(LineGroup g, SpreadSpec s, boolean normalizeRestGap, float movement01, float action01) {
        if (g == null) return 0f;
        float r = g.radius() + spreadDelta(g, s, normalizeRestGap, movement01, action01);
        // Inward spread can exceed the base radius; the floor keeps the radius from going
        // negative.
        return Math.max(0f, r);
    }

    /** Action 0..1 → global fade 1..FADE_MIN_FACTOR (1 = no fade). 動作 → 全圖淡出。 */
    public static float fadeFactor(boolean fadeWithAction, float action01) {
        if (!fadeWithAction) return 1f;
        // With FADE_MIN_FACTOR 0, full action makes the whole reticle invisible.
        return Easing.lerp(1f, FADE_MIN_FACTOR, Clamp.f01(action01));
    }

    /**
     * Effective rotation for a group at {@code timeSeconds}: static rotation + spin, wrapped to signed degrees.
     * 有效旋转 = 靜態旋轉（度）+ 自旋（度/秒）。
     */
    public static float spinDeg(LineGroup g, float timeSeconds) {
        if (g == null) return 0f;
        // Wrapping again here lets callers pass an unwrapped clock.
        float t = Signals.wrapTime(timeSeconds);
        // Rotation 10 with spin 90 at t = 4 gives 370 before the signed wrap.
        return Clamp.wrapSignedDeg(g.rotationDeg() + g.spinDegPerSec() * t);
    }

}
