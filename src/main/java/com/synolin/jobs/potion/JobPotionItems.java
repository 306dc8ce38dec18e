package com.synolin.jobs.potion;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Fabrique les stacks de potions de métier. Une potion est un item vanilla
 * portant la clé NBT {@code synolin_job_potion}, + un nom custom coloré et
 * une lore indiquant le contenu.
 *
 * Schéma NBT (sous la clé) :
 *  - {@code type}       : "xp" | "random_xp" | "boost"
 *  - {@code job}        : id métier (si applicable)
 *  - {@code amount}     : int, XP brute (si xp)
 *  - {@code multiplier} : double (si boost)
 *  - {@code seconds}    : int, durée du boost (si boost)
 */
public final class JobPotionItems {

    /**
     * Must equal the key read by JobPotionHandler, or built potions are never recognized on use.
     */
    private static final String TAG = "synolin_job_potion";

    private JobPotionItems() {}

    public static class_1799 xpPotion(String jobId, String jobName, int amount) {
        class_2487 p = new class_2487();
        p.method_10582("type", "xp");
        // Not validated here. An unknown id makes the handler pick a random job when the potion is
        // drunk.
        p.method_10582("job", jobId);
        // Not checked here. The handler refuses amounts of zero or less, so such a potion can
        // never be drunk.
        p.method_10569("amount", amount);
        return build(p, "§a§lPotion d'XP — " + jobName,
                List.of("§7+§a" + amount + " XP §7" + jobName, "§8Clic droit pour boire"));
    }

    public static class_1799 randomXpPotion(int amount) {
        class_2487 p = new class_2487();
        p.method_10582("type", "random_xp");
        p.method_10569("amount", amount);
        return build(p, "§b§lPotion d'XP aléatoire",
                List.of("§7+§b" + amount + " XP §7(métier aléatoire)", "§8Clic droit pour boire"));
    }

    public static class_1799 boostPotion(String jobId, String jobName, double multiplier, int seconds) {
        class_2487 p = new class_2487();
        p.method_10582("type", "boost");
        p.method_10582("job", jobId);
        // A multiplier of 1.0 or less, or seconds of 0 or less, will be refused on use.
        p.method_10549("multiplier", multiplier);
        p.method_10569("seconds", seconds);
        return build(p, "§d§lPotion de Boost — " + jobName,
                List.of("§7Boost §d×" + multiplier + " §7" + jobName,
                        "§7pendant §d" + (seconds / 60) + " min", "§8Clic droit pour boire"));
    }

    private static class_1799 build(class_2487 potion, String name, List<String> loreLines) {
        class_1799 stack = new class_1799(class_1802.field_8574);
        class_2487 root = new class_2487();
        // The payload sits under its own key inside the custom data root.
        root.method_10566(TAG, potion);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        stack.method_57379(class_9334.field_49632, new class_9290(
                loreLines.stream().<class_2561>map(class_2561::method_43470).toList()));
        return stack;
    }
}
