package com.pririvex.mixin;

import com.mojang.blaze3d.platform.Window;
import com.pririvex.client.PririVex;
import com.pririvex.compat.VanillaCanvas;
import com.pririvex.core.util.PixelAlign;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The HUD crosshair seam. Where vanilla is about to draw its crosshair sprite, the custom crosshair
 * is painted instead while {@link PririVex#shouldReplaceVanilla()}; otherwise, with the alignment fix
 * on, the vanilla crosshair sprite (and not the attack indicator after it) is drawn shifted by
 * {@link PixelAlign#vanillaOffset} on each axis.
 */
@Mixin(Gui.class)
public abstract class GuiCrosshairMixin {

	/** Whether this frame's crosshair pushed the alignment shift, to be popped once the sprite is drawn. */
	@Unique
	private boolean pririvex$shifted;

	@Inject(method = "extractCrosshair(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/DeltaTracker;)V",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Ljava/lang/String;IIII)V",
					ordinal = 0),
			cancellable = true, require = 1)
	private void pririvex$crosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
		PririVex cc = PririVex.get();
		Minecraft mc = Minecraft.getInstance();
		if (cc.shouldReplaceVanilla()) {
			cc.onRenderCrosshair(new VanillaCanvas(graphics), mc, deltaTracker.getGameTimeDeltaPartialTick(false));
			ci.cancel();
		} else if (cc.fixVanillaAlignment()) {
			Window window = mc.getWindow();
			graphics.pose().pushMatrix();
			graphics.pose().translate(
					PixelAlign.vanillaOffset(window.getWidth(), window.getGuiScaledWidth(), window.getGuiScale()),
					PixelAlign.vanillaOffset(window.getHeight(), window.getGuiScaledHeight(), window.getGuiScale()));
			pririvex$shifted = true;
		}
	}

	@Inject(method = "extractCrosshair(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/DeltaTracker;)V",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Ljava/lang/String;IIII)V",
					ordinal = 0, shift = At.Shift.AFTER),
			require = 1)
	private void pririvex$unshift(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
		if (pririvex$shifted) {
			graphics.pose().popMatrix();
			pririvex$shifted = false;
		}
	}
}
