// Stand-in for the game (Minecraft): the base of every widget (bounds, message, active, visible, focus).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {

    public boolean active = true;
    public boolean visible = true;
    private int x;
    private int y;
    private int width;
    private int height;
    private Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Unlike the game, which records whether the pointer hovers the widget and refreshes its
        // tooltip before drawing, this stub only checks visible and passes the call on.
        if (visible) {
            extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    /** A left click on an active, visible widget under the pointer plays the click sound and calls onClick. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || !visible || event.button() != MouseButtonEvent.LEFT || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        playButtonClickSound(Minecraft.getInstance().getSoundManager());
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public static void playButtonClickSound(SoundManager soundManager) {
        soundManager.play("ui.button.click");
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return active && visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int width) { this.width = width; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
}
