/*
 * Runs the game with the mod in its own process through GameRun, feeding a script of commands and
 * checking the printed output. The first test walks from the Options screen into the mod's home
 * screen and back out. The second test writes a two-profile config, binds the mod's four key
 * mappings and checks the config that each key press and tick writes. GameRun.after(out, cmd, n)
 * picks out the lines printed after the n-th run of a command, up to the next "> " prompt.
 */
package com.pririvex.mixin;

import com.pririvex.testing.GameRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 5 and 6, in the stand-in game with the mixins applied. */
class KeyAndOptionsTest {

    @TempDir
    Path gameDir;

    @Test
    void theOptionsScreenButtonOpensTheHomeScreen() throws Exception {
        // The click at 10,10 lands inside the button listed at 4,4 with size 114x20, which covers
        // x 4 to 117 and y 4 to 23.
        String out = GameRun.run(gameDir, "options", "screen", "click 10 10", "screen",
                "click 386 228", "screen", "click 213 222", "screen");
        // Index 1 is the output of the first "screen" command, so it shows the Options screen as
        // the "options" command left it.
        assertTrue(GameRun.after(out, "screen", 1).contains("  Button [4,4 114x20] \"Custom Crosshairs\""), out);
        assertTrue(GameRun.after(out, "screen", 2).get(0).startsWith("CrosshairHomeScreen"), out);
        // The home screen's Done goes back to Options, and Options' Done closes the last screen.
        assertTrue(GameRun.after(out, "screen", 3).get(0).startsWith("OptionsScreen"), out);
        assertTrue(GameRun.after(out, "screen", 4).get(0).equals("no screen"), out);
    }

    @Test
    void theFourMappingsAreListedAndActOnTicks() throws Exception {
        // Files.writeString does not create parent folders, so the config folder has to exist
        // first.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/pririvex.json"), "{\"enabled\": true, \"profiles\": ["
                + "{\"slot\": 0, \"name\": \"First\", \"code\": \"CCX1;~9419\"},"
                + "{\"slot\": 1, \"name\": \"Second\", \"code\": \"CCX1;~9419\"}]}");
        String out = GameRun.run(gameDir,
                "keys",
                "bind key.pririvex.toggle K", "key K", "tick 21", "config",
                "bind key.pririvex.next_profile N", "key N", "tick", "config",
                "bind key.pririvex.previous_profile P", "key P", "tick 21", "config",
                "bind key.pririvex.open O", "key O", "tick", "screen");
        // The "keys" command runs before any bind, so every mapping still shows its starting key.
        List<String> keys = GameRun.after(out, "keys", 1);
        for (String name : List.of("open", "next_profile", "previous_profile", "toggle")) {
            // -1 is KeyMapping.UNBOUND, so this checks that all four mappings start unbound and
            // share the mod's category.
            assertTrue(keys.contains("key.pririvex." + name + " (key.categories.pririvex) = -1"), out);
        }
        // The config starts with "enabled": true, so after the toggle key it must be written back
        // as false.
        assertTrue(String.join("\n", GameRun.after(out, "config", 1)).contains("\"enabled\": false"), out);
        // Switching profile is engagement: the crosshair comes back on and the slot is saved at once.
        String next = String.join("\n", GameRun.after(out, "config", 2));
        assertTrue(next.contains("\"enabled\": true") && next.contains("\"activeSlot\": 1"), out);
        // The previous-profile key, pressed while slot 1 is active, goes back to slot 0.
        assertTrue(String.join("\n", GameRun.after(out, "config", 3)).contains("\"activeSlot\": 0"), out);
        assertTrue(GameRun.after(out, "screen", 1).get(0).startsWith("CrosshairHomeScreen"), out);
    }
}
