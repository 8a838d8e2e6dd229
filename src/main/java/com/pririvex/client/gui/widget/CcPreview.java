package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.client.render.CrosshairPainter;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.SpreadSpec;

import net.minecraft.network.chat.Component;

/**
 * The live crosshair preview. Every frame it paints the spec through {@link CrosshairPainter} onto
 * a {@link CrosshairCanvas}, over a selectable synthetic backdrop, optionally animated by a wall
 * clock and zoomed by an integer factor.
 *
 * <p>When interactive, a primary click cycles to the next backdrop, a secondary click to the
 * previous one, and the wheel changes the zoom.
 */
public class CcPreview extends CcWidget {
	/** Preview zoom ceiling; {@link #zoom()} is clamped to here by {@link #setZoom}. */
	public static final int MAX_ZOOM = 4;

	/** Synthetic preview backdrops, cycled while clicking the preview. */
	public enum Backdrop {
		GREY("grey", 0xFF6B6F73, 0xFF505458),
		/** Sky gradient, with a strip of grass painted along the bottom. */
		SKY("sky", 0xFF6FA0F0, 0xFFB9D3FA),
		NETHER("nether", 0xFF3B0D0D, 0xFF7A2A16),
		DARK("dark", 0xFF121417, 0xFF24282D),
		/** High-luminance backdrop. */
		SNOW("snow", 0xFFF2F4F7, 0xFFCDD6E0);

		private final String key;
		private final int top;
		private final int bottom;

		Backdrop(String key, int top, int bottom) {
			this.key = key;
			this.top = top;
			this.bottom = bottom;
		}

		public Component label() {
			return TextCompat.translatable("pririvex.preview.backdrop." + key);
		}

		/** The backdrop clicking rotates to. */
		public Backdrop next() {
			Backdrop[] all = values();
			// Wraps from the last backdrop back to the first.
			return all[(ordinal() + 1) % all.length];
		}
	}

	private CrosshairSpec spec = CrosshairSpec.DEFAULT;
	private SpreadSpec spread = SpreadSpec.DEFAULT;
	private Signals signals = Signals.RESTING;
	private Backdrop backdrop = Backdrop.GREY;
	private int zoom = 1;

	// Animation time is taken from a real clock started when the widget is created.
	private final long startNanos = System.nanoTime();
	private boolean animate = true;
	private boolean interactive = true;

	public CcPreview(int x, int y, int width, int height) {
		super(x, y, width, height, TextCompat.translatable("pririvex.common.preview"));
	}

	// ---- configuration -----------------------------------------------------------------------

	/** The spec drawn live; {@code null} falls back to the default spec. */
	public void setSpec(CrosshairSpec newSpec) {
		this.spec = newSpec == null ? CrosshairSpec.DEFAULT : newSpec;
	}

	public CrosshairSpec spec() {
		return spec;
	}

	/** The spread passed to the painter. */
	public void setSpread(SpreadSpec newSpread) {
		this.spread = newSpread == null ? SpreadSpec.DEFAULT : newSpread;
	}

	public void setSignals(Signals newSignals) {
		this.signals = newSignals == null ? Signals.RESTING : newSignals;
	}

	public Backdrop backdrop() {
		return backdrop;
	}

	public void setBackdrop(Backdrop value) {
		this.backdrop = value == null ? Backdrop.GREY : value;
	}

	/** Draw zoom, from 1× up to {@link #MAX_ZOOM}×. */
	public int zoom() {
		return zoom;
	}

	public void setZoom(int value) {
		this.zoom = Math.max(1, Math.min(MAX_ZOOM, value));
	}

	/** Whether the loop clock runs. Off draws the signals exactly as set. */
	public void setAnimate(boolean value) {
		this.animate = value;
	}

	/** When off, the preview ignores clicks and the wheel and shows no hover label. */
	public void setInteractive(boolean value) {
		this.interactive = value;
	}

	// ---- input -------------------------------------------------------------------------------

	@Override
	protected boolean onPress(double mx, double my, int button) {
		if (!interactive) return false;
		if (button == 0) {
			backdrop = backdrop.next();
			CcUi.clickSound(this);
			return true;
		}
		if (button == 1) {
			Backdrop[] all = Backdrop.values();
			// Adding the length keeps the left operand non-negative. From GREY (0), this gives (0
			// + 5 - 1) % 5 = 4, which is SNOW.
			backdrop = all[(backdrop.ordinal() + all.length - 1) % all.length];
			CcUi.clickSound(this);
			return true;
		}
		return false;
	}

