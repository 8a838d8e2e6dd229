/*
 * Carries one frame's reticle inputs as an immutable record whose compact constructor clamps or
 * wraps the numeric components on every construction path. SpreadMath reads the movement flags and
 * walk01 for movement spread, the attack and bow fields for action spread, and uses wrapTime for
 * spin. A record is produced in one of three ways: from RESTING through builder(), from an
 * existing record through toBuilder(), or through the withTime and withSpread copies. Each of
 * these ends in the canonical constructor, so callers may hand in raw values.
 */
package com.pririvex.core.geometry;

import com.pririvex.core.model.TintSpec;
import com.pririvex.core.util.Clamp;

/**
 * Immutable bundle of per-frame reticle signals, consumed by {@link SpreadMath} ({@link #RESTING} means "no signals").
 * 按帧不可变信号集合。
 *
 * <p>Ranges: {@code movement01} signed, clamped to [-{@link #MOVEMENT_LIMIT}..{@link #MOVEMENT_LIMIT}]; other
 * {@code *01} fields and {@code attackSpeedScale} in [0..1]; {@code timeSeconds} wrapped into
 * [0, {@link #TIME_WRAP_SECONDS}).
 */
public record Signals(
        float movement01,        // signed movement spread intent
        float action01,
        float attackStrength01,
        float attackSpeedScale,
        boolean attackHit,
        boolean usingItem,
        float bowDraw01,
        float useProgress01,
        float miningProgress01,
        float health01,
        int targetKind,          // ordinal of TintSpec.Target; out-of-range values are clamped
        int teamColorArgb,       // -1 in RESTING
        boolean sprint,
        boolean sneak,
        boolean air,
        boolean swim,
        boolean elytra,
        float walk01,
        boolean hitActive,
        float hitAge01,
        boolean hitCritical,
        boolean hitKill,
        boolean hitBlocked,
        float timeSeconds) {
    /**
     * Bounds the signed movement value both here and in SpreadMath's weighted sum and spreadDelta,
     * so movement01 can exceed 1 despite its suffix; a weight sum of 10 is stored as 8.
     */
    public static final float MOVEMENT_LIMIT = 8.0F;

    /** Time wrap period (1h). */
    public static final float TIME_WRAP_SECONDS = 3600.0F;

    /**
     * Full attack strength and speed scale make attackError return 0 unless weighting or hitsOnly
     * changes it; health is full, the target ordinal is 0 and time starts at 0.
     */
    public static final Signals RESTING = new Signals(
            0f, 0f, 1f, 1f, false, false, 0f,
            0f, 0f, 1f, 0, -1,
            false, false, false, false, false,
            0f, false, 0f, false, false, false, 0f);

    /**
     * Booleans and teamColorArgb pass through unchanged; only the float progress values, movement,
     * targetKind and time are normalized.
     */
    public Signals {
        movement01 = Clamp.f(movement01, -MOVEMENT_LIMIT, MOVEMENT_LIMIT);
        action01 = Clamp.f01(action01);
        attackStrength01 = Clamp.f01(attackStrength01);
        attackSpeedScale = Clamp.f01(attackSpeedScale);
        bowDraw01 = Clamp.f01(bowDraw01);
        useProgress01 = Clamp.f01(useProgress01);
        miningProgress01 = Clamp.f01(miningProgress01);
        health01 = Clamp.f01(health01);
        // The bound follows the current number of TintSpec.Target constants, so adding or
        // reordering constants changes which target a stored int names.
        targetKind = Clamp.i(targetKind, 0, TintSpec.Target.values().length - 1);
        walk01 = Clamp.f01(walk01);
        hitAge01 = Clamp.f01(hitAge01);
        // Keeping time below 3600 bounds the product of spin rate and time in SpreadMath.spinDeg.
        timeSeconds = wrapTime(timeSeconds);
    }

    /**
     * Wraps elapsed time into [0, {@link #TIME_WRAP_SECONDS}). NaN/∞ collapse to 0.
     * 把耗时折叠进 [0, 3600)；NaN/∞ 归零。
     */
    public static float wrapTime(float seconds) {
        if (Float.isNaN(seconds) || Float.isInfinite(seconds)) return 0f;
        // Java's float remainder keeps the dividend's sign, so 7300 gives 100 but -10 gives -10.
        float t = seconds % TIME_WRAP_SECONDS;
        // Shifts negative remainders into range, so -10 becomes 3590.
        if (t < 0f) t += TIME_WRAP_SECONDS;
        return t;
    }

    /** Target enum value for the current frame; NONE if {@code targetKind} is out of range. */
    public TintSpec.Target target() {
        TintSpec.Target[] all = TintSpec.Target.values();
        // The guard maps any index outside the enum to NONE instead of throwing.
        if (targetKind < 0 || targetKind >= all.length) return TintSpec.Target.NONE;
        return all[targetKind];
    }

    public boolean hitMarkerVisible() {
        // Because hitAge01 is clamped at construction, an age of 1.5 is stored as 1 and hides the
        // marker.
        return hitActive && hitAge01 < 1f;
    }

    /**
     * Returns a copy with a new absolute time (wrapped into [0,3600)). No other field is touched.
     * 替换绝对时间的副本；其余不变。
     */
    public Signals withTime(float seconds) {
        // Seconds are passed raw and wrapped by the constructor, so withTime(3605) stores 5; the
        // other fields are re-clamped, which leaves already normalized values unchanged.
        return new Signals(movement01, action01, attackStrength01, attackSpeedScale, attackHit, usingItem, bowDraw01,
                useProgress01, miningProgress01, health01, targetKind, teamColorArgb,
                sprint, sneak, air, swim, elytra, walk01,
                hitActive, hitAge01, hitCritical, hitKill, hitBlocked, seconds);
    }

    /** Returns a copy with new movement/action spread values. */
    public Signals withSpread(float newMovement01, float newAction01) {
        // The new values go through the constructor clamps, so withSpread(12, 1.5) stores 8 and 1.
        return new Signals(newMovement01, newAction01, attackStrength01, attackSpeedScale, attackHit, usingItem, bowDraw01,
                useProgress01, miningProgress01, health01, targetKind, teamColorArgb,
                sprint, sneak, air, swim, elytra, walk01,
                hitActive, hitAge01, hitCritical, hitKill, hitBlocked, timeSeconds);
    }

    /** Returns a mutable builder copy for merging new signals in place. 返回可变 builder 副本以便局部合并。 */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /** New builder from RESTING. */
    public static Builder builder() {
        return new Builder(RESTING);
    }

    /**
     * Holds unnormalized working values: the setters accept anything, and only build() applies the
     * record's clamps, so out-of-range values can sit here until then.
     */
    public static final class Builder {
        private float movement01;
        private float action01;
        private float attackStrength01;
        private float attackSpeedScale;
        private boolean attackHit;
        private boolean usingItem;
        private float bowDraw01;
        private float useProgress01;
        private float miningProgress01;
        private float health01;
        private int targetKind;
        private int teamColorArgb;
        private boolean sprint;
        private boolean sneak;
        private boolean air;
        private boolean swim;
        private boolean elytra;
        private float walk01;
        private boolean hitActive;
        private float hitAge01;
        private boolean hitCritical;
        private boolean hitKill;
        private boolean hitBlocked;
        private float timeSeconds;

        /**
         * Copies all 24 components from an already normalized record, so fields left untouched
         * come back unchanged after build().
         */
        private Builder(Signals s) {
            movement01 = s.movement01; action01 = s.action01; attackStrength01 = s.attackStrength01; attackSpeedScale = s.attackSpeedScale;
            attackHit = s.attackHit; usingItem = s.usingItem; bowDraw01 = s.bowDraw01; useProgress01 = s.useProgress01;
            miningProgress01 = s.miningProgress01; health01 = s.health01; targetKind = s.targetKind; teamColorArgb = s.teamColorArgb;
            sprint = s.sprint; sneak = s.sneak; air = s.air; swim = s.swim; elytra = s.elytra;
            walk01 = s.walk01;
            hitActive = s.hitActive; hitAge01 = s.hitAge01; hitCritical = s.hitCritical; hitKill = s.hitKill; hitBlocked = s.hitBlocked;
            timeSeconds = s.timeSeconds;
        }

        public Builder movement01(float v) { movement01 = v; return this; }

        public Builder action01(float v) { action01 = v; return this; }

        public Builder attackStrength01(float v) { attackStrength01 = v; return this; }

        public Builder attackSpeedScale(float v) { attackSpeedScale = v; return this; }

        public Builder attackHit(boolean v) { attackHit = v; return this; }

        public Builder usingItem(boolean v) { usingItem = v; return this; }

        public Builder bowDraw01(float v) { bowDraw01 = v; return this; }

        public Builder useProgress01(float v) { useProgress01 = v; return this; }

        public Builder miningProgress01(float v) { miningProgress01 = v; return this; }

        public Builder health01(float v) { health01 = v; return this; }

        public Builder targetKind(int v) { targetKind = v; return this; }

        /**
         * A null target is stored as NONE's ordinal rather than left at the previous value.
         */
        public Builder target(TintSpec.Target v) { targetKind = v == null ? TintSpec.Target.NONE.ordinal() : v.ordinal(); return this; }

        public Builder teamColorArgb(int v) { teamColorArgb = v; return this; }

        public Builder sprint(boolean v) { sprint = v; return this; }

        public Builder sneak(boolean v) { sneak = v; return this; }

        public Builder air(boolean v) { air = v; return this; }

        public Builder swim(boolean v) { swim = v; return this; }

        public Builder elytra(boolean v) { elytra = v; return this; }

        public Builder walk01(float v) { walk01 = v; return this; }

        public Builder hitActive(boolean v) { hitActive = v; return this; }

        public Builder hitAge01(float v) { hitAge01 = v; return this; }

        public Builder hitCritical(boolean v) { hitCritical = v; return this; }

        public Builder hitKill(boolean v) { hitKill = v; return this; }

        public Builder hitBlocked(boolean v) { hitBlocked = v; return this; }

        public Builder timeSeconds(float v) { timeSeconds = v; return this; }

        /** Builds the record through the compact canonical constructor's normalization. 通过规范构造器归一化构建。 */
        public Signals build() {
            // Each call creates a separate record from the current builder state, so the builder
            // can be changed further and built again.
            return new Signals(movement01, action01, attackStrength01, attackSpeedScale, attackHit, usingItem, bowDraw01,
                    useProgress01, miningProgress01, health01, targetKind, teamColorArgb,
                    sprint, sneak, air, swim, elytra, walk01,
                    hitActive, hitAge01, hitCritical, hitKill, hitBlocked, timeSeconds);
        }
    }
}
