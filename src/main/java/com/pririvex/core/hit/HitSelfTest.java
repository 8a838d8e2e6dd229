/*
 * Drives HitTracker end to end with in-memory fakes: Mob stands in for an attackable target, World
 * is the Probe that copies a Mob into an Observation, and Log is the Sink that records outcomes in
 * order. Each case builds its own tracker and passes onSwing a Swing snapshot of a Mob, made by
 * swingAt or fallingSwingAt. It then changes the Mob and calls the tick helper, which ages every
 * Mob before the tracker reads them. Checks compare the recorded outcomes and pending() with what
 * each case expects, and run gathers the messages of the checks that fail.
 */
package com.pririvex.core.hit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Self-tests for {@link HitTracker}: one behavior each, using a fake target and fake
 * world held in memory, so no game classes are needed.
 */
public final class HitSelfTest {

    private HitSelfTest() {
    }

    /** A fake attackable target with a hurt animation and a shield flag. */
    private static final class Mob {

        /**
         * When false, World.observe refuses to read the mob, and a snapshot of it carries
         * targetLiving false, which onSwing rejects.
         */
        boolean living = true;
        /**
         * Cleared by hurt once health reaches zero; World reports a mob that is not alive as dead,
         * which the tracker turns into KILL.
         */
        boolean alive = true;
        float health = 20.0F;
        /**
         * Counts down by one per age call and is set to 10 by hurt; the tracker treats a rise from
         * one read to the next as a fresh hurt.
         */
        int hurtTime;
        /**
         * Only copied into a Swing; the tracker keeps it per swing to decide BLOCKED when the
         * window ends.
         */
        boolean blocking;

        /** What one tick does to the hurt animation. */
        void age() {
            if (hurtTime > 0) {
                hurtTime--;
            }
        }

        void hurt(float damage) {
            // Always resets to 10 whatever the previous value, so a hurt shows as a rise: from 0
            // it becomes 10, the tick helper ages it to 9, and 9 is above a recorded 0.
            hurtTime = 10;
            health -= damage;
            // Health is clamped at zero and the mob marked not alive, so 3 damage on 2 health
            // reads as dead with health 0.
            if (health <= 0.0F) {
                health = 0.0F;
                alive = false;
            }
        }
    }

    /** Reads mobs; a mob marked removed counts as removed only while it is alive. */
    private static final class World implements HitTracker.Probe {

        /**
         * Keys are Mob instances, and Mob keeps Object's identity equals and hashCode, so marking
         * one mob never marks another even when several trackers share this World.
         */
        final Map<Object, Boolean> removed = new HashMap<Object, Boolean>();

        @Override
        public boolean observe(Object target, HitTracker.Observation out) {
            // Returning false makes the tracker finish every slot on this target without reporting
            // anything.
            if (!(target instanceof Mob) || !((Mob) target).living) {
                return false;
            }
            Mob m = (Mob) target;
            out.dead = !m.alive;
            // Removed is set only for a live mob, so a mob both dead and marked removed reads as
            // dead and still yields KILL.
            out.removed = m.alive && removed.containsKey(m);
            out.health = m.health;
            out.hurtTime = m.hurtTime;
            return true;
        }
    }

    /**
     * Records each outcome in emit order; text renders the list through List.toString for failure
     * messages, such as [HIT, KILL].
     */
    private static final class Log implements HitTracker.Sink {

        final List<HitTracker.Outcome> seen = new ArrayList<HitTracker.Outcome>();

        @Override
        public void outcome(HitTracker.Outcome outcome) {
            seen.add(outcome);
        }

        String text() {
            return seen.toString();
        }
    }

