package com.synolin.spawn;

import com.cobblemon.mod.common.api.spawning.SpawnLoader;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.util.SynolinServerLog;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Lit les fichiers JSON dans {@code config/synolin/spawns/} et les convertit
 * en {@link PokemonSpawnDetail} via le {@code SpawnLoader} interne de Cobblemon.
 *
 * <h2>Format attendu</h2>
 * Le JSON d'un override accepte tous les champs standards Cobblemon, plus un
 * bloc optionnel {@code "synolin": { ... }} :
 * <pre>{@code
 * {
 *   "pokemon": "cobblemon:arceus",
 *   "presets": ["natural"],
 *   "type": "pokemon",
 *   "context": "grounded",
 *   "bucket": "ultra-rare",
 *   "level": "80-100",
 *   "weight": 0.1,
 *   "condition": {
 *     "canSeeSky": true,
 *     "biomes": ["minecraft:jagged_peaks", "minecraft:cherry_grove", "minecraft:ice_spikes"]
 *   },
 *   "synolin": {
 *     "glow": true,
 *     "broadcast_message": "Un %pokemon% est apparu près de %player% !"
 *   }
 * }
 * }</pre>
 *
 * Le champ {@code synolin} est lu séparément et enregistré dans {@link SpawnExtrasRegistry}.
 */
public final class SpawnOverrideLoader {

    private SpawnOverrideLoader() {
    }

    /**
     * Scanne le dossier de spawn overrides et retourne la liste des
     * {@link PokemonSpawnDetail} valides. Génère un exemple complet si le
     * dossier n'existe pas encore.
     *
     * <p>Side effects : pour chaque fichier traité, enregistre les
     * {@link SpawnExtras} (synolin.*) dans {@link SpawnExtrasRegistry}.
     */
    public static List<PokemonSpawnDetail> load() {
        Path spawnsDir = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("synolin")
            .resolve("spawns");

        List<PokemonSpawnDetail> overrides = new ArrayList<>();
        int scanned = 0;
        int skipped = 0;

        SynolinServerLog.info("SpawnOverrideLoader.load() : dir={}", spawnsDir);

        try {
            // The example is written only when the directory is missing; an existing empty
            // directory stays empty.
            if (!Files.exists(spawnsDir)) {
                SynolinServerLog.info("Dossier spawns inexistant, création + génération exemple");
                Files.createDirectories(spawnsDir);
                writeExampleConfig(spawnsDir);
            }

            // Only *.json files directly in spawns/ are read. Iteration order is not defined, so
            // when two files name the same species, the extras of whichever file is read last win.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(spawnsDir, "*.json")) {
                for (Path file : stream) {
                    scanned++;
                    String fname = file.getFileName().toString();
                    SynolinServerLog.info("Lecture : {}", fname);

                    // A read failure here is outside the inner try and reaches the outer catch,
                    // which ends the scan. Overrides accepted so far are still returned.
                    String raw = Files.readString(file);

                    // 1) Parse + enregistre le bloc synolin (broadcast/glow) si présent
                    parseAndRegisterExtras(raw, fname);

                    // 2) Délègue le reste au SpawnLoader Cobblemon.
                    try (Reader reader = new StringReader(raw)) {
                        // Extras were already registered above, so a file rejected by any check
                        // below still keeps its glow and broadcast.
                        SpawnDetail detail = SpawnLoader.INSTANCE.getGson()
                            .fromJson(reader, SpawnDetail.class);

                        // Gson yields null for empty or whitespace-only content.
                        if (detail == null) {
                            SynolinServerLog.warn("Spawn config vide : {}", fname);
                            skipped++;
                            continue;
                        }

                        // Every rejection and every exception adds to skipped, so scanned equals
                        // loaded plus skipped unless the scan was cut short.
                        if (!(detail instanceof PokemonSpawnDetail psd)) {
                            SynolinServerLog.warn(
                                "Spawn config ignorée ({}) : type={} n'est pas \"pokemon\"",
                                fname, detail.getType()
                            );
                            skipped++;
                            continue;
                        }

                        if (!psd.isValid()) {
                            SynolinServerLog.warn(
                                "Spawn config invalide (isValid=false) : {}", fname
                            );
                            skipped++;
                            continue;
                        }

                        // Several files for the same species are all kept as separate details.
                        overrides.add(psd);
                        SynolinServerLog.info(
                            "Override OK : file={} species={} bucket={} weight={} levelRange={} id={}",
                            fname,
                            psd.getPokemon().getSpecies(),
                            psd.getBucket() != null ? psd.getBucket().getName() : "null",
                            psd.getWeight(),
                            psd.getLevelRange(),
                            psd.getId()
                        );
                    } catch (Exception e) {
                        skipped++;
                        SynolinServerLog.error("Erreur lecture spawn config " + fname, e);
                    }
                }
            }
        } catch (IOException e) {
            SynolinServerLog.error("Impossible d'initialiser config/synolin/spawns/", e);
        }

