// Stand-in for the mod loader: does the loader's part and no more. It reads every fabric.mod.json
// on the class path, adds its mixin configs, brings the Mixin library up for the client side, and
// starts the stand-in game's main in a class loader that weaves each game and mod class through
// Mixin's transformer.
package stubs.loader;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public final class Launcher {

    public static final String GAME_MAIN = "net.minecraft.client.main.Main";

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        MixinBootstrap.init();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new Gson().fromJson(in, JsonObject.class);
                if (mod.has("mixins")) {
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.getAsString());
                    }
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Without these phase steps Mixin selects no config and applies nothing.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        ClassLoader game = StubMixinService.startWeaving();
        Thread.currentThread().setContextClassLoader(game);
        game.loadClass(GAME_MAIN).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
