package com.pririvex.testing;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the stand-in game with the mod through the stand-in loader, in a process of its own, so the
 * mixins are really applied: the README's start, with a script of commands.
 */
public final class GameRun {

    private GameRun() {
    }

    /** Runs the script in {@code gameDir} and returns what the game printed; fails on a failed command. */
    public static String run(Path gameDir, String... script) throws IOException, InterruptedException {
        Path file = gameDir.resolve("script.txt");
        Files.writeString(file, String.join("\n", script) + "\n");
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "stubs.loader.Launcher", "--gameDir", gameDir.toString(), file.toString())
                .redirectErrorStream(true)
                .start();
        byte[] output = game.getInputStream().readAllBytes();
        assertTrue(game.waitFor(120, TimeUnit.SECONDS));
        String printed = new String(output, StandardCharsets.UTF_8);
        assertEquals(0, game.exitValue(), printed);
        return printed;
    }

    /** The lines the game printed after the {@code n}-th occurrence of the command {@code command}. */
    public static List<String> after(String printed, String command, int n) {
        String[] parts = printed.split("\n> " + java.util.regex.Pattern.quote(command) + "\n", -1);
        String tail = parts[n];
        int next = tail.indexOf("\n> ");
        return List.of((next < 0 ? tail : tail.substring(0, next)).split("\n"));
    }
}
