// Stand-in for the game (Minecraft): the in-world HUD (the vanilla 15x15 crosshair with its attack
// indicator, and the chat log).
package net.minecraft.client.gui;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;

public class Gui {

    public static final String CROSSHAIR = "hud/crosshair";
    public static final String INDICATOR_FULL = "hud/crosshair_attack_indicator_full";
    public static final String INDICATOR_BACKGROUND = "hud/crosshair_attack_indicator_background";
    public static final String INDICATOR_PROGRESS = "hud/crosshair_attack_indicator_progress";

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

    /**
     * Unlike the game, which also shows a spectator the crosshair over a block that opens a menu
     * and draws a debug crosshair while the debug screen is shown, this stub checks only the
     * camera and an entity hit.
     */
    private void extractCrosshair(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // A spectator sees the crosshair only while it points at an entity.
        if (!minecraft.options.getCameraType().isFirstPerson()
                || minecraft.player.isSpectator() && !(minecraft.hitResult instanceof EntityHitResult)) {
            return;
        }
        graphics.blitSprite(CROSSHAIR, (graphics.guiWidth() - 15) / 2, (graphics.guiHeight() - 15) / 2, 15, 15);
        if (minecraft.options.attackIndicator().get() != AttackIndicatorStatus.CROSSHAIR) {
            return;
        }
        float strength = minecraft.player.getAttackStrengthScale(0);
        boolean ready = minecraft.crosshairPickEntity instanceof LivingEntity target && target.isAlive()
                && strength >= 1 && minecraft.player.getCurrentItemAttackStrengthDelay() > 5;
        int x = graphics.guiWidth() / 2 - 8;
        int y = graphics.guiHeight() / 2 - 7 + 16;
        if (ready) {
            graphics.blitSprite(INDICATOR_FULL, x, y, 16, 16);
        } else if (strength < 1) {
            graphics.blitSprite(INDICATOR_BACKGROUND, x, y, 16, 4);
            graphics.blitSprite(INDICATOR_PROGRESS, x, y, (int) (strength * 17), 4);
        }
    }
}
