package com.pririvex.client.signal;

import com.pririvex.compat.McCompat;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.geometry.SpreadMath;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.profile.ContextResolver;
import com.pririvex.core.util.Clamp;

import net.minecraft.client.Minecraft;

/**
 * Reads the local player and produces a {@link Signals} snapshot, sampled at
 * {@link McCompat#partialTick} once per call.
 *
 * <p>Movement is eased by a frame-rate-independent {@link SpringDamper}. The
 * per-frame delta is measured from {@link System#nanoTime()} on each
 * {@code sample} call and clamped to at most 250 ms.
 */
public final class SignalSampler {

    /** Horizontal speed per tick that counts as full walking speed. */
    public static final float BASE_WALK_SPEED_PER_TICK = 0.2158f;

    /** Attack delay range in ticks/swing that maps to the attack-speed weight 0–1. */
    public static final float FASTEST_ATTACK_DELAY_TICKS = 5.0f;
    /**
     * Delays of 5 ticks or less give weight 0 and 20 or more give 1; 12.5 ticks gives (12.5 − 5) /
     * 15 = 0.5.
     */
    public static final float SLOWEST_ATTACK_DELAY_TICKS = 20.0f;

    /**
     * Crossbow and trident draw reaches 1 after this many use ticks; 10 ticks gives 0.5.
     */
    public static final float DRAW_TICKS_FULL = 20.0f;

    /** How long a landed swing stays "hit". */
    public static final float ATTACK_HIT_WINDOW_SECONDS = 2.0f;

    /** Attack strength at which a swing counts as recovered. */
    private static final float ATTACK_RECOVERED = 0.9999f;

    /**
     * One builder is reused for every call. Both sample() and idle() set every field, so a new
     * field must be set in both chains.
     */
    private final Signals.Builder builder = Signals.builder();
    private final SpringDamper movement = new SpringDamper();

    // clock and smoothing state
    private float action01;
    private long lastNanos;             // 0 = no prior sample; first sample dt = 0
    private double clockSeconds;        // accumulated measured dt, wrapped on read
    private float deltaSeconds;         // last measured dt; 0 before the first frame
    private float partialTick;

    // held item tracking
    private Object heldItem;
    /**
     * Filled in place by readPlayer on every call; nothing may keep a reference past the call.
     */
    private final PlayerSnapshot snap = new PlayerSnapshot();

    // live facts other systems read right after sample()
    private String heldItemId = "";
    private int contextFlags;
    private boolean usingSpyglass;
    private boolean drawing;
    private boolean crossbowCharged;
    private boolean riding;
    private boolean underwater;
    private boolean firstPerson;
    private boolean spectator;

    // attack-indicator facts
    private int attackIndicator = PlayerSnapshot.INDICATOR_CROSSHAIR;
    private float indicatorStrength01 = 1.0f;
    private boolean attackReady;

    // landed-swing state: set via onAttack(), cleared once recovered or timed out.
    private boolean attackHit;
    private double attackHitUntil;

    // hitmarker feedback: set via setHitMarker(), published by the next sample().
    private boolean hitActive;
    private float hitAge01;
    private boolean hitCritical;
    private boolean hitKill;
    private boolean hitBlocked;

    private Signals last = Signals.RESTING;

    /** Samples the current client instance; a null spec falls back to the default. */
    public Signals sample(final SpreadSpec spread) {
        return sample(Minecraft.getInstance(), spread);
    }

