package com.pririvex.mixin;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.compat.McCompat;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The shared client tick: ensures the GUI bootstrap, installs the mining-progress source once,
 * and delegates to {@link PririVex#onClientTick()}.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftTickMixin {

	/** {@code false} until the mining-progress source is wired in. */
	@Unique
	private static boolean pririvex$miningSourceInstalled = false;

	/**
	 * require = 1 makes a failed injection an error instead of a silently missing tick. TAIL runs
	 * after vanilla's tick work.
	 */
	@Inject(method = "tick()V", at = @At("TAIL"), require = 1)
	private void pririvex$afterTick(CallbackInfo ci) {
		// Called every tick, ahead of both the source install and onClientTick.
		GuiBootstrap.ensureInstalled();
		// Wire the live mining-progress source once, reading it through the accessor mixin.
		if (!pririvex$miningSourceInstalled) {
			// The lambda reads mc.gameMode when it is invoked, not when it is installed. The
			// static flag makes this happen once per class load.
			McCompat.setMiningProgressSource(mc -> ((GameModeAccessor) mc.gameMode).getDestroyProgress());
			pririvex$miningSourceInstalled = true;
		}
		PririVex.get().onClientTick();
	}
}
