// Stand-in for the game (Minecraft): the chat log on the HUD.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ChatComponent {

    private static final int SHOWN = 10;

    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        // Every message is kept here, whereas the game keeps only its latest hundred chat lines.
        messages.add(message);
    }

    public List<Component> messages() {
        return messages;
    }

    public void extractRenderState(GuiGraphicsExtractor g, Font font) {
        int y = g.guiHeight() - 40;
        for (int i = messages.size() - 1; i >= Math.max(0, messages.size() - SHOWN); i--, y -= font.lineHeight) {
            g.fill(0, y - 1, 320, y + font.lineHeight - 1, 0x80000000);
            g.drawString(font, messages.get(i).getString(), 2, y, 0xFFFFFFFF, true);
        }
    }
}