    /** Samples the given client; a null spec falls back to the default. */
    public Signals sample(final Minecraft mc, final SpreadSpec spread) {
        final SpreadSpec s = spread == null ? SpreadSpec.DEFAULT : spread;

        // The clock advances before the player read, so the idle path still gets a fresh delta and
        // keeps relaxing.
        advanceClock();
        final float pt = McCompat.partialTick(mc);

        final PlayerSnapshot p = snap;
        if (!McCompat.readPlayer(mc, pt, p)) {
            return idle();
        }

        // Stored only after a successful read; idle() sets it to 0.
        partialTick = pt;

        final boolean sneak = p.sneak;
        final boolean sprint = p.sprint;
        final boolean elytra = p.elytra;
        final boolean air = !p.onGround;
        // Being underwater counts as swimming for the spread, even when the swimming pose is off.
        final boolean swim = p.swimming || p.underwater;
        underwater = p.underwater;
        riding = p.riding;
        spectator = p.spectator;
        firstPerson = p.firstPerson;

        // Speeds at or above the base walk speed saturate to 1; 0.1079 blocks/tick gives 0.5.
        final float walk01 = Clamp.f01((float) (p.horizontalSpeed / BASE_WALK_SPEED_PER_TICK));

        final float attackCharge01 = Clamp.f01(p.attackStrength);
        final float atkWeight = attackSpeedWeight(p.attackDelayTicks);

        attackIndicator = p.attackIndicator;
        indicatorStrength01 = Clamp.f01(p.indicatorStrength);
        attackReady = p.attackReady;
        // a swing that has recovered (or aged out) is no longer "hit"
        if (attackHit && (attackCharge01 >= ATTACK_RECOVERED || clockSeconds > attackHitUntil)) {
            attackHit = false;
        }

        // The item id is resolved only when the held object changes identity. idle() and reset()
        // null the cached object, so the next read resolves the id again.
        if (p.mainItem != heldItem) {
            heldItem = p.mainItem;
            heldItemId = McCompat.itemId(heldItem);
        }
        crossbowCharged = p.crossbowCharged;

        final boolean usingItem = p.usingItem;
        float bowDraw01 = 0.0f;
        float useProgress01 = 0.0f;
        drawing = false;
        usingSpyglass = p.scoping;
        if (usingItem) {
            final int useTicks = p.useTicks;
            // Every non-OTHER use kind counts as drawing. Bow power comes from the game; the other
            // kinds use ticks / 20.
            drawing = p.useKind != PlayerSnapshot.USE_OTHER;
            if (p.useKind == PlayerSnapshot.USE_BOW) {
                bowDraw01 = Clamp.f01(p.bowPower);
            } else if (drawing) {
                bowDraw01 = Clamp.f01(useTicks / DRAW_TICKS_FULL);
            }
            if (drawing) {
                useProgress01 = bowDraw01;
            } else {
                final int uDur = p.useDuration;
                // A use with no duration leaves progress at 0 instead of dividing by zero. For
                // example, a duration of 32 with 8 remaining gives 0.75.
                if (uDur > 0) {
                    // progress from the remaining-ticks countdown
                    useProgress01 = Clamp.f01(1.0f - (float) p.useRemaining / uDur);
                }
            }
        }

        final float maxHp = p.maxHealth;
        // A max of zero or less reports 0 health instead of dividing by zero.
        final float health01 = maxHp > 0.0f ? Clamp.f01(p.health / maxHp) : 0.0f;

        final int targetKind = p.targetKind;
        final int teamColor = p.teamColorArgb;

        // ── raw signals + smoothing ───────────────────────────────────────────
        final float rawMovement = SpreadMath.rawMovement(s, sprint, walk01, air, sneak, swim, elytra);
        // Smoothing uses the measured delta, so the first sample (dt = 0) holds the previous
        // value.
        final float smoothedMovement = movement.update(rawMovement, deltaSeconds, s.moveSmoothMs());

        // Attack and use share one action channel; the larger error wins.
        float rawAction = 0.0f;
        if (s.usesAttackSource()) {
            rawAction = SpreadMath.attackError(s, attackCharge01, atkWeight, attackHit);
        }
        if (s.usesUseSource()) {
            // When both sources are enabled, the larger error drives the shared channel.
            rawAction = Math.max(rawAction, SpreadMath.useError(s, bowDraw01, usingItem));
        }
        action01 = SpreadMath.smoothAction(action01, rawAction, deltaSeconds, s);

        // context bit flags
        int flags = 0;
        if (spectator) {
            // These bits are what contextFlags() exposes to other systems. For example,
            // sneaking while riding gives FLAG_RIDING | FLAG_SNEAKING.
            flags |= ContextResolver.FLAG_SPECTATING;
        }
        if (usingSpyglass) {
            flags |= ContextResolver.FLAG_USING_SPYGLASS;
        }
        if (drawing) {
            flags |= ContextResolver.FLAG_DRAWING_BOW;
        }
        if (crossbowCharged) {
            flags |= ContextResolver.FLAG_CROSSBOW_CHARGED;
        }
        if (riding) {
            flags |= ContextResolver.FLAG_RIDING;
        }
        if (underwater) {
            flags |= ContextResolver.FLAG_UNDERWATER;
        }
        if (elytra) {
            flags |= ContextResolver.FLAG_ELYTRA;
        }
        if (sneak) {
            flags |= ContextResolver.FLAG_SNEAKING;
        }
        contextFlags = flags;

        last = builder
                .movement01(smoothedMovement)
                .action01(action01)
                .attackStrength01(attackCharge01)
                .attackSpeedScale(atkWeight)
                .attackHit(attackHit)
                .usingItem(usingItem)
                .bowDraw01(bowDraw01)
                .useProgress01(useProgress01)
                .miningProgress01(p.miningProgress)
                .health01(health01)
                .targetKind(targetKind)
                .teamColorArgb(teamColor)
                .sprint(sprint)
                .sneak(sneak)
                .air(air)
                .swim(swim)
                .elytra(elytra)
                .walk01(walk01)
                .hitActive(hitActive)
                .hitAge01(hitAge01)
                .hitCritical(hitCritical)
                .hitKill(hitKill)
                .hitBlocked(hitBlocked)
                .timeSeconds(wrappedClock())
                .build();
        return last;
    }

