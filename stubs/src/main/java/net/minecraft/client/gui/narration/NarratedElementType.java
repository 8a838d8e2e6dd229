// Stand-in for the game (Minecraft): the kinds of narrated element.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE, POSITION, HINT, USAGE
}
