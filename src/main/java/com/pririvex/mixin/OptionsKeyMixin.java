package com.pririvex.mixin;

import com.pririvex.client.PririVex;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Appends the Custom Crosshairs {@link KeyMapping}s to {@link Options#keyMappings} at the start of
 * {@link Options#load()}. Idempotent (the first appended key doubles as a presence probe).
 */
@Mixin(Options.class)
public abstract class OptionsKeyMixin {

	/**
	 * HEAD puts our mappings into the array before the rest of load() runs. require = 1 fails
	 * loudly if the hook is missing.
	 */
	@Inject(method = "load()V", at = @At("HEAD"), require = 1)
	private void pririvex$appendKeyMappings(CallbackInfo ci) {
		KeyMapping[] ours = PririVex.get().keyMappings();
		// Also guards the ours[0] probe below.
		if (ours.length == 0) return;

		KeyMapping[] current = ((Options) (Object) this).keyMappings;
		if (current == null) current = new KeyMapping[0];
		// Idempotence: if our first key is already in the array, we appended on a prior load().
		for (KeyMapping existing : current) if (existing == ours[0]) return;

		// The array length changes, so a new array replaces the old one. Vanilla's keys keep their
		// order and ours follow them.
		KeyMapping[] merged = Arrays.copyOf(current, current.length + ours.length);
		System.arraycopy(ours, 0, merged, current.length, ours.length);
		((OptionsAccessor) this).setKeyMappings(merged);
	}
}
