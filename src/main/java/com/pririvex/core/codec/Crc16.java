package com.pririvex.core.codec;

/**
 * CRC-16/CCITT (poly {@code 0x1021}, init {@code 0xFFFF}, no reflection, no
 * final xor). Used as the integrity check on encoded crosshair strings.
 *
 * <p>Works on a {@link CharSequence} without copying it; only the low byte of
 * each {@code char} is used, matching ASCII input.
 */
public final class Crc16 {

    /** The generator polynomial for CRC-16/CCITT. */
    public static final int POLYNOMIAL = 0x1021;

    /** The initial register value. */
    public static final int INITIAL = 0xFFFF;

    /** Number of uppercase hex characters a CRC hex string occupies. */
    public static final int HEX_LENGTH = 4;

    private Crc16() {
    }

    /**
     * Computes the CRC-16/CCITT of the whole sequence (each {@code char} low
     * byte used as an 8-bit value, matching ASCII input). Returns the 16-bit
     * register value.
     */
    public static int compute(CharSequence ascii) {
        // Null gives the same result as empty input: the untouched initial register 0xFFFF.
        if (ascii == null) return INITIAL;
        return compute(ascii, 0, ascii.length());
    }

    /** Computes CRC-16/CCITT over {@code [from, to)} (exclusive end). */
    public static int compute(CharSequence ascii, int from, int to) {
        int crc = INITIAL;
        if (ascii == null) return crc;
        // The bounds are clamped to the sequence. An empty or inverted range returns 0xFFFF and
        // never throws.
        final int start = Math.max(from, 0);
        final int end = Math.min(to, ascii.length());
        for (int i = start; i < end; i++) {
            // The char's low byte goes into the top of the 16-bit register. Bits above 8 are
            // ignored, so non-ASCII chars do not fail.
            crc ^= (ascii.charAt(i) & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    // Masking to 16 bits after each shift keeps the int register inside the CRC
                    // width.
                    crc = ((crc << 1) ^ POLYNOMIAL) & 0xFFFF;
                } else {
                    crc = (crc << 1) & 0xFFFF;
                }
            }
        }
        return crc & 0xFFFF;
    }

    /** Renders a 16-bit CRC as exactly {@value #HEX_LENGTH} uppercase hex chars. */
    public static String hex(int crc) {
        int v = crc & 0xFFFF;
        char[] out = new char[HEX_LENGTH];
        // Most significant nibble first. Example: 0x29B1 (the standard check value for
        // "123456789") renders as "29B1".
        out[0] = HEX_DIGITS[(v >>> 12) & 0xF];
        out[1] = HEX_DIGITS[(v >>> 8) & 0xF];
        out[2] = HEX_DIGITS[(v >>> 4) & 0xF];
        out[3] = HEX_DIGITS[v & 0xF];
        return new String(out);
    }

    /** Convenience: {@link #compute} + {@link #hex} in one step. */
    public static String of(CharSequence ascii) {
        return hex(compute(ascii));
    }

    /**
     * True when {@code expected} equals the uppercase hex of the CRC over
     * {@code [from, to)}.
     */
    public static boolean matches(CharSequence ascii, int from, int to, CharSequence expected) {
        // The comparison is exact and case-sensitive, so lowercase hex such as "29b1" never
        // matches.
        if (expected == null || expected.length() != HEX_LENGTH) return false;
        String actual = hex(compute(ascii, from, to));
        for (int i = 0; i < HEX_LENGTH; i++) {
            if (actual.charAt(i) != expected.charAt(i)) return false;
        }
        return true;
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