	@Override
	protected boolean onScroll(double mx, double my, double deltaY) {
		if (!interactive || deltaY == 0) return false;
		// Each wheel event changes zoom by one step, whatever its magnitude, and setZoom clamps
		// the result to 1..MAX_ZOOM.
		setZoom(zoom + (deltaY > 0 ? 1 : -1));
		return true;
	}

	// ---- drawing -----------------------------------------------------------------------------

	/** Seconds since construction, wrapped by {@link Signals#wrapTime}. */
	private float clockSeconds() {
		// Uses nanoTime, which is monotonic, so changes to the wall clock do not make the
		// animation jump.
		return Signals.wrapTime((System.nanoTime() - startNanos) / 1.0E9F);
	}

	@Override
	protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
		int x = getX();
		int y = getY();
		int w = getWidth();
		int h = getHeight();
		// A widget with no area draws nothing, not even its outline.
		if (w <= 0 || h <= 0) return;

		// With animation off, the signals are drawn exactly as set, without a time applied.
		Signals frame = animate ? signals.withTime(clockSeconds()) : signals;

		c.pushScissor(x, y, w, h); // clip backdrop and crosshair to the widget
		try {
			paintBackdrop(c, backdrop, x, y, w, h);
			c.nextLayer(); // the crosshair above the backdrop
			paintCrosshair(c, x, y, w, h, spec, spread, frame, zoom);
		} finally {
			c.popScissor();
		}

		c.nextLayer(); // label card + bezel above everything
		c.outline(x, y, w, h, 1F, isFocused() ? CcTheme.FOCUS : CcTheme.BORDER);

		// Backdrop and zoom label, shown only while hovered.
		boolean hover = CcTheme.inside(mouseX, mouseY, x, y, w, h);
		if (interactive && hover) {
			String info = CcUi.str(backdrop.label()) + "  " + zoom + "\u00d7";
			// The 6 pixels leave a 3-pixel inset on each side of the label card.
			String shown = CcTheme.fit(c, info, w - 6);
			int ty = y + h - c.lineHeight() - 2;
			c.rect(x + 1, ty - 2, w - 2, c.lineHeight() + 3, 0x90000000);
			c.text(shown, x + 3, ty, CcTheme.TEXT, false);
		}
	}

	// ---- stateless pieces --------------------------------------------------------------------

	/** Paints the backdrop's vertical gradient into the rect; the sky also gets a grass strip. */
	public static void paintBackdrop(CrosshairCanvas c, Backdrop backdrop, int x, int y, int w, int h) {
		Backdrop b = backdrop == null ? Backdrop.GREY : backdrop;
		c.gradientV(x, y, w, h, b.top, b.bottom);
		if (b == Backdrop.SKY) {
			// The grass strip is a sixth of the height and at least 2 pixels, so h = 60 gives 10
			// pixels.
			int grass = Math.max(2, h / 6);
			c.rect(x, y + h - grass, w, grass, 0xFF5D8C3A);
			c.rect(x, y + h - grass, w, 1F, 0xFF79AE4C);
		}
	}

	/**
	 * Draws {@code spec} centered in the rect. A zoom above 1 is applied as a translate/scale
	 * around the rect's center.
	 */
	public static void paintCrosshair(CrosshairCanvas c, int x, int y, int w, int h, CrosshairSpec spec,
			SpreadSpec spread, Signals signals, int zoom) {
		int cx = x + w / 2;
		int cy = y + h / 2;
		// A zoom below 1 is treated as 1.
		int z = Math.max(1, zoom);
		if (z == 1) {
			CrosshairPainter.paintAt(c, cx, cy, spec, spread, signals, 1F);
			return;
		}
		c.push();
		try {
			// The translate comes before the scale, so painting at the origin scales around the
			// rect's centre instead of scaling the offset too.
			c.translate(cx, cy);
			c.scale(z, z);
			CrosshairPainter.paintAt(c, 0F, 0F, spec, spread, signals, 1F);
		} finally {
			c.pop();
		}
	}

	/**
	 * A single-frame thumbnail of {@code spec} against {@code backdrop} — scissored to {@code w ×
	 * h}, resting signals, no label, 1× zoom.
	 */
	public static void paintThumbnail(CrosshairCanvas c, int x, int y, int w, int h, CrosshairSpec spec,
			SpreadSpec spread, Backdrop backdrop) {
		if (w <= 0 || h <= 0) return;
		c.pushScissor(x, y, w, h);
		try {
			paintBackdrop(c, backdrop, x, y, w, h);
			c.nextLayer();
			paintCrosshair(c, x, y, w, h, spec, spread, Signals.RESTING, 1);
		} finally {
			c.popScissor();
		}
		// The outline is drawn after the scissor is popped, so the bezel is not clipped by it.
		c.outline(x, y, w, h, 1F, CcTheme.BORDER);
	}
}