    /** Runs every case, and returns one line per failure. Empty means all passed. */
    public static List<String> run() {
        // Each case makes its own tracker, sink and mobs, so the order of these calls does not
        // change any result.
        List<String> failures = new ArrayList<String>();
        critPredicate(failures);
        plainHit(failures);
        criticalHit(failures);
        killInSameTick(failures);
        killLaterInWindow(failures);
        critThatKillsIsKill(failures);
        removalIsNotAKill(failures);
        blockedAtWindowEnd(failures);
        blockingButHurtIsHit(failures);
        missIsSilent(failures);
        healthDropWithoutAnimation(failures);
        fadingHurtIsNotAHit(failures);
        ignoredTargets(failures);
        twoSwingsOneHurt(failures);
        twoTargets(failures);
        lateAnswerAfterWindow(failures);
        unreadableTargetIsDropped(failures);
        capacityAndClear(failures);
        return failures;
    }

    /**
     * Copies the mob at the moment of the swing; later changes reach the tracker only through the
     * probe. Full strength but grounded, so isCritical is false.
     */
    private static HitTracker.Swing swingAt(Mob m) {
        HitTracker.Swing s = new HitTracker.Swing();
        s.targetLiving = m.living;
        s.targetAlive = m.alive;
        s.targetHealth = m.health;
        s.targetHurtTime = m.hurtTime;
        s.targetBlocking = m.blocking;
        s.attackStrength = 1.0F;
        s.onGround = true;
        return s;
    }

    /**
     * Only makes the attacker airborne with a positive fall, so with strength 1.0 above 0.9 and
     * every other attacker flag false, isCritical is true.
     */
    private static HitTracker.Swing fallingSwingAt(Mob m) {
        HitTracker.Swing s = swingAt(m);
        s.onGround = false;
        s.fallDistance = 0.5D;
        return s;
    }

    /** One world tick: the mobs age their hurt animation, then the tracker reacts. */
    private static int tick(HitTracker t, World w, Log log, Mob... mobs) {
        for (Mob m : mobs) {
            m.age();
        }
        return t.tick(w, log);
    }

    private static void check(List<String> failures, String what, boolean ok) {
        if (!ok) {
            failures.add(what);
        }
    }

    /**
     * Each variant starts from a fresh falling swing and changes one field, so a failure points at
     * that single condition.
     */
    private static void critPredicate(List<String> failures) {
        Mob m = new Mob();
        check(failures, "falling, charged, airborne swing at a living target is a crit",
                HitTracker.isCritical(fallingSwingAt(m)));

        check(failures, "a grounded swing is not a crit",
                !HitTracker.isCritical(swingAt(m)));

        HitTracker.Swing s = fallingSwingAt(m);
        s.attackStrength = 0.9F;
        check(failures, "strength exactly 0.9 is not a crit (vanilla tests > 0.9)",
                !HitTracker.isCritical(s));

        s = fallingSwingAt(m);
        s.attackStrength = 0.91F;
        check(failures, "strength 0.91 is a crit", HitTracker.isCritical(s));

        s = fallingSwingAt(m);
        s.fallDistance = 0.0D;
        check(failures, "no fall distance is not a crit", !HitTracker.isCritical(s));

        s = fallingSwingAt(m);
        s.sprinting = true;
        check(failures, "a sprinting swing is not a crit", !HitTracker.isCritical(s));

        s = fallingSwingAt(m);
        s.onClimbable = true;
        check(failures, "a climbing swing is not a crit", !HitTracker.isCritical(s));

        s = fallingSwingAt(m);
        s.inWater = true;
        check(failures, "a swing in water is not a crit", !HitTracker.isCritical(s));

        s = fallingSwingAt(m);
        s.blind = true;
        check(failures, "a blind swing is not a crit", !HitTracker.isCritical(s));

        s = fallingSwingAt(m);
        s.passenger = true;
        check(failures, "a mounted swing is not a crit", !HitTracker.isCritical(s));

        s = fallingSwingAt(m);
        s.targetLiving = false;
        check(failures, "a swing at a non-living target is not a crit", !HitTracker.isCritical(s));

        check(failures, "a null swing is not a crit", !HitTracker.isCritical(null));
    }

