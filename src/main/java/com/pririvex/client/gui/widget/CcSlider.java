package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.util.Fmt;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * A themed slider: a labelled track with a knob over an accent fill, the
 * formatted value (via {@link Fmt}, optionally scaled for display, e.g. a
 * 0..1 opacity shown as a percent), and an optional unit suffix. Supports
 * integer stepping, click-or-drag to set, mouse-wheel and key adjustment, and
 * a 1px focus ring.
 * <p>
 * Every value it produces is snapped to {@code step} within
 * {@code [min, max]}; integer sliders show a whole number. The listener fires
 * only when the value actually changes.
 * <p>
 * Once {@link #installTextEntry} has been called, the slider can open its own
 * text field (by right-click, {@code Enter}, or clicking the value readout).
 * Every valid edit is applied immediately; text that is not a number or falls
 * outside {@code [min, max]} is shown in the error colour and not applied.
 *
 * <h2>Keyboard</h2>
 * <ul>
 *   <li>{@code ←}/{@code →} step by one (shift = ten steps);</li>
 *   <li>{@code Page Up}/{@code Page Down} step by ten;</li>
 *   <li>{@code Home}/{@code End} jump to min/max;</li>
 *   <li>{@code Enter} opens the text field.</li>
 * </ul>
 */
public class CcSlider extends CcWidget {

    private static final int TRACK_H = 3;
    private static final int KNOB = 7;
    private static final int PAD = 4;

    private final Component label;
    private final boolean integer;
    private final float min;
    private final float max;
    private final float step;
    private Component unit;
    private float displayScale = 1f;
    private float value;
    private Listener listener;
    private boolean dragging;
    private CcTextField entry;
    private boolean entryOpen;

    public CcSlider(int x, int y, int width, int height, Component label, boolean integer,
                    float min, float max, float step, float value, Component unit, Listener listener) {
        super(x, y, width, height, label);
        this.label = label == null ? TextCompat.empty() : label;
        this.integer = integer;
        // A reversed range is swapped rather than rejected, so min <= max holds for everything
        // below.
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        // Integer sliders round the step and never go below 1: a step of 2.6 becomes 3, and 0.4
        // becomes 1. Float sliders keep a step of 0, which turns off quantizing.
        float s = Math.abs(step);
        this.step = integer ? Math.max(1f, Math.round(s)) : s;
        this.unit = unit;
        this.listener = listener;
        // The initial value is snapped but not reported, so the listener never fires during
        // construction.
        this.value = snap(value);
        refreshNarration();
    }

    public static CcSlider ofInt(int x, int y, int width, int height, Component label,
                                 int min, int max, int value, Component unit, Listener listener) {
        return new CcSlider(x, y, width, height, label, true, min, max, 1f, value, unit, listener);
    }

    public static CcSlider ofFloat(int x, int y, int width, int height, Component label,
                                   float min, float max, float step, float value, Component unit,
                                   Listener listener) {
        return new CcSlider(x, y, width, height, label, false, min, max, step, value, unit, listener);
    }

    /** Factor applied for display only (e.g. 100 to show opacity as a percent). */
    public CcSlider displayScale(float scale) {
        // A zero or NaN scale falls back to 1, because the text-entry paths divide by this factor.
        displayScale = (scale == 0f || Float.isNaN(scale)) ? 1f : scale;
        refreshNarration();
        return this;
    }

    public CcSlider unit(Component newUnit) {
        this.unit = newUnit;
        refreshNarration();
        return this;
    }

    public void setListener(Listener newListener) {
        this.listener = newListener;
    }

    public void setEnabled(boolean enabled) {
        this.active = enabled;
        // Disabling ends any drag and closes the text field without taking focus back.
        if (!enabled) {
            dragging = false;
            closeEntry(false);
        }
    }

    /**
     * Installs the per-slider text field (hidden until opened). Called by the
     * owning screen: {@code register} must add the widget to the screen. Does
     * nothing if a field is already installed or {@code register} is null.
     */
    public void installTextEntry(Consumer<EditBox> register) {
        if (entry != null || register == null) {
            return;
        }
        // The field starts over the whole slider and is placed over the readout each time it
        // opens.
        entry = new CcTextField(getX(), getY(), getWidth(), getHeight(), label)
                .maxLength(12).validator(this::isAcceptableText).onChange(this::applyTypedText);
        entry.setVisible(false);
        // The field is owned by the screen once registered. This slider only shows, hides and
        // syncs it.
        register.accept(entry.widget());
    }

    /** Current model value, snapped to step, within {@code [min, max]}. */
    public float value() {
        return value;
    }

    /** {@link #value()} rounded to the nearest integer. */
    public int intValue() {
        return Math.round(value);
    }

    public float min() {
        return min;
    }

    public float max() {
        return max;
    }

    public void setValue(float newValue) {
        this.value = snap(newValue);
        refreshNarration();
        // Updates from code never fire the listener. An open field is resynced only while it is
        // unfocused, so text being typed is not overwritten.
        if (entry != null && entryOpen && !entry.isFocused()) {
            entry.setValueSilently(displayText());
        }
    }

    /** Applies a new value, snaps it, and notifies the listener on change. */
    private void change(float newValue) {
        float snapped = snap(newValue);
        // The check is for exact equality, so a value that snaps to the current one changes
        // nothing and fires nothing.
        if (Float.compare(snapped, value) == 0) {
            return;
        }
        this.value = snapped;
        refreshNarration();
        if (listener != null) {
            listener.onChange(value);
        }
    }

    /** NaN-safe, quantized-to-step (when > 0), integer-rounded, clamped value. */
    private float snap(float v) {
        if (Float.isNaN(v)) {
            // NaN maps to min rather than spreading into the model.
            return min;
        }
        float out = v;
        if (step > 0f) {
            // The grid is anchored at min. With min 0.5, step 0.25 and v 1.1, the result is 0.5 +
            // round(2.4) * 0.25 = 1.0.
            out = min + Math.round((out - min) / step) * step;
        }
        if (integer) {
            // This rounds after the grid step, so the result stays whole even if min is
            // fractional.
            out = Math.round(out);
        }
        // Clamping comes last because rounding to the grid can overshoot. With range 0..10 and
        // step 3, an input of 11 snaps to 12 and clamps to 10, so max is reachable even off the
        // grid.
        if (out < min) {
            out = min;
        }
        if (out > max) {
            out = max;
        }
        // Strip float noise from repeated steps (0.1 + 0.1 + 0.1 != 0.3) by
        // passing the value through the same Fmt path the display uses.
        return Fmt.parseFloatOr(Fmt.f(out), out);
    }

    /** The numeric part shown in the value readout (unit excluded). */
    private String displayText() {
        float shown = value * displayScale;
        // A whole number is shown only for unscaled integer sliders. A scaled value such as 0.42 *
        // 100 goes through Fmt.f.
        return integer && displayScale == 1f ? Fmt.i(Math.round(shown)) : Fmt.f(shown);
    }

    /** The value readout as the slider renders it: number plus unit suffix. */
    private String displayWithUnit() {
        String u = CcUi.str(unit);
        // The unit is appended with no separator, so any spacing must be part of the unit text.
        return u.isEmpty() ? displayText() : displayText() + u;
    }

    private void refreshNarration() {
        setMessage(TextCompat.translatable("pririvex.narration.value",
                label, TextCompat.literal(displayWithUnit())));
    }

    /** The text field's validator: a number that, un-scaled, lies within the range (with a little slack). */
    private boolean isAcceptableText(String text) {
        Fmt.FloatResult r = Fmt.parseFloat(text.trim());
        if (!r.valid()) {
            return false;
        }
        // Typed text is in display units. With scale 100, typing "42" gives a model value of 0.42.
        float model = r.value() / displayScale;
        // Slack lets the value shown at the range ends still validate. For range 0..1000 it is
        // 0.01, and for range 0..1 it is 1e-4.
        float slack = Math.max(1e-4f, (max - min) * 1e-5f);
        return model >= min - slack && model <= max + slack;
    }

    /** The text field's change handler: un-scales, then snaps and clamps like drag. */
    private void applyTypedText(String text) {
        Fmt.FloatResult r = Fmt.parseFloat(text.trim());
        if (r.valid()) {
            // A value within the slack but past the range is clamped by change() through snap.
            change(r.value() / displayScale);
        }
    }

    private void openEntry() {
        if (entry == null || !active) {
            return;
        }
        // The field is half the slider's width, held to 36..64 px. A 200 px slider gets 64, and a
        // 60 px slider gets 36.
        int w = Math.max(36, Math.min(getWidth() / 2, 64));
        entry.setWidth(w);
        entry.setPosition(getX() + getWidth() - w, getY());
        // Set silently so that opening the field does not report a change.
        entry.setValueSilently(displayText());
        entry.setVisible(true);
        entryOpen = true;
        entry.focus();
        CcUi.clickSound(this);
    }

    private void closeEntry(boolean refocusSelf) {
        if (entry == null || !entryOpen) {
            return;
        }
        // Resyncing on close throws away invalid or partial text and shows the model value again.
        entryOpen = false;
        entry.setValueSilently(displayText());
        entry.setVisible(false);
        if (refocusSelf) {
            CcUi.focus(this);
        }
    }

    /** True while the text field is open. */
    public boolean isTextEntryOpen() {
        return entryOpen;
    }

    // --- Track geometry ---

    private int trackX() {
        return getX() + PAD;
    }

    private int trackW() {
        // Kept at least 1 so valueAt never divides by zero on a very narrow slider.
        return Math.max(1, getWidth() - 2 * PAD);
    }

    /** Vertical center of the track (just above the bottom edge). */
    private int trackCenterY() {
        // With height 20, the track centre is 16 px below the top.
        return getY() + getHeight() - TRACK_H - 1;
    }

    /** Maps a mouse x to a model value along the track. */
    private float valueAt(double mx) {
        double t = (mx - trackX()) / trackW();
        // Pointer positions past either end clamp to min or max. change() then snaps the raw value
        // to the step.
        t = Math.max(0, Math.min(1, t));
        return (float) (min + t * (max - min));
    }

    /** {@code [0, 1]} fraction for the current value. */
    private float fraction() {
        // A zero-width range returns 0 instead of dividing by zero.
        return max > min ? ((value - min) / (max - min)) : 0f;
    }

    /** True when the point is over the right-aligned value readout (text-entry hot zone). */
    private boolean overValueText(double mx, double my, int textW) {
        int right = getX() + getWidth();
        // The hot zone is the top 11 px row, as wide as the readout text plus padding.
        return my < getY() + 11 && mx >= right - textW - PAD && mx < right;
    }

    /** Single key step: the slider's step, or 1% of the range when there is none. */
    private float keyStep() {
        // With no step, the range 0..5 steps by 0.05. When min == max the step is 0 and keys do
        // nothing.
        return step > 0f ? step : (max - min) / 100f;
    }

    // --- Input ---

    private int lastValueTextW = 24; // cached from the last paint for hit-testing

    @Override
    protected boolean onPress(double mx, double my, int button) {
        // Any press closes an open field first, without refocusing the slider.
        if (entryOpen) {
            closeEntry(false);
        }
        // Opening waits for release so that onRelease can check the pointer is still inside the
        // slider.
        if (button == 1) {
            return true; // right-click opens the text field (on release)
        }
        if (button != 0) {
            return false;
        }
        // A press on the readout does not start a drag or move the value.
        if (entry != null && overValueText(mx, my, lastValueTextW)) {
            return true; // click on the value readout opens the field (on release)
        }
        // A press jumps straight to the pointer and then tracks the drag.
        dragging = true;
        change(valueAt(mx));
        return true;
    }

    @Override
    protected boolean onDrag(double mx, double my, int button, double dx, double dy) {
        if (dragging && button == 0) {
            change(valueAt(mx));
            return true;
        }
        return false;
    }

    @Override
    protected boolean onRelease(double mx, double my, int button) {
        // A release that ends a drag never opens the field.
        if (dragging) {
            dragging = false;
            return true;
        }
        boolean overText = button == 0 && overValueText(mx, my, lastValueTextW);
        // A right-click release opens the field anywhere inside the bounds. A left-click release
        // opens it only over the readout.
        if (entry != null && (button == 1 || overText)
                && CcTheme.inside(mx, my, getX(), getY(), getWidth(), getHeight())) {
            openEntry();
        }
        return true;
    }

    @Override
    protected boolean onScroll(double mx, double my, double deltaY) {
        // A zero delta is not consumed, so the event can reach other handlers.
        if (deltaY == 0) {
            return false;
        }
        // Scrolling up raises the value by one key step.
        change(value + (deltaY > 0 ? keyStep() : -keyStep()));
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        float s = keyStep();
        float big = s * 10f;
        switch (key) {
            case 257, 335 -> { // Enter, keypad Enter
                if (entry != null) {
                    openEntry();
                    return true;
                }
                return false;
            }
            case 268 -> { change(min); return true; } // Home
            case 266 -> { change(value + big); return true; } // Page Up
            case 269 -> { change(max); return true; } // End
            case 267 -> { change(value - big); return true; } // Page Down
            case 262 -> { change(value + (CcUi.shift(modifiers) ? big : s)); return true; } // Right
            case 263 -> { change(value - (CcUi.shift(modifiers) ? big : s)); return true; } // Left
            default -> { return false; }
        }
    }

    // --- Rendering ---

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        // The field is closed here as soon as it loses focus, whatever moved the focus.
        if (entryOpen && entry != null && !entry.isFocused()) {
            closeEntry(false);
        }
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        boolean hover = active && CcTheme.inside(mouseX, mouseY, x, y, w, h);
        boolean on = active;

        if (hover || dragging) {
            c.rect(x, y, w, h, CcTheme.ROW_HOVER);
        }
        if (isFocused() && on) {
            CcTheme.focusRing(c, x, y, w, h);
        }

        // Value readout (sized first so the label can truncate around it).
        String valueText = displayWithUnit();
        int valueW = c.textWidth(valueText);
        lastValueTextW = valueW;
        int textY = y + 2;
        int valueColor = on ? CcTheme.TEXT_DIM : CcTheme.TEXT_DISABLED;
        // Also requires hover, so the readout is not highlighted when the pointer is outside the
        // widget.
        if (on && entry != null && overValueText(mouseX, mouseY, valueW) && hover) {
            valueColor = CcTheme.TEXT; // hover affordance: the value opens the field
        }
        // The label gets the width left after the readout, both paddings and a 2 px gap, and is
        // truncated to fit.
        String labelText = CcTheme.fit(c, CcUi.str(label), w - valueW - 2 * PAD - 2);
        c.text(labelText, x + PAD / 2, textY, on ? CcTheme.TEXT : CcTheme.TEXT_DISABLED, false);
        // Hidden while the text field is open — the value is in the field.
        if (!entryOpen) {
            // The readout is drawn at the same x that overValueText hit-tests against.
            c.text(valueText, x + w - valueW - PAD / 2, textY, valueColor, false);
        }

        // Track: trough, accent fill up to the value, then the knob.
        int tx = trackX();
        int tw = trackW();
        int cy = trackCenterY();
        int ty = cy - TRACK_H / 2;
        c.rect(tx, ty, tw, TRACK_H, on ? CcTheme.TRACK : CcTheme.BUTTON_DISABLED);
        float f = fraction();
        int fillW = Math.round(f * tw);
        if (fillW > 0) {
            c.rect(tx, ty, fillW, TRACK_H, on ? CcTheme.ACCENT : CcTheme.ACCENT_PRESSED);
        }
        // The knob goes on the next layer so it paints over the fill.
        c.nextLayer();
        // The knob is centred on the end of the fill. At either end it overhangs the track by 3
        // px, which fits inside the 4 px padding. At full fill its right edge meets the widget's
        // right edge.
        int knobX = tx + fillW - KNOB / 2;
        int knobY = cy - KNOB / 2;
        c.rect(knobX, knobY, KNOB, KNOB, CcTheme.BORDER);
        c.rect(knobX + 1, knobY + 1, KNOB - 2, KNOB - 2,
                !on ? CcTheme.TEXT_DISABLED
                        : (dragging || hover) ? CcTheme.FOCUS : CcTheme.TEXT_DIM);
    }

    /** Receives value changes. */
    @FunctionalInterface
    public interface Listener {
        void onChange(float value);
    }
}
