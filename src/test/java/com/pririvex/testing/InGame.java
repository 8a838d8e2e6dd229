package com.pririvex.testing;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.profile.ProfileStore;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** A fresh stand-in game with the mod's config read from an empty game dir and the home screen open. */
public abstract class InGame {

    @TempDir
    protected Path gameDir;

    protected Minecraft mc;

    @BeforeEach
    void openHome() {
        mc = new Minecraft(gameDir.toFile());
        PririVex.get().reload();
        GuiBootstrap.openHome();
    }

    protected static ProfileStore store() {
        return PririVex.get().store();
    }

    /** The share code of the profile in {@code slot}. */
    protected static String code(int slot) {
        return CodeWriter.encode(store().slotAt(slot).profile());
    }

    protected String config() throws IOException {
        Path file = gameDir.resolve("config/pririvex.json");
        return Files.exists(file) ? Files.readString(file) : "";
    }
}
