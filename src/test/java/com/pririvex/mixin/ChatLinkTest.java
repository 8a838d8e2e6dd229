/*
 * Runs a scripted game session through GameRun with chat lines holding codes, then reads its text
 * output to check which lines got links, the tokens those links use, and what clicking a link
 * does.
 */
package com.pririvex.mixin;

import com.pririvex.core.codec.CodecSelfTest;
import com.pririvex.testing.GameRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 15: codes in incoming chat become links; clicking one opens the import preview, sending nothing. */
class ChatLinkTest {

    @TempDir
    Path gameDir;

    @Test
    void codesInChatBecomeImportLinksThatTheModTakes() throws Exception {
        String ccx = CodecSelfTest.EXAMPLE_A;
        String valorant = CodecSelfTest.VALORANT_A;
        // Two thousand filler characters before the code make a line long enough that it must get
        // no links.
        String longLine = "x".repeat(2_000) + " " + ccx;
        String out = GameRun.run(gameDir, "join",
                "chat mine " + ccx + " and " + valorant + " ok",
                "chat " + longLine,
                "chat again " + ccx,
                "clicklink 1", "screen", "sent");
        // Links are numbered in order of first sight, so the native code gets token 1 and the
        // Valorant code token 2; each link runs /ccximport with its token and inserts its code.
        List<String> first = GameRun.after(out, "chat mine " + ccx + " and " + valorant + " ok", 1);
        assertEquals(List.of("chat: mine " + ccx + " and " + valorant + " ok",
                "  link 1: " + ccx + " -> /ccximport 1 (insert: " + ccx + ")",
                "  link 2: " + valorant + " -> /ccximport 2 (insert: " + valorant + ")"), first);
        assertEquals(List.of("chat: " + longLine), GameRun.after(out, "chat " + longLine, 1), "an over-long line was linked");
        // A code already offered this session keeps its token.
        assertTrue(GameRun.after(out, "chat again " + ccx, 1).contains("  link 1: " + ccx + " -> /ccximport 1 (insert: "
                + ccx + ")"), out);
        // Clicking link 1 must open the import preview, and the output must show no "sent:" line
        // at all.
        assertTrue(GameRun.after(out, "screen", 1).get(0).startsWith("ImportPreviewScreen"), out);
        assertFalse(out.contains("sent:"), out);
    }
}
