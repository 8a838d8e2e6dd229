package com.pririvex.client.gui;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;
import com.pririvex.compat.VanillaCanvas;
import com.pririvex.compat.VanillaInput;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The base for every interactive control on the editor screen: an
 * {@link AbstractWidget} whose drawing is the
 * {@link #extractWidgetRenderState} hook, forwarding to {@link #draw}; and whose
 * input is custom-dispatched — the vanilla {@code mouse*} / {@code key*} /
 * {@code charTyped} entry points funnel into the {@code on*} callbacks with
 * compat scalars.
 *
 * <h3>Press tracking</h3>
 * This base records which button a widget armed in a hit-tested press and
 * settles THAT button on {@link #mouseReleased} no matter where the cursor now
 * is, so a drag-held control never stays stuck "held".
 *
 * <h3>Focus release backstop</h3>
 * {@link CcScreen#mouseReleased} routes every release to the focused widget
 * regardless of where the cursor sits now ({@link #releaseFromScreen}), and
 * arms nothing.
 */
public abstract class CcWidget extends AbstractWidget {

    /**
     * Sentinel meaning no press is armed.
     */
    private static final int NOT_ARMED = -1;

    /** Button id this widget last armed a press with, or {@link #NOT_ARMED}. */
    private int armedButton = NOT_ARMED;

    /**
     * The message defaults to TextCompat.empty(), so narration reports that.
     */
    protected CcWidget(int x, int y, int width, int height) {
        this(x, y, width, height, TextCompat.empty());
    }

    protected CcWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    // ---- the only per-widget drawing method -----------------------------

    /** Paint this control onto the canvas. */
    protected abstract void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial);

    // ---- compat input callbacks (override what you need) ----------------

    protected boolean onPress(double mx, double my, int button) { return false; }

    protected boolean onRelease(double mx, double my, int button) { return false; }

    protected boolean onDrag(double mx, double my, int button, double dx, double dy) { return false; }

    protected boolean onScroll(double mx, double my, double deltaY) { return false; }

    protected boolean onKey(int key, int scancode, int modifiers) { return false; }

    protected boolean onChar(char chr, int modifiers) { return false; }

    // ---- narration ------------------------------------------------------

    /** Compat narration hook. The base reports the widget's message. */
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }

    // ---- AbstractWidget plumbing ----------------------------------------

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        draw(new VanillaCanvas(graphics), mouseX, mouseY, partial);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return pressFromVanilla(event.x(), event.y(), VanillaInput.mouseButton(event.button()));
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return releaseFromVanilla(event.x(), event.y(), VanillaInput.mouseButton(event.button()));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return dragFromVanilla(event.x(), event.y(),
                VanillaInput.mouseButton(event.button()), dx, dy);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return keyFromVanilla(event.key(), VanillaInput.secondaryKey(event), event.modifiers());
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Character events carry no modifiers here; onChar always sees 0.
        return charFromVanilla(event.codepoint(), 0);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double deltaX, double deltaY) {
        return scrollFromVanilla(mx, my, deltaY);
    }

    // ---- input gating ---------------------------------------------------

    /** Whether input may reach {@code on*} callbacks: visible and active. */
    private boolean live() {
        return this.visible && this.active;
    }

    // ---- vanilla entry points (funnel into on*) -------------------------

    private boolean pressFromVanilla(double mx, double my, int button) {
        // Only press and scroll are hit-tested. Release, drag, key and char reach the callbacks
        // wherever the cursor is.
        if (!live() || !this.isMouseOver(mx, my)) {
            return false;
        }
        // Only a press that onPress accepts arms a button. A rejected press leaves any earlier
        // armed button as it was.
        if (onPress(mx, my, button)) {
            this.armedButton = button;
            return true;
        }
        return false;
    }

    /**
     * Settles this widget's own armed button wherever the cursor now is —
     * exactly the states a press arms, so capture can never leak.
     */
    private boolean releaseFromVanilla(double mx, double my, int button) {
        // The first test stops a release whose button id equals NOT_ARMED from matching the
        // unarmed state. A release of another button leaves the armed one pending.
        if (this.armedButton == NOT_ARMED || this.armedButton != button) {
            return false;
        }
        // Cleared before onRelease so a second delivery of the same release (vanilla dispatch,
        // then the screen backstop) finds nothing armed. It also means an onRelease that throws
        // does not leave the widget armed.
        this.armedButton = NOT_ARMED;
        // onRelease's result is ignored. The release counts as handled whenever this widget had
        // armed that button.
        onRelease(mx, my, button);
        return true;
    }

    /** The focus-backstop entry ({@link CcScreen#mouseReleased}); see class doc. */
    final boolean releaseFromScreen(double mx, double my, int button) {
        return releaseFromVanilla(mx, my, button);
    }

    /**
     * Gated on live() only. onDrag runs whether or not this widget armed a press.
     */
    private boolean dragFromVanilla(double mx, double my, int button, double dx, double dy) {
        // no hit test: a drag keeps going outside the bounds
        return live() && onDrag(mx, my, button, dx, dy);
    }

    private boolean scrollFromVanilla(double mx, double my, double deltaY) {
        return live() && this.isMouseOver(mx, my) && onScroll(mx, my, deltaY);
    }

    private boolean keyFromVanilla(int key, int scancode, int modifiers) {
        return live() && onKey(key, scancode, modifiers);
    }

    private boolean charFromVanilla(int codePoint, int modifiers) {
        // Invalid code points (negative or above U+10FFFF) are dropped before onChar.
        if (!live() || !Character.isValidCodePoint(codePoint)) {
            return false;
        }
        if (Character.isBmpCodePoint(codePoint)) {
            return onChar((char) codePoint, modifiers);
        }
        // A supplementary code point becomes two UTF-16 units. For example, U+10000 becomes 0xD800
        // then 0xDC00, and each unit goes to onChar in order.
        boolean handled = false;
        for (char unit : Character.toChars(codePoint)) {
            // Non-short-circuit OR: both units are delivered even if the first is rejected. The
            // result is true if either was handled.
            handled |= onChar(unit, modifiers);
        }
        return handled;
    }

}
