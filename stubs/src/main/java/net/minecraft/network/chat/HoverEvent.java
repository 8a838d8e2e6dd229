// Stand-in for the game (Minecraft): what hovering a piece of chat text shows.
package net.minecraft.network.chat;

public interface HoverEvent {

    record ShowText(Component value) implements HoverEvent {
    }
}
