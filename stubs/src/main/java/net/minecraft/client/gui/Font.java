// Stand-in for the game (Minecraft): the GUI font, with a fixed advance of 6 pixels per character
// and a line height of 9, so widths are the same on every machine.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import java.util.Optional;

public class Font {

    public static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedText text) {
        StringBuilder out = new StringBuilder();
        text.visit((style, piece) -> {
            out.append(piece);
            return Optional.empty();
        }, Style.EMPTY);
        return width(out.toString());
    }
}
