// Stand-in for the game (Minecraft): a living entity (health, hurt animation, blocking, effects, item use).
package net.minecraft.world.entity;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;

import java.util.HashSet;
import java.util.Set;

public abstract class LivingEntity extends Entity {

    public float health = 20;
    public float maxHealth = 20;
    public int hurtTime;
    public boolean blocking;
    public final Set<MobEffect> effects = new HashSet<>();
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemTicks;

    @Override
    public void tick() {
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isUsingItem()) {
            useItemTicks++;
        }
    }

    /** The server's answer to a hit that took damage: health drops and the hurt animation starts. */
    public void hurt(float damage) {
        health = Math.max(0, health - damage);
        hurtTime = 10;
    }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }
    public boolean isDeadOrDying() { return health <= 0; }
    public float getHealth() { return health; }
    public float getMaxHealth() { return maxHealth; }
    public boolean isBlocking() { return blocking; }
    public boolean onClimbable() { return onClimbable; }
    public boolean isFallFlying() { return fallFlying; }
    public boolean hasEffect(MobEffect effect) { return effects.contains(effect); }

    public void startUsingItem(ItemStack stack) {
        useItem = stack;
        useItemTicks = 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemTicks = 0;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public int getTicksUsingItem() { return isUsingItem() ? useItemTicks : 0; }

    /**
     * Remaining ticks stop at 0 with the item still in use until stopUsingItem; in the game a
     * finished use, such as eating, ends on its own.
     */
    public int getUseItemRemainingTicks() {
        return isUsingItem() ? Math.max(0, useItem.getUseDuration(this) - useItemTicks) : 0;
    }
}
