// Stand-in for the game (Minecraft): the frame's partial tick.
package net.minecraft.client;

public class DeltaTracker {

    float partialTick;

    public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
        return partialTick;
    }
}
