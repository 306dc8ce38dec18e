package com.synolin.jobs.event;

import com.synolin.jobs.JobType;
import com.synolin.jobs.JobsModule;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Artisanat — crédite l'action du métier correspondant au craft ou à la cuisson,
 * d'après l'id de l'item produit.
 *
 * <p>Un shift-clic sur la sortie est traité à part : la sortie est mémorisée au début
 * ({@link #beginQuickMove}) et le crédit est donné à la fin selon la quantité réellement
 * retirée ({@link #endQuickMoveCraft} / {@link #endQuickMoveSmelt}).</p>
 */
public final class JobCraftHooks {

    private JobCraftHooks() {
    }

    /** Sortie mémorisée pendant un shift-clic ; non null tant que le shift-clic est en cours. */
    private static final ThreadLocal<class_1799> QUICK_OUTPUT = new ThreadLocal<>();

    /** Craft d'un résultat par le joueur → 1 XP pour l'action associée. */
    public static void onCraft(class_3222 player, class_1799 result) {
        // Shift-clic : le crédit est donné dans endQuickMoveCraft.
        if (inQuickMove()) {
            // Each beginQuickMove must be paired with an end call on the same thread. Otherwise
            // QUICK_OUTPUT stays set and every later craft or smelt on that thread is skipped.
            return;
        }
        if (player == null || result == null || result.method_7960()) {
            return;
        }
        resolveCraft(itemId(result)).ifPresent(m ->
                JobsModule.service().addXp(player, m.job(), m.action(), 1));
    }

    /** Sortie de cuisson retirée par le joueur → XP par item retiré (au moins 1). */
    public static void onSmelt(class_3222 player, class_1799 output) {
        if (inQuickMove()) {
            return; // crédité dans endQuickMoveSmelt
        }
        if (player == null || output == null || output.method_7960()) {
            return;
        }
        // Credits one XP per item in the stack; a stack of 8 gives 8.
        int count = Math.max(1, output.method_7947());
        resolveSmelt(itemId(output)).ifPresent(m ->
                JobsModule.service().addXp(player, m.job(), m.action(), count));
    }

    /** Début de shift-clic : mémorise la sortie avant le déplacement. */
    public static void beginQuickMove(class_1799 outputBefore) {
        QUICK_OUTPUT.set(outputBefore);
    }

    public static boolean inQuickMove() {
        return QUICK_OUTPUT.get() != null;
    }

    /** Fin de shift-clic crafting : 1 XP si au moins un item a été retiré. */
    public static void endQuickMoveCraft(class_3222 player, class_1799 outputAfter) {
        class_1799 before = QUICK_OUTPUT.get();
        // Cleared before the checks, so the shift-click state ends even when the player is null.
        QUICK_OUTPUT.remove();
        if (before == null || player == null) {
            return;
        }
        // A craft shift-click credits 1 however many items were taken.
        if (taken(before, outputAfter) <= 0) {
            return;
        }
        // Resolved from the stack before the move, since the output after may be empty.
        resolveCraft(itemId(before)).ifPresent(m ->
                JobsModule.service().addXp(player, m.job(), m.action(), 1));
    }

    /** Fin de shift-clic cuisson : XP égale au nombre d'items retirés de la sortie. */
    public static void endQuickMoveSmelt(class_3222 player, class_1799 outputAfter) {
        class_1799 before = QUICK_OUTPUT.get();
        QUICK_OUTPUT.remove();
        if (before == null || player == null) {
            return;
        }
        int count = taken(before, outputAfter);
        if (count <= 0) {
            return;
        }
        resolveSmelt(itemId(before)).ifPresent(m ->
                JobsModule.service().addXp(player, m.job(), m.action(), count));
    }

    private static int taken(class_1799 before, class_1799 after) {
        int afterCount = after == null || after.method_7960() ? 0 : after.method_7947();
        // An empty or null output after counts as 0. 64 before and 0 after gives 64; a larger
        // count after gives a negative result and no XP.
        return before.method_7947() - afterCount;
    }

    static Optional<JobBlockHooks.Mapping> resolveCraft(class_2960 id) {
        String ns = id.method_12836();
        String path = id.method_12832().toLowerCase(Locale.ROOT);
        // Any cobblemon item whose path contains "ball" matches.
        if (ns.equals("cobblemon") && path.contains("ball")) {
            return Optional.of(new JobBlockHooks.Mapping(JobType.DRESSEUR, "craft_pokeball"));
        }
        if (ns.equals("minecraft")) {
            // An exact match on the lowercased path.
            return switch (path) {
                case "bread" -> Optional.of(new JobBlockHooks.Mapping(JobType.FERMIER, "craft_pain"));
                case "golden_carrot" -> Optional.of(new JobBlockHooks.Mapping(JobType.FERMIER, "craft_carotte_doree"));
                case "glistering_melon_slice" -> Optional.of(new JobBlockHooks.Mapping(JobType.FERMIER, "craft_pasteque_scintillante"));
                default -> Optional.empty();
            };
        }
        return Optional.empty();
    }

    static Optional<JobBlockHooks.Mapping> resolveSmelt(class_2960 id) {
        if (!id.method_12836().equals("minecraft")) {
            return Optional.empty();
        }
        // Unlike resolveCraft, the path is not lowercased here.
        return switch (id.method_12832()) {
            case "baked_potato" -> Optional.of(new JobBlockHooks.Mapping(JobType.FERMIER, "cuisson_pomme_de_terre"));
            case "cooked_cod", "cooked_salmon" -> Optional.of(new JobBlockHooks.Mapping(JobType.PECHEUR, "cuisson_poisson"));
            case "charcoal" -> Optional.of(new JobBlockHooks.Mapping(JobType.BUCHERON, "cuisson_bois"));
            case "iron_ingot", "gold_ingot", "copper_ingot", "netherite_scrap" ->
                    Optional.of(new JobBlockHooks.Mapping(JobType.MINEUR, "fondre_minerai"));
            default -> Optional.empty();
        };
    }

    private static class_2960 itemId(class_1799 stack) {
        return class_7923.field_41178.method_10221(stack.method_7909());
    }
}
