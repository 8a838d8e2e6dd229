/*
 * Each test builds a client over a fresh temporary game directory, reloads the mod's service, then
 * checks what lands in the config file. It checks the debounced save, the writes that happen at
 * once, and recovery from broken and partly valid files. Reads go through a new ConfigIo, so they
 * test the file and not the mod's in-memory state. Warnings are checked in text captured from
 * standard error.
 */
package com.pririvex.client.config;

import com.pririvex.client.PririVex;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 7: pririvex.json in the game's config folder, through the mod's service container. */
class ConfigTest {

    @TempDir
    Path gameDir;

    private PririVex cc;

    @BeforeEach
    void startGame() {
        // Each later Minecraft.getInstance() call in the mod and in ConfigIo is expected to
        // resolve to this client's directory.
        new Minecraft(gameDir.toFile());
        cc = PririVex.get();
        cc.reload();
    }

    /**
     * This is the same path ConfigIo builds, with the temporary directory as the game directory.
     */
    private Path file() {
        return gameDir.resolve("config").resolve(ConfigSchema.FILE_NAME);
    }

    @Test
    void anEditIsSavedOnceTheDebounceEndsAndAFreshLoadReadsItBack() {
        cc.setFixVanillaAlignment(true);
        // The loop runs DEBOUNCE_TICKS−1 ticks, 19, leaving the wait one short; the 20th tick
        // below should write.
        for (int i = 1; i < ConfigIo.DEBOUNCE_TICKS; i++) {
            cc.onClientTick();
        }
        assertFalse(Files.exists(file()), "written before the debounce ended");
        cc.onClientTick();
        assertTrue(new ConfigIo().load().fixVanillaAlignment());
    }

    @Test
    void engagementAndAWorldChangeWriteAtOnce() {
        cc.noteUserEngaged();
        assertTrue(new ConfigIo().load().enabled());

        // This edit is expected to be written on the first tick after a world join, without the
        // full wait.
        cc.setVanillaAttackIndicator(false);
        Minecraft.getInstance().joinWorld();
        cc.onClientTick();
        assertFalse(new ConfigIo().load().vanillaAttackIndicator());
    }

    @Test
    void aBrokenFileLoadsTheDefaultsWithAWarning() throws IOException {
        Files.createDirectories(file().getParent());
        // The object is left unclosed, so parsing fails and the reload should fall back to the
        // defaults.
        Files.writeString(file(), "{ \"enabled\": true, ");
        String log = logOf(cc::reload);
        assertEquals(ConfigSchema.DEFAULTS.enabled(), cc.isEnabled());
        assertTrue(log.contains("could not be read"), log);
    }

    @Test
    void aHandEditedFileLoadsWhatItCanWithWarnings() throws IOException {
        Files.createDirectories(file().getParent());
        // enabled is given as a string, and slot 1, the active slot, holds an unreadable code. The
        // test expects the name to be kept and a warning logged for that slot.
        Files.writeString(file(), "{\"enabled\": \"true\", \"activeSlot\": 1, \"profiles\": ["
                + "{\"slot\": 0, \"name\": \"Mine\", \"code\": \"CCX1;~9419\"},"
                + "{\"slot\": 1, \"name\": \"Broken\", \"code\": \"not a code\"}]}");
        String log = logOf(cc::reload);
        assertTrue(cc.isEnabled());
        assertEquals("Mine", cc.store().slotAt(0).displayName());
        assertEquals("Broken", cc.activeSlot().displayName());
        assertTrue(log.contains("slot 1 could not be read"), log);
    }

    /** What the mod logged while {@code action} ran. */
    static String logOf(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes each line reach the buffer as soon as it is written.
        System.setErr(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            // Standard error is restored even when the action throws.
            System.setErr(err);
        }
        return captured.toString();
    }
}
