// Stand-in for the game (Minecraft): another player in the world.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends Player {
}
