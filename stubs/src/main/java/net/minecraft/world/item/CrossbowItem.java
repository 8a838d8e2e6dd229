// Stand-in for the game (Minecraft): the crossbow.
package net.minecraft.world.item;

public class CrossbowItem extends Item {

    public CrossbowItem() {
        super(25);
    }

    public static boolean isCharged(ItemStack stack) {
        return stack.charged;
    }
}
