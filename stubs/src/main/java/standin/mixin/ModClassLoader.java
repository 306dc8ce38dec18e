// Stand-in for the host: the Fabric loader's class loader, which defines mod and game classes with their mixins applied.
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

public class ModClassLoader extends URLClassLoader {

    /**
     * Shared with the launcher: the Mixin library, its service, ASM, the native SQLite and LWJGL libraries (a native
     * library loads in one class loader only) and the output sink.
     */
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.mixinextras.",
        "org.objectweb.asm.", "com.google.common.", "org.slf4j.", "org.sqlite.", "org.lwjgl.", "org.junit.",
        "standin.mixin.", "standin.Host", "standin.Output"
    };

    static {
        registerAsParallelCapable();
    }

    public ModClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = rawBytes(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                if (StandinMixinService.transformer != null) {
                    bytes = StandinMixinService.transformer.transformClassBytes(name, name, bytes);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** The class file as it stands on the class path, before any mixin; null if absent. */
    byte[] rawBytes(String name) {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
