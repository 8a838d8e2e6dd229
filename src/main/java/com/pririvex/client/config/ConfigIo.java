package com.pririvex.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.pririvex.compat.ModLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

/**
 * Reads and writes {@link ConfigSchema#FILE_NAME} in the game's config folder as JSON.
 *
 * <p>Saves are debounced on client ticks: a request waits {@link #DEBOUNCE_TICKS} ticks, and a
 * newer request restarts the wait and replaces the state to write, so a burst of edits becomes
 * one write of the latest state (the trailing edge).
 */
public final class ConfigIo {

    private static final ModLog LOG = ModLog.get("pririvex");

    /** Ticks a requested save waits for more edits: one second. */
    public static final int DEBOUNCE_TICKS = 20;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Produces the state to write once the save comes due; {@code null} when none is pending. */
    private Supplier<ConfigSchema> pending;
    private int ticksLeft;

    /** The config file under the game directory. */
    private Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve(ConfigSchema.FILE_NAME);
    }

    /**
     * Reads the file. A missing or unreadable file gives {@code null} (the caller takes the
     * defaults); a readable one gives what could be read, with each warning logged.
     */
    @SuppressWarnings("unchecked")
    public ConfigSchema load() {
        Path file = file();
        if (!Files.exists(file)) {
            return null;
        }
        Object tree;
        try {
            tree = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Object.class);
        } catch (IOException | JsonParseException e) {
            LOG.warn("[{}] {} could not be read ({}); the defaults are used", "pririvex", file, e.getMessage());
            return null;
        }
        if (!(tree instanceof Map)) {
            LOG.warn("[{}] {} does not hold a JSON object; the defaults are used", "pririvex", file);
            return null;
        }
        List<String> warnings = new ArrayList<>();
        ConfigSchema config = ConfigSchema.fromTree((Map<String, Object>) tree, warnings).migrated(warnings);
        for (String warning : warnings) {
            LOG.warn("[{}] {}", "pririvex", warning);
        }
        return config;
    }

    /** Schedules a debounced save of what {@code state} yields then; {@code null} cancels a pending one. */
    public void requestSave(Supplier<ConfigSchema> state) {
        pending = state;
        ticksLeft = DEBOUNCE_TICKS;
    }

    public boolean isSavePending() {
        return pending != null;
    }

    /** Writes the pending save now; {@code false} when none was pending or the write failed. */
    public boolean flushNow() {
        Supplier<ConfigSchema> state = pending;
        if (state == null) {
            return false;
        }
        pending = null;
        return saveNow(state.get());
    }

    /** Called each client tick: writes the pending save once its wait is over. */
    public void flushIfDue() {
        if (pending != null && --ticksLeft <= 0) {
            flushNow();
        }
    }

    /** Writes {@code config} at once, through a temporary file so a crash never leaves half a file. */
    public boolean saveNow(ConfigSchema config) {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(ConfigSchema.FILE_NAME + ".tmp");
            Files.writeString(temp, GSON.toJson(config.toTree()), StandardCharsets.UTF_8);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            LOG.error("[{}] {} could not be written", "pririvex", file, e);
            return false;
        }
    }
}
