// Stand-in for the game (Minecraft): the client. It holds the window, options, font, clipboard,
// HUD, open screen and (in a world) level, connection, local player and game mode; it ticks,
// attacks and draws frames when the stand-in game's main tells it to.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import java.awt.image.BufferedImage;
import java.io.File;

public class Minecraft {

    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Options options;
    public final Gui gui;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final DeltaTracker deltaTracker = new DeltaTracker();

    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    private ClientPacketListener connection;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options();
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public ClientPacketListener getConnection() { return connection; }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void resize(int guiWidth, int guiHeight, double guiScale) {
        window.setSize(guiWidth, guiHeight, guiScale);
        if (screen != null) {
            screen.init(guiWidth, guiHeight);
        }
    }

    /** Enters a world: a level with the local player in it, a connection and a game mode. */
    public void joinWorld() {
        level = new ClientLevel();
        connection = new ClientPacketListener();
        gameMode = new MultiPlayerGameMode();
        player = new LocalPlayer();
        level.entities.add(player);
        pick(null);
    }

    public void leaveWorld() {
        level = null;
        connection = null;
        gameMode = null;
        player = null;
        pick(null);
    }

    /** Points the crosshair at an entity, at a block ({@code null} entity and {@code block}), or at nothing. */
    public void pick(HitResult result) {
        hitResult = result;
        crosshairPickEntity = result instanceof EntityHitResult e ? e.getEntity() : null;
    }

    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            level.tickEntities();
            gameMode.tick();
        }
    }

    /** The attack key: hit the entity under the crosshair, start digging a block, or swing at air. */
    public boolean startAttack() {
        if (player == null || hitResult == null) {
            return false;
        }
        switch (hitResult.getType()) {
            case ENTITY -> gameMode.attack(player, ((EntityHitResult) hitResult).getEntity());
            case BLOCK -> {
                return gameMode.startDestroyBlock();
            }
            default -> player.resetAttackStrengthTicker();
        }
        return false;
    }

    /** Draws one frame: the world and HUD while in one, then the open screen on top. */
    public BufferedImage renderFrame(int mouseX, int mouseY, float partialTick) {
        deltaTracker.partialTick = partialTick;
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, window.getGuiScaledWidth(),
                window.getGuiScaledHeight(), (float) window.getGuiScale());
        if (level != null) {
            graphics.fillGradient(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF78A7FF, 0xFF4F7A3A);
            gui.extractRenderState(graphics, deltaTracker);
        } else {
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF000000);
        }
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        return image;
    }
}
