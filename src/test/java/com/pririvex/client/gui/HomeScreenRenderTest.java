/*
 * Boots a client in a temporary game directory, reloads the mod, opens the home screen and reads
 * back every string drawn on it.
 */
package com.pririvex.client.gui;

import com.pririvex.client.PririVex;
import com.pririvex.testing.Screens;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The home screen drawn through VanillaCanvas into the stand-in renderer, with its texts in place. */
class HomeScreenRenderTest {

    @TempDir
    Path gameDir;

    @Test
    void theHomeScreenDrawsItsTextsNotItsKeys() {
        new Minecraft(gameDir.toFile());
        PririVex.get().reload();
        GuiBootstrap.openHome();
        List<String> texts = Screens.texts();
        // The failure message is the whole drawn list, so a miss shows what appeared instead.
        assertTrue(texts.containsAll(List.of("Custom Crosshairs", "Edit", "Manage", "Default")), texts.toString());
        // A drawn string containing "pririvex." is a translation key that reached the screen
        // unresolved.
        assertTrue(texts.stream().noneMatch(t -> t.contains("pririvex.")), texts.toString());
    }
}
