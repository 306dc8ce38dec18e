package com.synolin.dungeon.boss;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.synolin.SynolinMod;
import com.synolin.config.BossConfig;
import com.synolin.config.ConfigLoader;
import com.synolin.dungeon.DungeonDimensions;
import com.synolin.dungeon.DungeonModule;
import com.synolin.dungeon.config.DungeonRunConfig;
import com.synolin.dungeon.gen.Rarity;
import com.synolin.dungeon.hud.DungeonHud;
import com.synolin.dungeon.instance.DungeonInstance;
import com.synolin.dungeon.loot.DungeonLootConfig;
import com.synolin.spawn.BossSpawner;
import com.synolin.util.ChatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2423;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Cycle de vie du boss du donjon : portails de sortie, spawn, récompenses.
 *  Les portails de sortie (boss puis fin) sont placés par {@link #openBossExit} /
 *  {@link #openEndExit}. */
public final class DungeonBoss {

    private DungeonBoss() {}

    /** Ouvre la sortie après le boss : portail aux positions {@code bossExits}. */
    public static void openBossExit(class_3218 world, DungeonInstance instance) {
        placePortals(world, instance.bossExits());
    }

    /** Ouvre la sortie de fin : portail aux positions {@code endExits}. */
    public static void openEndExit(class_3218 world, DungeonInstance instance) {
        placePortals(world, instance.endExits());
    }

    /** Pose des blocs de portail du Nether aux positions données, orientés selon l'axe
     *  de plus grande étendue. Positions sur une seule couche -> portail doublé en
     *  hauteur (2 blocs). */
    private static void placePortals(class_3218 world, List<class_2338> positions) {
        // With no positions nothing is placed, and the MAX/MIN starting values below are never
        // used as coordinates.
        if (positions.isEmpty()) return;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (class_2338 p : positions) {
            minX = Math.min(minX, p.method_10263()); maxX = Math.max(maxX, p.method_10263());
            minY = Math.min(minY, p.method_10264()); maxY = Math.max(maxY, p.method_10264());
            minZ = Math.min(minZ, p.method_10260()); maxZ = Math.max(maxZ, p.method_10260());
        }
        // Passage le long de X ou Z : la plus grande étendue donne l'axe du portail.
        class_2350.class_2351 axis = (maxX - minX) >= (maxZ - minZ)
                ? class_2350.class_2351.field_11048 : class_2350.class_2351.field_11051;
        class_2680 state = class_2246.field_10316.method_9564()
                .method_11657(class_2423.field_11310, axis);
        // A single position also counts as one layer, so it becomes a column two blocks high.
        boolean singleLayer = minY == maxY; // une seule couche -> on ajoute le bloc du dessus
        for (class_2338 p : positions) {
            world.method_8652(p, state, 2);
            if (singleLayer) {
                world.method_8652(p.method_10084(), state, 2);
            }
        }
    }

    /**
     * Démarre le combat de boss : téléporte les joueurs dans l'arène, puis passe par le
     * système de raid si l'espèce du boss a une configuration de boss et qu'aucun raid
     * n'est actif. Sinon (ou si le spawn du raid échoue), spawn un boss-mob scalé avec
     * une bossbar.
     */
    public static void start(MinecraftServer server, DungeonInstance instance) {
        // The start is recorded even if the world is missing and the method returns early.
        instance.markBossStarted();
        class_3218 world = DungeonDimensions.world(server);
        if (world == null) return;
        class_2338 arena = instance.bossSpawnPos();
        List<java.util.UUID> ids = DungeonModule.instances().playersIn(instance);

        // Téléporte les joueurs dans l'arène du boss en gardant leur orientation.
        for (java.util.UUID id : ids) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p == null) continue;
            // The +0.5 offsets put each player in the centre of the arena block.
            p.method_14251(world, arena.method_10263() + 0.5, arena.method_10264(), arena.method_10260() + 0.5,
                    p.method_36454(), p.method_36455());
            ChatUtil.sendMessage(p, "§6[Donjon] §c⚔ Le boss apparaît ! À l'attaque !");
        }

        // Voie RAID : le boss passe par le système de raid existant.
        String speciesName = bossSpecies(instance);
        BossConfig bc = ConfigLoader.getBySpecies(speciesName).orElse(null);
        // The raid path needs a boss config for this species and no raid already running.
        // Otherwise it goes straight to the boss-mob path.
        if (bc != null && !SynolinMod.RAID_MANAGER.hasActiveRaid()) {
            // Dungeon mode is turned on before the spawn attempt and turned off again if the spawn
            // fails. The fallback below therefore never runs with it still on.
            SynolinMod.RAID_MANAGER.setDungeonMode(true);
            PokemonEntity e = BossSpawner.spawnRaidBossInWorld(server, bc, world,
                    arena.method_10263() + 0.5, arena.method_10264(), arena.method_10260() + 2.5);
            if (e != null) {
                instance.setBossMobId(e.method_5667());
                instance.setUsesRaid(true);
                instance.markBossSeenAlive();
                return;
            }
            SynolinMod.RAID_MANAGER.setDungeonMode(false); // spawn raté : repli boss-mob
        }

        // Voie BOSS-MOB (repli).
        // Barre de progression du boss, visible par tous les joueurs du donjon.
        class_3213 bar = new class_3213(class_2561.method_43470("§c⚔ Boss du donjon"),
                class_1259.class_1260.field_5784, class_1259.class_1261.field_5791);
        // The bar starts full.
        bar.method_5408(1.0f);
        for (java.util.UUID id : ids) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p != null) bar.method_14088(p);
        }
        // The bar is stored before the spawn, so it stays in place even if no boss appears.
        instance.setBossBar(bar);
        // Spawn le vrai Pokémon dans l'arène.
        spawnScaledBoss(world, instance, arena, ids.size());
        // Le boss a bien spawné : on le marque comme vu en vie.
        if (instance.bossMobId() != null) instance.markBossSeenAlive();
    }

    /** Espèce du boss du donjon : depuis le scénario si présent, sinon la
     *  configuration par rareté. */
    private static String bossSpecies(DungeonInstance instance) {
        DungeonRunConfig rc = instance.runConfig();
        // A scenario boss takes priority over the per-rarity config.
        if (rc != null && rc.boss() != null) return rc.boss().species();
        return DungeonBossConfig.forRarity(instance.plan().rarity()).species;
    }

    /**
     * Spawn un vrai Pokémon (PokemonEntity) comme boss de la salle. Ses stats suivent
     * l'espèce + le niveau. Le niveau scale avec le nombre de joueurs, et avec la
     * rareté hors scénario.
     */
    private static void spawnScaledBoss(class_3218 world, DungeonInstance instance,
                                        class_2338 arena, int players) {
        try {
            Rarity rarity = instance.plan().rarity();
            // Source du boss : scénario (espèce/niveau/taille/shiny) s'il existe,
            // sinon configuration par rareté avec son multiplicateur.
            DungeonRunConfig rc = instance.runConfig();
            String speciesName;
            int baseLevel;
            float size;
            boolean shiny;
            double rarityMult;
            if (rc != null && rc.boss() != null) {
                DungeonRunConfig.Boss b = rc.boss();
                // Le niveau du scénario n'est pas multiplié par la rareté.
                speciesName = b.species(); baseLevel = b.level();
                size = b.size(); shiny = b.shiny();
                // A multiplier of 1.0 keeps the scenario level unchanged by rarity. Only the
                // player count still scales it.
                rarityMult = 1.0;
            } else {
                DungeonBossConfig.Boss cfg = DungeonBossConfig.forRarity(rarity);
                speciesName = cfg.species; baseLevel = cfg.level;
                size = cfg.size; shiny = cfg.shiny;
                rarityMult = rarity.multiplier();
            }
            Species species = PokemonSpecies.getByName(speciesName);
            if (species == null) {
                SynolinMod.LOGGER.warn("[PokéTopia] Espèce de boss inconnue : {}", speciesName);
                // An unknown species leaves the boss id unset, so the caller does not mark the
                // boss as seen alive.
                return;
            }

            // Each player beyond the first adds 15%. Example: base 60, multiplier 1.2, 3 players
            // gives 60 × 1.2 × 1.3 = 93.6, rounded to 94. Base 90 with 4 players gives 130.5,
            // rounded to 131 and clamped to 100.
            int level = (int) Math.round(baseLevel * rarityMult * (1.0 + 0.15 * (players - 1)));
            level = Math.max(1, Math.min(100, level));

            Pokemon pokemon = new Pokemon();
            pokemon.setSpecies(species);
            pokemon.setLevel(level);
            pokemon.setShiny(shiny);
            // Taille affichée du boss.
            pokemon.setScaleModifier(size);

            PokemonEntity entity = new PokemonEntity(world, pokemon, CobblemonEntities.POKEMON);
            entity.method_5808(arena.method_10263() + 0.5, arena.method_10264(), arena.method_10260() + 2.5,
                    180f, 0f);
            entity.method_5971();
            // The id is recorded only if the world accepted the entity.
            if (world.method_8649(entity)) {
                instance.setBossMobId(entity.method_5667());
                SynolinMod.LOGGER.info("[PokéTopia] Boss de donjon {} niv.{} spawné ({})",
                        speciesName, level, rarity);
            }
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Échec du spawn du boss de donjon", e);
        }
    }

    /** Victoire : donne la récompense à chaque joueur et affiche un récapitulatif. */
    public static void awardCompletion(MinecraftServer server, DungeonInstance instance) {
        // "Donjon" is the title used when there is no scenario.
        String name = instance.runConfig() != null ? instance.runConfig().name() : "Donjon";
        for (java.util.UUID id : DungeonModule.instances().playersIn(instance)) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p == null) continue;
            // Rewards are rolled separately for each player.
            List<String> got = giveRewards(p, instance);
            DungeonHud.showEnd(p, name, got);
            ChatUtil.sendMessage(p, "§6[Donjon] §a✦ Donjon terminé ! §7Rejoins la sortie de fin pour quitter.");
        }
    }

    /**
     * Donne la récompense définie dans le scénario, et renvoie la liste des libellés
     * obtenus (pour le HUD de fin). Sans scénario ({@code runConfig() == null}) ou sans
     * {@code rewards}, donne le butin générique du boss.
     */
    public static List<String> giveRewards(class_3222 player, DungeonInstance instance) {
        List<String> given = new ArrayList<>();
        DungeonRunConfig rc = instance.runConfig();
        // Sans scénario ou sans récompense configurée : butin boss générique.
        if (rc == null || rc.rewards().isEmpty()) {
            DungeonLootConfig.giveBossLoot(player);
            given.add("Butin du boss");
            return given;
        }
        for (DungeonRunConfig.Reward r : rc.rewards()) {
            // r.chance() is read as a percentage. The reward is given only when the scaled roll is
            // below it.
            if (player.method_59922().method_43058() * 100.0 >= r.chance()) continue;
            DungeonLootConfig.giveOne(player, r.item(), r.qty());
            // Only rewards that were actually given get a label.
            given.add(prettyName(r.item(), r.qty()));
        }
        return given;
    }

    /** "cobblemon:master_ball" -> "Master Ball" (avec quantité si > 1). */
    private static String prettyName(String spec, int qty) {
        if (spec == null) return "Récompense";
        String s = spec.trim();
        // Anything starting with "/" gets the generic label, since it is not an item id.
        if (s.startsWith("/")) return "Récompense"; // commande : pas un identifiant d'item
        int colon = s.indexOf(':');
        String path = colon >= 0 ? s.substring(colon + 1) : s;
        StringBuilder sb = new StringBuilder();
        // The namespace is dropped and empty segments from repeated underscores are skipped. Only
        // the first letter of each word is uppercased. Example: "cobblemon:master_ball" with
        // quantity 3 gives "Master Ball ×3".
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(' ');
        }
        String label = sb.toString().trim();
        return qty > 1 ? label + " ×" + qty : label;
    }

}
