/*
 * Drives the crosshair editor with simulated clicks, drags, keys and typing, each test first
 * pressing Edit on the home screen. The first test checks that toggles, the thickness slider,
 * typed values, the hex colour field and the tab strip change the slot-0 profile in the store. The
 * second sends the game's raw key codes to a focused slider, the tab strip and the colour picker.
 * The third covers clipboard copy and paste, Share, the two-press Reset and Save, ending with the
 * saved code found in the config text.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.core.codec.CodecSelfTest;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.testing.InGame;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.pririvex.testing.Screens.click;
import static com.pririvex.testing.Screens.drag;
import static com.pririvex.testing.Screens.key;
import static com.pririvex.testing.Screens.labels;
import static com.pririvex.testing.Screens.press;
import static com.pririvex.testing.Screens.screenName;
import static com.pririvex.testing.Screens.type;
import static com.pririvex.testing.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 9: the crosshair editor. */
class EditorScreenTest extends InGame {

    @BeforeEach
    void openEditor() {
        click("Edit");
    }

    @Test
    void controlsEditAndCommitTheProfile() {
        // Snapshot of slot 0's encoded code, so the next check can tell whether the toggle reached
        // the store.
        String before = code(0);
        click("Outlines: On");
        assertEquals("Outlines: Off", widget("Outlines:").getMessage().getString());
        assertNotEquals(before, code(0), "the toggle did not reach the store");
        // Outlines are then switched back on so the thickness slider is active for the drag below.
        assertTrue(!widget("Outline thickness").active, "the thickness slider stays live without outlines");
        click("Outlines: Off");

        AbstractWidget slider = widget("Outline thickness");
        // Drags 140 pixels right along the slider's vertical middle, so its label must leave the
        // 1px text.
        drag(slider.getX() + 10, slider.getY() + 15, slider.getX() + 150, slider.getY() + 15);
        assertNotEquals("Outline thickness: 1px", widget("Outline thickness").getMessage().getString());
        // A right click opens the typed value.
        press(slider.getX() + 50, slider.getY() + 5, MouseButtonEvent.RIGHT);
        // The release goes straight to the current screen at the same point, completing the right
        // click.
        mc.screen.mouseReleased(new MouseButtonEvent(slider.getX() + 50, slider.getY() + 5, MouseButtonEvent.RIGHT));
        // Ctrl+A selects the field's whole text, so typing 2.5 replaces it instead of appending.
        key(KeyEvent.KEY_A, KeyEvent.MOD_CTRL);
        type("2.5");
        assertEquals("Outline thickness: 2.5px", widget("Outline thickness").getMessage().getString());

        click("Custom colour");
        AbstractWidget hex = widget("Hex colour");
        click(hex.getX() + 5, hex.getY() + 5);
        key(KeyEvent.KEY_A, KeyEvent.MOD_CTRL);
        // Eight hex digits after the '#'; once Done is pressed, the stored code must contain the
        // same eight digits.
        type("#FF00FF00");
        click("Done");
        assertTrue(code(0).contains("FF00FF00"), code(0));

        AbstractWidget tabs = widget("General");
        // Clicks at 4.5 sevenths of the strip's width, the middle of the fifth of seven equal
        // tabs, which holds the centre-dot toggle.
        click(tabs.getX() + tabs.getWidth() / 7.0 * 4.5, tabs.getY() + 5);
        assertTrue(labels().contains("Centre dot: Off"), labels().toString());
        click("Centre dot: Off");
        // The toggle writes to the slot-0 profile at once, with no Save pressed.
        assertTrue(store().slotAt(0).profile().base().dotShow());
    }

    @Test
    void theGamesKeyCodesDriveTheFocusedSliderTabsAndColourPicker() {
        AbstractWidget slider = widget("Outline thickness");
        // Clicking the slider focuses it, so the key codes below go to it.
        click(slider.getX() + 10, slider.getY() + 15);
        key(268, 0); // Home
        assertEquals("Outline thickness: 0px", slider.getMessage().getString());
        // One step is 0.5px, taking the value from 0 to 0.5, and Shift makes a press ten steps:
        // 0.5 + 10 × 0.5 = 5.5.
        key(262, KeyEvent.MOD_CTRL); // Right: one step, Control is no Shift
        assertEquals("Outline thickness: 0.5px", slider.getMessage().getString());
        key(262, KeyEvent.MOD_SHIFT); // ten steps
        assertEquals("Outline thickness: 5.5px", slider.getMessage().getString());

        AbstractWidget tabs = widget("General");
        // Clicking near the strip's left edge focuses it; End moves to the last tab, Minecraft,
        // and Right from there wraps to General.
        click(tabs.getX() + 5, tabs.getY() + 5);
        key(269, 0); // End
        assertEquals("Minecraft", tabs.getMessage().getString());
        key(262, 0); // Right wraps round
        assertEquals("General", tabs.getMessage().getString());

        click("Custom colour");
        AbstractWidget picker = widget("Colour picker");
        // Clicking inside the picker focuses it and picks a colour; the hex text read next is the
        // baseline that Left must change.
        click(picker.getX() + 30, picker.getY() + 30);
        String hex = ((EditBox) widget("Hex colour")).getValue();
        key(263, 0); // Left: less saturation
        assertNotEquals(hex, ((EditBox) widget("Hex colour")).getValue());
    }

    @Test
    void actionsCopyPasteShareResetAndSave() throws Exception {
        click("Outlines: On");
        click("Copy Code");
        // Copy Code must put exactly CodeWriter's encoding of slot 0's named profile on the
        // clipboard.
        assertEquals(CodeWriter.encode(store().slotAt(0).namedProfile()), mc.keyboardHandler.getClipboard());
        click("Copy Valorant Code");
        // The Valorant form is checked only by its leading "0;".
        assertTrue(mc.keyboardHandler.getClipboard().startsWith("0;"), mc.keyboardHandler.getClipboard());

        mc.keyboardHandler.setClipboard(CodecSelfTest.EXAMPLE_B);
        click("Paste Code");
        assertEquals("ImportPreviewScreen", screenName());
        click("Cancel");
        click("Share");
        assertEquals("ExportShareScreen", screenName());
        click("Done");

        click("Reset");
        // The outline toggle at the start makes the code differ from the default, so a reset on
        // the first press would show here; that press only arms the button as Sure?.
        assertNotEquals(CodeWriter.encode(CrosshairProfile.DEFAULT), code(0), "one press reset already");
        // The armed label fits the button sized for "Reset"; a three-digit code length fits its 58-pixel column.
        assertTrue(mc.font.width(widget("Sure?").getMessage()) <= mc.font.width("Reset"));
        assertTrue(mc.font.width(Component.translatable("pririvex.editor.chars", 999)) < 58);
        click("Sure?");
        assertEquals(CodeWriter.encode(CrosshairProfile.DEFAULT), code(0));

        click("Outlines: On");
        click("Save");
        assertEquals("CrosshairHomeScreen", screenName());
        // Save returns to the home screen, and the written config must hold slot 0's current code
        // as a "code" entry.
        assertTrue(config().contains("\"code\": \"" + code(0) + "\""), config());
    }
}
