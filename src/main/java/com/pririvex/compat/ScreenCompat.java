package com.pririvex.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** The game's screen stack, GUI font, clipboard and click sound. */
public final class ScreenCompat {

    private ScreenCompat() {
    }

    public static Screen currentScreen() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.screen;
    }

    /** Shows {@code screen}; {@code null} goes back to the game. */
    public static void open(Screen screen) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.setScreen(screen);
        }
    }

    /** The GUI font, or {@code null} before the client exists. */
    public static Font font() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.font;
    }

    public static String getClipboard() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.keyboardHandler.getClipboard();
    }

    public static void setClipboard(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.keyboardHandler.setClipboard(text);
        }
    }

    public static void playClickSound(AbstractWidget widget) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            AbstractWidget.playButtonClickSound(mc.getSoundManager());
        }
    }
}
