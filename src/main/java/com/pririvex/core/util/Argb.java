package com.pririvex.core.util;

/**
 * ARGB colour packing, channel extraction, blending, and hex (de)serialisation in pure Java.
 *
 * <p>All packed ints are interpreted as {@code 0xAARRGGBB}.
 */
public final class Argb {

    private Argb() {
    }

    /** Fully opaque white. */
    public static final int WHITE = 0xFFFFFFFF;

    /** Fully opaque black. */
    public static final int BLACK = 0xFF000000;

    /** Fully transparent. */
    public static final int TRANSPARENT = 0x00000000;

    /** Packs four {@code 0..255} channels into an ARGB int. Out-of-range channels are masked. */
    public static int pack(int a, int r, int g, int b) {
        // Masking wraps rather than clamps: an alpha of 256 packs as 0 and -1 as 255.
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /** Packs four {@code 0..1f} channels into an ARGB int, clamping each channel. */
    public static int packFloat(float a, float r, float g, float b) {
        // Unlike pack, float channels clamp: 1.5 becomes 255 and NaN becomes 0.
        return pack(toByte(a), toByte(r), toByte(g), toByte(b));
    }

    public static int alpha(int argb) {
        return (argb >>> 24) & 0xFF;
    }

    public static int red(int argb) {
        return (argb >>> 16) & 0xFF;
    }

    public static int green(int argb) {
        return (argb >>> 8) & 0xFF;
    }

    public static int blue(int argb) {
        return argb & 0xFF;
    }

    public static float alphaF(int argb) {
        return alpha(argb) / 255f;
    }

    public static float redF(int argb) {
        return red(argb) / 255f;
    }

    public static float greenF(int argb) {
        return green(argb) / 255f;
    }

    public static float blueF(int argb) {
        return blue(argb) / 255f;
    }

    /** Returns just the RGB channels with alpha cleared to zero. */
    public static int rgb(int argb) {
        return argb & 0x00FFFFFF;
    }

    /** Forces full opacity on {@code argb}. */
    public static int opaque(int argb) {
        return argb | 0xFF000000;
    }

    /** Returns whether {@code argb} has a completely transparent alpha channel. */
    public static boolean isInvisible(int argb) {
        return alpha(argb) == 0;
    }

    /** Replaces the alpha channel. {@code alpha} is clamped to {@code 0..1}. */
    public static int withAlpha(int argb, float alpha) {
        return (argb & 0x00FFFFFF) | (toByte(alpha) << 24);
    }

    /** Replaces the alpha channel with a raw {@code 0..255} byte. */
    public static int withAlphaByte(int argb, int alpha255) {
        return (argb & 0x00FFFFFF) | (clampByte(alpha255) << 24);
    }

    /** Multiplies the existing alpha by an opacity factor clamped to {@code 0..1}. */
    public static int mulAlpha(int argb, float factor) {
        // Example: alpha 200 with factor 0.5 gives 100; a factor of 2 leaves it at 200.
        final int a = Math.round(alpha(argb) * clamp01(factor));
        return withAlphaByte(argb, a);
    }

    /** Linear interpolation between two ARGB colours in channel space. {@code t} is clamped. */
    public static int lerp(int a, int b, float t) {
        final float f = clamp01(t);
        // The endpoints return the inputs unchanged, skipping per-channel rounding.
        if (f <= 0f) {
            return a;
        }
        if (f >= 1f) {
            return b;
        }
        return pack(
            lerpChannel(alpha(a), alpha(b), f),
            lerpChannel(red(a), red(b), f),
            lerpChannel(green(a), green(b), f),
            lerpChannel(blue(a), blue(b), f)
        );
    }

    /** Three-stop interpolation: low to mid over the first half, then mid to high over the second. */
    public static int lerp3(int low, int mid, int high, float t) {
        final float f = clamp01(t);
        // t = 0.5 gives exactly mid; t = 0.75 is halfway from mid to high.
        return f <= 0.5f ? lerp(low, mid, f * 2f) : lerp(mid, high, (f - 0.5f) * 2f);
    }

    private static int lerpChannel(int from, int to, float t) {
        // Rounds half up: 0 to 255 at t = 0.5 gives 128.
        return Math.round(from + (to - from) * t);
    }

    // ----------------------------------------------------------------- hex ----

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Parse result pairing a packed colour with a validity flag, avoiding sentinel collisions. */
    public record HexResult(boolean valid, int argb) {
        /** The shared failure result: invalid, with {@link #WHITE} as the value. */
        public static final HexResult INVALID = new HexResult(false, WHITE);

        /** Returns the colour when valid, otherwise {@code fallback}. */
        public int orElse(int fallback) {
            return valid ? argb : fallback;
        }
    }

    /** Renders {@code argb} as {@code RRGGBBAA}. */
    public static String toHex(int argb) {
        // Text order puts alpha last, unlike the packed AARRGGBB: 0x80FF0000 becomes "FF000080".
        // fromHex reads the same order back.
        final char[] out = new char[8];
        writeByte(out, 0, red(argb));
        writeByte(out, 2, green(argb));
        writeByte(out, 4, blue(argb));
        writeByte(out, 6, alpha(argb));
        return new String(out);
    }

    /** Renders {@code argb} as {@code RRGGBB} dropping alpha. */
    public static String toHexRgb(int argb) {
        final char[] out = new char[6];
        writeByte(out, 0, red(argb));
        writeByte(out, 2, green(argb));
        writeByte(out, 4, blue(argb));
        return new String(out);
    }

    private static void writeByte(char[] out, int at, int value) {
        out[at] = HEX[(value >>> 4) & 0xF];
        out[at + 1] = HEX[value & 0xF];
    }

    /**
     * Parses a hex colour string with an optional leading {@code #}.
     *
     * <p>Accepts {@code RRGGBB} or {@code RRGGBBAA}. The result distinguishes invalid input from a
     * parsed colour.
     */
    public static HexResult fromHex(String text) {
        if (text == null) {
            return HexResult.INVALID;
        }
        String s = text;
        // Only one leading '#' is stripped. Surrounding whitespace is not trimmed and fails the
        // length or digit check.
        if (!s.isEmpty() && s.charAt(0) == '#') {
            s = s.substring(1);
        }
        final int len = s.length();
        if (len != 6 && len != 8) {
            return HexResult.INVALID;
        }
        int acc = 0;
        for (int i = 0; i < len; i++) {
            final int d = hexDigit(s.charAt(i));
            if (d < 0) {
                return HexResult.INVALID;
            }
            // Eight digits fill all 32 bits and may set the sign bit; the unsigned shifts below
            // are unaffected.
            acc = (acc << 4) | d;
        }
        final int r;
        final int g;
        final int b;
        final int a;
        if (len == 6) {
            r = (acc >>> 16) & 0xFF;
            g = (acc >>> 8) & 0xFF;
            b = acc & 0xFF;
            // Six-digit input is treated as fully opaque.
            a = 255;
        } else {
            r = (acc >>> 24) & 0xFF;
            g = (acc >>> 16) & 0xFF;
            b = (acc >>> 8) & 0xFF;
            a = acc & 0xFF;
        }
        return new HexResult(true, pack(a, r, g, b));
    }

    /** Returns {@code fallback} when {@code text} is not valid hex. Convenience over {@link #fromHex}. */
    public static int fromHexOr(String text, int fallback) {
        return fromHex(text).orElse(fallback);
    }

    /** Returns whether {@code text} is a valid hex colour by this parser's rules. */
    public static boolean isHex(String text) {
        return fromHex(text).valid();
    }

    private static int hexDigit(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        // Both letter cases parse; toHex always writes upper case.
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        return -1;
    }

    private static int toByte(float v) {
        return Math.round(clamp01(v) * 255f);
    }

    private static int clampByte(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static float clamp01(float v) {
        // NaN maps to 0 so it never reaches Math.round or the range comparisons.
        if (Float.isNaN(v)) {
            return 0f;
        }
        return v <= 0f ? 0f : (v >= 1f ? 1f : v);
    }
}
