/*
 * Loads boss configs from the synolin/bosses folder under the Fabric config directory into the
 * static list CONFIGS, which getAll and getBySpecies read. loadAll creates the folder, moves
 * legacy boss JSON files out of synolin/ into bosses/, writes a sample boss_palkia.json only when
 * bosses/ holds no JSON, then clears and refills the list. A file counts as a boss only when Gson
 * parses it and its species is not blank; this test is applied both when migrating and when
 * loading. A bad file is logged and skipped without stopping the others.
 */
package com.synolin.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synolin.SynolinMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Charge les fichiers JSON de config boss depuis config/synolin/bosses/.
 *
 * Structure attendue :
 *   config/synolin/bosses/
 *     boss_palkia.json
 *     ... (un fichier par boss)
 */
public class ConfigLoader {

    /**
     * Pretty printing only shapes the sample file written below; reading accepts any JSON layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Refilled in place by each loadAll, so the read-only view from getAll reflects a later
     * reload.
     */
    private static final List<BossConfig> CONFIGS = new ArrayList<>();

    // ----------------------------------------------------------------
    // Chargement
    // ----------------------------------------------------------------

    public static void loadAll() {
        Path baseDir = FabricLoader.getInstance().getConfigDir().resolve("synolin");
        Path bossesDir = baseDir.resolve("bosses");

        try {
            // Also creates synolin/ itself, and does not fail if the folders already exist.
            Files.createDirectories(bossesDir);

            // Migration : déplacer toute ancienne config de boss a la racine de synolin/ vers bosses/
            migrateLegacyConfigs(baseDir, bossesDir);

            // Écrire le fichier exemple uniquement si aucun boss n'est encore configure
            if (!hasJsonFiles(bossesDir)) {
                // Migration runs first, so migrated legacy files prevent the sample from being
                // written. Deleting every JSON file in bosses/ makes the next load regenerate it.
                writeDefaultPalkiaConfig(bossesDir);
            }

            // The list is cleared only after the folder work succeeds; an IOException thrown
            // earlier leaves the previous configs in memory, while one thrown during the scan
            // leaves a partial list.
            CONFIGS.clear();

            // DirectoryStream gives no fixed order, so when two files share a species, which one
            // getBySpecies returns is not fixed.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(bossesDir, "*.json")) {
                for (Path file : stream) {
                    String fname = file.getFileName().toString();
                    try (Reader reader = Files.newBufferedReader(file)) {
                        // Gson returns null for an empty file. Fields missing from the JSON keep
                        // the initial values set in BossConfig, such as size 1.0 and
                        // duration_minutes 30.
                        BossConfig config = GSON.fromJson(reader, BossConfig.class);
                        // isBlank rejects a species made only of spaces as well as an empty one.
                        if (config != null && config.species != null && !config.species.isBlank()) {
                            CONFIGS.add(config);
                            SynolinMod.LOGGER.info("[PokéTopia] Config chargée : {}", config.species);
                        } else {
                            SynolinMod.LOGGER.warn("[PokéTopia] Config invalide (species manquant) : {}", fname);
                        }
                    } catch (Exception e) {
                        // Any exception from reading or parsing, including malformed JSON, is
                        // logged with the file name and the loop moves on to the next file.
                        SynolinMod.LOGGER.error("[PokéTopia] Erreur lecture config : {}", fname, e);
                    }
                }
            }
        } catch (IOException e) {
            SynolinMod.LOGGER.error("[PokéTopia] Impossible d'initialiser le dossier de config", e);
        }

