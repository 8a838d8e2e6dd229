package com.pririvex.core.util;

/**
 * <b>Sub-pixel centring + whole-pixel snapping for the HUD.</b>
 *
 * <p>Every formula here takes the <em>true</em> fractional screen centre
 * {@code framebufferPixels / (2 * guiScale)} and the GUI scale:
 *
 * <ul>
 *   <li>{@link #vanillaOffset(int, int, double)} centres the 15 × 15 vanilla crosshair sprite.</li>
 *   <li>{@link #legacyVanillaOffset(int, int, double)} centres a sprite placed at the legacy
 *       {@code floor(width / 2) - 7} origin.</li>
 *   <li>{@link #centreOffset(int, int, double)} centres on the floor-half {@code guiPixels / 2}.</li>
 *   <li>{@link #alignedStart(float, float, int, double)} centres a drawn span inside a box and snaps it.</li>
 *   <li>{@link #snap(double, double)} snaps any coordinate to the nearest whole physical pixel
 *       {@code floor(gui * gs + 0.5) / gs}.</li>
 * </ul>
 *
 * <p>{@code guiScale} is clamped to {@code [1, ∞)}, so the denominator is never zero. Offsets are
 * clamped to {@code [-MAX_OFFSET, MAX_OFFSET]}.
 */
public final class PixelAlign {

    /** Edge length of the vanilla crosshair sprite. */
    public static final int VANILLA_SPRITE_SIZE = 15;

    /** Centre of the vanilla sprite span. */
    public static final float VANILLA_SPRITE_CENTRE = VANILLA_SPRITE_SIZE / 2.0f;

    /** Offsets are constrained to one pixel in each axis. */
    public static final float MAX_OFFSET = 1.0f;

    /** Values within float noise of zero are treated as already centred. */
    public static final float EPSILON = 0.001f;

    /** The legacy sprite origin relative to {@code floor(width / 2)}. */
    public static final int LEGACY_SPRITE_ORIGIN_FROM_HALF = -7;

    private PixelAlign() {}

    /**
     * Snaps a GUI-pixel coordinate to the nearest whole physical pixel as a GUI coordinate:
     * {@code floor(guiPixels * guiScale + 0.5) / guiScale} (ties round up). A non-finite input gives
     * {@code 0}. The scale is clamped to at least {@code 1}.
     */
    public static float snap(double guiPixels, double guiScale) {
        // Scales below 1, and NaN (which fails >=), become 1, so the division never hits zero.
        double s = guiScale >= 1.0 ? guiScale : 1.0;
        if (Double.isNaN(guiPixels) || Double.isInfinite(guiPixels)) {
            return 0.0f;
        }
        // Example: gui 10.3 at scale 2 gives floor(20.6 + 0.5) = 21, and 21 / 2 = 10.5.
        return (float) (Math.floor(guiPixels * s + 0.5) / s);
    }

    /**
     * The true fractional screen centre in GUI pixels: {@code framebufferPixels / (2 * guiScale)};
     * a negative pixel count counts as {@code 0}.
     */
    public static double trueCentre(int framebufferPixels, double guiScale) {
        double s = guiScale >= 1.0 ? guiScale : 1.0;
        // Example: 1921 framebuffer pixels at scale 2 give 480.25.
        return Math.max(0, framebufferPixels) / (2.0 * s);
    }

    /**
     * The snapped offset that moves the vanilla sprite's centre, {@code floor((guiPixels - 15) / 2) + 7.5},
     * onto the fractional screen centre.
     *
     * @return offset to ADD to the sprite's left/top edge to centre it; {@code 0} when either dim is non-positive.
     */
    public static float vanillaOffset(int framebufferPixels, int guiPixels, double guiScale) {
        if (framebufferPixels <= 0 || guiPixels <= 0) {
            return 0.0f;
        }
        // floorDiv keeps flooring correct when guiPixels < 15. Example: fb 1921, gs 3, gui 640
        // gives floorDiv(625, 2) = 312 and sprite centre 319.5. The true centre 320.1667 then
        // gives an offset of about 0.667, which snaps to 2/3.
        int textureCentreOffset = Math.floorDiv(guiPixels - VANILLA_SPRITE_SIZE, 2);
        double spriteCentre = textureCentreOffset + VANILLA_SPRITE_CENTRE;
        return limited(snap(trueCentre(framebufferPixels, guiScale) - spriteCentre, guiScale));
    }

    /**
     * Offset that centres a sprite placed at the legacy {@code floor(span/2) - 7} origin on the true
     * fractional screen centre.
     */
    public static float legacyVanillaOffset(int framebufferPixels, int guiPixels, double guiScale) {
        if (framebufferPixels <= 0 || guiPixels <= 0) {
            return 0.0f;
        }
        // Example: gui 640 gives 320 - 7 = 313, so the sprite centre is 320.5.
        int twiceDisplacedOrigin = Math.floorDiv(guiPixels, 2) + LEGACY_SPRITE_ORIGIN_FROM_HALF;
        double spriteCentre = twiceDisplacedOrigin + VANILLA_SPRITE_CENTRE;
        return limited(snap(trueCentre(framebufferPixels, guiScale) - spriteCentre, guiScale));
    }

    /**
     * Offset that centres on the true fractional screen centre, using the floor-half rule
     * {@code guiPixels / 2}.
     *
     * @return offset to ADD to the span's left/top edge to centre it; {@code 0} when either dim is non-positive.
     */
    public static float centreOffset(int framebufferPixels, int guiPixels, double guiScale) {
        if (framebufferPixels <= 0 || guiPixels <= 0) {
            return 0.0f;
        }
        // Integer division floors the half before the subtraction: 641 / 2 = 320.
        return limited(snap(trueCentre(framebufferPixels, guiScale) - (guiPixels / 2), guiScale));
    }

    /** Centres {@code drawn} pixels inside a span of {@code size} starting at {@code start}, snapped. */
    public static float alignedStart(float start, float size, int drawn, double guiScale) {
        // When drawn > size the shift is negative and the span overhangs both sides equally.
        // Example: start 0, size 10, drawn 5 at scale 1 gives 2.5, which snaps to 3.
        return snap(start + (size - drawn) * 0.5, guiScale);
    }

    /**
     * Drops float-noise-magnitude offsets to {@code 0} and clamps the result to
     * {@code [-MAX_OFFSET, +MAX_OFFSET]}.
     */
    private static float limited(float offset) {
        // Noise is zeroed before clamping, so tiny offsets never survive as non-zero.
        if (Math.abs(offset) < EPSILON) {
            return 0.0f;
        }
        return Clamp.f(offset, -MAX_OFFSET, MAX_OFFSET);
    }
}