    private static void plainHit(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();

        check(failures, "hit: a living target is watched", t.onSwing(m, swingAt(m)));

        // The mob still matches the snapshot (hurtTime 0, health 20), so nothing is reported;
        // ticks left drop from 10 to 9.
        tick(t, w, log, m);
        check(failures, "hit: nothing before the server answers", log.seen.isEmpty());

        m.hurt(1.0F);
        // hurtTime reads 9, above the recorded 0, so the slot is marked damaged and HIT is
        // emitted.
        tick(t, w, log, m);
        check(failures, "hit: a fresh hurt is one HIT, got " + log.text(),
                log.seen.size() == 1 && log.seen.get(0) == HitTracker.Outcome.HIT);

        // Further ticks must not report the same hurt again — the hurtTime above is
        // still counting down, which is not a second hit.
        for (int i = 0; i < 10; i++) {
            // The window runs out within these ticks; the slot is already damaged, so it neither
            // reports again nor counts as BLOCKED, and compact removes it.
            tick(t, w, log, m);
        }
        check(failures, "hit: reported once only, got " + log.text(), log.seen.size() == 1);
        check(failures, "hit: the swing is forgotten after its window", t.pending() == 0);
    }

    private static void criticalHit(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();

        t.onSwing(m, fallingSwingAt(m));
        tick(t, w, log, m); // a tick with no answer yet
        m.hurt(1.5F);
        // onSwing flagged this slot critical, so the credited damage is CRITICAL instead of HIT.
        tick(t, w, log, m);
        check(failures, "crit: a damaging critical swing is CRITICAL, got " + log.text(),
                log.seen.size() == 1 && log.seen.get(0) == HitTracker.Outcome.CRITICAL);

        // A critical swing that dealt nothing reports nothing.
        HitTracker t2 = new HitTracker();
        Log log2 = new Log();
        Mob m2 = new Mob();
        t2.onSwing(m2, fallingSwingAt(m2));
        // Twelve ticks outlast the ten-tick window; with no damage and no blocking the swing ends
        // silently.
        for (int i = 0; i < 12; i++) {
            tick(t2, w, log2, m2);
        }
        check(failures, "crit: a critical swing that deals no damage reports nothing, got " + log2.text(),
                log2.seen.isEmpty());
    }

    private static void killInSameTick(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();
        m.health = 1.0F;

        t.onSwing(m, swingAt(m));
        tick(t, w, log, m); // no answer yet: health 1, hurtTime 0
        m.hurt(1.0F);
        // Health goes from 1 to 0 and alive is cleared, so the probe reports dead; the tracker
        // emits KILL and finishes the slot before it looks for damage, which is why no HIT
        // appears.
        tick(t, w, log, m); // damage and death in one tick: health 0, died

        // KILL, not HIT and not both.
        check(failures, "kill: damage and death in one tick is one KILL (no HIT), got " + log.text(),
                log.seen.size() == 1 && log.seen.get(0) == HitTracker.Outcome.KILL);
        check(failures, "kill: the swing is finished", t.pending() == 0);

        for (int i = 0; i < 3; i++) {
            tick(t, w, log, m);
        }
        check(failures, "kill: reported once only, got " + log.text(), log.seen.size() == 1);
    }

    private static void killLaterInWindow(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();

        t.onSwing(m, swingAt(m));
        // Hurt before the first tick, so that tick sees hurtTime 9 above the snapshot's 0 and
        // reports HIT.
        m.hurt(2.0F);

        // The hurt is seen first and the death a couple of ticks later: HIT, then KILL.
        tick(t, w, log, m);
        // hurtTime falls to 8 and health stays 18, matching what the previous tick recorded, so
        // nothing new is reported.
        tick(t, w, log, m);
        m.health = 0.0F;
        m.alive = false;
        // Still inside the window, a dead read yields KILL even though this swing already reported
        // HIT.
        tick(t, w, log, m);

        check(failures, "slow kill: HIT then KILL, got " + log.text(),
                log.seen.size() == 2
                        && log.seen.get(0) == HitTracker.Outcome.HIT
                        && log.seen.get(1) == HitTracker.Outcome.KILL);
    }