        // Logged even after a failure, so a count of 0 can mean either an empty folder or a folder
        // error.
        SynolinMod.LOGGER.info("[PokéTopia] {} config(s) boss chargée(s)", CONFIGS.size());
    }

    // ----------------------------------------------------------------
    // Accesseurs
    // ----------------------------------------------------------------

    public static List<BossConfig> getAll() {
        return Collections.unmodifiableList(CONFIGS);
    }

    public static Optional<BossConfig> getBySpecies(String species) {
        // c.species is never null here because loadAll only keeps configs with a species. A null
        // argument makes equalsIgnoreCase return false, giving an empty Optional.
        return CONFIGS.stream()
                .filter(c -> c.species.equalsIgnoreCase(species))
                .findFirst();
    }

    // ----------------------------------------------------------------
    // Helpers prives
    // ----------------------------------------------------------------

    private static boolean hasJsonFiles(Path dir) throws IOException {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            // Only checks whether a first matching entry exists; no file is parsed.
            return stream.iterator().hasNext();
        }
    }

    /**
     * Migre les anciens fichiers de config boss places directement dans synolin/
     * vers le sous-dossier bosses/. Les fichiers factions.json et shop.json
     * sont laisses intacts.
     */
    private static void migrateLegacyConfigs(Path baseDir, Path bossesDir) {
        // When called from loadAll the folder already exists, so this guard only returns early for
        // other callers.
        if (!Files.exists(baseDir)) return;

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(baseDir, "*.json")) {
            for (Path file : stream) {
                // The "*.json" glob can also match a directory whose name ends in .json.
                if (Files.isDirectory(file)) continue;

                String fname = file.getFileName().toString();
                // These two names are skipped by name alone, in any letter case, before any
                // parsing.
                if ("factions.json".equalsIgnoreCase(fname) || "shop.json".equalsIgnoreCase(fname)) continue;

                boolean isBoss;
                try (Reader r = Files.newBufferedReader(file)) {
                    BossConfig c = GSON.fromJson(r, BossConfig.class);
                    isBoss = c != null && c.species != null && !c.species.isBlank();
                } catch (Exception e) {
                    // A file that cannot be parsed is treated as not a boss and stays in synolin/.
                    isBoss = false;
                }
                if (!isBoss) continue;

                Path target = bossesDir.resolve(fname);
                // An existing file in bosses/ is never overwritten; the legacy copy stays in place
                // and is warned about again on every load.
                if (Files.exists(target)) {
                    SynolinMod.LOGGER.warn("[PokéTopia] Migration boss ignorée (déjà présent dans bosses/) : {}", fname);
                    continue;
                }

                try {
                    Files.move(file, target);
                    SynolinMod.LOGGER.info("[PokéTopia] Config boss migrée vers bosses/ : {}", fname);
                } catch (IOException e) {
                    SynolinMod.LOGGER.error("[PokéTopia] Échec de la migration de {}", fname, e);
                }
            }
        } catch (IOException e) {
            SynolinMod.LOGGER.error("[PokéTopia] Erreur lors du scan des anciennes configs boss", e);
        }
    }

    // ----------------------------------------------------------------
    // Génération de la config exemple : Palkia
    // ----------------------------------------------------------------

    private static void writeDefaultPalkiaConfig(Path configDir) throws IOException {
        // Sample values; spawn.time below uses the "HH:MM" form described in SpawnConfig.
        BossConfig e = new BossConfig();
        e.boss    = true;
        e.species = "palkia";
        e.shiny   = false;
        e.size    = 3.0f;
        e.primaryType = "water";
        e.secondaryType = "dragon";
        e.moves   = List.of("spacialrend", "hydropump", "aurasphere", "earthpower");
        e.stats = new BossConfig.StatsConfig();
        e.stats.hp          = 500_000;
        e.stats.attack      = 500;
        e.stats.defense     = 500;
        e.stats.sp_attack   = 600;
        e.stats.sp_defense  = 500;
        e.stats.speed       = 200;
        e.spawn = new BossConfig.SpawnConfig();
        e.spawn.world   = "minecraft:overworld";
        e.spawn.x       = 100;
        e.spawn.y       = 64;
        e.spawn.z       = -30;
        e.spawn.time    = "16:00";
        e.bans = new BossConfig.BansConfig();
        e.bans.pokemon = List.of("mewtwo");
        e.bans.items   = List.of("rocky_helmet");
        e.bans.moves   = List.of("destiny_bond");
        // Loot examples
        e.loot = new BossConfig.LootConfig();
        // Chances are percentages out of 100, so shiny_stone at 1.0 drops one time in a hundred.
        // The cmdEntry line keeps the %player% placeholder in its command text.
        e.loot.top1 = List.of(
            entry("master_ball",  100.0),
            entry("rare_candy",   100.0),
            entry("exp_candy_xl",  50.0),
            entry("ability_capsule", 10.0),
            entry("shiny_stone",    1.0),
            cmdEntry("give %player% minecraft:diamond 5", "5 Diamants", 100.0)
        );
        e.loot.top2 = List.of(
            entry("ultra_ball",    100.0),
            entry("rare_candy",    100.0),
            entry("exp_candy_l",    50.0),
            entry("ability_capsule", 5.0)
        );
        e.loot.top3 = List.of(
            entry("ultra_ball",  100.0),
            entry("rare_candy",   50.0),
            entry("exp_candy_m",  30.0)
        );
        e.loot.participation = List.of(
            entry("poke_ball",      100.0),
            entry("rare_candy",      20.0),
            entry("exp_candy_s",     10.0)
        );

        // Only reached when bosses/ has no JSON file, so writing cannot replace an existing boss
        // config.
        Path outputFile = configDir.resolve("boss_palkia.json");
        try (Writer writer = Files.newBufferedWriter(outputFile)) {
            GSON.toJson(e, writer);
        }

        SynolinMod.LOGGER.info("[PokéTopia] Config exemple boss_palkia.json générée dans {}", configDir);
    }

    /**
     * command stays null, so isCommand() is false and the display name falls back to the item id.
     */
    private static BossConfig.LootEntry entry(String item, double chance) {
        BossConfig.LootEntry e = new BossConfig.LootEntry();
        e.item   = item;
        e.chance = chance;
        return e;
    }

    /**
     * item stays null, so getDisplayName() shows the label, here "5 Diamants".
     */
    private static BossConfig.LootEntry cmdEntry(String command, String label, double chance) {
        BossConfig.LootEntry e = new BossConfig.LootEntry();
        e.command = command;
        e.label   = label;
        e.chance  = chance;
        return e;
    }
}
