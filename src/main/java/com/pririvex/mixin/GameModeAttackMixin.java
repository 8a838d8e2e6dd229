package com.pririvex.mixin;

import com.pririvex.client.PririVex;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands each entity attack to the hit tracker. HEAD reads the swing before vanilla resets the
 * attack charge.
 */
@Mixin(MultiPlayerGameMode.class)
public abstract class GameModeAttackMixin {

	@Inject(method = "attack(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/Entity;)V",
			at = @At("HEAD"), require = 1)
	private void pririvex$onAttack(Player player, Entity target, CallbackInfo ci) {
		PririVex.get().onAttackEntity(player, target);
	}
}
