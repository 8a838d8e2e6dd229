// Stand-in for the game (Minecraft): the items the stand-in game knows, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {

    public static final Item AIR = register("air", new Item(0));
    public static final Item BOW = register("bow", new BowItem());
    /**
     * Crossbow use lasts 25 ticks here; the game's lasts 28, charge time plus 3.
     */
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem());
    public static final Item TRIDENT = register("trident", new TridentItem());
    public static final Item SPYGLASS = register("spyglass", new Item(1200));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(0));
    public static final Item APPLE = register("apple", new Item(32));

    private Items() {
    }

    private static Item register(String path, Item item) {
        BuiltInRegistries.ITEM.register("minecraft:" + path, item);
        return item;
    }
}
