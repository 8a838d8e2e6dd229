// Stand-in for the game (Minecraft): the stand-in game's main. It reads commands, one a line,
// from a script file or standard input, drives the client with them and prints what happens.
// Usage: Main [--gameDir DIR] [SCRIPT]. The README lists the commands.
package net.minecraft.client.main;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import javax.imageio.ImageIO;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Holds one scripted session: a single Minecraft instance, the last entity made a target, and the
 * last pointer position, which frame and tick draw with. The game's Main parses launch options and
 * hands control to the client's own run loop. Here the client advances only when a script command
 * such as tick asks it to.
 */
public final class Main {

    /** One game tick of real time: the game runs at 20 ticks a second. */
    private static final long TICK_NANOS = 50_000_000L;

    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("ENTER", 257), Map.entry("ESCAPE", 256), Map.entry("BACKSPACE", 259), Map.entry("TAB", 258),
            Map.entry("SPACE", 32), Map.entry("HOME", 268), Map.entry("PAGEUP", 266), Map.entry("DELETE", 261),
            Map.entry("END", 269), Map.entry("PAGEDOWN", 267), Map.entry("RIGHT", 262), Map.entry("LEFT", 263),
            Map.entry("DOWN", 264), Map.entry("UP", 265), Map.entry("KP_ENTER", 335));

    private final Minecraft mc;
    private LivingEntity target;
    private int mouseX;
    private int mouseY;

    private Main(Minecraft mc) {
        this.mc = mc;
    }

    public static void main(String[] args) throws IOException {
        File gameDir = new File(".");
        String script = null;
        // Of the game's launch options, only --gameDir is read. Any other argument is taken as the
        // script path, and a later one replaces an earlier one.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = new File(args[++i]);
            } else {
                script = args[i];
            }
        }
        gameDir.mkdirs();
        Main game = new Main(new Minecraft(gameDir));
        boolean failed = false;
        try (BufferedReader in = script == null
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : new BufferedReader(new FileReader(script, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    game.run(line);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                    failed = true;
                }
                System.out.flush();
            }
        }
        System.exit(failed ? 1 : 0);
    }

    private void run(String line) throws IOException {
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).strip();
        switch (w[0]) {
            case "size" -> mc.resize(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Double.parseDouble(w[3]));
            case "join" -> mc.joinWorld();
            case "leave" -> mc.leaveWorld();
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "frame" -> {
                File file = new File(w[1]).isAbsolute() ? new File(w[1]) : new File(mc.gameDirectory, w[1]);
                ImageIO.write(mc.renderFrame(mouseX, mouseY, 0), "png", file);
                System.out.println("wrote " + file);
            }
            case "screen" -> printScreen();
            case "options" -> mc.setScreen(new OptionsScreen(mc.screen, mc.options));
            case "bind" -> {
                for (KeyMapping mapping : mc.options.keyMappings) {
                    if (mapping.getName().equals(w[1])) {
                        mc.options.setKey(mapping, key(w[2]));
                        return;
                    }
                }
                throw new IllegalArgumentException("no key mapping " + w[1]);
            }
            case "keys" -> {
                for (KeyMapping mapping : mc.options.keyMappings) {
                    System.out.println(mapping.getName() + " (" + mapping.getCategory() + ") = " + mapping.getKey());
                }
            }
            case "key" -> key(key(w[1]), w.length > 2 ? modifiers(w[2]) : 0);
            case "click" -> {
                MouseButtonEvent event = mouse(w[1], w[2], w.length > 3 ? w[3] : "left");
                report(mc.screen != null && mc.screen.mouseClicked(event, false));
                if (mc.screen != null) {
                    mc.screen.mouseReleased(event);
                }
            }
            case "drag" -> drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "scroll" -> report(mc.screen.mouseScrolled(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0,
                    Double.parseDouble(w[3])));
            case "type" -> rest.codePoints().forEach(cp -> mc.screen.charTyped(new CharacterEvent(cp, 0)));
            case "clipboard" -> {
                if (w.length > 1) {
                    mc.keyboardHandler.setClipboard(rest);
                } else {
                    System.out.println(mc.keyboardHandler.getClipboard());
                }
            }
            case "chat" -> {
                mc.gui.getChat().addMessage(Component.literal(rest));
                printChat(last());
            }
            case "clicklink" -> clickLink(Integer.parseInt(w[1]));
            case "sent" -> mc.getConnection().sent.forEach(s -> System.out.println("sent: " + s));
            case "player" -> player(mc.player, w[1], w[2]);
            case "target" -> target(w[1], w.length > 2 && w[2].equals("blocking"));
            case "attack" -> mc.startAttack();
            case "hurt" -> target.hurt(4);
            case "kill" -> target.hurt(target.getHealth());
            case "config" -> {
                Path file = mc.gameDirectory.toPath().resolve("config").resolve("pririvex.json");
                System.out.println(Files.exists(file) ? Files.readString(file) : "(no config file)");
            }
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private static void report(boolean handled) {
        System.out.println(handled ? "handled" : "not handled");
    }

    /** Each tick takes a tick of real time and draws a frame, as the running game does. */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            mc.tick();
            mc.renderFrame(mouseX, mouseY, 0);
            long left = TICK_NANOS - (System.nanoTime() - start);
            if (left > 0) {
                try {
                    Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** A key press: to the open screen, else to the key mappings. */
    private void key(int key, int modifiers) {
        if (mc.screen != null) {
            // The key code is passed as the scancode too, whereas GLFW gives a platform-specific
            // scancode that differs from the key code.
            report(mc.screen.keyPressed(new KeyEvent(key, key, modifiers)));
        } else {
            KeyMapping.click(key);
        }
    }

    private MouseButtonEvent mouse(String x, String y, String button) {
        mouseX = Integer.parseInt(x);
        mouseY = Integer.parseInt(y);
        int b = switch (button) {
            case "left" -> MouseButtonEvent.LEFT;
            case "right" -> MouseButtonEvent.RIGHT;
            case "middle" -> MouseButtonEvent.MIDDLE;
            // A numeric button is passed on unchanged, so it follows this stub's numbering, where
            // left is 1, not GLFW's, where left is 0, right 1 and middle 2.
            default -> Integer.parseInt(button);
        };
        return new MouseButtonEvent(mouseX, mouseY, b);
    }

    private void drag(int x1, int y1, int x2, int y2) {
        mc.screen.mouseClicked(mouse(Integer.toString(x1), Integer.toString(y1), "left"), false);
        int steps = 4;
        for (int i = 1; i <= steps && mc.screen != null; i++) {
            int px = mouseX;
            int py = mouseY;
            mouseX = x1 + (x2 - x1) * i / steps;
            mouseY = y1 + (y2 - y1) * i / steps;
            mc.screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, MouseButtonEvent.LEFT), mouseX - px, mouseY - py);
        }
        if (mc.screen != null) {
            mc.screen.mouseReleased(new MouseButtonEvent(x2, y2, MouseButtonEvent.LEFT));
        }
    }

    private static int key(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.length() == 1 && (upper.charAt(0) >= 'A' && upper.charAt(0) <= 'Z'
                || upper.charAt(0) >= '0' && upper.charAt(0) <= '9')) {
            return upper.charAt(0);
        }
        return KEYS.containsKey(upper) ? KEYS.get(upper) : Integer.parseInt(name);
    }

    private static int modifiers(String names) {
        int mods = 0;
        for (String name : names.toLowerCase(Locale.ROOT).split("\\+")) {
            mods |= switch (name) {
                case "shift" -> KeyEvent.MOD_SHIFT;
                case "ctrl" -> KeyEvent.MOD_CTRL;
                default -> Integer.decode(name);
            };
        }
        return mods;
    }

    private void printScreen() {
        if (mc.screen == null) {
            System.out.println("no screen");
            return;
        }
        System.out.println(mc.screen.getClass().getSimpleName() + " \"" + mc.screen.getTitle().getString() + "\"");
        for (GuiEventListener child : mc.screen.children()) {
            if (child instanceof AbstractWidget widget) {
                System.out.printf("  %s [%d,%d %dx%d] \"%s\"%s%s%n", widget.getClass().getSimpleName(), widget.getX(),
                        widget.getY(), widget.getWidth(), widget.getHeight(), widget.getMessage().getString(),
                        widget.active ? "" : " inactive", widget.visible ? "" : " hidden");
            }
        }
    }

    private Component last() {
        List<Component> messages = mc.gui.getChat().messages();
        return messages.get(messages.size() - 1);
    }

    /** The styled pieces of a chat line that carry a click event. */
    private static List<String[]> links(Component line) {
        List<String[]> links = new ArrayList<>();
        line.visit((style, text) -> {
            if (style.getClickEvent() instanceof ClickEvent.RunCommand run) {
                links.add(new String[]{text, run.command(), String.valueOf(style.getInsertion())});
            }
            return Optional.empty();
        }, Style.EMPTY);
        return links;
    }

    private static void printChat(Component line) {
        System.out.println("chat: " + line.getString());
        List<String[]> links = links(line);
        for (int i = 0; i < links.size(); i++) {
            System.out.println("  link " + (i + 1) + ": " + links.get(i)[0] + " -> " + links.get(i)[1]
                    + " (insert: " + links.get(i)[2] + ")");
        }
    }

    /** As the chat screen does for a clicked link: its command goes to the connection. */
    private void clickLink(int n) {
        String command = links(last()).get(n - 1)[1];
        System.out.println("running " + command);
        mc.getConnection().sendCommand(command.startsWith("/") ? command.substring(1) : command);
    }

    private static void player(LocalPlayer p, String field, String value) {
        boolean on = Boolean.parseBoolean(value);
        switch (field) {
            case "sprinting" -> p.sprinting = on;
            case "sneaking" -> p.shiftKeyDown = on;
            case "onGround" -> p.onGround = on;
            case "swimming" -> p.swimming = on;
            case "underwater" -> p.underWater = on;
            case "riding" -> p.passenger = on;
            case "elytra" -> p.fallFlying = on;
            case "spectator" -> p.spectator = on;
            case "climbing" -> p.onClimbable = on;
            case "blind" -> {
                if (on) {
                    p.effects.add(MobEffects.BLINDNESS);
                } else {
                    p.effects.remove(MobEffects.BLINDNESS);
                }
            }
            case "speed" -> p.deltaMovement = new Vec3(Double.parseDouble(value), 0, 0);
            case "fallDistance" -> p.fallDistance = Double.parseDouble(value);
            case "health" -> p.health = Float.parseFloat(value);
            case "attackSpeed" -> p.attackSpeed = Double.parseDouble(value);
            case "item" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(value));
                if (item == null) {
                    throw new IllegalArgumentException("no item " + value);
                }
                p.mainHand = new ItemStack(item);
            }
            case "charged" -> p.mainHand.charged = on;
            case "using" -> {
                if (on) {
                    p.startUsingItem(p.mainHand);
                } else {
                    p.stopUsingItem();
                }
            }
            default -> throw new IllegalArgumentException("unknown player field " + field);
        }
    }

    private void target(String kind, boolean blocking) {
        switch (kind) {
            case "hostile" -> target = new Monster();
            case "passive" -> target = new Animal();
            case "player" -> target = new RemotePlayer();
            case "block" -> {
                mc.pick(new BlockHitResult(false));
                return;
            }
            case "none" -> {
                mc.pick(new BlockHitResult(true));
                return;
            }
            default -> throw new IllegalArgumentException("unknown target " + kind);
        }
        target.blocking = blocking;
        mc.level.entities.add(target);
        mc.pick(new EntityHitResult(target));
    }
}
