// Stand-in for the game (Minecraft): a passive mob.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.LivingEntity;

public class Animal extends LivingEntity {
}
