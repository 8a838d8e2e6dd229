package com.pririvex.core.hit;

/**
 * Turns swings into HIT / CRITICAL / KILL / BLOCKED outcomes without any game classes:
 * the caller captures a {@link Swing} when it attacks, a {@link Probe} reads the target
 * each tick, and a {@link Sink} receives the outcomes.
 */
public final class HitTracker {

    /** Every outcome this class can report. */
    public static enum Outcome { HIT, CRITICAL, KILL, BLOCKED }

    /** How many ticks the server has to answer a swing before the swing is forgotten. */
    public static final int WINDOW_TICKS = 10;

    /** How many swings are watched at once; when full, the oldest is dropped. */
    public static final int CAPACITY = 8;

    /** A swing is critical only when its attack strength is above this. */
    public static final float CRIT_MIN_STRENGTH = 0.9F;

    /**
     * What the tracker needs to know about a target and the attacker at the moment of
     * the swing. Filled by the caller; the tracker holds no reference to it.
     */
    public static final class Swing {

        // Target state at the swing.
        public boolean targetLiving;
        public boolean targetAlive;
        public float targetHealth;
        public int targetHurtTime;
        public boolean targetBlocking;

        // Attacker state at the swing.
        public float attackStrength;
        public double fallDistance;
        public boolean onGround;
        public boolean onClimbable;
        public boolean inWater;
        public boolean blind;
        public boolean passenger;
        public boolean sprinting;

        /** Resets every field. */
        public void clear() {
            targetLiving = false;
            targetAlive = false;
            targetHealth = 0.0F;
            targetHurtTime = 0;
            targetBlocking = false;
            attackStrength = 0.0F;
            fallDistance = 0.0D;
            onGround = false;
            onClimbable = false;
            inWater = false;
            blind = false;
            passenger = false;
            sprinting = false;
        }
    }

    /** What one tick reads off a target; one instance is reused for every read. */
    public static final class Observation {

        /** The target is dead or dying. */
        public boolean dead;

        /** The target has left the world while still alive; this is not a kill. */
        public boolean removed;

        public float health;

        public int hurtTime;

        /** Resets every field. */
        public void clear() {
            dead = false;
            removed = false;
            health = 0.0F;
            hurtTime = 0;
        }
    }

    /**
     * Reads a target each tick. {@code true} means {@code out} was filled; {@code false}
     * means the target cannot be read: it is dropped and nothing is reported.
     */
    @FunctionalInterface
    public interface Probe {
        boolean observe(Object target, Observation out);
    }

    /** Where outcomes go, one call per outcome. */
    @FunctionalInterface
    public interface Sink {
        void outcome(Outcome outcome);
    }

    // One slot per watched swing, held in parallel arrays; a finished swing is marked
    // `done` and swept out by compact().

    private final Object[] targets = new Object[CAPACITY];
    private final boolean[] critical = new boolean[CAPACITY];
    private final boolean[] blocking = new boolean[CAPACITY];
    private final boolean[] damaged = new boolean[CAPACITY];
    private final boolean[] done = new boolean[CAPACITY];
    private final int[] ticksLeft = new int[CAPACITY];
    private final int[] lastHurtTime = new int[CAPACITY];
    private final float[] lastHealth = new float[CAPACITY];

    /**
     * Slots 0 to count - 1 are in use, in swing order with the oldest at 0. Evicting slot 0 and
     * crediting the oldest swing first both rely on this order.
     */
    private int count;

    // Reused, never returned: cleared before each probe fills it.
    private final Observation observation = new Observation();

    /**
     * Whether a swing is a critical hit, by vanilla's rule, with the target read off
     * {@code s} rather than off a live entity.
     */
    public static boolean isCritical(Swing s) {
        return s != null
                && s.attackStrength > CRIT_MIN_STRENGTH
                && s.fallDistance > 0.0D
                && !s.onGround
                && !s.onClimbable
                && !s.inWater
                && !s.blind
                && !s.passenger
                && !s.sprinting
                && s.targetLiving;
    }

    /**
     * Starts watching a swing. When {@link #CAPACITY} swings are already watched, the
     * oldest is dropped.
     *
     * {@code target} is whatever object the caller can hand back to a {@link Probe}; the
     * tracker only stores and compares the reference.
     *
     * @return {@code false} if there is no target or swing, or the target was not living
     *         or not alive at the swing; such swings are not watched.
     */
    public boolean onSwing(Object target, Swing s) {
        // A target already dead or not living at the swing is never watched. Any later KILL
        // therefore belongs to a target that was alive when swung at.
        if (target == null || s == null || !s.targetLiving || !s.targetAlive) {
            return false;
        }

        // Slot 0 is the oldest. With CAPACITY 8, the ninth swing evicts the first and pending()
        // stays 8.
        if (count == CAPACITY) {
            removeAt(0);
        }

        int i = count++;
        targets[i] = target;
        critical[i] = isCritical(s);
        blocking[i] = s.targetBlocking;
        damaged[i] = false;
        done[i] = false;
        ticksLeft[i] = WINDOW_TICKS;
        // Baselines for detecting damage. Every later reading is compared with the previous one.
        lastHurtTime[i] = s.targetHurtTime;
        lastHealth[i] = s.targetHealth;
        return true;
    }

