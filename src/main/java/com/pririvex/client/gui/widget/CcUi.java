package com.pririvex.client.gui.widget;

import com.pririvex.compat.ScreenCompat;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Small MC-touching helpers shared by the crosshair GUI widgets: focus
 * bookkeeping, click sounds, modifier and key checks.
 *
 * <p>Holds no state beyond what it reads from the live screen on each call.
 */
public final class CcUi {

    private CcUi() { }

    /** The standard widget click sound. Null-safe. */
    public static void clickSound(final AbstractWidget widget) {
        if (widget != null) ScreenCompat.playClickSound(widget);
    }

    /**
     * Move screen-level keyboard focus to {@code target} (or {@code null} to
     * clear it).
     *
     * @return {@code true} if a current screen existed to take the focus
     */
    public static boolean focus(final GuiEventListener target) {
        final Screen screen = ScreenCompat.currentScreen();
        // With no screen open there is nothing to take the focus, so this reports false.
        if (screen == null) return false;
        screen.setFocused(target);
        return true;
    }

    /** {@code true} if {@code target} is currently the screen-focused listener. */
    public static boolean isScreenFocus(final GuiEventListener target) {
        final Screen screen = ScreenCompat.currentScreen();
        // A null target never counts as focused, even when the screen has nothing focused.
        return screen != null && target != null && screen.getFocused() == target;
    }

    /** True if the game's Shift modifier bit ({@code 0x01}) is set. */
    public static boolean shift(final int modifiers) {
        // Other modifier bits do not affect the result.
        return (modifiers & 0x01) != 0;
    }

    /** True if the game's Control modifier bit ({@code 0x02}) is set. */
    public static boolean control(final int modifiers) {
        return (modifiers & 0x02) != 0;
    }

    /** True for the widget activation key codes: Enter, keypad Enter and Space. */
    public static boolean isActivateKey(final int keyCode) {
        // Only the key code is compared; scan code and modifiers play no part.
        return keyCode == 257
                || keyCode == 335
                || keyCode == 32;
    }

    /** Null-safe text extraction for a {@link Component}. */
    public static String str(final Component component) {
        // A null component gives the empty string, so callers can measure and draw the result
        // without a check.
        return component == null ? "" : component.getString();
    }
}
