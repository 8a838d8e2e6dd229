package com.pririvex.core.model;

import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;

/**
 * Immutable description of how crosshair tinting works. Holds the recolor colors per looked-at
 * target, the three-stop health gradient, and the tint mode (including the "swap to a second
 * profile" mode, which this spec only stores).
 */
public record TintSpec(Mode mode,
                       int colorHostile,
                       int colorPassive,
                       int colorPlayer,
                       int colorTeam,
                       int colorBlock,
                       int colorNone,
                       boolean useTeamColor,
                       int colorHigh,
                       int colorMid,
                       int colorLow,
                       float pulseBelow) {

    /** How the crosshair is tinted. Persisted by {@link #index()}. */
    public enum Mode {
        /** No tinting; the crosshair uses its plain configured color. */
        OFF,
        /** Colors come from this spec: by looked-at target or by health. */
        RECOLOUR,
        /** Swap to a second profile. */
        SWAP_PROFILE;

        /**
         * values() builds a new array on every call, so it is cached once here and byIndex does
         * not allocate on each lookup.
         */
        private static final Mode[] BY_INDEX = values();

        /** Index used for serialization. */
        public int index() {
            // The persisted index is the ordinal, so reordering or inserting constants changes how
            // stored values read back. New modes must be appended at the end.
            return ordinal();
        }

        public static Mode byIndex(int index) {
            // Any index outside 0..count()-1 falls back to OFF instead of throwing. For example,
            // byIndex(-1) and byIndex(3) both give OFF.
            return (index >= 0 && index < BY_INDEX.length) ? BY_INDEX[index] : OFF;
        }

        public static int count() {
            return BY_INDEX.length;
        }
    }

    /** What the player is currently looking at, for picking a target color. */
    public enum Target {NONE, HOSTILE, PASSIVE, PLAYER, TEAM, BLOCK}

    /** The seed spec: hostile red, passive green, high white, mid orange, low red, pulse below 20%. */
    private static final TintSpec BASE_DEFAULT = new TintSpec(
            Mode.OFF,
            Defaults.TINT_COLOR_HOSTILE,
            Defaults.TINT_COLOR_PASSIVE,
            Defaults.TINT_COLOR_PLAYER,
            Defaults.TINT_COLOR_TEAM,     // used when useTeamColor is off
            Defaults.TINT_COLOR_BLOCK,
            Defaults.TINT_COLOR_NONE,
            Defaults.TINT_USE_TEAM_COLOR,
            Defaults.TINT_COLOR_HIGH,
            Defaults.TINT_COLOR_MID,
            Defaults.TINT_COLOR_LOW,
            Defaults.TINT_PULSE_BELOW);

    /** Default target-tint spec. Identical fields to {@link #BASE_DEFAULT}. */
    public static final TintSpec DEFAULT_TARGET = BASE_DEFAULT;

    /** Default health-tint spec. Identical fields to {@link #BASE_DEFAULT}. */
    public static final TintSpec DEFAULT_HEALTH = BASE_DEFAULT;

    /**
     * Every construction passes through here, Builder.build() included. A null mode always ends up
     * OFF and pulseBelow always goes through Clamp.f01. The colors are stored exactly as given.
     */
    public TintSpec {
        if (mode == null) {
            mode = Mode.OFF;
        }
        pulseBelow = Clamp.f01(pulseBelow);
    }

    public boolean isOff() {
        return mode == Mode.OFF;
    }

    /** Color for the looked-at target category. A null target means no engagement (none color). */
    public int colorFor(Target target, int teamColorArgb) {
        if (target == null) {
            return colorNone;
        }
        return switch (target) {
            case HOSTILE -> colorHostile;
            case PASSIVE -> colorPassive;
            case PLAYER -> colorPlayer;
            // When useTeamColor is set, colorTeam is ignored and the caller's team color is used,
            // made opaque by Argb.opaque. The default spec has useTeamColor on, so its colorTeam
            // only shows once that switch is turned off.
            case TEAM -> useTeamColor ? Argb.opaque(teamColorArgb) : colorTeam;
            case BLOCK -> colorBlock;
            case NONE -> colorNone;
        };
    }

    /** Health gradient color at a 0..1 health fraction (0 = low, 1 = high). */
    public int healthColor(float fraction) {
        // The stops are passed low first, so fraction 0 gives colorLow and fraction 1 gives
        // colorHigh.
        return Argb.lerp3(colorLow, colorMid, colorHigh, fraction);
    }

    /** True when the 0..1 health fraction is below {@link #pulseBelow} at which the crosshair pulses. */
    public boolean shouldPulse(float fraction) {
        // A pulseBelow of 0 turns pulsing off. The test is strict, so with the default 0.20 a
        // fraction of 0.19 pulses and exactly 0.20 does not.
        return pulseBelow > 0f && Clamp.f01(fraction) < pulseBelow;
    }

    /** A mutable copy of this spec for editing. */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /** Builder seeded with {@link #DEFAULT_TARGET}. */
    public static Builder builderTarget() {
        return new Builder(DEFAULT_TARGET);
    }

    /** Builder seeded with {@link #DEFAULT_HEALTH}. */
    public static Builder builderHealth() {
        return new Builder(DEFAULT_HEALTH);
    }

    /** Mutable working copy of a {@link TintSpec}. */
    public static final class Builder {

        private Mode mode;
        private int colorHostile;
        private int colorPassive;
        private int colorPlayer;
        private int colorTeam;
        private int colorBlock;
        private int colorNone;
        private boolean useTeamColor;
        private int colorHigh;
        private int colorMid;
        private int colorLow;
        private float pulseBelow;

        /**
         * Every record component is copied by hand. Adding a component means updating this
         * constructor, adding a setter and extending build().
         */
        private Builder(TintSpec src) {
            this.mode = src.mode;
            this.colorHostile = src.colorHostile;
            this.colorPassive = src.colorPassive;
            this.colorPlayer = src.colorPlayer;
            this.colorTeam = src.colorTeam;
            this.colorBlock = src.colorBlock;
            this.colorNone = src.colorNone;
            this.useTeamColor = src.useTeamColor;
            this.colorHigh = src.colorHigh;
            this.colorMid = src.colorMid;
            this.colorLow = src.colorLow;
            this.pulseBelow = src.pulseBelow;
        }

        /**
         * Null is accepted here and becomes OFF in build().
         */
        public Builder mode(Mode v) {
            this.mode = v;
            return this;
        }

        public Builder colorHostile(int v) {
            this.colorHostile = v;
            return this;
        }

        public Builder colorPassive(int v) {
            this.colorPassive = v;
            return this;
        }

        public Builder colorPlayer(int v) {
            this.colorPlayer = v;
            return this;
        }

        public Builder colorTeam(int v) {
            this.colorTeam = v;
            return this;
        }

        public Builder colorBlock(int v) {
            this.colorBlock = v;
            return this;
        }

        public Builder colorNone(int v) {
            this.colorNone = v;
            return this;
        }

        public Builder useTeamColor(boolean v) {
            this.useTeamColor = v;
            return this;
        }

        public Builder colorHigh(int v) {
            this.colorHigh = v;
            return this;
        }

        public Builder colorMid(int v) {
            this.colorMid = v;
            return this;
        }

        public Builder colorLow(int v) {
            this.colorLow = v;
            return this;
        }

        /**
         * This setter does no clamping; the record constructor clamps the value when build() runs.
         */
        public Builder pulseBelow(float v) {
            this.pulseBelow = v;
            return this;
        }

        /**
         * The arguments must follow the record's component order. Most of them are ints, so
         * swapping two of them still compiles and silently exchanges the colors.
         */
        public TintSpec build() {
            return new TintSpec(mode, colorHostile, colorPassive, colorPlayer, colorTeam,
                    colorBlock, colorNone, useTeamColor, colorHigh, colorMid, colorLow, pulseBelow);
        }
    }
}
