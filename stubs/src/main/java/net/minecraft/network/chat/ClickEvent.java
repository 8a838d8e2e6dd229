// Stand-in for the game (Minecraft): what clicking a piece of chat text does.
package net.minecraft.network.chat;

public interface ClickEvent {

    record RunCommand(String command) implements ClickEvent {
    }
}
