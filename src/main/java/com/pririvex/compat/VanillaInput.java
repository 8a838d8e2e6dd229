package com.pririvex.compat;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** Maps the game's input events onto the widgets' button and key numbers. */
public final class VanillaInput {

    private VanillaInput() {
    }

    /** The game's mouse button as the widgets number it: 0 primary, 1 secondary, 2 middle. */
    public static int mouseButton(int button) {
        return switch (button) {
            case MouseButtonEvent.LEFT -> 0;
            case MouseButtonEvent.RIGHT -> 1;
            case MouseButtonEvent.MIDDLE -> 2;
            default -> button;
        };
    }

    /** The key's second code (the platform scancode). */
    public static int secondaryKey(KeyEvent event) {
        return event.scancode();
    }
}
