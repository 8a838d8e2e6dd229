package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;

import net.minecraft.network.chat.Component;

/**
 * Animated on/off pill switch.
 *
 * <p>The knob eases toward its target each frame, so flipping the toggle glides the
 * knob across the track instead of snapping. Click sound comes from
 * {@link #toggle()}, and {@link #setEnabled(boolean)} greys the control out.
 */
public class CcToggle extends CcWidget {

    /** Pill outer size, in GUI pixels. */
    private static final int PILL_W = 22;
    private static final int PILL_H = 10;

    /** Fraction of the remaining gap closed per frame. */
    private static final float KNOB_EASE = 0.35f;

    private final Component label;
    private boolean value;
    private Listener listener;

    /** Knob position: 0 = off (left), 1 = on (right). Eases toward {@code value}. */
    private float knob;

    public CcToggle(final int x, final int y, final int w, final int h,
                    final Component label, final boolean value, final Listener listener) {
        super(x, y, w, h, label);
        // The field falls back to an empty component so narration and drawing never see null; the
        // superclass still receives the label argument as given.
        this.label = label == null ? TextCompat.empty() : label;
        this.value = value;
        // The knob starts at rest on its end, so a new toggle does not animate in.
        this.knob = value ? 1.0f : 0.0f;
        this.listener = listener;
        // This must run after label and value are assigned, because the narration text is built
        // from both fields.
        refreshNarration();
    }

    public boolean value() { return this.value; }

    /** Set directly, without firing the listener (use {@link #toggle()} for a user act). */
    public void setValue(final boolean on) {
        this.value = on;
        // The knob snaps as well, so a programmatic change shows no glide.
        this.knob = on ? 1.0f : 0.0f;
        refreshNarration();
    }

    public void setListener(final Listener listener) { this.listener = listener; }

    public void setEnabled(final boolean enabled) { this.active = enabled; }

    /** Flip, play the click, and notify. No-op while disabled or hidden. */
    public void toggle() {
        if (!this.active || !this.visible) return;
        this.value = !this.value;
        // Narration updates before the listener runs, so a listener reading the message sees the
        // new state. The knob is left alone here; draw() eases it over the following frames.
        refreshNarration();
        CcUi.clickSound(this);
        if (this.listener != null) this.listener.onToggle(this.value);
    }

    private void refreshNarration() {
        final Component state = TextCompat.translatable(this.value
                ? "pririvex.common.enabled" : "pririvex.common.disabled");
        this.setMessage(TextCompat.translatable("pririvex.narration.value",
                this.label, state));
    }

    @Override
    protected boolean onPress(final double mx, final double my, final int button) {
        // Only the primary button toggles; other buttons return false so the event keeps
        // propagating. A disabled toggle still consumes the primary click, since toggle() just
        // returns.
        if (button != 0) return false;
        this.toggle();
        return true;
    }

    @Override
    protected boolean onKey(final int keyCode, final int scanCode, final int modifiers) {
        if (!CcUi.isActivateKey(keyCode)) return false;
        this.toggle();
        return true;
    }

    @Override
    protected void draw(final CrosshairCanvas c, final int mouseX, final int mouseY,
                        final float delta) {
        final int x = this.getX();
        final int y = this.getY();
        final int w = this.getWidth();
        final int h = this.getHeight();
        final boolean inside = this.active
                && CcTheme.inside(mouseX, mouseY, x, y, w, h);

        // Ease the knob toward its target.
        final float target = this.value ? 1.0f : 0.0f;
        // Going from off, the knob reads 0.35, 0.5775, 0.725 and so on. The gap shrinks by a
        // factor of 0.65 per frame and drops under 0.01 on the eleventh frame, where the next line
        // snaps it to exactly 1.
        this.knob += (target - this.knob) * KNOB_EASE;
        if (Math.abs(target - this.knob) < 0.01f) this.knob = target;

        if (inside) c.rect(x, y, w, h, CcTheme.ROW_HOVER);
        if (this.isFocused() && this.active) CcTheme.focusRing(c, x, y, w, h);

        // Label, left of the pill, truncated so the pill always keeps its room.
        final int pillX = x + w - PILL_W - 3;
        // The pill is centred vertically: a 20-high row puts it at y + 5.
        final int pillY = y + (h - PILL_H) / 2;
        final int textColor = this.active ? CcTheme.TEXT : CcTheme.TEXT_DISABLED;
        // Room left for the label is w - 31. A 120-wide toggle leaves 89 px before the pill.
        final String shown = CcTheme.fit(c, CcUi.str(this.label), pillX - x - 6);
        c.text(shown, x + 3, CcTheme.textTop(c, y, h), textColor, false);

        // Track: dim when off, red accent when on, muted variants when disabled.
        final int trackOff = this.active ? CcTheme.TRACK : CcTheme.BUTTON_DISABLED;
        final int trackOn = this.active ? CcTheme.ACCENT : CcTheme.ACCENT_PRESSED;
        // The track colour switches at the halfway mark, which is after two frames of easing
        // (0.5775).
        c.rect(pillX, pillY, PILL_W, PILL_H, this.knob >= 0.5f ? trackOn : trackOff);
        c.outline(pillX, pillY, PILL_W, PILL_H, 1, CcTheme.BORDER);

        // Knob slides between the two ends of the track's inner run.
        c.nextLayer();
        final int knobSize = PILL_H - 2;
        // This gives an 8 px knob with 12 px of travel. knobX runs from pillX + 1 to pillX + 13,
        // so the knob stays inside the 1 px border at both ends.
        final float travel = PILL_W - 2 - knobSize;
        final float knobX = pillX + 1 + this.knob * travel;
        c.rect(knobX, pillY + 1, knobSize, knobSize, this.active ? CcTheme.TEXT : CcTheme.TEXT_DISABLED);
    }

    @FunctionalInterface
    public interface Listener {
        void onToggle(boolean value);
    }
}
