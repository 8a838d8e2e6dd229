// Stand-in for the game (Minecraft): a stack of one item, with the crossbow's charged state.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;
    public boolean charged;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() { return item; }
    public boolean is(Item other) { return item == other; }
    public boolean isEmpty() { return item == Items.AIR; }

    public int getUseDuration(LivingEntity user) {
        return item.getUseDuration(this);
    }
}
