// Stand-in for the game (Minecraft): a named key binding. A press of its bound key (a GLFW key
// code) counts one click; consumeClick takes them one at a time.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {

    public static final int UNBOUND = -1;

    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private int key;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public int getKey() { return key; }
    public void setKey(int key) { this.key = key; }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** A press of {@code key}: every mapping bound to it counts a click. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key && key != UNBOUND) {
                mapping.clickCount++;
            }
        }
    }
}
