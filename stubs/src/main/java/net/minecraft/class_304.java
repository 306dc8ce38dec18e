// Stand-in for the host: net.minecraft.class_304 (KeyBinding)
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_304 {
    private static final Map<String, class_304> REGISTERED = new ConcurrentHashMap<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    /** wasPressed: consumes one pending press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** A press of the bound key (the console's `key` verb). */
    public void press() {
        timesPressed++;
    }

    public static void register(class_304 binding) {
        REGISTERED.put(binding.translationKey, binding);
    }

    /** The registered binding with this translation key, or null. */
    public static class_304 byId(String translationKey) {
        return REGISTERED.get(translationKey);
    }

    @Override
    public String toString() {
        return translationKey + " (" + type + " " + code + ", " + category + ")";
    }
}
