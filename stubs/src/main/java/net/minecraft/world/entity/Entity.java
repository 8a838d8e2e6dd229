// Stand-in for the game (Minecraft): an entity's plain state, which the stand-in game's script sets.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public abstract class Entity {

    public boolean onGround = true;
    public double fallDistance;
    public boolean sprinting;
    public boolean shiftKeyDown;
    public boolean swimming;
    public boolean underWater;
    public boolean passenger;
    public boolean fallFlying;
    public boolean onClimbable;
    public Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;

    public void tick() {
    }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public boolean onGround() { return onGround; }
    public boolean isSprinting() { return sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public boolean isSwimming() { return swimming; }
    public boolean isUnderWater() { return underWater; }
    public boolean isInWater() { return underWater || swimming; }
    public boolean isPassenger() { return passenger; }
    public Vec3 getDeltaMovement() { return deltaMovement; }

    /** The stand-in has no scoreboard teams, so no entity is allied to another. */
    public boolean isAlliedTo(Entity other) { return false; }

    public int getTeamColor() { return 0xFFFFFF; }
}