    /**
     * One client tick: reads every watched target once and reports what happened.
     *
     * @return how many outcomes were reported.
     */
    public int tick(Probe probe, Sink sink) {
        // A null probe returns before ticksLeft is decremented, so watched swings keep their
        // remaining window.
        if (count == 0 || probe == null) {
            return 0;
        }

        int reported = 0;
        // Oldest first.
        for (int i = 0; i < count; i++) {
            if (done[i] || watchedEarlier(i)) {
                continue; // each target is read once, at its oldest slot, which handles the later ones
            }

            Object target = targets[i];
            // Fields the probe leaves unset stay false or zero. A true return that leaves health
            // at 0 reads as a drop from any positive last health.
            observation.clear();
            if (!probe.observe(target, observation)) {
                finishAll(target, i);
                continue;
            }

            // Death is checked before damage, so a hit that kills in one tick is one KILL, not HIT
            // plus KILL. finishAll ends every swing on the target, so KILL is reported once per
            // target.
            if (observation.dead) {
                reported += emit(sink, Outcome.KILL);
                finishAll(target, i);
                continue;
            }

            // A raised hurt animation or a health drop is credited to the oldest swing
            // on this target that has not dealt damage yet.
            int k = i;
            while (k < count) {
                if (targets[k] == target && !done[k] && !damaged[k]) {
                    // lastHurtTime is refreshed every tick, so an animation counting down never
                    // counts: 9 at the swing, then 8, and 8 > 9 is false. Only a reset by a new
                    // hurt raises it. A health drop catches damage taken while the animation is
                    // still running. Healing never counts.
                    if (observation.hurtTime > lastHurtTime[k]
                            || observation.health < lastHealth[k]) {
                        damaged[k] = true;
                        reported += emit(sink,
                                critical[k] ? Outcome.CRITICAL : Outcome.HIT);
                    }
                    // The break runs whether or not damage was seen. Only the oldest undamaged
                    // swing is a candidate, so at most one HIT or CRITICAL is reported per target
                    // per tick.
                    break;
                }
                k++;
            }

            // This comes after crediting, so a hurt seen in the same read as the removal is still
            // reported.
            if (observation.removed) {
                // Gone from the world with health left: not a kill.
                finishAll(target, i);
                continue;
            }

            // Damaged swings stay watched until their window ends, so a later death is still
            // reported as KILL.
            for (int slot = i; slot < count; slot++) {
                if (targets[slot] != target || done[slot]) {
                    continue;
                }

                lastHurtTime[slot] = observation.hurtTime;
                lastHealth[slot] = observation.health;

                // Decrementing comes after crediting, so a hurt first seen on the 10th read of a
                // 10-tick window still counts. The swing then ends on that same tick.
                if (--ticksLeft[slot] <= 0) {
                    // Window over: a swing at a blocking target that never dealt damage
                    // was blocked.
                    if (!damaged[slot] && blocking[slot]) {
                        reported += emit(sink, Outcome.BLOCKED);
                    }
                    done[slot] = true;
                }
            }
        }

        // Slots are removed only here, after the loop, so indices stay stable while finishAll
        // marks later slots done.
        compact();
        return reported;
    }

    /** Forgets every watched swing. */
    public void clear() {
        // Only the references need dropping: every other slot field is set again by
        // onSwing before it is read.
        for (int i = 0; i < CAPACITY; i++) {
            targets[i] = null;
        }
        count = 0;
    }

    /** How many swings are being watched right now. */
    public int pending() {
        return count;
    }

    private static int emit(Sink sink, Outcome outcome) {
        if (sink != null) {
            sink.outcome(outcome);
        }
        // An outcome is counted even when there is no sink.
        return 1;
    }

    /** Is there an earlier slot on the same target as {@code index}? */
    private boolean watchedEarlier(int index) {
        for (int k = 0; k < index; k++) {
            if (targets[k] == targets[index]) {
                return true;
            }
        }
        return false;
    }

    private void finishAll(Object target, int from) {
        // Callers pass the target's oldest slot, so no earlier slot can match.
        for (int k = from; k < count; k++) {
            if (targets[k] == target) {
                done[k] = true;
            }
        }
    }

    /** Removes finished swings, keeping the rest in order. */
    private void compact() {
        int w = 0;
        for (int r = 0; r < count; r++) {
            if (done[r]) {
                continue;
            }

            if (w != r) {
                copy(r, w);
            }
            w++;
        }

        // Vacated slots drop their target reference and done flag. The other fields are
        // overwritten by onSwing before they are read.
        for (int k = w; k < count; k++) {
            targets[k] = null;
            done[k] = false;
        }
        count = w;
    }

    private void removeAt(int index) {
        // Shifts later slots down by one, preserving swing order.
        for (int k = index; k + 1 < count; k++) {
            copy(k + 1, k);
        }
        count--;
        targets[count] = null;
        done[count] = false;
    }

    private void copy(int from, int to) {
        // Every per-slot array must be copied here. One left out would keep stale values after
        // compaction or eviction.
        targets[to] = targets[from];
        critical[to] = critical[from];
        blocking[to] = blocking[from];
        damaged[to] = damaged[from];
        done[to] = done[from];
        ticksLeft[to] = ticksLeft[from];
        lastHurtTime[to] = lastHurtTime[from];
        lastHealth[to] = lastHealth[from];
    }
}
