package com.pririvex.core.util;

/**
 * <b>Allocation-light numeric formatting and parsing.</b>
 *
 * <p>{@link #f(float)} renders a float with at most three fraction digits (rounded half-up on the
 * magnitude), trimming trailing zeros, using a single small {@link StringBuilder}; {@link #i(int)}
 * avoids boxing for the integer case. Booleans are written as {@code "0"}/{@code "1"}.
 *
 * <h2>Grammar</h2>
 * <pre>  number   = '-'? digit+ ('.' digit+)?     ( at most {@link #MAX_VALUE_LENGTH} chars, no leading '+',
 *                                             no exponent, not empty, no bare '.' )
 *  bool     = '0' | '1'
 * </pre>
 * Hex is not a number here.
 *
 * <h2>Rounding</h2>
 * <p>{@code scaled = round(min(|v|,1e9) * 1000)}, {@code intPart = scaled / 1000},
 * {@code frac = (int)(scaled % 1000)}; {@code frac == 0} prints no fraction.
 *
 * <h2>Parsers</h2>
 * <ul>
 *   <li>{@link #parseFloat} / {@link #isFloat} / {@link #parseFloatOr} — valid iff the token matches
 *       the grammar and the value is finite;</li>
 *   <li>{@link #parseInt} / {@link #isInt} / {@link #parseIntOr} — valid iff the token matches
 *       {@code number} with no fraction and the value fits {@code [Integer.MIN_VALUE,
 *       Integer.MAX_VALUE]};</li>
 *   <li>{@link #parseBool} / {@link #parseBoolOr} — valid iff the token is exactly {@code "0"} or
 *       {@code "1"}.</li>
 * </ul>
 * Invalid input never throws; it yields an {@code INVALID} result or the supplied fallback.
 */
public final class Fmt {

    /** Number of fraction digits {@link #f(float)} prints at most. */
    public static final int DECIMALS = 3;

    /** The longest token the number parsers accept. */
    public static final int MAX_VALUE_LENGTH = 12;

    /**
     * Must equal 10^DECIMALS; the three-digit extraction in f() assumes frac is always below 1000.
     */
    private static final int SCALE = 1000; // 10^DECIMALS
    /**
     * Larger magnitudes print as 1000000000. 1e9 * 1000 = 1e12 stays exactly representable and
     * fits a long.
     */
    private static final double PRINT_LIMIT = 1.0e9;

    private Fmt() {}

    /**
     * Fixed 3-decimal formatting. Trims trailing zeros; never emits exponents; renders {@code NaN}
     * as {@code 0}. {@code f(0.5f) == "0.5"}, {@code f(12.0f) == "12"}, {@code f(-1.25f) == "-1.25"}.
     */
    public static String f(float value) {
        if (Float.isNaN(value)) return "0";
        // -0f is not < 0, so negative zero never gets a sign.
        final boolean neg = value < 0;
        double abs = Math.abs(value);
        if (abs > PRINT_LIMIT) abs = PRINT_LIMIT; // clamp before *SCALE so the double stays finite
        // Math.round rounds half up on the magnitude, so the sign has no effect on rounding.
        // Example: -1.25f gives scaled 1250, intPart 1, frac 250, printed as "-1.25".
        final long scaled = Math.round(abs * SCALE);
        // Returns before the sign is appended, so tiny negatives such as -0.0001f print "0" rather
        // than "-0".
        if (scaled == 0) return "0";
        final long intPart = scaled / SCALE;
        final int frac = (int) (scaled % SCALE);
        final StringBuilder sb = new StringBuilder(16);
        if (neg) sb.append('-');
        sb.append(intPart);
        if (frac != 0) {
            // Fixed three digits keep leading zeros. Example: frac 50 gives '0','5','0' and prints
            // ".05"; frac 7 prints ".007".
            final char d0 = (char) ('0' + frac / 100);
            final char d1 = (char) ('0' + (frac / 10) % 10);
            final char d2 = (char) ('0' + frac % 10);
            sb.append('.').append(d0);
            // d0 is always written because frac != 0 means a later digit is non-zero or d0 itself
            // is.
            if (d2 != '0') sb.append(d1).append(d2);
            else if (d1 != '0') sb.append(d1); // trim trailing zeros: 0.500 -> 0.5
        }
        return sb.toString();
    }

    /** {@link String#valueOf(int)} without a boxed {@code Object}/{@code Formatter}. */
    public static String i(int value) {
        return Integer.toString(value);
    }

