package com.pririvex.core.util;

/**
 * <b>Immutable HSV colour + conversion.</b>
 *
 * <h2>Ranges</h2>
 * <ul>
 *   <li>{@code h} — hue in degrees, wrapped into {@code [0, 360)} on construction (so {@code 720}, {@code -90}
 *       and {@code 360} are accepted and mapped onto {@code [0, 360)}); a non-finite hue becomes {@code 0}.</li>
 *   <li>{@code s} and {@code v} — clamped to <b>{@code [0, 1]}</b> ({@code NaN → 0}).</li>
 * </ul>
 *
 * <h2>Mapping (the classic sextant colour wheel)</h2>
 * <p>{@code C = V*S} (chroma), {@code X = C * (1 - |((h/60) mod 2) - 1|)}, {@code m = V - C}, and the
 * sector of {@code h/60 ∈ [0,6)} picks {@code (r', g', b')} before adding {@code m} to all three.
 * {@code h=0 → red, h=60 → yellow, h=120 → green, h=180 → cyan, h=240 → blue, h=300 → magenta}.
 * Saturation 0 yields grey {@code (V,V,V)}; value 0 yields black.
 */
public record Hsv(float h, float s, float v) {

    /** Full-value, zero-saturation white. */
    public static final Hsv WHITE = new Hsv(0.0f, 0.0f, 1.0f);
    /** Black. */
    public static final Hsv BLACK = new Hsv(0.0f, 0.0f, 0.0f);

    /**
     * Every instance, including those made by of() and the withX copies, passes through here, so
     * the stated ranges always hold.
     */
    public Hsv {
        h = wrapHue(h);
        s = clamp01(s);
        v = clamp01(v);
    }

    public static Hsv of(float h, float s, float v) {
        return new Hsv(h, s, v);
    }

    /**
     * Converts RGB in {@code [0,1]} (out-of-range channels are clamped; {@code NaN → 0}) into an
     * {@link Hsv}. Greyscale gives {@code h=0, s=0}.
     */
    public static Hsv rgbToHsv(float r, float g, float b) {
        float rr = clamp01(r);
        float gg = clamp01(g);
        float bb = clamp01(b);
        float max = Math.max(rr, Math.max(gg, bb));
        float min = Math.min(rr, Math.min(gg, bb));
        float delta = max - min;
        float hue;
        // Greys have max == min. Handling them first avoids dividing by a zero delta.
        if (delta <= 0.0f) {
            hue = 0.0f; // achromatic — hue carries no information
        } else if (max == rr) {
            // Java's % keeps the dividend's sign, so this can be negative. Example: r=1, g=0,
            // b=0.5 gives -30, which the constructor wraps to 330.
            hue = 60.0f * (((gg - bb) / delta) % 6.0f);
        } else if (max == gg) {
            hue = 60.0f * (((bb - rr) / delta) + 2.0f);
        } else {
            hue = 60.0f * (((rr - gg) / delta) + 4.0f);
        }
        // Black (max 0) would otherwise be 0/0.
        float sat = max <= 0.0f ? 0.0f : delta / max;
        return new Hsv(hue, sat, max);
    }

    /** Convenience: {@link #rgbToHsv} from a packed ARGB colour's red, green and blue channels. */
    public static Hsv fromRgb(int argb) {
        return rgbToHsv(Argb.redF(argb), Argb.greenF(argb), Argb.blueF(argb));
    }

    /**
     * Converts HSV to a packed opaque {@code 0xFFRRGGBB}. Hue is wrapped onto {@code [0,360)} internally.
     * Saturation 0 yields greyscale; value 0 yields black. Channels are quantised via {@link Argb#packFloat}.
     */
    public static int hsvToRgb(float h, float s, float v) {
        float hue = wrapHue(h);
        float sat = clamp01(s);
        float val = clamp01(v);
        float c = val * sat;                                   // chroma
        // wrapHue keeps hue in [0,360), so sector is in [0,6) and the final else covers [5,6).
        float sector = hue / 60.0f;
        // Example: h=90, s=1, v=1 gives c=1, sector 1.5, x = 1 * (1 - |1.5 - 1|) = 0.5, so (r,g,b)
        // = (0.5, 1, 0).
        float x = c * (1.0f - Math.abs(sector % 2.0f - 1.0f)); // secondary (rising/falling)
        // With s=0, c is 0 and m is v, so all three channels equal v (grey).
        float m = val - c;                                     // lift back into the top of the range
        float rr;
        float gg;
        float bb;
        if (sector < 1.0f) {
            rr = c;
            gg = x;
            bb = 0.0f;
        } else if (sector < 2.0f) {
            rr = x;
            gg = c;
            bb = 0.0f;
        } else if (sector < 3.0f) {
            rr = 0.0f;
            gg = c;
            bb = x;
        } else if (sector < 4.0f) {
            rr = 0.0f;
            gg = x;
            bb = c;
        } else if (sector < 5.0f) {
            rr = x;
            gg = 0.0f;
            bb = c;
        } else {
            rr = c;
            gg = 0.0f;
            bb = x;
        }
        return Argb.packFloat(1.0f, rr + m, gg + m, bb + m);
    }

    /** This colour as a packed opaque {@code 0xFFRRGGBB}. */
    public int toRgb() {
        return hsvToRgb(h, s, v);
    }

    /** This colour as a packed {@code 0xAARRGGBB} at the given {@code alpha} ∈ {@code [0,1]}. */
    public int toArgb(float alpha) {
        return Argb.withAlpha(toRgb(), alpha);
    }

    /** A copy with only the hue replaced (re-wrapped onto {@code [0,360)}). */
    public Hsv withHue(float newHue) {
        return new Hsv(newHue, s, v);
    }

    public Hsv withSaturation(float newSaturation) {
        return new Hsv(h, newSaturation, v);
    }

    public Hsv withValue(float newValue) {
        return new Hsv(h, s, newValue);
    }

    /** Wraps degrees onto {@code [0,360)}: {@code 720→0}, {@code 360→0}, {@code -90→270}. Non-finite gives {@code 0}. */
    private static float wrapHue(float degrees) {
        if (Float.isNaN(degrees) || Float.isInfinite(degrees)) {
            return 0.0f;
        }
        // % keeps the sign: -90 % 360 is -90, then +360 gives 270.
        float d = degrees % 360.0f;
        if (d < 0.0f) {
            d += 360.0f;
        }
        // Float rounding can leave d at exactly 360 after the shift (e.g. -1e-7 % 360 + 360 == 360f);
        // a zero result is normalised to +0.
        return (d >= 360.0f || d == 0.0f) ? 0.0f : d;
    }

    /** Clamps to {@code [0,1]}; {@code NaN → 0}. */
    private static float clamp01(float value) {
        if (Float.isNaN(value)) {
            return 0.0f;
        }
        // <= also maps -0f to +0f.
        if (value <= 0.0f) {
            return 0.0f;
        }
        return value >= 1.0f ? 1.0f : value;
    }
}