    /** The most recent snapshot (cheap re-read without re-sampling the player). */
    public Signals last() {
        return last;
    }

    public String heldItemId() {
        return heldItemId;
    }

    public ContextResolver.TagMatcher tagMatcher() {
        // Always NONE; this sampler never supplies tag matching.
        return ContextResolver.TagMatcher.NONE;
    }

    public int contextFlags() {
        return contextFlags;
    }

    public float partialTick() {
        return partialTick;
    }

    /** Measured per-frame delta; 0 before the first measured frame. */
    public float deltaSeconds() {
        return deltaSeconds;
    }

    /** Animation clock in seconds, wrapped by {@link Signals}. */
    public float timeSeconds() {
        return wrappedClock();
    }

    public boolean usingSpyglass() {
        return usingSpyglass;
    }

    public boolean drawing() {
        return drawing;
    }

    public boolean crossbowCharged() {
        return crossbowCharged;
    }

    public boolean riding() {
        return riding;
    }

    public boolean underwater() {
        return underwater;
    }

    public boolean firstPerson() {
        return firstPerson;
    }

    public boolean spectator() {
        return spectator;
    }

    /** True when the attack indicator is shown on the crosshair. */
    public boolean attackIndicatorOnCrosshair() {
        return attackIndicator == PlayerSnapshot.INDICATOR_CROSSHAIR;
    }

    /** Attack strength used by the indicator, 0–1. */
    public float indicatorStrength01() {
        return indicatorStrength01;
    }

    public boolean attackReady() {
        return attackReady;
    }

    /**
     * A swing was made; {@code landed} marks a hit and opens the hit window.
     */
    public void onAttack(final boolean landed) {
        attackHit = landed;
        // The window is measured from the current clock. A miss clears the latch but still moves
        // the deadline.
        attackHitUntil = clockSeconds + ATTACK_HIT_WINDOW_SECONDS;
    }

    /**
     * Hitmarker feedback, published into the snapshot by the next {@link #sample}.
     */
    public void setHitMarker(final boolean active, final float age01, final boolean critical,
            final boolean kill, final boolean blocked) {
        this.hitActive = active;
        this.hitAge01 = Clamp.f01(age01);
        this.hitCritical = critical;
        this.hitKill = kill;
        this.hitBlocked = blocked;
    }

