package com.pririvex.mixin;

import com.pririvex.client.PririVex;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.testing.GameRun;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 2, 3 and 4: the HUD crosshair seam, hit markers and the vanilla alignment fix, with the mixins applied. */
class HudTest {

    /** A profile that shows hit markers for a second (and the cooldown ring). */
    private static final String HITS_CODE = "CCX1;s;1;P;c;5;h;0;m;1;0l;4;0o;2;0a;1;0f;0;1b;0;HM;b;1;n;1000;RG;b;1;~519F";

    @TempDir
    Path gameDir;

    private void config(String json) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/pririvex.json"), json);
    }

    private BufferedImage frame(String name) throws IOException {
        return ImageIO.read(gameDir.resolve(name).toFile());
    }

    /** Whether something is drawn at (x, y): the sky is one colour along each row. */
    private static boolean drawn(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) != image.getRGB(0, y);
    }

    /** How far right of the centre column the centre row is drawn on, in framebuffer pixels. */
    private static int reach(BufferedImage image) {
        int cx = image.getWidth() / 2;
        int cy = image.getHeight() / 2;
        int reach = 0;
        for (int x = cx; x < cx + 100; x++) {
            if (drawn(image, x, cy) || drawn(image, x, cy - 1)) {
                reach = x - cx;
            }
        }
        return reach;
    }

    @Test
    void theCustomCrosshairReplacesTheVanillaOneAndFollowsThePlayer() throws Exception {
        config("{\"enabled\": true}");
        GameRun.run(gameDir, "join", "tick 2", "frame still.png",
                "player sprinting true", "player speed 0.28", "tick 10", "frame sprint.png");
        BufferedImage still = frame("still.png");
        // The default crosshair leaves the centre open where the vanilla plus has its pixel.
        assertTrue(!drawn(still, 427, 239) && reach(still) > 14, "custom crosshair not drawn: reach " + reach(still));
        assertTrue(reach(frame("sprint.png")) > reach(still), "sprinting did not widen the spread");
    }

    @Test
    void aRendererFaultFallsBackToVanillaUntilTheUserEngagesAgain() {
        Minecraft mc = new Minecraft(gameDir.toFile());
        PririVex cc = PririVex.get();
        cc.reload();
        cc.noteUserEngaged();
        CrosshairCanvas broken = (CrosshairCanvas) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CrosshairCanvas.class}, (proxy, method, args) -> {
                    throw new IllegalStateException("broken canvas");
                });
        cc.onRenderCrosshair(broken, mc, 0f);
        assertFalse(cc.shouldReplaceVanilla(), "a faulted renderer kept replacing the vanilla crosshair");
        // Engaging again (the crosshair is still enabled) retries the custom crosshair.
        cc.noteUserEngaged();
        assertTrue(cc.shouldReplaceVanilla());
    }

    @Test
    void aContextBindingFromTheConfigDrawsTheBoundSlot() throws Exception {
        config("{\"enabled\": true, \"bindings\": {\"sneaking\": 1}, \"profiles\": ["
                + "{\"slot\": 0, \"name\": \"Plain\", \"code\": \"CCX1;~9419\"},"
                + "{\"slot\": 1, \"name\": \"Cyan\", \"code\": \"" + HITS_CODE + "\"}]}");
        GameRun.run(gameDir, "join", "tick 2", "frame standing.png", "player sneaking true", "tick 2", "frame sneaking.png");
        // The cyan profile draws its vertical arm through (428, 230); the plain one leaves it open there.
        assertTrue(!drawn(frame("standing.png"), 428, 230) && drawn(frame("sneaking.png"), 428, 230));
    }

    @Test
    void hitsAndKillsPaintTheirMarkers() throws Exception {
        config("{\"enabled\": true, \"profiles\": [{\"slot\": 0, \"name\": \"Hits\", \"code\": \"" + HITS_CODE + "\"}]}");
        GameRun.run(gameDir, "join", "target hostile", "tick 20",
                "attack", "tick", "frame swing.png",
                "hurt", "tick", "frame hit.png",
                "tick 25", "attack", "kill", "tick", "frame kill.png",
                "target hostile blocking", "tick 25", "attack", "tick 12", "frame blocked.png");
        assertEquals(0, marker(frame("swing.png"), "hit"), "a swing the server did not confirm painted a marker");
        assertTrue(marker(frame("hit.png"), "hit") > 0, "no hit marker");
        assertTrue(marker(frame("kill.png"), "kill") > 0, "no kill marker");
        assertTrue(marker(frame("blocked.png"), "blocked") > 0, "no blocked marker once the answer window is over");
    }

    /** Marker pixels on the diagonal arms of the X marker: white (fading) for a hit, red for a kill, blue when blocked. */
    private static int marker(BufferedImage image, String kind) {
        int cx = image.getWidth() / 2;
        int cy = image.getHeight() / 2;
        int count = 0;
        for (int d = 4; d <= 10; d++) {
            for (int[] p : new int[][]{{cx + d, cy + d}, {cx - d, cy - d}, {cx + d, cy - d}, {cx - d, cy + d}}) {
                int rgb = image.getRGB(p[0], p[1]);
                int r = rgb >> 16 & 0xFF;
                int g = rgb >> 8 & 0xFF;
                int b = rgb & 0xFF;
                boolean colour = switch (kind) {
                    case "kill" -> r > g + 25 && r > b + 20;
                    case "blocked" -> b > g + 30;
                    default -> r > 120 && g >= r;
                };
                if (drawn(image, p[0], p[1]) && colour) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    void theAlignmentFixShiftsTheVanillaCrosshairToTheTrueCentre() throws Exception {
        // At an even GUI width the vanilla sprite sits half a GUI pixel left of the true centre.
        config("{\"enabled\": false, \"fixVanillaAlignment\": false}");
        GameRun.run(gameDir, "size 428 240 2", "join", "player attackSpeed 1", "attack", "tick 8", "frame plain.png");
        config("{\"enabled\": false, \"fixVanillaAlignment\": true}");
        GameRun.run(gameDir, "size 428 240 2", "join", "player attackSpeed 1", "attack", "tick 8", "frame fixed.png");
        BufferedImage plain = frame("plain.png");
        BufferedImage fixed = frame("fixed.png");
        // The vanilla plus, one framebuffer pixel right and down once fixed.
        assertTrue(drawn(plain, 426, 232) && drawn(plain, 427, 232) && !drawn(plain, 428, 232));
        assertTrue(!drawn(fixed, 426, 232) && drawn(fixed, 427, 232) && drawn(fixed, 428, 232));
        assertTrue(drawn(plain, 420, 238) && !drawn(fixed, 420, 238) && drawn(fixed, 420, 240));
        // The attack indicator below it stays where the game puts it: x 412..443.
        for (BufferedImage image : new BufferedImage[]{plain, fixed}) {
            assertTrue(drawn(image, 412, 260) && drawn(image, 443, 260) && !drawn(image, 444, 260), "attack indicator moved");
        }
    }
}
