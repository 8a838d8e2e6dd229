// Stand-in for the game (Minecraft): the in-world HUD (the vanilla 15x15 crosshair with its attack
// indicator, and the chat log).
package net.minecraft.client.gui;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.world.entity.LivingEntity;

public class Gui {

    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.player != null) {
            extractCrosshair(graphics, deltaTracker);
        }
        chat.extractRenderState(graphics, minecraft.font);
    }

    private void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!minecraft.options.getCameraType().isFirstPerson() || minecraft.player.isSpectator()) {
            return;
        }
        int x = (graphics.guiWidth() - 15) / 2;
        int y = (graphics.guiHeight() - 15) / 2;
        graphics.fill(x, y + 7, x + 15, y + 8, 0xFFFFFFFF);
        graphics.fill(x + 7, y, x + 8, y + 15, 0xFFFFFFFF);
        if (minecraft.options.attackIndicator().get() != AttackIndicatorStatus.CROSSHAIR) {
            return;
        }
        float strength = minecraft.player.getAttackStrengthScale(0);
        boolean ready = minecraft.crosshairPickEntity instanceof LivingEntity target && target.isAlive()
                && strength >= 1 && minecraft.player.getCurrentItemAttackStrengthDelay() > 5;
        int ix = graphics.guiWidth() / 2 - 8;
        int iy = graphics.guiHeight() / 2 - 7 + 16;
        if (ready) {
            graphics.fill(ix + 4, iy, ix + 12, iy + 8, 0xFFFFFFFF);
        } else if (strength < 1) {
            graphics.fill(ix, iy, ix + 16, iy + 4, 0xFF404040);
            graphics.fill(ix, iy, ix + (int) (strength * 17), iy + 4, 0xFFFFFFFF);
        }
    }
}
