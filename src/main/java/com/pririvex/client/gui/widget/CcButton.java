/*
 * A text button that runs its action when a left click is released inside its bounds, or when an
 * activate key is pressed. It draws a face coloured by style, hover, press and enabled state. A
 * press only marks the button as pressed, and the release decides whether it fires. Mouse, key and
 * direct calls all go through press(), which adds the click sound and does nothing while the
 * button is inactive or hidden.
 */
package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;

import net.minecraft.network.chat.Component;

/** Text button with a simple Normal / Primary / Danger style language. */
public class CcButton extends CcWidget {

    /** Visual weight of the button face. */
    public enum Style {NORMAL, PRIMARY, DANGER}

    /**
     * May be null, in which case press() only plays the click sound.
     */
    private Runnable action;
    private Style style = Style.NORMAL;
    /**
     * Set by a left-button press and cleared on release or when the button is disabled; it
     * controls both firing and the pushed-in look.
     */
    private boolean pressed;
    private boolean selected;

    public CcButton(int x, int y, int width, int height, Component label, Runnable onPress) {
        super(x, y, width, height, label);
        this.action = onPress;
    }

    public CcButton style(Style newStyle) {
        // A null style falls back to NORMAL.
        this.style = newStyle == null ? Style.NORMAL : newStyle;
        return this;
    }

    public Style style() {
        return style;
    }

    public void setOnPress(Runnable action) {
        this.action = action;
    }

    public void setLabel(Component label) {
        // A null label is replaced by empty text.
        setMessage(label == null ? TextCompat.empty() : label);
    }

    /** Highlights the button as the current tab, or similar. Drawn as an underline. */
    public void setSelected(boolean value) {
        this.selected = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.active = enabled;
        // Clearing this means a release after re-enabling cannot complete a click that began
        // before the button was disabled.
        if (!enabled) pressed = false;
    }

    /** Runs the action exactly like a mouse press would, plus the click sound. */
    public void press() {
        if (!active || !visible) return;
        CcUi.clickSound(this);
        if (action != null) action.run();
    }

    @Override
    protected boolean onPress(double mx, double my, int button) {
        // Only button 0 (left) starts a press; other buttons are reported as unhandled.
        if (button != 0) return false;
        pressed = true;
        return true;
    }

    @Override
    protected boolean onRelease(double mx, double my, int button) {
        // Dragging off the button before releasing cancels the click: press inside, release
        // outside, and fire is false.
        boolean fire = pressed && CcTheme.inside(mx, my, getX(), getY(), getWidth(), getHeight());
        pressed = false;
        if (fire) press();
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        if (!CcUi.isActivateKey(key)) return false;
        press();
        return true;
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        boolean hover = active && CcTheme.inside(mouseX, mouseY, x, y, w, h);
        // The down face shows only while the pointer is still over the button, which matches the
        // release rule.
        boolean down = pressed && hover;
        c.rect(x, y, w, h, face(hover, down));
        c.outline(x, y, w, h, 1, active ? CcTheme.BORDER : CcTheme.BUTTON_DISABLED);
        // The selection underline is 2 px tall and inset 1 px from each side, along the bottom
        // edge.
        if (selected) c.rect(x + 1, y + h - 2, w - 2, 2, CcTheme.ACCENT);
        if (isFocused() && active) CcTheme.focusRing(c, x, y, w, h);

        int textColor = active ? CcTheme.TEXT : CcTheme.TEXT_DISABLED;
        // The label drops 1 px while the button is held.
        int ty = CcTheme.textTop(c, y, h) + (down ? 1 : 0);
        CcTheme.textCentered(c, CcUi.str(getMessage()), x, ty, w, textColor);
    }

    private int face(boolean hover, boolean down) {
        if (!active) return CcTheme.BUTTON_DISABLED;
        return switch (style) {
            case PRIMARY -> down ? CcTheme.ACCENT_PRESSED : hover ? CcTheme.ACCENT_HOVER : CcTheme.ACCENT;
            // Danger shares the pressed colour with Primary.
            case DANGER -> down ? CcTheme.ACCENT_PRESSED : hover ? CcTheme.DANGER_HOVER : CcTheme.DANGER;
            default -> down ? CcTheme.BUTTON_PRESSED : hover ? CcTheme.BUTTON_HOVER : CcTheme.BUTTON;
        };
    }
}
