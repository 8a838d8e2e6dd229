// Stand-in for the game (Minecraft): the trident.
package net.minecraft.world.item;

public class TridentItem extends Item {

    public TridentItem() {
        super(72000);
    }
}
