// Stand-in for the game (Minecraft): a key press; key is the SDL3 scancode, modifiers the SDL masks
// (Shift 0x03, Ctrl 0xC0).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {

    public static final int ENTER = 40;
    public static final int ESCAPE = 41;
    public static final int BACKSPACE = 42;
    public static final int TAB = 43;
    public static final int SPACE = 44;
    public static final int HOME = 74;
    public static final int DELETE = 76;
    public static final int END = 77;
    public static final int RIGHT = 79;
    public static final int LEFT = 80;
    public static final int KEY_A = 4;
    public static final int KEY_C = 6;
    public static final int KEY_V = 25;
    public static final int MOD_SHIFT = 0x03;
    public static final int MOD_CTRL = 0xC0;

    public boolean hasControlDown() {
        return (modifiers & MOD_CTRL) != 0;
    }
}
