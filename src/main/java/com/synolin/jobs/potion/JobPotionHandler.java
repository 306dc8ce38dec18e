/*
 * Turns right-click use of any item whose custom data holds a synolin_job_potion compound into a
 * job reward. register hooks UseItemCallback, readPotion pulls that compound out of the stack, and
 * apply dispatches on its type field to grant raw job XP or store a timed boost. One item is
 * removed from the stack only when apply succeeds. Results reach the player through feedback as a
 * legacy §-formatted message.
 */
package com.synolin.jobs.potion;

import com.synolin.SynolinMod;
import com.synolin.jobs.JobType;
import com.synolin.jobs.JobsModule;
import com.synolin.jobs.data.BoostState;
import com.synolin.jobs.data.PlayerJobsData;

import java.time.Instant;
import java.util.Random;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Consommation (clic droit) des potions de métier.
 *
 * Une potion est un objet quelconque portant une clé NBT
 * {@code synolin_job_potion} dans ses données custom. On l'écoute via
 * {@link UseItemCallback}, sans item personnalisé.
 */
public final class JobPotionHandler {

    private static final String TAG = "synolin_job_potion";
    private static final Random RANDOM = new Random();

    private JobPotionHandler() {}

    public static void register() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            // Only class_3222 players get past this, bound as sp; any other player, or a world for
            // which method_8608 holds, gets the same untouched result as a non-potion item.
            if (world.method_8608() || !(player instanceof class_3222 sp)) {
                return class_1271.method_22430(stack);
            }
            class_2487 potion = readPotion(stack);
            if (potion == null) {
                return class_1271.method_22430(stack); // pas une potion de métier
            }
            // A refused potion (non-positive amount, weak boost, unknown type) keeps its item and
            // returns a third, distinct result.
            if (apply(sp, potion)) {
                stack.method_7934(1);
                return class_1271.method_29237(stack, false);
            }
            return class_1271.method_22431(stack);
        });
    }

    private static class_2487 readPotion(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data == null) return null;
        class_2487 root = data.method_57461();
        // The potion compound sits under TAG inside the custom data root, so a stack with no data
        // component or no TAG key yields null.
        return root.method_10545(TAG) ? root.method_10562(TAG) : null;
    }

    private static boolean apply(class_3222 player, class_2487 p) {
        String type = p.method_10558("type");
        switch (type) {
            case "xp" -> {
                // A missing or unknown job id falls back to randomJob, so such an "xp" potion acts
                // like random_xp apart from its message.
                JobType job = JobType.byId(p.method_10558("job")).orElseGet(JobPotionHandler::randomJob);
                int amount = p.method_10550("amount");
                if (amount <= 0) return false;
                JobsModule.service().addRawXp(player, job, amount, false);
                feedback(player, "§a+" + amount + " XP " + job.displayName());
                return true;
            }
            case "random_xp" -> {
                JobType job = randomJob();
                int amount = p.method_10550("amount");
                if (amount <= 0) return false;
                JobsModule.service().addRawXp(player, job, amount, false);
                feedback(player, "§a+" + amount + " XP (aléatoire : " + job.displayName() + ")");
                return true;
            }
            case "boost" -> {
                JobType job = JobType.byId(p.method_10558("job")).orElseGet(JobPotionHandler::randomJob);
                // Absent keys default to ×2.0 for 3600 seconds. With seconds 90, the message shows
                // 90 / 60 = 1 min because of integer division.
                double mult = p.method_10545("multiplier") ? p.method_10574("multiplier") : 2.0;
                int seconds = p.method_10545("seconds") ? p.method_10550("seconds") : 3600;
                if (mult <= 1.0 || seconds <= 0) return false;
                PlayerJobsData data = JobsModule.data().get(player.method_5667(), player.method_7334().getName());
                // put replaces any boost already on that job, so its expiry restarts from now
                // rather than adding up.
                data.boosts().put(job, new BoostState(mult, Instant.now().plusSeconds(seconds)));
                // The boost was written straight into the data object, so markDirty is what flags
                // the change for saving.
                JobsModule.service().markDirty(player.method_5667());
                feedback(player, "§dBoost ×" + mult + " " + job.displayName()
                        + " pendant " + (seconds / 60) + " min");
                return true;
            }
            default -> {
                SynolinMod.LOGGER.warn("[PokéTopia][Jobs] Type de potion inconnu : '{}'", type);
                return false;
            }
        }
    }

    private static JobType randomJob() {
        JobType[] all = JobType.values();
        return all[RANDOM.nextInt(all.length)];
    }

    private static void feedback(class_3222 player, String legacyMessage) {
        player.method_7353(
                class_2561.method_43470(legacyMessage).method_27692(class_124.field_1070), true);
    }
}
