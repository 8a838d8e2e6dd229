// Stand-in for the game (Minecraft): the status effects the mod reads.
package net.minecraft.world.effect;

public final class MobEffects {

    public static final MobEffect BLINDNESS = new MobEffect();

    private MobEffects() {
    }
}
