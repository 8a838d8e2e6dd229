// Stand-in for the game (Minecraft): the window, sized in GUI pixels and a GUI scale.
package com.mojang.blaze3d.platform;

public class Window {

    private int guiWidth = 427;
    private int guiHeight = 240;
    private double guiScale = 2;

    public void setSize(int guiWidth, int guiHeight, double guiScale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() { return guiWidth; }
    public int getGuiScaledHeight() { return guiHeight; }
    public double getGuiScale() { return guiScale; }
    /** Framebuffer width in physical pixels. */
    public int getWidth() { return (int) Math.round(guiWidth * guiScale); }
    public int getHeight() { return (int) Math.round(guiHeight * guiScale); }
}
