package com.synolin.champions.config;

import com.synolin.SynolinMod;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Chargeur de langue pour {@code config/champions/lang/<lang>.yml}. Table plate clé -> texte ;
 * une clé absente se replie sur la clé elle-même.
 */
public final class Messages {

    private static final Path LANG_DIR = ChampionsConfigLoader.CONFIG_DIR.resolve("lang");
    private static final String DEFAULTS_CLASSPATH = "/synolin/champions/defaults/lang/";

    private final Map<String, String> table;

    private Messages(Map<String, String> table) {
        this.table = table;
    }

    /**
     * Charge la langue demandée (e.g. {@code "fr"} -> {@code fr.yml}). Copie l'embarqué
     * si manquant. Les clés absentes se replient sur l'id de clé à la lecture.
     */
    public static Messages load(String lang) {
        // The lang string goes straight into the file name, so "fr" reads lang/fr.yml.
        String fileName = lang + ".yml";
        Path file = LANG_DIR.resolve(fileName);
        // Copied only when absent, so an edited language file is never overwritten.
        if (!Files.exists(file)) copyDefault(fileName, file);

        Map<String, String> table = new LinkedHashMap<>();
        try (Reader r = Files.newBufferedReader(file)) {
            Object root = new Yaml().load(r);
            if (root instanceof Map<?, ?> m) {
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    // Values are stringified: a nested map or list becomes its toString text, and
                    // a null value becomes "null".
                    table.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
        } catch (IOException | RuntimeException e) {
            // On a read or parse failure the table stays empty, so every get() returns its key
            // unchanged.
            SynolinMod.LOGGER.error("[PokéTopia][Champions] Échec de lecture lang {} : {}", fileName, e.toString());
        }
        SynolinMod.LOGGER.info("[PokéTopia][Champions] Langue '{}' chargée ({} clés)", lang, table.size());
        return new Messages(table);
    }

    /** Brut, avec repli sur l'id de clé si absent. */
    public String get(String key) {
        return get(key, Map.of());
    }

    /** Avec substitution {@code %placeholder%}. */
    public String get(String key, Map<String, String> placeholders) {
        String template = table.getOrDefault(key, key);
        if (placeholders.isEmpty()) return template;
        String out = template;
        // Replacements run one after another in map order, so a value containing %name% can be
        // replaced by a later placeholder. "Rank %rank%" with rank=3 gives "Rank 3".
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            out = out.replace("%" + e.getKey() + "%", e.getValue());
        }
        return out;
    }

    /** {@code true} si la clé existe dans la table chargée. */
    public boolean has(String key) {
        return table.containsKey(key);
    }

    private static void copyDefault(String fileName, Path target) {
        String cp = DEFAULTS_CLASSPATH + fileName;
        try (InputStream in = Messages.class.getResourceAsStream(cp)) {
            Files.createDirectories(target.getParent());
            if (in == null) {
                SynolinMod.LOGGER.warn("[PokéTopia][Champions] Lang par défaut introuvable : {}", cp);
                // Because the file now exists, later loads read it instead of retrying the copy.
                if (!Files.exists(target)) Files.createFile(target);
                return;
            }
            Files.copy(in, target);
        } catch (IOException e) {
            SynolinMod.LOGGER.error("[PokéTopia][Champions] Impossible d'écrire lang {} : {}", target, e.toString());
        }
    }
}
