package com.synolin.dungeon.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.SynolinMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persistance des configs de donjon en JSON. Chaque sauvegarde via l'éditeur écrit/met à jour un
 * fichier {@code configs/<slug>.json} ; au démarrage, tous les fichiers présents sont chargés pour
 * construire la table de correspondance {@code slug -> JSON brut}.
 */
public final class DungeonConfigStore {

    /** Cache en mémoire {@code slug -> JSON brut}, peuplé au démarrage + à chaque sauvegarde. */
    private static final Map<String, String> CONFIGS = new LinkedHashMap<>();

    private DungeonConfigStore() {}

    public static Path dir() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("synolin").resolve("dungeons").resolve("configs");
    }

    /** Charge tous les fichiers {@code configs/*.json} dans le cache (démarrage serveur). */
    public static void loadAll() {
        // Clearing first means a reload drops configs whose files were deleted.
        CONFIGS.clear();
        Path d = dir();
        try {
            // A missing directory is created and the cache is left empty.
            if (!Files.exists(d)) {
                Files.createDirectories(d);
                return;
            }
            try (DirectoryStream<Path> s = Files.newDirectoryStream(d, "*.json")) {
                for (Path f : s) {
                    // The slug is the file name without its suffix, e.g. "fire_cave.json" gives
                    // "fire_cave".
                    String slug = f.getFileName().toString().replaceFirst("\\.json$", "");
                    CONFIGS.put(slug, Files.readString(f, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // Files read before an I/O error stay cached, and the count below includes them.
            SynolinMod.LOGGER.error("[PokéTopia] Impossible de charger les configs de donjon", e);
        }
        SynolinMod.LOGGER.info("[PokéTopia] {} config(s) de donjon chargée(s)", CONFIGS.size());
    }

    /** Sauvegarde une config : écrit le fichier JSON et rafraîchit le cache. Retourne le slug. */
    public static String save(JsonObject config) throws IOException {
        String name = config.has("name") ? config.get("name").getAsString() : "";
        String slug = slug(name);
        // A name with no ASCII letter or digit, e.g. "!!!", falls back to "donjon", so all such
        // configs share one file.
        if (slug.isEmpty()) slug = "donjon";
        Files.createDirectories(dir());
        // An existing file with the same slug is replaced. The cache changes only after the write
        // succeeds, so a failed write leaves it as it was.
        Files.writeString(dir().resolve(slug + ".json"), config.toString(), StandardCharsets.UTF_8);
        CONFIGS.put(slug, config.toString());
        return slug;
    }

    /** JSON brut de la config {@code slug}, ou {@code null}. */
    public static String get(String slug) { return CONFIGS.get(slug); }

    /** Toutes les configs connues {@code slug -> JSON brut}. */
    public static Map<String, String> all() { return CONFIGS; }

    /** Nom affichable d'une config (à partir de son JSON), ou le slug en repli. */
    public static String nameOf(String slug) {
        String json = CONFIGS.get(slug);
        if (json == null) return slug;
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            // A config without a name falls back to its slug; so does one whose JSON is not an
            // object.
            return o.has("name") ? o.get("name").getAsString() : slug;
        } catch (Exception e) {
            return slug;
        }
    }

    private static String slug(String name) {
        // Example: " Grotte Feu-2! " gives "grotte_feu_2". Accented letters are not in a-z, so
        // "Élan" gives "lan".
        return name.toLowerCase(Locale.ROOT).trim().replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
    }
}
