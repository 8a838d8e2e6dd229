/*
 * Drives whatever screen is open on the current Minecraft instance by calling its mouse, key and
 * character handlers directly, as a player's input would. Every method reads
 * Minecraft.getInstance().screen, so a Minecraft must already be built (InGame does this) and most
 * methods need a screen open; with none they throw a NullPointerException. Label lookups go
 * through widget(), and the coordinate helpers end in press() or click(x, y). texts() renders one
 * offscreen frame to collect the drawn strings.
 */
package com.pririvex.testing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.fail;

/** Drives the open screen of the stand-in game in this process, as a player would. */
public final class Screens {

    private Screens() {
    }

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /** The first widget of the open screen whose message starts with {@code label}. */
    public static AbstractWidget widget(String label) {
        for (GuiEventListener child : mc().screen.children()) {
            // Invisible widgets are skipped, so a hidden widget with the same label prefix cannot
            // shadow a visible one.
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().startsWith(label)) {
                return w;
            }
        }
        // fail always throws, and its generic return type lets it stand as the return value. The
        // failure message lists all widget labels, including hidden ones.
        return fail("no widget \"" + label + "\" on " + mc().screen.getClass().getSimpleName() + ": " + labels());
    }

    public static List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (GuiEventListener child : mc().screen.children()) {
            if (child instanceof AbstractWidget w) {
                labels.add(w.getMessage().getString());
            }
        }
        return labels;
    }

    /** Clicks the middle of the widget labelled {@code label}. */
    public static void click(String label) {
        AbstractWidget w = widget(label);
        // Halving in double keeps the exact middle: a widget at x 4 with width 114 is clicked at
        // 61.0.
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    /** Clicks the middle of row {@code index} of the open screen's first list. */
    public static void row(int index, int rowHeight) {
        // Only the first CcList among the children is used, and its scroll position is not
        // considered.
        for (GuiEventListener child : mc().screen.children()) {
            if (child instanceof com.pririvex.client.gui.widget.CcList list) {
                // With rowHeight 20 and index 2, the click lands 30 pixels in from the list's left
                // edge and 50 pixels below its top.
                click(list.getX() + 30, list.getY() + rowHeight * index + rowHeight / 2.0);
                return;
            }
        }
        fail("no list on " + mc().screen.getClass().getSimpleName());
    }

    public static void press(double x, double y, int button) {
        // This is a press only, with no release and no double click.
        mc().screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    /** A left-button press at the first point, dragged in steps to the second, then released. */
    public static void drag(double x1, double y1, double x2, double y2) {
        var screen = mc().screen;
        press(x1, y1, MouseButtonEvent.LEFT);
        // The pointer moves in eight equal steps, each reporting one eighth of the total as its
        // delta. Dragging from x 0 to x 80 visits 10, 20 and so on up to 80.
        for (int i = 1; i <= 8; i++) {
            screen.mouseDragged(new MouseButtonEvent(x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8, MouseButtonEvent.LEFT),
                    (x2 - x1) / 8, (y2 - y1) / 8);
        }
        // The release comes at the end point, after the last drag step has reached it.
        screen.mouseReleased(new MouseButtonEvent(x2, y2, MouseButtonEvent.LEFT));
    }

    public static String screenName() {
        // Returns "none" instead of throwing when no screen is open.
        return mc().screen == null ? "none" : mc().screen.getClass().getSimpleName();
    }

    public static void click(double x, double y) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, MouseButtonEvent.LEFT);
        var screen = mc().screen;
        // The same left-button event is sent as press and release, so widgets that act on release
        // also fire.
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }

    public static void key(int key, int modifiers) {
        // The key code fills both of the event's first two values.
        mc().screen.keyPressed(new KeyEvent(key, key, modifiers));
    }

    public static void type(String text) {
        // Each code point goes out as its own character event, so a surrogate pair arrives as one
        // character, not two.
        text.codePoints().forEach(cp -> mc().screen.charTyped(new CharacterEvent(cp, 0)));
    }

    /** Every text the open screen draws in one frame. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        Minecraft mc = mc();
        // The image is sized to the window in physical pixels, and the GUI size and scale are
        // taken from the window, as in a real frame.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(
                new BufferedImage(mc.getWindow().getWidth(), mc.getWindow().getHeight(), BufferedImage.TYPE_INT_ARGB),
                mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight(), (float) mc.getWindow().getGuiScale()) {
            @Override
            public void drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
                // Only text that passes through this drawString overload is recorded. Each text is
                // recorded before it is drawn.
                texts.add(text);
                super.drawString(font, text, x, y, argb, shadow);
            }
        };
        // The pointer is placed at 0,0 with partial tick 0, so hover-dependent text reflects the
        // top-left corner.
        mc.screen.extractRenderState(graphics, 0, 0, 0);
        return texts;
    }
}
