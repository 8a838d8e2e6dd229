/*
 * At the head of the client's attack start, this reports a swing to the mod only when the current
 * hit result is a miss; blocks and entities are not reported here.
 */
package com.pririvex.mixin;

import com.pririvex.client.PririVex;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Tells the sampler of a swing that connects with nothing. */
@Mixin(Minecraft.class)
public abstract class MinecraftAttackMixin {

	@Inject(method = "startAttack()Z", at = @At("HEAD"), require = 1)
	private void pririvex$onSwing(CallbackInfoReturnable<Boolean> cir) {
		HitResult hit = ((Minecraft) (Object) this).hitResult;
		// A null hit result is not counted as a miss.
		if (hit != null && hit.getType() == HitResult.Type.MISS) {
			PririVex.get().onAttackMiss();
		}
	}
}
