package com.pririvex.client.gui;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.VanillaCanvas;
import com.pririvex.compat.VanillaInput;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The custom-drawn {@link Screen} foundation of the editor.
 */
public abstract class CcScreen extends Screen {

    protected final Screen parent;

    /** Alternative constructor: {@code (Screen parent, Component title)}. */
    protected CcScreen(Screen parent, Component title) {
        // Delegates to the (title, parent) constructor, so both argument orders build the same
        // screen.
        this(title, parent);
    }

    protected CcScreen(Component title, Screen parent) {
        super(title);
        this.parent = parent;
    }

    // ---- per-screen drawing (no-op by default) ---------------------------

    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
    }

    // ---- helpers --------------------------------------------------------

    protected void back() {
        ScreenCompat.open(this.parent);
    }

    // ---- Screen plumbing ------------------------------------------------

    @Override
    public void onClose() {
        back();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.extractBackground(graphics, mouseX, mouseY, partial);
        // Runs after the vanilla background so per-screen drawing sits on top of it.
        this.draw(new VanillaCanvas(graphics), mouseX, mouseY, partial);
    }

    /**
     * Release backstop. The vanilla dispatch only reaches a widget whose
     * {@code isMouseOver} is still true, so a drag-held drop lands on the
     * widget ONLY when the cursor is still inside it. Route the release
     * to the focused widget regardless, so capture can never leak.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Read before the vanilla dispatch, so the backstop targets the widget focused when the
        // release arrived, whatever that dispatch changes.
        GuiEventListener focused = getFocused();
        boolean handled = super.mouseReleased(event);  // vanilla hit-tested dispatch
        // If the hit-tested dispatch already settled the widget, its armed button is cleared and
        // this returns false, so one release never settles a widget twice.
        boolean backstop = releaseBackstop(focused, event.x(), event.y(),
                VanillaInput.mouseButton(event.button()));
        // The release counts as handled if either path took it.
        return backstop || handled;
    }

    /** The focus release backstop (see {@link #mouseReleased}). */
    private static boolean releaseBackstop(GuiEventListener focused, double mouseX, double mouseY, int button) {
        if (focused instanceof CcWidget widget) {
            return widget.releaseFromScreen(mouseX, mouseY, button);
        }
        return false;
    }
}
