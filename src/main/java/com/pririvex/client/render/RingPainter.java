package com.pririvex.client.render;

import com.pririvex.core.geometry.CrosshairGeometry;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;

/**
 * Paints the outer progress ring and the hotbar-style attack-cooldown indicator just below the
 * crosshair.
 *
 * <p>{@link #paintRing} draws the ring (angular progress sweep plus an optional full-progress flash),
 * {@link #paintIndicator} draws the attack bar or "ready" mark, and {@link #paint} runs both, ring
 * first.
 */
public final class RingPainter {

    /** Total bar width in pixels. */
    public static final int BAR_WIDTH = 16;

    /** Total bar height in pixels. */
    public static final int BAR_HEIGHT = 4;

    /** Bar x-origin relative to the crosshair center. */
    public static final int BAR_X_OFFSET = -8;

    /** Bar y-origin relative to the crosshair center. */
    public static final int BAR_Y_OFFSET = 9;

    /** Attack strength 0..1 is scaled by this to get the number of filled columns plus one. */
    public static final float BAR_PROGRESS_SPAN = 17.0F;

    /** Bar frame colour. */
    public static final int BAR_FRAME_ARGB = 0xFF000000;

    /** Bar trough (empty interior) colour. */
    public static final int BAR_TROUGH_ARGB = 0xFF3E3E3E;

    /** Bar fill and "ready" mark colour. */
    public static final int BAR_PROGRESS_ARGB = 0xFFFFFFFF;

    /** "Ready" mark center, relative to the bar origin. */
    public static final int READY_MARK_X = 8;

    public static final int READY_MARK_Y = 5;

    /** Default for the attack-indicator pass. */
    public static final boolean DEFAULT_VANILLA_INDICATOR = true;

    /** Whether the attack-indicator bar is painted. */
    private boolean vanillaIndicator = DEFAULT_VANILLA_INDICATOR;

    /** Whether the attack-indicator pass is painted. */
    public boolean isVanillaIndicator() {
        return vanillaIndicator;
    }

    /** Set whether the attack-indicator pass is painted; returns this for chaining. */
    public RingPainter setVanillaIndicator(final boolean vanillaIndicator) {
        this.vanillaIndicator = vanillaIndicator;
        return this;
    }

    /**
     * The indicator pass with this painter's toggle — {@link #paintVanillaIndicator} gated by
     * {@link #isVanillaIndicator()} and by the crosshair being on screen.
     */
    public boolean paintIndicator(final CrosshairCanvas canvas, final boolean crosshairVisible,
            final float attackStrength01, final boolean ready) {
        if (vanillaIndicator && canvas != null && crosshairVisible) {
            return paintVanillaIndicator(canvas, attackStrength01, ready);
        }
        return false;
    }

    /**
     * Paints the ring centred on the canvas and then the attack indicator.
     *
     * @param canvas        the draw batch
     * @param ring          the resolved ring, or {@code null} (the indicator then stands alone)
     * @param signals       the current signals, or {@code null} for {@link Signals#RESTING}
     * @param masterOpacity the master opacity 0..1
     * @return the total number of queued renderables (ring shapes + indicator)
     */
    public int paint(final CrosshairCanvas canvas, final RingSpec ring, final Signals signals,
            final float masterOpacity) {
        if (canvas == null) {
            return 0;
        }
        int painted = paintRing(canvas, ring, signals, CrosshairPainter.centerX(canvas),
                CrosshairPainter.centerY(canvas), masterOpacity);
        final Signals sig = signals == null ? Signals.RESTING : signals;
        // Here the crosshair always counts as visible and "ready" is always false. So this pass
        // never shows the plus mark, and it draws nothing at full strength.
        if (paintIndicator(canvas, true, sig.attackStrength01(), false)) {
            painted += 1;
        }
        return painted;
    }

