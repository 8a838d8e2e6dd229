// Stand-in for the game (Minecraft): the player this client controls.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

public class LocalPlayer extends Player {

    public boolean isScoping() {
        return isUsingItem() && getUseItem().is(Items.SPYGLASS);
    }
}
