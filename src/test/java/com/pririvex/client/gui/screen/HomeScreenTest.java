/*
 * Walks every home-screen control in one session: the two toggles and their keyboard handling,
 * New, row selection, clipboard import with bad and good input, list keys, Sprint, and the Share,
 * Manage, Edit and Done navigation. Slot counts and active indices build up across the steps, so
 * reordering them changes the expected values.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.core.codec.CodecSelfTest;
import com.pririvex.testing.InGame;

import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.Test;

import static com.pririvex.testing.Screens.click;
import static com.pririvex.testing.Screens.key;
import static com.pririvex.testing.Screens.row;
import static com.pririvex.testing.Screens.screenName;
import static com.pririvex.testing.Screens.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 8: the home screen. */
class HomeScreenTest extends InGame {

    @Test
    void everyHomeActionReachesItsResult() throws Exception {
        PririVex cc = PririVex.get();
        click("Custom crosshair");
        click("Fix vanilla alignment");
        // Both toggles are on after the clicks; Enter and Space then flip the alignment toggle,
        // which keeps focus.
        assertTrue(cc.isEnabled() && cc.fixVanillaAlignment());
        // The focused toggle takes the game's Enter and Space.
        key(KeyEvent.ENTER, 0);
        assertFalse(cc.fixVanillaAlignment());
        key(KeyEvent.SPACE, 0);
        assertTrue(cc.fixVanillaAlignment());

        click("New");
        assertEquals("CrosshairEditorScreen", screenName());
        key(KeyEvent.ESCAPE, 0);
        // Escape leaves the editor, yet the profile created by New stays, giving two used slots.
        assertEquals(2, store().usedCount());
        row(0, 22);
        assertEquals(0, store().activeIndex(), "selecting a row activates it");

        mc.keyboardHandler.setClipboard("not a code");
        click("Import");
        // The unreadable clipboard adds nothing and shows an error; the valid code then fills a
        // third slot, index 2, and becomes active.
        assertTrue(texts().contains("The clipboard holds no valid crosshair code."));
        mc.keyboardHandler.setClipboard(CodecSelfTest.EXAMPLE_B);
        click("Import");
        assertEquals(3, store().usedCount());
        assertEquals(2, store().activeIndex());
        // The focused slot list walks its rows with the game's arrow and Home keys.
        row(1, 22);
        // After row 1 is selected, Down moves to index 2 and Home jumps to index 0, each also
        // activating that slot.
        key(264, 0); // Down
        assertEquals(2, store().activeIndex());
        key(268, 0); // Home
        assertEquals(0, store().activeIndex());

        click("Sprint");
        click("Share");
        assertEquals("ExportShareScreen", screenName());
        click("Done");
        click("Manage");
        assertEquals("ProfileManagerScreen", screenName());
        key(KeyEvent.ESCAPE, 0);
        click("Edit");
        assertEquals("CrosshairEditorScreen", screenName());
        key(KeyEvent.ESCAPE, 0);
        click("Done");
        // Done closes every screen, and the alignment flag left true by the Space press must be in
        // the config file.
        assertEquals("none", screenName());
        assertTrue(config().contains("\"fixVanillaAlignment\": true"), config());
    }
}
