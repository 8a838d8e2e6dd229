// Stand-in for the game (Minecraft): a key press; key is the GLFW key code, modifiers the GLFW
// modifier bits (Shift 0x1, Control 0x2).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {

    public static final int ENTER = 257;
    public static final int ESCAPE = 256;
    public static final int BACKSPACE = 259;
    public static final int TAB = 258;
    public static final int SPACE = 32;
    public static final int HOME = 268;
    public static final int DELETE = 261;
    public static final int END = 269;
    public static final int RIGHT = 262;
    public static final int LEFT = 263;
    public static final int KEY_A = 65;
    public static final int KEY_C = 67;
    public static final int KEY_V = 86;
    public static final int MOD_SHIFT = 0x1;
    public static final int MOD_CTRL = 0x2;

    public boolean hasControlDown() {
        return (modifiers & MOD_CTRL) != 0;
    }
}
