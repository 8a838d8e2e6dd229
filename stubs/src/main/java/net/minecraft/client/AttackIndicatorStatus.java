// Stand-in for the game (Minecraft): where the attack indicator is shown.
package net.minecraft.client;

public enum AttackIndicatorStatus {
    OFF, CROSSHAIR, HOTBAR
}
