package com.synolin.jobs.event;

import com.synolin.jobs.JobType;
import com.synolin.jobs.JobsModule;

import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3965;
import net.minecraft.class_4481;
import net.minecraft.class_7923;

/**
 * Hooks Fermier + Mineur + Bûcheron via Fabric API (vanilla + blocs Cobblemon + blocs moddés).
 *
 * <ul>
 *   <li>Casse bois/feuilles (vanilla + moddés) → Bûcheron</li>
 *   <li>Casse minerai (vanilla + Cobblemon) → Mineur</li>
 *   <li>Récolte des cultures mûres, miel, baies douces, culture Cobblemon → Fermier</li>
 * </ul>
 */
public final class JobBlockHooks {

    private JobBlockHooks() {
    }

    public static void register() {
        // Casse de bloc côté serveur : XP selon le métier associé au bloc.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, entity) -> {
            // Stops when world.method_8608() is true (the same check markPlaced uses) or when the
            // player is not a class_3222, so sp is bound only on the reward path.
            if (world.method_8608() || !(player instanceof class_3222 sp)) {
                return;
            }
            // consumePlaced is reached only for blocks that resolve to a mapping, so a placed mark
            // on a block that grants nothing is never removed here.
            resolve(state).ifPresent(map -> {
                // Pas d'XP si le bloc a été placé par un joueur puis cassé.
                if (PlacedBlockTracker.consumePlaced(world, pos)) {
                    return;
                }
                JobsModule.service().addXp(sp, map.job(), map.action(), 1);
            });
        });

        // The three handlers each read the block state on their own and return early unless their
        // own block matches. At most one of them grants XP per click.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only hand class_1268.field_5808 counts, so a click that fires the callback once per
            // hand credits only once.
            if (hand == class_1268.field_5808 && !world.method_8608() && player instanceof class_3222 sp) {
                onBeehiveUse(sp, world, hit);
                onRightClickHarvest(sp, world, hit);
                onSweetBerryHarvest(sp, world, hit);
            }
            // Passing lets normal use go on after the handlers, so their maturity and level checks
            // see the state from before the harvest.
            return class_1269.field_5811; // ne consomme rien
        });
    }

    // ------------------------------------------------------------------ Miel (ruche/nid au niveau 5 + item en main)

    private static void onBeehiveUse(class_3222 sp, class_1937 world, class_3965 hit) {
        class_2680 state = world.method_8320(hit.method_17777());
        class_2248 block = state.method_26204();
        if (block != class_2246.field_20422 && block != class_2246.field_20421) {
            return;
        }
        // A state without this property gives nothing, and its value must be 5 or more.
        if (!state.method_28498(class_4481.field_20420) || state.method_11654(class_4481.field_20420) < 5) {
            return;
        }
        class_1792 held = sp.method_6047().method_7909();
        // Only these two held items qualify; any other held item gives no XP even at level 5.
        if (held == class_1802.field_8469 || held == class_1802.field_8868) {
            JobsModule.service().addXp(sp, JobType.FERMIER, "recolte_miel", 1);
        }
    }

    // ------------------------------------------------------------------ Récolte droit-clic (culture Cobblemon)

    private static void onRightClickHarvest(class_3222 sp, class_1937 world, class_3965 hit) {
        class_2680 state = world.method_8320(hit.method_17777());
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        String ns = id.method_12836();

        // Culture Cobblemon de galarica, récoltée au clic droit une fois mûre
        if (ns.equals("cobblemon") && id.method_12832().contains("galarica")) {
            if (isCropMature(state)) {
                JobsModule.service().addXp(sp, JobType.FERMIER, "recolte_culture_cobblemon", 1);
            }
        }
    }

    /** Baie douce cueillie au stade mûr (vanilla) → Fermier. */
    private static void onSweetBerryHarvest(class_3222 sp, class_1937 world, class_3965 hit) {
        class_2680 state = world.method_8320(hit.method_17777());
        if (state.method_26204() != class_2246.field_16999) {
            return;
        }
        // The value must be 2 or more; a state without the property gives nothing.
        if (state.method_28498(class_2741.field_12497) && state.method_11654(class_2741.field_12497) >= 2) {
            JobsModule.service().addXp(sp, JobType.FERMIER, "recolte_baies", 1);
        }
    }

    // ------------------------------------------------------------------ résolution bloc → (métier, action)

    /** true si la casse de ce bloc rapporte de l'XP de métier. */
    public static boolean grantsXp(class_2680 state) {
        // Uses the same resolve but skips PlacedBlockTracker, so a player-placed block still
        // reports true.
        return resolve(state).isPresent();
    }

    /**
     * Also returned by JobCraftHooks.resolveCraft and resolveSmelt.
     */
    record Mapping(JobType job, String action) {
    }

    /**
     * The first matching rule wins, so order matters. A cobblemon path containing "tumblestone"
     * never reaches the ore rule. A cobblemon block with an "age" int property whose path lacks
     * "apricorn" never reaches the log or leaves rules. Apricorn blocks fall through to those
     * rules.
     */
    static Optional<Mapping> resolve(class_2680 state) {
        // 1) Blocs vanilla explicites
        class_2248 block = state.method_26204();

        // Fermier : cultures vanilla à maturité maximale (age 7)
        if (block == class_2246.field_10293 && isMatureAge7(state)) {
            return map(JobType.FERMIER, "recolte_ble");
        }
        if (block == class_2246.field_10609 && isMatureAge7(state)) {
            return map(JobType.FERMIER, "recolte_carotte");
        }
        if (block == class_2246.field_10247 && isMatureAge7(state)) {
            return map(JobType.FERMIER, "recolte_pomme_de_terre");
        }
        // Citrouille & pastèque
        if (block == class_2246.field_46282) {
            return map(JobType.FERMIER, "recolte_citrouille");
        }
        if (block == class_2246.field_46283) {
            return map(JobType.FERMIER, "recolte_pasteque");
        }
        // Betterave mûre
        if (block == class_2246.field_10341 && isMaxAge(state, class_2741.field_12497)) {
            return map(JobType.FERMIER, "recolte_betterave");
        }
        // Canne à sucre
        if (block == class_2246.field_10424) {
            return map(JobType.FERMIER, "recolte_canne_a_sucre");
        }
        // Cacao mûr
        if (block == class_2246.field_10302 && isMaxAge(state, class_2741.field_12556)) {
            return map(JobType.FERMIER, "recolte_cacao");
        }
        // Blocs de verrue du Nether
        if (block == class_2246.field_10541) {
            return map(JobType.FERMIER, "farm_nether_wart_block");
        }
        if (block == class_2246.field_22115) {
            return map(JobType.FERMIER, "farm_warped_wart_block");
        }

        // Mineur : minerais vanilla (tags de minerais)
        if (state.method_26164(class_3481.field_29193)) {
            return map(JobType.MINEUR, "mine_charbon");
        }
        if (state.method_26164(class_3481.field_28988)) {
            return map(JobType.MINEUR, "mine_fer");
        }
        if (state.method_26164(class_3481.field_28989)) {
            return map(JobType.MINEUR, "mine_diamant");
        }
        if (state.method_26164(class_3481.field_23062)) {
            return map(JobType.MINEUR, "mine_or");
        }
        if (state.method_26164(class_3481.field_29195)) {
            return map(JobType.MINEUR, "mine_cuivre");
        }
        // Autres minerais vanilla utiles
        if (state.method_26164(class_3481.field_28990)) {
            return map(JobType.MINEUR, "mine_redstone");
        }
        if (state.method_26164(class_3481.field_28991)) {
            return map(JobType.MINEUR, "mine_lapis");
        }
        if (state.method_26164(class_3481.field_29194)) {
            return map(JobType.MINEUR, "mine_emeraude");
        }
        // Minéraux sans tag de minerai
        if (block == class_2246.field_10213) {
            return map(JobType.MINEUR, "mine_quartz");
        }
        if (block == class_2246.field_22109) {
            return map(JobType.MINEUR, "mine_debris_antique");
        }
        // Amas d'améthyste
        if (block == class_2246.field_27161) {
            return map(JobType.MINEUR, "recolte_amethyst_shard");
        }
        // Bûcheron vanilla : bûches / feuilles
        if (state.method_26164(class_3481.field_15475) && isVanilla(block)) {
            return map(JobType.BUCHERON, "coupe_bois_vanilla");
        }
        if (state.method_26164(class_3481.field_15503) && isVanilla(block)) {
            return map(JobType.BUCHERON, "casse_feuille_vanilla");
        }

        // 2) Blocs Cobblemon & moddés (par namespace / chemin / propriétés)
        class_2960 id = class_7923.field_41175.method_10221(block);
        String ns = id.method_12836();
        // The path is lowercased so the substring tests ignore case; the namespace is compared as
        // is.
        String path = id.method_12832().toLowerCase(Locale.ROOT);

        if (ns.equals("cobblemon")) {
            class_2758 ageProp = ageProperty(state);
            // Cultures Cobblemon (propriété age), hors noigrumes : XP seulement à maturité.
            if (ageProp != null && !path.contains("apricorn")) {
                // An immature crop returns empty instead of falling through, so it cannot match
                // the ore or wood rules below.
                return isCropMature(state) ? map(JobType.FERMIER, "recolte_culture_cobblemon")
                        : Optional.empty();
            }
            // Tumblestone : seuls les clusters rapportent (Mineur), les autres variantes sont ignorées.
            if (path.contains("tumblestone")) {
                // A tumblestone path without "cluster" returns empty and never reaches the ore
                // rule.
                return path.contains("cluster") ? map(JobType.MINEUR, "mine_tumblestone") : Optional.empty();
            }
            // Minerais Cobblemon : pierres évolutives (« stone ») à part, les autres en minerai générique.
            if (path.contains("ore")) {
                // A path containing both "ore" and "stone" goes to mine_pierre_evolutive.
                return path.contains("stone") ? map(JobType.MINEUR, "mine_pierre_evolutive")
                        : map(JobType.MINEUR, "mine_minerai_cobblemon");
            }
        }
        
        // Blocs moddés : bûches/tiges moddées
        if (!ns.equals("minecraft") && (state.method_26164(class_3481.field_15475)
                || path.contains("log") || path.contains("stem") || path.endsWith("_wood"))) {
            return map(JobType.BUCHERON, "coupe_bois_modde");
        }
        
        // Bûcheron — feuilles moddées
        if (!ns.equals("minecraft") && (state.method_26164(class_3481.field_15503) || path.contains("leaves"))) {
            return map(JobType.BUCHERON, "casse_feuille_moddee");
        }

        return Optional.empty();
    }

    // ------------------------------------------------------------------ helpers état bloc

    /** Cultures vanilla à âge max 7. */
    private static boolean isMatureAge7(class_2680 state) {
        // False when the property is absent; the value must be 7 or more.
        return state.method_28498(class_2741.field_12550) && state.method_11654(class_2741.field_12550) >= 7;
    }

    /** Propriété entière à valeur max (générique). */
    private static boolean isMaxAge(class_2680 state, class_2758 prop) {
        if (!state.method_28498(prop)) {
            return false;
        }
        // This is the largest allowed value of the property; orElse(0) applies only to an empty
        // value set. Allowed values 0..3 give a max of 3, so only value 3 counts.
        int max = prop.method_11898().stream().mapToInt(Integer::intValue).max().orElse(0);
        return state.method_11654(prop) >= max;
    }

    /** Retourne la première propriété entière nommée "age" (cultures Cobblemon). */
    private static class_2758 ageProperty(class_2680 state) {
        // Returns the first int property named "age" in iteration order. Null means not a crop to
        // the callers.
        for (class_2769<?> prop : state.method_28501()) {
            if (prop instanceof class_2758 ip && prop.method_11899().equals("age")) {
                return ip;
            }
        }
        return null;
    }

    /** Teste si la propriété "age" de l'état est à sa valeur maximale (générique cultures Cobblemon). */
    private static boolean isCropMature(class_2680 state) {
        class_2758 ageProp = ageProperty(state);
        if (ageProp == null) {
            return false;
        }

        // Allowed values 0..5 give maxAge 5, so only age 5 counts as mature.
        int maxAge = ageProp.method_11898().stream()
                .mapToInt(Integer::intValue)
                .max()
                .orElse(0);

        return state.method_11654(ageProp) >= maxAge;
    }

    /** true pour les blocs vanilla (namespace minecraft). */
    private static boolean isVanilla(class_2248 block) {
        return class_7923.field_41175.method_10221(block).method_12836().equals("minecraft");
    }

    private static Optional<Mapping> map(JobType job, String action) {
        return Optional.of(new Mapping(job, action));
    }
}
