/*
 * Adds a button at the top-left of the options screen after its init runs; pressing it ensures the
 * GUI bootstrap is installed and then calls openSettings. The button's width is the label's
 * measured width plus padding. That width is capped so the button ends short of the centred title,
 * with a floor of 40.
 */
package com.pririvex.mixin;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a "Custom Crosshairs" button to the top-left of vanilla's {@link OptionsScreen}, opening our
 * settings screen. The button is sized to its label but kept clear of the centred title.
 */
@Mixin(OptionsScreen.class)
public abstract class OptionsScreenMixin extends Screen {

	private static final String BUTTON_KEY = "pririvex.button.options";
	private static final int BUTTON_X = 4;
	private static final int BUTTON_Y = 4;
	private static final int BUTTON_HEIGHT = 20;
	private static final int LABEL_PADDING = 12;
	private static final int TITLE_GAP = 6;
	private static final int MIN_BUTTON_WIDTH = 40;
	private static final int MIN_GUI_WIDTH = 320;

	private OptionsScreenMixin(Component title) {
		super(title);
	}

	@Inject(method = "init()V", at = @At("TAIL"), require = 1)
	private void pririvex$addSettingsButton(CallbackInfo ci) {
		var label = TextCompat.translatable(BUTTON_KEY);
		Font font = ScreenCompat.font();
		// Without a font, fixed widths of 110 for the label and 60 for the title are used instead
		// of measured ones.
		int textWidth = font == null ? 110 : font.width(label);
		int titleWidth = font == null ? 60 : font.width(this.getTitle());
		int titleCentre = Math.min(this.width, MIN_GUI_WIDTH) / 2;
		int maxWidth = titleCentre - titleWidth / 2 - TITLE_GAP - BUTTON_X;
		// Example: screen width 400, title 60 and label 100 give titleCentre 160 and maxWidth
		// 160-30-6-4=120, so the width is min(112,120)=112. The floor of 40 is applied last, so it
		// wins over a narrower cap.
		int buttonWidth = Math.max(MIN_BUTTON_WIDTH, Math.min(textWidth + LABEL_PADDING, maxWidth));

		Button.OnPress openSettings = b -> {
			GuiBootstrap.ensureInstalled();
			PririVex.get().openSettings();
		};

		Button settingsButton = Button.builder(label, openSettings)
			.bounds(BUTTON_X, BUTTON_Y, buttonWidth, BUTTON_HEIGHT)
			.build();
		addRenderableWidget(settingsButton);
	}
}
