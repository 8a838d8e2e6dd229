package com.pririvex.client.signal;

import com.pririvex.core.model.TintSpec;

/**
 * Plain-value snapshot of everything {@link SignalSampler} needs, filled by
 * {@link com.pririvex.compat.McCompat#readPlayer} so the sampler never
 * touches a live player object.
 *
 * <p>The held item travels as an opaque {@code Object}; the sampler only compares
 * it by identity and passes it on for item-id lookup.
 */
public final class PlayerSnapshot {

    /** What the active item is doing, mapped to a stable int. */
    public static final int USE_OTHER    = 0;
    /**
     * Any kind other than USE_OTHER makes the sampler treat the use as drawing.
     */
    public static final int USE_BOW      = 1;
    public static final int USE_CROSSBOW = 2;
    public static final int USE_TRIDENT  = 3;

    /** How the attack indicator is shown. */
    public static final int INDICATOR_OFF       = 0;
    public static final int INDICATOR_CROSSHAIR = 1;
    public static final int INDICATOR_HOTBAR    = 2;

    /** Team colour when no team colour applies. */
    public static final int NO_TEAM_COLOR = -1;

    // ── movement state ──────────────────────────────────────────────────────────
    public boolean sneak;
    public boolean sprint;
    public boolean elytra;
    public boolean onGround;
    public boolean swimming;
    public boolean underwater;
    public boolean riding;
    public boolean spectator;
    public boolean firstPerson;
    /** Horizontal speed in blocks/tick. */
    public double horizontalSpeed;

    // ── attack recharge ─────────────────────────────────────────────────────────
    public float attackStrength;
    /** Ticks per swing of the held weapon. */
    public float attackDelayTicks;

    // ── attack indicator ────────────────────────────────────────────────────────
    /** {@code INDICATOR_OFF} / {@code _CROSSHAIR} / {@code _HOTBAR}. */
    public int attackIndicator;
    /** Attack strength used by the indicator, 0–1. */
    public float indicatorStrength;
    public boolean attackReady;

    // ── held item + use state ───────────────────────────────────────────────────
    public Object mainItem;       // treated opaquely
    public boolean crossbowCharged;
    public boolean usingItem;
    /** Looking through a spyglass. */
    public boolean scoping;
    /** {@link #USE_BOW} / {@link #USE_CROSSBOW} / {@link #USE_TRIDENT} / {@link #USE_OTHER}. */
    public int useKind;
    /**
     * For crossbow and trident this is divided by 20 ticks to give the draw amount.
     */
    public int useTicks;
    public float bowPower;        // 0–1 bow draw power
    /** Total ticks of the active use. */
    public int useDuration;
    /** Ticks left on the active use. */
    public int useRemaining;

    // ── health / target ─────────────────────────────────────────────────────────
    public float health;
    public float maxHealth;
    /**
     * Stored as an ordinal, so reordering TintSpec.Target changes what existing values mean.
     */
    public int targetKind;        // TintSpec.Target ordinal

    /**
     * Starts at the same value clear() sets, so a fresh snapshot and a cleared one agree.
     */
    public int teamColorArgb = NO_TEAM_COLOR;

    /** Mining progress 0–1. */
    public float miningProgress;

    /** Reset to a safe "nothing happening" baseline. */
    public void clear() {
        spectator = false;
        riding = false;
        underwater = false;
        swimming = false;
        elytra = false;
        sprint = false;
        sneak = false;
        // On the ground, because the sampler derives "in air" as the negation of this.
        onGround = true;
        firstPerson = true;
        horizontalSpeed = 0.0;
        // A fully recharged swing; the sampler clears its hit latch once strength reaches 0.9999.
        attackStrength = 1.0f;
        attackDelayTicks = 0.0f;
        attackIndicator = INDICATOR_CROSSHAIR;
        indicatorStrength = 1.0f;
        attackReady = false;
        // The sampler compares this by identity, so null matches its own reset state and triggers
        // no item-id lookup.
        mainItem = null;
        scoping = false;
        usingItem = false;
        crossbowCharged = false;
        useKind = USE_OTHER;
        useRemaining = 0;
        useDuration = 0;
        useTicks = 0;
        bowPower = 0.0f;
        // Both health values are 20 so the health ratio is 1; a max of 0 would make the sampler
        // report 0.
        maxHealth = 20.0f;
        health = 20.0f;
        targetKind = TintSpec.Target.NONE.ordinal();
        teamColorArgb = NO_TEAM_COLOR;
        miningProgress = 0.0f;
    }
}
