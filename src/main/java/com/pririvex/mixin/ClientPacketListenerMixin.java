package com.pririvex.mixin;

import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.client.share.CodeLinkifier;

import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Takes the {@code /ccximport <token>} that a chat link runs: it opens the import preview and is
 * never sent to the server.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {

	@Inject(method = "sendCommand(Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true, require = 1)
	private void pririvex$importCommand(String command, CallbackInfo ci) {
		// The game passes the command without its leading slash.
		int token = CodeLinkifier.parseImportCommand("/" + command);
		if (token > 0) {
			GuiBootstrap.openImport(token);
			ci.cancel();
		}
	}
}