    /** Reset all smoothed/latched state. */
    public void reset() {
        // The accumulated clock is kept. Only lastNanos is zeroed, so the next sample measures dt
        // = 0.
        movement.reset(0.0f);
        action01 = 0.0f;
        lastNanos = 0L;
        deltaSeconds = 0.0f;
        partialTick = 0.0f;
        heldItem = null;
        heldItemId = "";
        contextFlags = 0;
        usingSpyglass = false;
        drawing = false;
        crossbowCharged = false;
        riding = false;
        underwater = false;
        firstPerson = true;
        spectator = false;
        attackIndicator = PlayerSnapshot.INDICATOR_CROSSHAIR;
        indicatorStrength01 = 1.0f;
        attackReady = false;
        attackHit = false;
        attackHitUntil = 0.0;
        hitActive = false;
        hitAge01 = 0.0f;
        hitCritical = false;
        hitKill = false;
        hitBlocked = false;
        last = Signals.RESTING;
    }

    /** Measure the per-frame delta from the monotonic clock and accumulate it. */
    private void advanceClock() {
        final long now = System.nanoTime();
        if (lastNanos == 0L) {
            deltaSeconds = 0.0f; // first sample: no prior frame
        } else {
            final double dt = (now - lastNanos) / 1e9;
            // clamp to [0, 0.25] s so a stall can't produce a negative or huge step
            deltaSeconds = (float) (dt > 0.0 ? (dt > 0.25 ? 0.25 : dt) : 0.0);
        }
        lastNanos = now;
        // The accumulated time grows by the clamped delta, so a long stall adds at most 0.25 s.
        clockSeconds += deltaSeconds;
    }

    /** Current clock reduced modulo one hour, then wrapped by {@link Signals#wrapTime}. */
    private float wrappedClock() {
        // The value is reduced in double before the cast. Near 3600 a float still resolves about
        // 0.24 ms, while an unreduced large value would not.
        return Signals.wrapTime((float) (clockSeconds % Signals.TIME_WRAP_SECONDS));
    }

    /** Idle signals when the player is absent — the clock still advances, signals relax. */
    private Signals idle() {
        partialTick = 0.0f;
        // relax the smoothed values toward rest
        movement.update(0.0f, deltaSeconds, SpreadSpec.DEFAULT.moveSmoothMs());
        action01 = SpreadMath.smoothAction(action01, 0.0f, deltaSeconds, SpreadSpec.DEFAULT);
        heldItem = null;
        heldItemId = "";
        contextFlags = 0;
        usingSpyglass = false;
        drawing = false;
        crossbowCharged = false;
        riding = false;
        underwater = false;
        firstPerson = true;
        spectator = false;
        // attackIndicator and the hitmarker fields keep their values here; only the published
        // snapshot shows them as off.
        indicatorStrength01 = 1.0f;
        attackReady = false;
        attackHit = false;

        last = builder
                .movement01(movement.value())
                .action01(action01)
                .attackStrength01(1.0f)
                .attackSpeedScale(0.0f)
                .attackHit(false)
                .usingItem(false)
                .bowDraw01(0.0f)
                .useProgress01(0.0f)
                .miningProgress01(0.0f)
                .health01(1.0f)
                .targetKind(TintSpec.Target.NONE.ordinal())
                .teamColorArgb(PlayerSnapshot.NO_TEAM_COLOR)
                .sprint(false)
                .sneak(false)
                .air(false)
                .swim(false)
                .elytra(false)
                .walk01(0.0f)
                .hitActive(false)
                .hitAge01(0.0f)
                .hitCritical(false)
                .hitKill(false)
                .hitBlocked(false)
                .timeSeconds(wrappedClock())
                .build();
        return last;
    }

    private static float attackSpeedWeight(final float attackSpeedTicks) {
        // The negated test also sends NaN to 0.
        if (!(attackSpeedTicks > FASTEST_ATTACK_DELAY_TICKS)) {
            return 0.0f; // at or below the fastest delay (or NaN)
        }
        // Linear between 5 and 20 ticks, clamped to 0–1.
        return Clamp.f01((attackSpeedTicks - FASTEST_ATTACK_DELAY_TICKS)
                / (SLOWEST_ATTACK_DELAY_TICKS - FASTEST_ATTACK_DELAY_TICKS));
    }
}
