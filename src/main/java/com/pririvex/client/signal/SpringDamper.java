package com.pririvex.client.signal;

/**
 * Frame-rate-independent scalar smoother.
 *
 * <p>{@link #update} advances the closed-form critically damped spring toward a
 * target with {@code ω = 1000 / timeConstantMs}, so the same wall-clock time gives
 * the same response regardless of frame rate.
 *
 * <p>Contracts:
 * <ul>
 * <li>{@code dtSeconds ≤ 0} (or NaN) → hold the current value.</li>
 * <li>{@code timeConstantMs ≤ 1} (or NaN) → snap to the target.</li>
 * <li>settle → snap to the target and zero the velocity.</li>
 * <li>non-finite targets and results are replaced by 0.</li>
 * <li>{@code dt} clamped to ≤ 250 ms per step.</li>
 * </ul>
 */
public final class SpringDamper {

    /** Largest time step simulated in one update. */
    public static final float MAX_STEP_SECONDS = 0.250f;

    /** Settle threshold for both displacement and velocity. */
    public static final float SETTLE_EPSILON = 0.001f;

    /** At or below this time constant the spring snaps. */
    public static final float MIN_TIME_CONSTANT_MS = 1.0f;

    private float value;
    private float velocity;

    public SpringDamper() {
        this(0.0f);
    }

    public SpringDamper(final float value) {
        // A NaN or infinite start value becomes 0.
        this.value = finite(value);
    }

    public float value() {
        return value;
    }

    public float velocity() {
        return velocity;
    }

    /** Hard-sets the value and clears the velocity. */
    public void reset(final float value) {
        this.value = finite(value);
        this.velocity = 0.0f;
    }

    /**
     * Advances toward {@code target} by {@code dtSeconds}; returns the new
     * {@link #value()}.
     */
    public float update(final float target, final float dtSeconds, final float timeConstantMs) {
        final float goal = finite(target);
        // The negated test also holds on NaN.
        if (!(dtSeconds > 0.0f)) {
            return value; // no/negative interval — hold
        }
        // A negated test, so NaN and negative constants take the snap path too.
        if (!(timeConstantMs > MIN_TIME_CONSTANT_MS)) {
            value = goal; // instant response — also catches NaN/negative constants
            velocity = 0.0f;
            return value;
        }
        // Large steps are capped at 250 ms. NaN cannot get here, because the earlier check
        // returned on it.
        final float dt = !(dtSeconds <= MAX_STEP_SECONDS) ? MAX_STEP_SECONDS : dtSeconds;

        // For example, 100 ms gives ω = 10. A 16 ms step then gives x = 0.16 and decay ≈ 0.852.
        final float omega = 1000.0f / timeConstantMs;
        final float x = omega * dt;
        final float decay = (float) Math.exp(-x); // x ≥ 0 — never a growth factor

        // critically-damped closed form:
        //   y0 = value − target, y1 = velocity + ω·y0
        //   value(dt)    = target + (y0 + y1·dt)·exp(−ωdt)
        //   velocity(dt) = (velocity − y1·ωdt)·exp(−ωdt)
        final float y0 = value - goal;
        final float y1 = velocity + omega * y0;
        final float next = goal + (y0 + y1 * dt) * decay;
        final float nextVelocity = (velocity - y1 * x) * decay;

        // settled only when both displacement and velocity are within ε
        if (Math.abs(next - goal) < SETTLE_EPSILON && Math.abs(nextVelocity) < SETTLE_EPSILON) {
            value = goal;
            velocity = 0.0f;
            return value;
        }
        // Overflow from extreme inputs is replaced by 0 instead of being kept.
        value = finite(next);
        velocity = finite(nextVelocity);
        return value;
    }

    /** ω in rad/s for a given time constant; 0 for non-positive constants. */
    public static float omegaFor(final float timeConstantMs) {
        // update() does not use this helper. For constants in (0, 1] this returns a finite ω,
        // while update() snaps.
        return timeConstantMs > 0.0f ? 1000.0f / timeConstantMs : 0.0f;
    }

    private static float finite(final float v) {
        return Float.isNaN(v) || Float.isInfinite(v) ? 0.0f : v;
    }
}
