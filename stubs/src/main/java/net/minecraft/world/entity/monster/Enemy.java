// Stand-in for the game (Minecraft): marks a hostile entity.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
