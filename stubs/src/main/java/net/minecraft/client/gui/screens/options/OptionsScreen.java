// Stand-in for the game (Minecraft): the game's Options screen (a title and a Done button).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Done returns to lastScreen; options is stored but unread, unlike the game's screen, which builds
 * its option buttons from it.
 */
public class OptionsScreen extends Screen {

    private final Screen lastScreen;
    private final Options options;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("options.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        String text = title.getString();
        graphics.drawString(font, text, (width - font.width(text)) / 2, 15, 0xFFFFFFFF, true);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
