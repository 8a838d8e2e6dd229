/*
 * Checks the import preview opened by Paste Code in the profile manager, sending code to three
 * targets in turn: a new slot, an empty slot chosen with the > button, and an occupied slot that
 * needs an Overwrite confirmation. The slot indices and the final count of three depend on the
 * order of these steps.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.codec.CodecSelfTest;
import com.pririvex.testing.InGame;

import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.pririvex.testing.Screens.click;
import static com.pririvex.testing.Screens.screenName;
import static com.pririvex.testing.Screens.texts;
import static com.pririvex.testing.Screens.type;
import static com.pririvex.testing.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 12: the import preview, opened by pasting a code in the profile manager. */
class ImportPreviewScreenTest extends InGame {

    @BeforeEach
    void openManager() {
        click("Manage");
    }

    /**
     * Puts the code on the clipboard and presses Paste Code, failing at once unless the preview
     * opens.
     */
    private void paste(String code) {
        mc.keyboardHandler.setClipboard(code);
        click("Paste Code");
        assertEquals("ImportPreviewScreen", screenName());
    }

    /**
     * Re-encodes the decoded profile, giving the form the store should hold after import; a failed
     * decode hands null to CodeWriter.
     */
    private static String decoded(String code) {
        return CodeWriter.encode(CodeReader.decodeAny(code).profileOr(null));
    }

    @Test
    void importsIntoANewAnEmptyOrAReplacedSlot() {
        paste(CodecSelfTest.VALORANT_B);
        assertTrue(texts().contains("Valorant code"), texts().toString());
        AbstractWidget name = widget("Name");
        click(name.getX() + 5, name.getY() + 5);
        type("Vandal");
        click("Copy Code");
        // Copy Code returns the pasted Valorant text unchanged, while the typed name is applied on
        // Import to the new slot 1, which becomes active.
        assertEquals(CodecSelfTest.VALORANT_B, mc.keyboardHandler.getClipboard());
        click("Import");
        assertEquals("Vandal", store().slotAt(1).displayName());
        assertEquals(1, store().activeIndex());

        paste(CodecSelfTest.EXAMPLE_B);
        // Three presses of > move the target to the empty slot 3, index 2.
        click(">");
        click(">");
        click(">");
        assertTrue(widget("Slot 3 (empty)").visible);
        click("Import");
        assertEquals(decoded(CodecSelfTest.EXAMPLE_B), code(2));

        paste(CodecSelfTest.EXAMPLE_D);
        // One press of > reaches slot 1, holding the occupied Default profile, so Import asks for
        // confirmation; Cancel returns to the preview without writing.
        click(">");
        assertTrue(widget("Slot 1: replace Default").visible);
        click("Import");
        assertEquals("ProfileActionConfirmScreen", screenName());
        click("Cancel");
        assertEquals("ImportPreviewScreen", screenName());
        click("Import");
        click("Overwrite");
        assertEquals(decoded(CodecSelfTest.EXAMPLE_D), code(0));

        // Cancelling a preview goes back to the manager and adds nothing, leaving three used
        // slots.
        paste(CodecSelfTest.EXAMPLE_A);
        click("Cancel");
        assertEquals("ProfileManagerScreen", screenName());
        assertEquals(3, store().usedCount());
    }
}
