// Stand-in for the host: RegistryKey (a registry id plus an entry id), interned like the game's
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
    /**
     * Keys are held strongly and never released, while the game interns them weakly.
     */
    private static final Map<String, class_5321<?>> KEYS = new ConcurrentHashMap<>();
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<T> intern(class_2960 registry, class_2960 value) {
        return (class_5321<T>) KEYS.computeIfAbsent(registry + " / " + value, k -> new class_5321<>(registry, value));
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends standin.Registry<T>> registry, class_2960 value) {
        return intern(registry.value, value);
    }

    /** The key of a registry itself (root registry "minecraft:root"). */
    public static <T> class_5321<standin.Registry<T>> ofRegistry(class_2960 id) {
        return intern(class_2960.method_60655("minecraft", "root"), id);
    }

    public class_2960 method_29177() {
        return value;
    }

    public class_2960 registry() {
        return registry;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