        SynolinServerLog.info(
            "Total : {} fichier(s) scanné(s), {} override(s) chargé(s), {} ignoré(s)",
            scanned, overrides.size(), skipped
        );
        return overrides;
    }

    /**
     * Extrait le bloc {@code "synolin": { ... }} du JSON et l'enregistre dans
     * {@link SpawnExtrasRegistry} avec la clé issue de {@code "pokemon"}.
     * Ne fait rien si le bloc est absent ; les erreurs sont journalisées.
     */
    private static void parseAndRegisterExtras(String raw, String fname) {
        try {
            // The text is parsed a second time here, independently of the Cobblemon read. All
            // errors are caught below, so a bad synolin block never stops the spawn detail from
            // loading.
            JsonElement el = JsonParser.parseString(raw);
            if (!el.isJsonObject()) return;
            JsonObject root = el.getAsJsonObject();

            if (!root.has("synolin") || !root.get("synolin").isJsonObject()) return;
            JsonObject extras = root.getAsJsonObject("synolin");

            // The raw "pokemon" value is used as the key; SpawnExtrasRegistry normalizes it.
            String species = root.has("pokemon") && root.get("pokemon").isJsonPrimitive()
                ? root.get("pokemon").getAsString()
                : null;
            if (species == null) {
                SynolinServerLog.warn(
                    "synolin.* présents mais 'pokemon' manquant : {}", fname
                );
                return;
            }

            // A glow value that cannot be read as a boolean throws, and the whole block is dropped
            // with a logged error.
            boolean glow = extras.has("glow") && extras.get("glow").getAsBoolean();
            // An explicit JSON null means no broadcast.
            String broadcast = extras.has("broadcast_message")
                && !extras.get("broadcast_message").isJsonNull()
                ? extras.get("broadcast_message").getAsString()
                : null;

            SpawnExtrasRegistry.put(species, new SpawnExtras(glow, broadcast));
            SynolinServerLog.info(
                "Extras enregistrés ({}): species={} glow={} broadcast={}",
                fname, species, glow, broadcast
            );
        } catch (Exception e) {
            SynolinServerLog.error("parseAndRegisterExtras a échoué pour " + fname, e);
        }
    }

    /** Génère un exemple Arceus démontrant la syntaxe complète. */
    private static void writeExampleConfig(Path spawnsDir) throws IOException {
        String json = """
            {
              "pokemon": "cobblemon:arceus",
              "presets": ["natural"],
              "type": "pokemon",
              "context": "grounded",
              "bucket": "ultra-rare",
              "level": "80-100",
              "weight": 0.1,
              "condition": {
                "canSeeSky": true,
                "biomes": [
                  "minecraft:jagged_peaks",
                  "minecraft:cherry_grove",
                  "minecraft:ice_spikes"
                ]
              },
              "synolin": {
                "glow": true,
                "broadcast_message": "Un %pokemon% est apparu près de %player% !"
              }
            }
            """;
        Path file = spawnsDir.resolve("arceus.json");
        // Files.newBufferedWriter writes UTF-8, matching Files.readString, so the accented message
        // reads back unchanged.
        try (Writer w = Files.newBufferedWriter(file)) {
            w.write(json);
        }
        SynolinServerLog.info("Spawn override exemple généré : {}", file);
    }
}
