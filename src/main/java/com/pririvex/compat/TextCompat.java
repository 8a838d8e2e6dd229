package com.pririvex.compat;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/** Builds the game's text components, and styles the chat links. */
public final class TextCompat {

    private TextCompat() {
    }

    public static MutableComponent empty() {
        return Component.empty();
    }

    public static MutableComponent literal(String text) {
        return Component.literal(text);
    }

    public static Component translatable(String key, Object... args) {
        return Component.translatable(key, args);
    }

    /** Colours the text (the alpha is dropped, as chat colours have none) and underlines it or not. */
    public static MutableComponent styled(MutableComponent text, int argb, boolean underlined) {
        return text.setStyle(text.getStyle().withColor(argb & 0xFFFFFF).withUnderlined(underlined));
    }

    public static MutableComponent withHoverText(MutableComponent text, Component hover) {
        return text.setStyle(text.getStyle().withHoverEvent(new HoverEvent.ShowText(hover)));
    }

    public static MutableComponent withRunCommandClick(MutableComponent text, String command) {
        return text.setStyle(text.getStyle().withClickEvent(new ClickEvent.RunCommand(command)));
    }

    /** Shift-clicking the text puts {@code insertion} into the chat box. */
    public static MutableComponent withInsertion(MutableComponent text, String insertion) {
        return text.setStyle(text.getStyle().withInsertion(insertion));
    }
}
