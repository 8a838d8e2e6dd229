// Stand-in for the game (Minecraft): a 3D vector.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {

    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public double horizontalDistance() {
        return Math.sqrt(x * x + z * z);
    }
}
