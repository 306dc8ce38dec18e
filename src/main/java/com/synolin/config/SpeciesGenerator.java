package com.synolin.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synolin.SynolinMod;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Générateur du datapack {@code synolin-generated}.
 *
 * <h3>Stats</h3>
 * <p>Pour des HP cibles {@code targetHp}, la forme Raid reçoit :
 *
 * <pre>
 *   baseHp = (targetHp - 110) / 2
 * </pre>
 *
 * Cette classe effectue automatiquement ce calcul pour atteindre
 * approximativement les HP cibles (tolérance ±1 selon la parité).
 *
 * <h3>Moveset</h3>
 * <p>Les attaques de la config sont ajoutées à la forme Raid, apprises au niveau 1.
 */
public class SpeciesGenerator {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Aspect appliqué à la forme Raid. */
    public static final String RAID_ASPECT   = "raid-forme";
    /** Nom de la forme Raid dans Cobblemon. */
    public static final String RAID_FORM_NAME = "Raid";

    /**
     * Génère le datapack pour tous les boss trouvés.
     *
     * @param configs   liste des configs de boss chargées
     * @param worldDir  dossier de monde du serveur
     */
    public static void generate(List<BossConfig> configs, Path worldDir) {
        // With no configs, nothing is written and any previously generated datapack is left as is.
        if (configs.isEmpty()) {
            SynolinMod.LOGGER.info("[PokéTopia] Aucune config boss — pas de datapack généré.");
            return;
        }

        Path datapackRoot      = worldDir.resolve("datapacks").resolve("synolin-generated");
        Path additionsDir      = datapackRoot
                .resolve("data").resolve("cobblemon")
                .resolve("species_additions").resolve("synolin");

        try {
            // Creating the additions path also creates datapackRoot, which writePackMcmeta needs.
            Files.createDirectories(additionsDir);
            writePackMcmeta(datapackRoot);
            // An IOException on one boss aborts the remaining ones, and files already written stay
            // in place.
            for (BossConfig config : configs) {
                writeSpeciesAddition(additionsDir, config);
            }
            SynolinMod.LOGGER.info(
                    "[PokéTopia] Datapack généré : {} species_additions dans {}",
                    configs.size(), datapackRoot);
        } catch (IOException e) {
            SynolinMod.LOGGER.error("[PokéTopia] Erreur lors de la génération du datapack", e);
        }
    }

    /** Calcule l'ID Showdown de la forme Raid à partir du nom de l'espèce de base. */
    public static String showdownFormId(String baseSpecies) {
        // Example: "Pikachu" gives "pikachu-raid".
        return baseSpecies.toLowerCase() + "-" + RAID_FORM_NAME.toLowerCase();
    }

    // ── Écriture des fichiers ─────────────────────────────────────────────────

    private static void writePackMcmeta(Path datapackRoot) throws IOException {
        Path packFile = datapackRoot.resolve("pack.mcmeta");
        Map<String, Object> pack = new LinkedHashMap<>();
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("pack_format", 48);
        inner.put("description", "PokéTopia generated species additions");
        pack.put("pack", inner);

        try (Writer w = Files.newBufferedWriter(packFile)) {
            GSON.toJson(pack, w);
        }
    }

    private static void writeSpeciesAddition(Path additionsDir, BossConfig config)
            throws IOException {

        BossConfig.StatsConfig stats = config.stats;

        // ── Calcul des baseStats à injecter dans le datapack ──────────────────
        //
        //   HP showdown ≈ 2 * baseHp + 110
        //
        //  → baseHp = (targetHp - 110) / 2
        //
        // ±1 d'imprécision dû à la division entière — acceptable. Pour des HP
        // BOSS qui se comptent en milliers, c'est parfaitement négligeable.
        // Les autres stats suivent (stat - 5) / 2 ; toutes valent au moins 1.

        int baseHp  = Math.max(1, (stats.hp        - 110) / 2);
        // Example: attack 205 gives (205 - 5) / 2 = 100; any value below 7 gives 0 or less and is
        // raised to 1.
        int baseAtk = Math.max(1, (stats.attack    -   5) / 2);
        int baseDef = Math.max(1, (stats.defense   -   5) / 2);
        int baseSpa = Math.max(1, (stats.sp_attack -   5) / 2);
        int baseSpd = Math.max(1, (stats.sp_defense-   5) / 2);
        int baseSpe = Math.max(1, (stats.speed     -   5) / 2);

        Map<String, Integer> baseStats = new LinkedHashMap<>();
        baseStats.put("hp",              baseHp);
        baseStats.put("attack",          baseAtk);
        baseStats.put("defence",         baseDef);
        baseStats.put("special_attack",  baseSpa);
        baseStats.put("special_defence", baseSpd);
        baseStats.put("speed",           baseSpe);

        // ── Construction de la forme Raid ─────────────────────────────────────
        Map<String, Object> raidForm = new LinkedHashMap<>();
        raidForm.put("name", RAID_FORM_NAME);
        raidForm.put("aspects", List.of(RAID_ASPECT));
        raidForm.put("baseStats", baseStats);

        // Moveset : chaque attaque apprise au niveau 1, nom réduit à [a-z0-9]
        if (config.moves != null && !config.moves.isEmpty()) {
            List<String> moves = new ArrayList<>();
            for (String move : config.moves) {
                // Example: "Thunder Bolt" becomes "1:thunderbolt", learned at level 1.
                moves.add("1:" + move.toLowerCase().replaceAll("[^a-z0-9]", ""));
            }
            raidForm.put("moves", moves);
        }

        // ── Addition complète ─────────────────────────────────────────────────
        Map<String, Object> addition = new LinkedHashMap<>();
        addition.put("target", "cobblemon:" + config.species.toLowerCase());
        addition.put("forms", List.of(raidForm));

        // One file per species; two boss configs with the same species write the same file, and
        // the last one wins.
        String fileName   = "raid_" + config.species.toLowerCase() + ".json";
        Path   outputFile = additionsDir.resolve(fileName);

        try (Writer w = Files.newBufferedWriter(outputFile)) {
            GSON.toJson(addition, w);
        }

        // Inverse of the formula: targetHp 5001 gives baseHp 2445, shown here as 5000, the unit
        // lost to integer division.
        int calculatedHp = (2 * baseHp) + 110;
        SynolinMod.LOGGER.info(
                "[PokéTopia] Form Raid ajoutée à {} (baseHp={} → HP showdown={})",
                config.species, baseHp, calculatedHp);
    }
}
