// Stand-in for the game (Minecraft): the bow.
package net.minecraft.world.item;

public class BowItem extends Item {

    public BowItem() {
        super(72000);
    }

    /** Draw power 0-1 after the given ticks of drawing, on the game's curve. */
    public static float getPowerForTime(int ticks) {
        float f = ticks / 20.0f;
        f = (f * f + f * 2.0f) / 3.0f;
        return Math.min(f, 1.0f);
    }
}
