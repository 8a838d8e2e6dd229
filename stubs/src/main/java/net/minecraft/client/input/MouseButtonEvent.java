// Stand-in for the game (Minecraft): a mouse button event in GUI coordinates (SDL button numbers).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {

    public static final int LEFT = 1;
    public static final int MIDDLE = 2;
    public static final int RIGHT = 3;
}
