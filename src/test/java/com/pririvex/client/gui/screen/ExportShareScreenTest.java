/*
 * Tests the share screen opened from Share on the home screen: the length line and chat verdict
 * for the native code, the Valorant view with its note of dropped settings, and the chat send that
 * waits until a world is joined.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.client.share.ChatSender;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.codec.CodecSelfTest;
import com.pririvex.testing.InGame;

import org.junit.jupiter.api.Test;

import java.util.List;

import static com.pririvex.testing.Screens.click;
import static com.pririvex.testing.Screens.texts;
import static com.pririvex.testing.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 13: the export/share screen, opened with Share on the home screen. */
class ExportShareScreenTest extends InGame {

    @Test
    void showsTheCodeWithItsVerdictAndTheValorantCodeWithWhatItDrops() {
        mc.keyboardHandler.setClipboard(CodecSelfTest.EXAMPLE_C);
        // The import makes the example the active profile, which the rename and Share below then
        // use.
        click("Import");
        // A name with a letter outside ASCII still gives a Valorant code that reads back.
        store().rename(store().activeIndex(), "Café");
        click("Share");
        String code = CodeWriter.encode(store().active().namedProfile());
        // The expected line is built from the real encoded length, so it tracks any change in the
        // code's size.
        assertTrue(texts().contains("Length: " + code.length() + " characters  Fits in chat"), texts().toString());
        click("Copy Code");
        assertEquals(code, mc.keyboardHandler.getClipboard());

        click("Valorant Code");
        List<String> texts = texts();
        assertTrue(texts.stream().anyMatch(t -> t.endsWith("settings have no Valorant equivalent:")), texts.toString());
        // One drawn string must start with "0;" and decode again through CodeReader.decodeAny.
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("0;") && CodeReader.decodeAny(t).isOk()), texts.toString());
    }

    @Test
    void sendNowNeedsAWorldAndThenSendsTheCode() {
        click("Share");
        click("Share in Chat");
        assertFalse(widget("Send Now").active);
        assertTrue(texts().contains("Join a world to send this in chat."), texts().toString());

        mc.joinWorld();
        // The tick after joining comes before the click; then exactly one message, ChatSender's
        // code for the active profile, must have gone out.
        mc.tick();
        click("Send Now");
        assertEquals(List.of(ChatSender.codeFor(PririVex.get().activeSlot().namedProfile())), mc.getConnection().sent);
    }
}
