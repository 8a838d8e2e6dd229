package com.pririvex.core.geometry;

import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.util.Clamp;

/**
 * Curve math for the geometry layer. Deterministic and instance-free; normalized
 * curves take {@code t} clamped to [0,1].
 */
public final class Easing {

    private Easing() {}

    /** Overshoot constant for {@link #easeOutBack} / {@link #pop} (the classic back-out c₁). */
    public static final float BACK_OVERSHOOT = 1.70158f;

    public static final float POP_RAMP = 3.0f;

    // ---------------------------------------------------------------- clamp

    public static float clamp01(float t) {
        return Clamp.f01(t);
    }

    // ---------------------------------------------------------------- generic

    /** Linear interpolation between {@code a} and {@code b}; {@code t} clamped to [0,1]. */
    public static float lerp(float a, float b, float t) {
        float u = clamp01(t);
        // Endpoints are returned as given, because a + (b - a) * 1 can miss b by rounding.
        if (u <= 0f) {
            return a;
        }
        if (u >= 1f) {
            return b;
        }
        return a + (b - a) * u;
    }

    /** Identity, {@code t} clamped to [0,1]. */
    public static float linear(float t) {
        return clamp01(t);
    }

    // ---------------------------------------------------------------- normalized

    /** easeOutCubic: {@code 1 - (1 - t)^3}. */
    public static float easeOutCubic(float t) {
        // Example: t=0.5 gives u=0.5 and 1 - 0.125 = 0.875.
        float u = 1f - clamp01(t);
        return 1f - u * u * u;
    }

    /**
     * easeOutBack: overshoots 1.0 between 0 and 1, lands exactly on 1 at t=1.
     * {@code 1 + c3*(t-1)^3 + c1*(t-1)^2} with {@code c1 = 1.70158}, {@code c3 = c1 + 1}.
     */
    public static float easeOutBack(float t) {
        float u = clamp01(t) - 1f;
        float c1 = BACK_OVERSHOOT;
        float c3 = c1 + 1f;
        // At t=0, u=-1 and the terms cancel to exactly 0. At t=1, u=0 gives exactly 1. The peak is
        // about 1.10 near t≈0.58.
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    /** Pop (rubber-band) ease; same as {@link #easeOutBack}. */
    public static float pop(float t) {
        return easeOutBack(t);
    }

    /** smoothstep: {@code u^2 * (3 - 2u)}, {@code u = clamp01(t)}. */
    public static float smoothstep(float t) {
        float u = clamp01(t);
        return u * u * (3f - 2f * u);
    }

    /**
     * GLSL-style smoothstep over a custom range: 0 at {@code edge0}, 1 at {@code edge1},
     * eased in between. The edges may be descending. A zero or NaN span degenerates to a
     * step at {@code edge0}.
     */
    public static float smoothstep(float edge0, float edge1, float x) {
        float span = edge1 - edge0;
        // For a zero or NaN span, x below edge0 gives 0 and everything else gives 1, including a
        // NaN x.
        if (span == 0f || Float.isNaN(span)) {
            return x < edge0 ? 0f : 1f;
        }
        // A negative span keeps the ratio rising as x falls: edge0=1, edge1=0, x=0.25 gives 0.75,
        // which eases to 0.84375.
        return smoothstep((x - edge0) / span);
    }

    // ---------------------------------------------------------------- model dispatch

    /**
     * Dispatch on {@link HitMarkerSpec.EaseMode}: POP→{@link #easeOutBack},
     * LINEAR→{@link #linear}, anything else or null→{@link #easeOutCubic}.
     */
    public static float apply(HitMarkerSpec.EaseMode mode, float t) {
        // Null shares the default branch's curve rather than throwing from the switch.
        if (mode == null) {
            return easeOutCubic(t);
        }
        switch (mode) {
            case POP:
                return easeOutBack(t);
            case LINEAR:
                return linear(t);
            default:
                return easeOutCubic(t);
        }
    }

    // ---------------------------------------------------------------- exponential smoothing

    /**
     * Per-frame exponential approach: the fraction of the remaining gap to close this
     * frame for a time constant given in milliseconds and a frame time in seconds.
     * Non-positive or NaN {@code dtSeconds} yields 0; a non-positive or NaN time constant yields 1.
     */
    public static float approach(float dtSeconds, float tauMs) {
        // Written as a negated comparison so NaN also takes the early return.
        if (!(dtSeconds > 0f)) {
            return 0f;
        }
        if (!(tauMs > 0f)) {
            return 1f; // a non-positive time constant means "snap", not a degenerate divide
        }
        float tauSeconds = tauMs / 1000.0f;
        // Closing 1 - e^(-dt/τ) of the gap makes consecutive frames compound the same as one
        // longer frame. Example: dt=1/60 s, τ=100 ms gives about 0.1535.
        return clamp01(1f - (float) Math.exp(-dtSeconds / tauSeconds));
    }
}