    private static void critThatKillsIsKill(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();
        m.health = 2.0F;

        t.onSwing(m, fallingSwingAt(m));
        m.hurt(3.0F);
        // Health 2 minus 3 clamps to 0; the dead check comes before damage crediting, so the
        // critical flag never shows and the only outcome is KILL.
        tick(t, w, log, m);
        check(failures, "a killing crit is a KILL, got " + log.text(),
                log.seen.size() == 1 && log.seen.get(0) == HitTracker.Outcome.KILL);
    }

    private static void removalIsNotAKill(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();

        t.onSwing(m, swingAt(m));
        tick(t, w, log, m); // alive, so not a kill either

        // Removed from the world with health left: not a kill.
        w.removed.put(m, Boolean.TRUE);
        // The probe reports removed with health and hurtTime unchanged, so nothing is credited
        // before every slot on the mob is finished.
        tick(t, w, log, m);
        check(failures, "a target removed from the world with health left is not a KILL (no marker), got "
                + log.text(), log.seen.isEmpty());
        check(failures, "removal: the swing is finished", t.pending() == 0);

        // Hurt, then removed with health left: the hurt still counts, the removal does not.
        HitTracker t2 = new HitTracker();
        Log log2 = new Log();
        Mob m2 = new Mob();
        t2.onSwing(m2, swingAt(m2));
        m2.hurt(1.0F);
        w.removed.put(m2, Boolean.TRUE);
        // Damage crediting runs before the removed check within a tick, so the hurt yields HIT and
        // only then is the swing finished.
        tick(t2, w, log2, m2);
        check(failures, "hurt then removed with health left: one HIT, no KILL, got " + log2.text(),
                log2.seen.size() == 1
                        && log2.seen.get(0) == HitTracker.Outcome.HIT
                        && t2.pending() == 0);

        // A target that actually died is a kill even if it was also removed.
        HitTracker t3 = new HitTracker();
        Log log3 = new Log();
        Mob m3 = new Mob();
        m3.health = 1.0F;
        t3.onSwing(m3, swingAt(m3));
        m3.hurt(1.0F);
        w.removed.put(m3, Boolean.TRUE);
        // The mob is no longer alive, so World reports it dead and not removed, and the dead path
        // emits KILL.
        tick(t3, w, log3, m3);
        check(failures, "died and removed in one tick: one KILL, got " + log3.text(),
                log3.seen.size() == 1 && log3.seen.get(0) == HitTracker.Outcome.KILL);
    }

    private static void blockedAtWindowEnd(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();
        m.blocking = true;

        t.onSwing(m, swingAt(m));
        // Runs WINDOW_TICKS - 1 ticks, taking ticks left from 10 to 1, so the window is still
        // open.
        for (int i = 1; i < HitTracker.WINDOW_TICKS; i++) {
            tick(t, w, log, m);
        }
        check(failures, "block: nothing before the window ends, got " + log.text(), log.seen.isEmpty());

        // Ticks left reach 0; the slot never dealt damage and was blocking at the swing, so
        // BLOCKED is emitted and the slot finished.
        tick(t, w, log, m);
        check(failures, "block: BLOCKED exactly when the window ends, got " + log.text(),
                log.seen.size() == 1 && log.seen.get(0) == HitTracker.Outcome.BLOCKED);
        check(failures, "block: the swing is finished", t.pending() == 0);
    }

    private static void blockingButHurtIsHit(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();
        m.blocking = true;

        t.onSwing(m, swingAt(m));
        m.hurt(1.0F);
        // The first tick marks the slot damaged, so when the window closes the blocking flag no
        // longer yields BLOCKED.
        for (int i = 0; i < HitTracker.WINDOW_TICKS + 1; i++) {
            tick(t, w, log, m);
        }
        check(failures, "a blocking target that still takes damage is a HIT, not BLOCKED, got " + log.text(),
                log.seen.size() == 1 && log.seen.get(0) == HitTracker.Outcome.HIT);
    }