    /** Booleans persist as {@code "0"}/{@code "1"}. */
    public static String bool(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * {@code true} iff {@code a} and {@code b} print identically via {@link #f} — i.e. they differ
     * only below the displayed precision.
     */
    public static boolean printsSame(float a, float b) {
        // Compares rounded text, so 0.1234f and 0.1231f both print "0.123" and count as the same.
        // NaN prints the same as 0.
        return f(a).equals(f(b));
    }

    /** A parse result; {@link #orElse(float)} substitutes a fallback only on failure. */
    public record FloatResult(boolean valid, float value) {
        public float orElse(float fallback) {
            return this.valid ? this.value : fallback;
        }

        /**
         * The value 0f means nothing here; only the valid flag separates this from a real parsed
         * 0.
         */
        public static final FloatResult INVALID = new FloatResult(false, 0f);
    }

    /** A parse result; {@link #orElse(int)} substitutes a fallback only on failure. */
    public record IntResult(boolean valid, int value) {
        public int orElse(int fallback) {
            return this.valid ? this.value : fallback;
        }

        public static final IntResult INVALID = new IntResult(false, 0);
    }

    /** A parse result; {@link #orElse(boolean)} substitutes a fallback only on failure. */
    public record BoolResult(boolean valid, boolean value) {
        public boolean orElse(boolean fallback) {
            return this.valid ? this.value : fallback;
        }

        public static final BoolResult INVALID = new BoolResult(false, false);
    }

    /**
     * Parses a finite decimal number under the shared grammar. Returns {@link FloatResult#INVALID}
     * on {@code null}, empty/whitespace, hex/exponent/{@code +} tokens, {@code NaN}/{@code Infinity},
     * a bare {@code '.'}, or anything else. Trimming is the caller's job.
     */
    public static FloatResult parseFloat(String s) {
        if (!wellFormedNumber(s, true)) return FloatResult.INVALID;
        final float v = Float.parseFloat(s);
        if (Float.isNaN(v) || Float.isInfinite(v)) return FloatResult.INVALID;
        // "-0" or "-0.0" parses to -0f. Because -0f == 0f, the result is stored as +0f, so callers
        // never see a signed zero.
        return new FloatResult(true, v == 0f ? 0f : v); // normalise -0f -> +0f
    }

    /**
     * Parses an integer token: optional sign, digits, no fraction, and the value must fit
     * {@code [Integer.MIN_VALUE, Integer.MAX_VALUE]} (checked without overflow). {@code "3.0"},
     * {@code "3.5"}, {@code "2147483648"}, {@code ""}, {@code "-"} are all {@link IntResult#INVALID}.
     */
    public static IntResult parseInt(String s) {
        if (!wellFormedNumber(s, false)) return IntResult.INVALID;
        // Safe because wellFormedNumber rejected null and empty.
        final boolean neg = s.charAt(0) == '-';
        long acc = 0;
        for (int i = neg ? 1 : 0; i < s.length(); i++) {
            // The grammar leaves only ASCII digits here, so each step adds 0..9. At most 12 chars
            // cannot overflow a long.
            acc = acc * 10 + (s.charAt(i) - '0');
            // The bound is 2^31, one above MAX_VALUE, so "-2147483648" passes. "2147483648" also
            // passes here and is rejected by the signed check below.
            if (acc > Integer.MAX_VALUE + 1L) return IntResult.INVALID; // -2^31 magnitude
        }
        final long signed = neg ? -acc : acc;
        if (signed < Integer.MIN_VALUE || signed > Integer.MAX_VALUE) return IntResult.INVALID;
        return new IntResult(true, (int) signed);
    }

    /**
     * Parses a boolean token: exactly {@code "0"} → {@code false} or {@code "1"} → {@code true}.
     * {@code true}/{@code false}/{@code yes}/{@code 2}/{@code 01} are all {@link BoolResult#INVALID}.
     */
    public static BoolResult parseBool(String s) {
        // The length check comes before charAt, so null, "" and "01" are all rejected.
        if (s == null || s.length() != 1) return BoolResult.INVALID;
        final char c = s.charAt(0);
        if (c == '0') return new BoolResult(true, false);
        if (c == '1') return new BoolResult(true, true);
        return BoolResult.INVALID;
    }

    /** {@link #parseFloat} with a fallback. */
    public static float parseFloatOr(String s, float fallback) {
        return parseFloat(s).orElse(fallback);
    }

    /** {@link #parseInt} with a fallback. */
    public static int parseIntOr(String s, int fallback) {
        return parseInt(s).orElse(fallback);
    }

    /** {@link #parseBool} with a fallback. */
    public static boolean parseBoolOr(String s, boolean fallback) {
        return parseBool(s).orElse(fallback);
    }

    /** {@code true} iff {@code s} is a well-formed, finite {@link #parseFloat}-able number. */
    public static boolean isFloat(String s) {
        return parseFloat(s).valid();
    }

    public static boolean isInt(String s) {
        return parseInt(s).valid();
    }

    /**
     * The grammar all number parsers share: at most {@link #MAX_VALUE_LENGTH} chars; an optional
     * leading {@code '-'}; then one or more digits; then, only when {@code allowFraction}, an optional
     * {@code '.'} followed by one or more digits.
     */
    private static boolean wellFormedNumber(String s, boolean allowFraction) {
        if (s == null) return false;
        final int len = s.length();
        // The cap counts the '-' too: "-12345678901" is exactly 12 chars and allowed.
        if (len == 0 || len > MAX_VALUE_LENGTH) return false;
        int i = 0;
        if (s.charAt(0) == '-') {
            // A lone "-" has no digits.
            if (len == 1) return false;
            i = 1;
        }
        int intDigits = 0;
        while (i < len && isDigit(s.charAt(i))) {
            i++;
            intDigits++;
        }
        // Rejects ".5", "-.5" and "-x".
        if (intDigits == 0) return false;
        if (i == len) return true;
        if (allowFraction && s.charAt(i) == '.') {
            i++;
            int fracDigits = 0;
            while (i < len && isDigit(s.charAt(i))) {
                i++;
                fracDigits++;
            }
            // Rejects "1." (no fraction digits) and "1.2.3" (trailing text).
            return fracDigits != 0 && i == len;
        }
        // Reached on any non-digit after the integer part, including '.' when fractions are
        // disallowed, so parseInt rejects "3.0".
        return false;
    }

    /**
     * ASCII only. The arithmetic in parseInt relies on c - '0' being 0..9, which other Unicode
     * digits would break.
     */
    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
