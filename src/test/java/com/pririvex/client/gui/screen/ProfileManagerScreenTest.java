/*
 * Exercises each profile-manager action in one run: New Profile, Set Active, Rename, Duplicate,
 * Overwrite, Delete and a row drag, then navigation to Share, Rules, Paste Code and Edit before
 * Done returns home. Overwrite and Delete each take a second press on their confirm button.
 * pause() separates presses on rows that must not count as a double click.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.core.codec.CodecSelfTest;
import com.pririvex.testing.InGame;

import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.pririvex.testing.Screens.click;
import static com.pririvex.testing.Screens.drag;
import static com.pririvex.testing.Screens.key;
import static com.pririvex.testing.Screens.row;
import static com.pririvex.testing.Screens.screenName;
import static com.pririvex.testing.Screens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Job 10: the profile manager. */
class ProfileManagerScreenTest extends InGame {

    private static final int ROW_H = 28;

    @BeforeEach
    void openManager() {
        click("Manage");
    }

    /** Lets the list's double-click window lapse, so the next press on a row is a plain select. */
    private static void pause() throws InterruptedException {
        Thread.sleep(400);
    }

    @Test
    void everyManagerActionReachesItsResult() throws Exception {
        click("New Profile");
        click("New Profile");
        // Each new profile takes the next slot and becomes active, so two presses leave slots 0 to
        // 2 with index 2 active.
        assertEquals(3, store().usedCount());
        assertEquals(2, store().activeIndex());

        row(0, ROW_H);
        click("Set Active");
        assertEquals(0, store().activeIndex());

        row(1, ROW_H);
        click("Rename");
        key(KeyEvent.KEY_A, KeyEvent.MOD_CTRL);
        type("Bow");
        click("Save");
        assertEquals("Bow", store().slotAt(1).displayName());
        click("Duplicate");
        // Duplicating the selected Bow fills the first free slot, index 3, with " (2)" added to
        // the name.
        assertEquals("Bow (2)", store().slotAt(3).displayName());

        pause();
        row(1, ROW_H);
        // The second Overwrite confirms; the selected slot 1 receives the active slot 0's code but
        // keeps its own name.
        click("Overwrite");
        click("Overwrite");
        assertEquals(code(0), code(1));
        assertEquals("Bow", store().slotAt(1).displayName(), "an overwrite renamed the target");

        row(3, ROW_H);
        click("Delete");
        // The confirmed delete empties slot 3, so slotAt returns null.
        click("Delete");
        assertNull(store().slotAt(3));

        pause();
        // Drags from the middle of row 1, y 32 + 1.5 × 28 = 74, up to y 34; Bow, renamed in slot
        // 1, must then sit in slot 0.
        drag(40, 32 + ROW_H * 1.5, 40, 34);
        assertEquals("Bow", store().slotAt(0).displayName(), "dragging a row did not move it");

        click("Share");
        assertEquals("ExportShareScreen", screenName());
        click("Done");
        // Rules and Paste Code each open their own screen, and Done or Cancel returns to the
        // manager for the next button.
        click("Rules");
        assertEquals("RuleEditorScreen", screenName());
        click("Done");
        mc.keyboardHandler.setClipboard(CodecSelfTest.EXAMPLE_B);
        click("Paste Code");
        assertEquals("ImportPreviewScreen", screenName());
        click("Cancel");
        click("Edit");
        assertEquals("CrosshairEditorScreen", screenName());
        key(KeyEvent.ESCAPE, 0);
        click("Done");
        assertEquals("CrosshairHomeScreen", screenName());
    }
}
