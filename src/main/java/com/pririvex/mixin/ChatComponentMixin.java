package com.pririvex.mixin;

import com.pririvex.client.share.CodeLinkifier;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Every incoming chat line passes through the code linkifier before the chat shows it. */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {

	@ModifyVariable(method = "addMessage(Lnet/minecraft/network/chat/Component;)V", at = @At("HEAD"),
			argsOnly = true, require = 1)
	private Component pririvex$linkify(Component message) {
		return CodeLinkifier.linkify(message);
	}
}