    private static void missIsSilent(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();

        t.onSwing(m, swingAt(m));
        // After the slot expires silently, later ticks return 0 at once because nothing is
        // pending.
        for (int i = 0; i < HitTracker.WINDOW_TICKS + 3; i++) {
            tick(t, w, log, m);
        }
        check(failures, "a swing the server ignored reports nothing, got " + log.text(), log.seen.isEmpty());
        check(failures, "... and is forgotten", t.pending() == 0);
    }

    private static void healthDropWithoutAnimation(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();
        m.hurtTime = 6; // an earlier hurt is still animating

        t.onSwing(m, swingAt(m));
        tick(t, w, log, m);
        m.health -= 3.0F; // health drops without a new hurt animation
        // The first tick recorded hurtTime 5 and health 20; now hurtTime ages to 4, no rise, but
        // 17 is below 20, so the health test alone gives HIT.
        tick(t, w, log, m);
        check(failures, "a health drop inside invulnerability frames is a HIT, got " + log.text(),
                log.seen.size() == 1 && log.seen.get(0) == HitTracker.Outcome.HIT);
    }

    private static void fadingHurtIsNotAHit(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();
        m.hurtTime = 9; // left over from a hit before this swing

        t.onSwing(m, swingAt(m));
        // The animation counts down untouched: that is the previous hurt finishing, not a
        // new one, and a new hurt resets it to the max.
        for (int i = 0; i < HitTracker.WINDOW_TICKS; i++) {
            // Each read is never above the last recorded hurtTime and health is unchanged, so no
            // slot is credited and the window closes silently.
            tick(t, w, log, m);
        }
        check(failures, "an earlier hurt counting down is not a hit, got " + log.text(), log.seen.isEmpty());

        // Health grows after the swing: healing is not damage.
        m.health += 1.0F;
        HitTracker t2 = new HitTracker();
        // The new snapshot holds health 21; the next read shows 23, not below 21, and hurtTime
        // stays 0, so nothing is reported.
        t2.onSwing(m, swingAt(m));
        m.health += 2.0F;
        tick(t2, w, log, m);
        check(failures, "healing is not a hit, got " + log.text(), log.seen.isEmpty());
    }

    private static void ignoredTargets(List<String> failures) {
        HitTracker t = new HitTracker();

        Mob boat = new Mob();
        boat.living = false;
        check(failures, "a non-living target is not watched", !t.onSwing(boat, swingAt(boat)));

        Mob dying = new Mob();
        dying.alive = false;
        dying.health = 0.0F;
        check(failures, "an already dying target is not watched", !t.onSwing(dying, swingAt(dying)));

        check(failures, "a null target is not watched", !t.onSwing(null, swingAt(new Mob())));
        check(failures, "a null swing is not watched", !t.onSwing(new Mob(), null));

        check(failures, "nothing pending", t.pending() == 0);
    }

    private static void twoSwingsOneHurt(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();

        // Two swings at the same target before either is answered.
        t.onSwing(m, swingAt(m));
        // Both slots hold the same target; the tracker reads it once, at the older slot, and
        // handles the newer one from there.
        t.onSwing(m, fallingSwingAt(m));

        m.hurt(1.0F);
        // The search for a slot to credit stops at the first undamaged slot on the target, the
        // older plain swing, so the falling swing stays undamaged.
        tick(t, w, log, m);
        // Exactly one outcome, credited to the older swing — the plain one.
        check(failures, "two swings, one hurt: one outcome, credited to the older swing (HIT), got " + log.text(),
                log.seen.size() == 1 && log.seen.get(0) == HitTracker.Outcome.HIT);

        // The newer swing, never credited and not blocking, expires silently as the window closes.
        for (int i = 0; i < HitTracker.WINDOW_TICKS; i++) {
            tick(t, w, log, m);
        }

        // A second hurt inside the window goes to the newer swing.
        HitTracker t2 = new HitTracker();
        Log log2 = new Log();
        Mob m2 = new Mob();
        t2.onSwing(m2, swingAt(m2));
        t2.onSwing(m2, fallingSwingAt(m2));
        m2.hurt(1.0F);
        tick(t2, w, log2, m2);
        tick(t2, w, log2, m2);
        m2.hurt(1.0F);
        // hurtTime rises to 9 over a recorded 8; the older slot is already damaged, so the search
        // moves on and credits the newer, critical slot.
        tick(t2, w, log2, m2);
        check(failures, "two swings, two hurts: HIT then CRITICAL, got " + log2.text(),
                log2.seen.size() == 2
                        && log2.seen.get(0) == HitTracker.Outcome.HIT
                        && log2.seen.get(1) == HitTracker.Outcome.CRITICAL);
    }

