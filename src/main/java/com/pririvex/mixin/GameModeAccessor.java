package com.pririvex.mixin;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link MultiPlayerGameMode}'s block-breaking progress to the client engine.
 */
@Mixin(MultiPlayerGameMode.class)
public interface GameModeAccessor {

    /** The current block-breaking progress. */
    @Accessor("destroyProgress")
    float getDestroyProgress();
}
