// Stand-in for the game (Minecraft): a player (attack cooldown, held item, game mode).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {

    public ItemStack mainHand = ItemStack.EMPTY;
    public double attackSpeed = 4.0;
    public boolean spectator;
    private int attackStrengthTicker;

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
    }

    public ItemStack getMainHandItem() { return mainHand; }
    public boolean isSpectator() { return spectator; }

    /** Ticks for a full swing: 20 / attack speed. */
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (20.0 / attackSpeed);
    }

    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0, Math.min(1, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }
}
