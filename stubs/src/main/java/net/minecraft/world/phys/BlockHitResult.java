// Stand-in for the game (Minecraft): the crosshair on a block, or on nothing (a miss).
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {

    private final boolean miss;

    public BlockHitResult(boolean miss) {
        this.miss = miss;
    }

    @Override
    public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
