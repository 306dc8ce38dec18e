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
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Charge tous les fichiers {@code config/synolin/drops/*.json}. Chaque fichier
 * = une {@link DropConfig} représentant une règle de drop.
 *
 * <p>L'utilisateur peut ajouter ET retirer des fichiers librement — au prochain
 * rechargement, un fichier supprimé ne sera plus lu et son drop cesse
 * d'exister. Pas de liste codée en dur, tout passe par les fichiers.
 *
 * <p>Si le dossier n'existe pas, 4 fichiers d'exemple sont créés pour montrer le format.
 */
public final class DropConfigLoader {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Cache : la liste complète de drops chargés. Vidée à chaque {@link #loadAll()}. */
    private static final List<DropConfig> CONFIGS = new ArrayList<>();

    private DropConfigLoader() {}

    /**
     * (Re)charge tous les fichiers `*.json` du dossier drops/ dans {@link #CONFIGS}.
     */
    public static void loadAll() {
        Path dropsDir = FabricLoader.getInstance().getConfigDir().resolve("synolin").resolve("drops");
        try {
            // Examples are written only when the directory is absent, so an existing but empty
            // folder stays empty and deleted examples do not return.
            if (!Files.exists(dropsDir)) {
                Files.createDirectories(dropsDir);
                writeExampleConfigs(dropsDir);
            }
            // Runs only after the directory exists, so a failed directory creation keeps the
            // previous list, while a failed listing leaves it empty.
            CONFIGS.clear();
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dropsDir, "*.json")) {
                for (Path file : stream) {
                    String fname = file.getFileName().toString();
                    try (Reader reader = Files.newBufferedReader(file)) {
                        DropConfig config = GSON.fromJson(reader, DropConfig.class);
                        String validation = validate(config);
                        if (validation != null) {
                            SynolinMod.LOGGER.warn(
                                "[PokéTopia] Drop config invalide ({}) : {}",
                                fname, validation
                            );
                            // An invalid file is only logged and skipped; the other files still
                            // load.
                            continue;
                        }
                        // Runs only on valid configs, and lowercases the lists so findFor can use
                        // plain equals against the lowercased species and type.
                        normalize(config);
                        CONFIGS.add(config);
                        int sp = config.pokemon != null ? config.pokemon.size() : 0;
                        int tp = config.pokemonType != null ? config.pokemonType.size() : 0;
                        SynolinMod.LOGGER.info(
                            "[PokéTopia] Drop config chargée : {} (world={}, {} espèces, {} types, trigger={}, {})",
                            fname, config.world, sp, tp, config.trigger,
                            config.item != null ? config.item : config.command
                        );
                    } catch (Exception e) {
                        // Catching per file keeps one malformed JSON from stopping the remaining
                        // files.
                        SynolinMod.LOGGER.error("[PokéTopia] Erreur lecture drop config : {}", fname, e);
                    }
                }
            }
        } catch (IOException e) {
            SynolinMod.LOGGER.error("[PokéTopia] Impossible d'initialiser config/synolin/drops/", e);
        }
        SynolinMod.LOGGER.info("[PokéTopia] {} drop config(s) chargée(s)", CONFIGS.size());
    }

    /**
     * Retourne tous les drops applicables pour (world, species, primaryType, trigger).
     *
     * <p>Une config match si ses filtres sont tous satisfaits :
     *   - {@code world} exactement égal
     *   - {@code trigger} = "both" OU exactement égal à l'argument
     *   - au moins UN des deux matche : {@code pokemon} (liste contient species
     *     ou "*") OU {@code pokemonType} (liste contient primaryType)
     *
     * <p>Tous les drops matchants sont cumulés — l'utilisateur peut donc avoir
     * une config "all pokemon → Pokéball" + une config "fire → blaze_powder"
     * et les deux s'appliquent sur un Salamèche defeat.
     */
    public static List<DropConfig> findFor(String world, String species, String primaryType, String trigger) {
        // A null world or species matches nothing, so the result is an empty list rather than
        // every config.
        if (world == null || species == null) return List.of();
        String spLower = species.toLowerCase(Locale.ROOT);
        String typeLower = primaryType == null ? null : primaryType.toLowerCase(Locale.ROOT);
        // A null trigger counts as "defeat", the same default a config without trigger gets.
        String trigLower = trigger == null ? "defeat" : trigger.toLowerCase(Locale.ROOT);

        List<DropConfig> out = new ArrayList<>();
        for (DropConfig c : CONFIGS) {
            // The world is compared case-sensitively and is never lowercased, unlike species,
            // types and trigger.
            if (!world.equals(c.world)) continue;

            // Filtre trigger
            String configTrigger = c.trigger == null ? "defeat" : c.trigger.toLowerCase(Locale.ROOT);
            if (!configTrigger.equals("both") && !configTrigger.equals(trigLower)) continue;

            // Filtre espèce ou type (OU)
            boolean speciesMatch = false;
            if (c.pokemon != null) {
                for (String p : c.pokemon) {
                    // "*" matches every species, so such a config applies to any Pokémon in its
                    // world.
                    if (p.equals("*") || p.equals(spLower)) { speciesMatch = true; break; }
                }
            }
            boolean typeMatch = false;
            // The type list is consulted only when no species entry matched, and a null
            // primaryType can match by species alone.
            if (!speciesMatch && c.pokemonType != null && typeLower != null) {
                for (String t : c.pokemonType) {
                    if (t.equals(typeLower)) { typeMatch = true; break; }
                }
            }
            if (!speciesMatch && !typeMatch) continue;

            out.add(c);
        }
        return out;
    }

    /** Variante sans type, trigger "defeat" ; retourne tous les matchs. */
    public static List<DropConfig> findFor(String world, String species) {
        return findFor(world, species, null, "defeat");
    }

    /** Vue non modifiable de tous les drops chargés. */
    public static List<DropConfig> getAll() {
        // This wraps the live list, so a later loadAll is visible through an earlier returned
        // view.
        return Collections.unmodifiableList(CONFIGS);
    }

    /**
     * Valide la config chargée. Retourne {@code null} si OK, sinon une description
     * de l'erreur. On refuse les configs incohérentes (mélange item+command, pas
     * d'espèce ET type, chance hors [0,1]…) plutôt que de deviner.
     */
    private static String validate(DropConfig c) {
        if (c == null)                                 return "config null";
        if (c.world == null || c.world.isBlank())      return "world manquant";
        boolean hasSpecies = c.pokemon != null && !c.pokemon.isEmpty();
        boolean hasType    = c.pokemonType != null && !c.pokemonType.isEmpty();
        if (!hasSpecies && !hasType)                   return "il faut au moins 'pokemon' ou 'pokemonType' non vide";
        boolean hasItem = c.item != null && !c.item.isBlank();
        boolean hasCmd  = c.command != null && !c.command.isBlank();
        // Equality rejects both cases at once: both item and command set, or neither set.
        if (hasItem == hasCmd)                         return "doit avoir EXACTEMENT un de 'item' ou 'command'";
        // Both bounds are inclusive, so chance 0 is accepted.
        if (c.chance < 0.0 || c.chance > 1.0)          return "chance hors [0,1]";
        // Count is checked only for item drops; command drops ignore it.
        if (hasItem && c.count < 0)                    return "count négatif";
        // A missing trigger is valid and matches as "defeat".
        if (c.trigger != null) {
            String t = c.trigger.toLowerCase(Locale.ROOT);
            if (!t.equals("defeat") && !t.equals("capture") && !t.equals("both")) {
                return "trigger doit être 'defeat', 'capture' ou 'both'";
            }
        }
        return null;
    }

    /** Lowercase tous les sets pour le matching. */
    private static void normalize(DropConfig c) {
        if (c.pokemon != null) {
            List<String> norm = new ArrayList<>(c.pokemon.size());
            for (String p : c.pokemon) norm.add(p.toLowerCase(Locale.ROOT));
            c.pokemon = norm;
        }
        if (c.pokemonType != null) {
            List<String> norm = new ArrayList<>(c.pokemonType.size());
            for (String t : c.pokemonType) norm.add(t.toLowerCase(Locale.ROOT));
            c.pokemonType = norm;
        }
        if (c.trigger != null) {
            c.trigger = c.trigger.toLowerCase(Locale.ROOT);
        }
    }

    // ── Génération des fichiers d'exemple ─────────────────────────────────────

    private static void writeExampleConfigs(Path dropsDir) throws IOException {
        // Exemple 1 : drop spécifique → Pokéball
        DropConfig pokeBall = new DropConfig();
        pokeBall.world    = "minecraft:overworld";
        pokeBall.pokemon  = List.of("pikachu", "charmander");
        pokeBall.item     = "cobblemon:poke_ball";
        pokeBall.count    = 1;
        pokeBall.chance   = 0.10;
        pokeBall.label    = "Poké Ball";

        // Exemple 2 : drop sur tous les pokémons du world → diamant
        DropConfig diamond = new DropConfig();
        diamond.world   = "minecraft:overworld";
        diamond.pokemon = List.of("*");
        diamond.command = "give %player% minecraft:diamond 5";
        diamond.chance  = 0.05;
        diamond.label   = "5 Diamants";

        // Exemple 3 : drop par TYPE — toutes les espèces Feu en défaite OU capture
        DropConfig fireType = new DropConfig();
        fireType.world       = "minecraft:overworld";
        fireType.pokemonType = List.of("fire");
        fireType.item        = "minecraft:blaze_powder";
        fireType.count       = 2;
        fireType.chance      = 0.20;
        fireType.label       = "Poudre de Blaze";
        fireType.trigger     = "both";

        // Exemple 4 : drop à la CAPTURE réussie
        DropConfig captureReward = new DropConfig();
        captureReward.world    = "minecraft:overworld";
        captureReward.pokemon  = List.of("*");
        captureReward.item     = "cobblemon:exp_candy_s";
        captureReward.count    = 1;
        captureReward.chance   = 0.25;
        captureReward.label    = "Bonbon XP S";
        captureReward.trigger  = "capture";

        writeJson(dropsDir.resolve("example_pokeball.json"),  pokeBall);
        writeJson(dropsDir.resolve("example_diamond.json"),   diamond);
        writeJson(dropsDir.resolve("example_fire_type.json"), fireType);
        writeJson(dropsDir.resolve("example_capture.json"),   captureReward);
    }

    private static void writeJson(Path file, DropConfig cfg) throws IOException {
        try (Writer w = Files.newBufferedWriter(file)) {
            GSON.toJson(cfg, w);
        }
        SynolinMod.LOGGER.info("[PokéTopia] Drop config exemple générée : {}", file);
    }
}
