// Stand-in for the mod loader: the game's class loader. Game and mod classes are loaded here alone
// (child first, never by the application loader) and pass through Mixin's transformer; everything
// else (the JDK, Mixin, Gson, JOML...) comes from the parent.
package stubs.loader;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

final class WeavingClassLoader extends URLClassLoader {

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    WeavingClassLoader(URL[] classPath, ClassLoader parent, IMixinTransformer transformer) {
        super(classPath, parent);
        this.transformer = transformer;
    }

    static boolean woven(String name) {
        return name.startsWith("net.minecraft.") || name.startsWith("com.mojang.") || name.startsWith("com.pririvex.");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!woven(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), name, bytes(name));
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    /** The class file as it stands on the class path, before any weaving. */
    private byte[] bytes(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            throw new ClassNotFoundException(name);
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
