// Stand-in for the game (Minecraft): the client side of attacking and block breaking.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {

    private float destroyProgress;
    private boolean isDestroying;

    public void attack(Player player, Entity target) {
        player.resetAttackStrengthTicker();
    }

    public boolean startDestroyBlock() {
        isDestroying = true;
        destroyProgress = 0;
        return true;
    }

    /** A block breaks in ten ticks of digging. */
    public void tick() {
        if (isDestroying) {
            destroyProgress += 0.1f;
            if (destroyProgress >= 1) {
                isDestroying = false;
                destroyProgress = 0;
            }
        }
    }
}