    private static void twoTargets(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob a = new Mob();
        Mob b = new Mob();
        b.health = 1.0F;

        t.onSwing(a, swingAt(a));
        t.onSwing(b, swingAt(b));
        b.hurt(1.0F);

        // b drops from 1 health to dead, so its slot ends with KILL; a reads unchanged and keeps
        // the only pending slot after compact.
        tick(t, w, log, a, b);
        check(failures, "two targets: only the one that died reports (KILL), got " + log.text(),
                log.seen.size() == 1 && log.seen.get(0) == HitTracker.Outcome.KILL);
        check(failures, "two targets: the other is still watched", t.pending() == 1);

        a.hurt(1.0F);
        // The helper still ages b, but b has no slot left, so only a is read and its hurt gives
        // HIT.
        tick(t, w, log, a, b);
        check(failures, "two targets: then the other reports HIT, got " + log.text(),
                log.seen.size() == 2 && log.seen.get(1) == HitTracker.Outcome.HIT);
    }

    private static void lateAnswerAfterWindow(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();

        t.onSwing(m, swingAt(m));
        // Ten ticks take the only slot to 0 ticks left, after which compact removes it.
        for (int i = 0; i < HitTracker.WINDOW_TICKS; i++) {
            tick(t, w, log, m);
        }
        m.hurt(1.0F); // hurt after the window has closed
        m.health = 0.0F;
        m.alive = false; // and dead after it, too
        // With nothing pending, tick returns before calling the probe, so neither the hurt nor the
        // death is read.
        tick(t, w, log, m);
        check(failures, "damage or death after the window is not credited, got " + log.text(),
                log.seen.isEmpty());
    }

    private static void unreadableTargetIsDropped(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();
        Mob m = new Mob();

        t.onSwing(m, swingAt(m));
        // World now returns false for this mob, so the tracker finishes its slot without emitting.
        m.living = false; // the probe can no longer read it
        tick(t, w, log, m);
        check(failures, "a target the probe cannot read is dropped silently, got " + log.text(),
                log.seen.isEmpty() && t.pending() == 0);
    }

    private static void capacityAndClear(List<String> failures) {
        HitTracker t = new HitTracker();
        World w = new World();
        Log log = new Log();

        Mob first = new Mob();
        // Nine swings in all: when the ninth arrives the tracker is full at 8 and removes slot 0,
        // the swing at first.
        t.onSwing(first, swingAt(first));
        Mob[] rest = new Mob[HitTracker.CAPACITY];
        for (int i = 0; i < rest.length; i++) {
            rest[i] = new Mob();
            t.onSwing(rest[i], swingAt(rest[i]));
        }
        check(failures, "capacity: never more than CAPACITY swings", t.pending() == HitTracker.CAPACITY);

        // The oldest fell off the queue: its hurt has nowhere to be credited.
        first.hurt(1.0F);
        // Only first ages here; the eight mobs in rest read unchanged and first has no slot, so
        // nothing is reported.
        tick(t, w, log, first);
        check(failures, "capacity: the oldest swing was the one dropped, got " + log.text(),
                log.seen.isEmpty());

        t.clear();
        check(failures, "clear: nothing pending", t.pending() == 0);
        rest[0].hurt(1.0F);
        check(failures, "clear: nothing reported after a clear",
                t.tick(w, log) == 0 && log.seen.isEmpty());
        // tick returns 0 before reading anything when nothing is pending or the probe is null.
        check(failures, "a null probe reports nothing", new HitTracker().tick(null, log) == 0);
    }
}
