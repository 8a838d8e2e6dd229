// Stand-in for the game (Minecraft): an item type; how long it can be used, in ticks.
package net.minecraft.world.item;

public class Item {

    private final int useDuration;

    public Item(int useDuration) {
        this.useDuration = useDuration;
    }

    public int getUseDuration(ItemStack stack) {
        return useDuration;
    }
}
