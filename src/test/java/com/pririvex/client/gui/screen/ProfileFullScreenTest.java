/*
 * Fills all ten slots, then imports a code to reach the profiles-full dialog and checks its three
 * ways out: Cancel, overwriting a chosen slot, and deleting a slot so the import takes its place.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.codec.CodecSelfTest;
import com.pririvex.testing.InGame;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.pririvex.testing.Screens.click;
import static com.pririvex.testing.Screens.row;
import static com.pririvex.testing.Screens.screenName;
import static com.pririvex.testing.Screens.texts;
import static com.pririvex.testing.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 11: the profiles-full dialog, reached by importing a code when all ten slots are used. */
class ProfileFullScreenTest extends InGame {

    /**
     * Row height handed to row() for the dialog's list, the same 28 the profile manager tests use.
     */
    private static final int ROW_H = 28;
    /**
     * The incoming code in its stored form after import, decoded and then encoded again.
     */
    private static final String INCOMING =
            CodeWriter.encode(CodeReader.decodeAny(CodecSelfTest.EXAMPLE_C).profileOr(null));

    @BeforeEach
    void fillEverySlot() {
        click("Manage");
        // Nine presses on top of the one existing profile make ten.
        for (int i = 1; i < 10; i++) {
            click("New Profile");
        }
        assertTrue(store().isFull());
    }

    private void importIncoming() {
        mc.keyboardHandler.setClipboard(CodecSelfTest.EXAMPLE_C);
        click("Paste Code");
        // With no free slot the preview's target reads New slot (all full), and Import opens the
        // dialog instead of writing.
        assertTrue(texts().contains("New slot (all full)"), texts().toString());
        click("Import");
        assertEquals("ProfileFullScreen", screenName());
    }

    @Test
    void overwriteOrDeleteMakesRoomAndCancelKeepsEverything() throws Exception {
        importIncoming();
        click("Cancel");
        assertEquals("ImportPreviewScreen", screenName());
        click("Cancel");
        assertEquals(10, store().usedCount());

        importIncoming();
        row(0, ROW_H);
        assertFalse(widget("Delete Selected").active, "the default profile can be deleted");

        // The 400 ms gap keeps the press on row 1 from pairing with the earlier press on row 0 as
        // a double click.
        Thread.sleep(400);
        row(1, ROW_H);
        click("Overwrite Selected");
        click("Overwrite");
        assertEquals(INCOMING, code(1));

        importIncoming();
        row(2, ROW_H);
        click("Delete Selected");
        click("Delete");
        // Deleting the profile in row 2 frees that slot for the incoming code, so the count stays
        // at ten.
        assertEquals(INCOMING, code(2));
        assertEquals(10, store().usedCount());
    }
}
