// Stand-in for the host: the Fabric loader's Mixin bootstrap (the real Mixin library with MixinExtras, on the mod's configs).
package standin.mixin;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

public final class MixinLauncher {

    private static boolean booted;

    private MixinLauncher() {
    }

    /**
     * A new loader over the class path; the Mixin library is started once per process with the given configs,
     * and every later loader is transformed by the same transformer.
     */
    public static synchronized ModClassLoader newLoader(URL[] classPath, List<String> mixinConfigs) {
        ModClassLoader loader = new ModClassLoader(classPath, MixinLauncher.class.getClassLoader());
        StandinMixinService.loader = loader;
        if (!booted) {
            System.setProperty("mixin.service", StandinMixinService.class.getName());
            MixinBootstrap.init();
            for (String config : mixinConfigs) {
                Mixins.addConfiguration(config);
            }
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin phase change failed", e);
            }
            StandinMixinService.transformer = StandinMixinService.transformerFactory.createTransformer();
            MixinExtrasBootstrap.init();
            booted = true;
        }
        return loader;
    }
}
