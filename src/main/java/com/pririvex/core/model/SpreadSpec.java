/*
 * Holds immutable spread tuning: six movement-state weights, a movement smoothing time, an action
 * source channel, three behaviour flags, action snap and ease times, a pixel scale and a fixed
 * rest gap. The compact constructor passes every numeric field through Clamp before storing it.
 * The three booleans are stored unchanged. usesAttackSource and usesUseSource decode the integer
 * channel, and restGapPx chooses the gap at rest. Builder starts from a spec or from DEFAULT and
 * stores raw values, and build runs the constructor again.
 */
package com.pririvex.core.model;

import com.pririvex.core.util.Clamp;

/**
 * Parametri dello spread del mirino per movimento e azioni.
 */
public record SpreadSpec(
        float wSprint,
        float wWalk,
        float wAir,
        float wSneak,
        float wSwim,
        float wElytra,
        float moveSmoothMs,
        int actionSource,
        boolean bowConverge,
        boolean hitsOnly,
        boolean weightByAttackSpeed,
        float actionSnapMs,
        float actionEaseMs,
        float pxPerUnit,
        float fixedGapPx) {

    /** Canale di sorgente delle azioni. 0 = attacco, 1 = uso, 2 = entrambi. */
    public static final int SOURCE_ATTACK = 0;
    public static final int SOURCE_USE = 1;
    public static final int SOURCE_BOTH = 2;

    /** Range valido del canale di sorgente. */
    public static final int SOURCE_MIN = SOURCE_ATTACK;
    /**
     * SOURCE_MAX is the same value as SOURCE_BOTH, and the constructor passes this bound for
     * actionSource. A new channel code above 2 would need this bound raised too.
     */
    public static final int SOURCE_MAX = SOURCE_BOTH;

    /**
     * The action source comes from SOURCE_BOTH here, not from a Defaults entry, so the default
     * spread listens to both attack and use.
     */
    public static final SpreadSpec DEFAULT = new SpreadSpec(
            Defaults.SPREAD_W_SPRINT,
            Defaults.SPREAD_W_WALK,
            Defaults.SPREAD_W_AIR,
            Defaults.SPREAD_W_SNEAK,
            Defaults.SPREAD_W_SWIM,
            Defaults.SPREAD_W_ELYTRA,
            Defaults.SPREAD_MOVE_SMOOTH_MS,
            SOURCE_BOTH,
            Defaults.SPREAD_BOW_CONVERGE,
            Defaults.SPREAD_HITS_ONLY,
            Defaults.SPREAD_WEIGHT_BY_ATTACK_SPEED,
            Defaults.SPREAD_ACTION_SNAP_MS,
            Defaults.SPREAD_ACTION_EASE_MS,
            Defaults.SPREAD_PX_PER_UNIT,
            Defaults.SPREAD_FIXED_GAP_PX);

    /**
     * The three time fields share Clamp.timeMs and are floats. The three booleans are stored as
     * given.
     */
    public SpreadSpec {
        // All six movement weights go through the same Clamp.spreadWeight rule, so changing that
        // rule affects every movement state at once.
        wSprint = Clamp.spreadWeight(wSprint);
        wWalk = Clamp.spreadWeight(wWalk);
        wAir = Clamp.spreadWeight(wAir);
        wSneak = Clamp.spreadWeight(wSneak);
        wSwim = Clamp.spreadWeight(wSwim);
        wElytra = Clamp.spreadWeight(wElytra);
        moveSmoothMs = Clamp.timeMs(moveSmoothMs);
        // actionSource is passed to Clamp.i together with SOURCE_MIN and SOURCE_MAX, so the
        // channel range is tied to the constants above.
        actionSource = Clamp.i(actionSource, SOURCE_MIN, SOURCE_MAX);
        actionSnapMs = Clamp.timeMs(actionSnapMs);
        actionEaseMs = Clamp.timeMs(actionEaseMs);
        pxPerUnit = Clamp.pxPerUnit(pxPerUnit);
        fixedGapPx = Clamp.fixedGapPx(fixedGapPx);
    }

    /** True se la sorgente copre l'attacco. */
    public boolean usesAttackSource() {
        // SOURCE_BOTH counts for both queries. For example, 0 makes this true and usesUseSource
        // false, while 2 makes both true; a value outside 0..2 would make both false.
        return actionSource == SOURCE_ATTACK || actionSource == SOURCE_BOTH;
    }

    /** True se la sorgente copre l'uso. */
    public boolean usesUseSource() {
        return actionSource == SOURCE_USE || actionSource == SOURCE_BOTH;
    }

    /** Gap a riposo: 0 se {@code normalizeRestGap}, altrimenti {@code fixedGapPx}. */
    public float restGapPx(boolean normalizeRestGap) {
        // With normalizeRestGap set, fixedGapPx is ignored. For example, with fixedGapPx = 3, this
        // returns 0 when the flag is true and 3 when it is false.
        return normalizeRestGap ? 0f : fixedGapPx;
    }

    /* ---- Immutability helpers ---------------------------------------- */

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static Builder builder() {
        return new Builder(DEFAULT);
    }

    public static final class Builder {
        private float wSprint;
        private float wWalk;
        private float wAir;
        private float wSneak;
        private float wSwim;
        private float wElytra;
        private float moveSmoothMs;
        private int actionSource;
        private boolean bowConverge;
        private boolean hitsOnly;
        private boolean weightByAttackSpeed;
        private float actionSnapMs;
        private float actionEaseMs;
        private float pxPerUnit;
        private float fixedGapPx;

        /**
         * The fields are copied as stored, so calling build() with no setter calls returns a
         * record equal to src.
         */
        private Builder(SpreadSpec src) {
            this.wSprint = src.wSprint;
            this.wWalk = src.wWalk;
            this.wAir = src.wAir;
            this.wSneak = src.wSneak;
            this.wSwim = src.wSwim;
            this.wElytra = src.wElytra;
            this.moveSmoothMs = src.moveSmoothMs;
            this.actionSource = src.actionSource;
            this.bowConverge = src.bowConverge;
            this.hitsOnly = src.hitsOnly;
            this.weightByAttackSpeed = src.weightByAttackSpeed;
            this.actionSnapMs = src.actionSnapMs;
            this.actionEaseMs = src.actionEaseMs;
            this.pxPerUnit = src.pxPerUnit;
            this.fixedGapPx = src.fixedGapPx;
        }

        public Builder wSprint(float v) { this.wSprint = v; return this; }
        public Builder wWalk(float v) { this.wWalk = v; return this; }
        public Builder wAir(float v) { this.wAir = v; return this; }
        public Builder wSneak(float v) { this.wSneak = v; return this; }
        public Builder wSwim(float v) { this.wSwim = v; return this; }
        public Builder wElytra(float v) { this.wElytra = v; return this; }
        public Builder moveSmoothMs(float v) { this.moveSmoothMs = v; return this; }
        public Builder actionSource(int v) { this.actionSource = v; return this; }
        public Builder bowConverge(boolean v) { this.bowConverge = v; return this; }
        public Builder hitsOnly(boolean v) { this.hitsOnly = v; return this; }
        public Builder weightByAttackSpeed(boolean v) { this.weightByAttackSpeed = v; return this; }
        public Builder actionSnapMs(float v) { this.actionSnapMs = v; return this; }
        public Builder actionEaseMs(float v) { this.actionEaseMs = v; return this; }
        public Builder pxPerUnit(float v) { this.pxPerUnit = v; return this; }
        public Builder fixedGapPx(float v) { this.fixedGapPx = v; return this; }

        /**
         * Raw setter values, such as an actionSource of 5, are normalised only here, when the
         * compact constructor runs.
         */
        public SpreadSpec build() {
            return new SpreadSpec(wSprint, wWalk, wAir, wSneak, wSwim, wElytra, moveSmoothMs,
                    actionSource, bowConverge, hitsOnly, weightByAttackSpeed,
                    actionSnapMs, actionEaseMs, pxPerUnit, fixedGapPx);
        }
    }
}
