// Stand-in for the game (Minecraft): the en_us language table, read from every
// assets/<namespace>/lang/en_us.json on the class path (the game's own and each mod's).
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Only en_us is read, from the class path, once per run; the game's client instead loads the
 * chosen language from its resource packs and swaps in a new instance on each reload.
 */
public final class Language {

    private static Language instance;

    private final Map<String, String> table = new HashMap<>();

    private Language() {
        ClassLoader loader = Language.class.getClassLoader();
        read(loader, "minecraft");
        try {
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (Reader in = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    read(loader, new Gson().fromJson(in, JsonObject.class).get("id").getAsString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("language files could not be read", e);
        }
    }

    private void read(ClassLoader loader, String namespace) {
        URL url = loader.getResource("assets/" + namespace + "/lang/en_us.json");
        if (url == null) {
            return;
        }
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            new Gson().fromJson(in, JsonObject.class).entrySet()
                    .forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new IllegalStateException("language file " + url + " could not be read", e);
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /** The translation, or the key itself when there is none (as the game shows it). */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