    /**
     * Paints the angular progress ring: the {@link RingSpec#sweepFor(float)} arc in
     * {@link RingSpec#colorAt}, plus a full circle in the full colour at full progress when
     * {@code flashOnFull} is set. No-op once the opacity is below one 8-bit alpha step.
     *
     * @return the number of queued renderables (0, 1, or 2)
     */
    public static int paintRing(final CrosshairCanvas canvas, final RingSpec ring,
            final Signals signals, final float centerX, final float centerY, final float opacity01) {
        if (canvas == null || ring == null || ring.isInvisible()) {
            return 0;
        }
        // MIN_MASTER_ALPHA is 1/255, one 8-bit alpha step. The check runs before clamping, so any
        // negative opacity also returns 0.
        if (opacity01 < CrosshairPainter.MIN_MASTER_ALPHA) {
            return 0;
        }

        final Signals sig = signals == null ? Signals.RESTING : signals;
        // Clamped so that an opacity above 1 cannot raise the tint past full strength.
        final float alpha = Clamp.f01(opacity01);
        final float progress = CrosshairGeometry.ringProgress(ring.source(), sig);
        int count = 0;

        final float sweep = ring.sweepFor(progress);
        // Only an exact zero sweep is skipped. A negative sweep is still drawn.
        if (sweep != 0F) {
            canvas.arc(centerX, centerY, ring.radius(), ring.thickness(), ring.startDeg(), sweep,
                    CrosshairPainter.tint(ring.colorAt(progress), alpha));
            count += 1;
        }

        // Full-progress flash: a slightly thicker full circle drawn over the sweep.
        if (ring.flashOnFull() && progress >= 1F) {
            // Queued after the arc so it lands on top of it. The extra pixel of thickness makes
            // the circle cover the arc's edges, which brings the count to 2.
            canvas.circle(centerX, centerY, ring.radius(), ring.thickness() + 1F,
                    CrosshairPainter.tint(Argb.opaque(ring.colorFull()), alpha));
            count += 1;
        }
        return count;
    }

    /**
     * Paints the hotbar-style attack-cooldown indicator, {@link #BAR_WIDTH}×{@link #BAR_HEIGHT}
     * under the crosshair center:
     * <ul>
     *   <li><b>Ready</b> — a full bar with a black-outlined white plus mark.</li>
     *   <li><b>Cooldown</b> — black frame, dark trough and a white fill of
     *       {@code (int) (strength * BAR_PROGRESS_SPAN) - 1} columns; nothing is drawn at full
     *       strength.</li>
     * </ul>
     *
     * @return whether the indicator was drawn
     */
    public static boolean paintVanillaIndicator(final CrosshairCanvas canvas,
            final float attackStrength01, final boolean ready) {
        if (canvas == null) {
            return false;
        }
        // With offsets -8 and 9, the 16-pixel bar spans center-8 to center+7, centered
        // horizontally, and starts 9 pixels below the center.
        final int sx = CrosshairPainter.centerX(canvas) + BAR_X_OFFSET;
        final int sy = CrosshairPainter.centerY(canvas) + BAR_Y_OFFSET;

        if (ready) {
            // 15 columns get capped to the 14-pixel interior in paintBar, so the ready bar is
            // completely filled.
            paintBar(canvas, sx, sy, BAR_WIDTH - 1);
            final int mx = sx + READY_MARK_X;
            final int my = sy + READY_MARK_Y;
            // Black plus-shaped outline with a smaller white plus inside.
            canvas.rect(mx - 1, my - 2, 3.0F, 5.0F, BAR_FRAME_ARGB);
            canvas.rect(mx - 2, my - 1, 5.0F, 3.0F, BAR_FRAME_ARGB);
            // The white plus is drawn after the black one so a one-pixel black border stays around
            // it.
            canvas.rect(mx, my - 1, 1.0F, 3.0F, BAR_PROGRESS_ARGB);
            canvas.rect(mx - 1, my, 3.0F, 1.0F, BAR_PROGRESS_ARGB);
            return true;
        }
        final float strength = Clamp.f01(attackStrength01);
        // Any strength not strictly below 1 returns false, so a full bar is never drawn in this
        // branch.
        if (!(strength < 1F)) {
            return false;
        }
        // Example: strength 0.5 gives (int) 8.5 = 8 and a fill of 7 columns. At 0.05 it gives 0
        // and then -1, so there is no fill. At 0.99 it gives 16, then 15, which paintBar caps to
        // 14.
        final int fill = (int) (strength * BAR_PROGRESS_SPAN);
        // The -1 means a fill of 1 still draws no column. The min only matters if fill could
        // exceed the bar width.
        paintBar(canvas, sx, sy, Math.min(fill, BAR_WIDTH) - 1);
        return true;
    }

    /**
     * The shared bar painter: frame + trough of {@link #BAR_WIDTH} × {@link #BAR_HEIGHT}, then a
     * white fill of {@code drawWidth} interior columns (capped to the interior width) when positive.
     */
    private static void paintBar(final CrosshairCanvas canvas, final int sx, final int sy,
            final int drawWidth) {
        // The order matters: the frame first, then the trough overdraws the interior, then the
        // fill goes on top.
        canvas.rect(sx, sy, BAR_WIDTH, BAR_HEIGHT, BAR_FRAME_ARGB);
        canvas.rect(sx + 1, sy + 1, BAR_WIDTH - 2, BAR_HEIGHT - 2, BAR_TROUGH_ARGB);
        if (drawWidth > 0) {
            final int white = BAR_PROGRESS_ARGB;
            // Capped to BAR_WIDTH - 2 so the fill never covers the right frame column.
            canvas.rect(sx + 1, sy + 1, Math.min(drawWidth, BAR_WIDTH - 2), BAR_HEIGHT - 2, white);
        }
    }
}
