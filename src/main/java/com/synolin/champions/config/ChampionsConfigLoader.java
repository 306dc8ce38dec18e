/*
 * Turns config.yml into a ChampionsConfig. load creates the config directory, reads the YAML
 * (first copying the bundled default if the file is absent) and hands each top-level section to
 * its own parse method. Missing or mistyped values never stop parsing: the coercion helpers turn
 * them into an empty map, an empty list or a hard-coded default. Bad type and shop entries are
 * logged and dropped. Failing to create the directory is the one error that escapes, as an
 * IllegalStateException.
 */
package com.synolin.champions.config;

import com.synolin.SynolinMod;
import com.synolin.champions.data.Ban;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/**
 * Charge {@code config/champions/config.yml} (écrit depuis le default embarqué dans
 * {@code /synolin/champions/defaults/} s'il est absent) et construit un {@link ChampionsConfig}.
 *
 * <p>Le parsing est tolérant : les entrées invalides sont ignorées avec un avertissement plutôt
 * que d'interrompre le chargement.
 */
public final class ChampionsConfigLoader {

    /** Racine des configs champions. */
    public static final Path CONFIG_DIR = Path.of("config", "champions");

    private static final String DEFAULTS_CLASSPATH = "/synolin/champions/defaults/";

    private ChampionsConfigLoader() {
    }

    /** Charge {@code config.yml} et construit le graphe {@link ChampionsConfig}. */
    public static ChampionsConfig load() {
        try {
            Files.createDirectories(CONFIG_DIR);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create champions config dir: " + CONFIG_DIR, e);
        }

        // An unreadable, empty or non-map file yields an empty map, so every section below falls
        // back to its hard-coded defaults.
        Map<String, Object> root = readYaml("config.yml");

        boolean debug = asBool(root.get("debug"), false);
        Map<String, ChampionType> types = parseTypes(root.get("types"));
        PointsConfig points = parsePoints(section(root, "points"));
        ChallengeConfig challenge = parseChallenge(section(root, "challenge"));
        TitleConfig title = parseTitle(section(root, "title"));
        AntiAbuseConfig antiAbuse = parseAntiAbuse(section(root, "anti-abuse"));
        RulesConfig rules = parseRules(section(root, "rules"));
        ShopConfig shop = parseShop(section(root, "shop"));
        // This section has a single key, so it is parsed inline; if the key is absent, setarena is
        // disabled.
        ArenaConfig arenas = new ArenaConfig(asBool(section(root, "arenas").get("allow-champion-setarena"), false));

        SynolinMod.LOGGER.info("[PokéTopia][Champions] Config chargée ({} types, {} actifs, {} items boutique)",
                types.size(), types.values().stream().filter(ChampionType::active).count(), shop.items().size());
        return new ChampionsConfig(debug, types, points, challenge, title, antiAbuse, rules, shop, arenas);
    }

    // --- types: ---

    private static Map<String, ChampionType> parseTypes(Object node) {
        Map<String, ChampionType> out = new LinkedHashMap<>();
        // A missing or non-map types node gives an empty map, which means no types are declared at
        // all.
        if (!(node instanceof Map<?, ?> map)) return out;
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Keys are stringified, so a numeric key 1 becomes "1" and a null key becomes "null".
            String id = String.valueOf(e.getKey());
            try {
                // A non-map body such as "classic: true" becomes an empty map, so the entry still
                // yields a type with display = id and active = true. The catch covers the
                // ChampionType constructor rejecting a blank key.
                Map<String, Object> body = asMap(e.getValue());
                // The key is lowercased to match the id the constructor produces. For "Fire"
                // followed by "fire", one entry remains: it keeps the first one's position and
                // holds the second one's value.
                out.put(id.toLowerCase(Locale.ROOT), new ChampionType(
                        id, asString(body.get("display"), id), asBool(body.get("active"), true)));
            } catch (RuntimeException ex) {
                SynolinMod.LOGGER.warn("[PokéTopia][Champions] Type '{}' ignoré : {}", id, ex.toString());
            }
        }
        return out;
    }

    // --- points: ---

    private static PointsConfig parsePoints(Map<String, Object> m) {
        Map<String, Object> reset = asMap(m.get("weekly-reset"));
        DayOfWeek day;
        try {
            // The name is uppercased, so "friday" gives FRIDAY. An unknown name such as "funday"
            // makes valueOf throw, and the day falls back to MONDAY.
            day = DayOfWeek.valueOf(asString(reset.get("day"), "MONDAY").toUpperCase(Locale.ROOT));
        } catch (RuntimeException ex) {
            day = DayOfWeek.MONDAY;
        }
        // Only the hour is range-checked. For example, 25 becomes 23 and -1 becomes 0, while point
        // values are taken as written.
        return new PointsConfig(
                asInt(m.get("win-classic"), 10),
                asInt(m.get("win-title"), 0),
                asInt(m.get("champion-defense-reward"), 5),
                asInt(m.get("weekly-cap-non-champion"), 5),
                new WeeklyReset(day, clamp(asInt(reset.get("hour"), 4), 0, 23)));
    }

    // --- challenge: ---

    private static ChallengeConfig parseChallenge(Map<String, Object> m) {
        // Proximity settings are nested one level down. If they are absent, the same world is
        // required and the distance is 12 blocks.
        Map<String, Object> prox = asMap(m.get("proximity"));
        return new ChallengeConfig(
                asInt(m.get("accept-timeout-seconds"), 60),
                asInt(m.get("queue-inactivity-timeout-seconds"), 300),
                asBool(prox.get("same-world-required"), true),
                asDouble(prox.get("max-distance"), 12.0));
    }

    // --- title: ---

    private static TitleConfig parseTitle(Map<String, Object> m) {
        return new TitleConfig(
                asBigInteger(m.get("cost-cobbledollars"), BigInteger.valueOf(100_000L)),
                asBool(m.get("refund-on-expire"), true),
                asInt(m.get("min-points"), 50),
                asInt(m.get("required-wins"), 5),
                asInt(m.get("attempt-cooldown-hours"), 24),
                asInt(m.get("min-reign-days"), 7),
                asInt(m.get("max-title-battles-per-week"), 3),
                asBool(m.get("require-admin-approval"), false));
    }

    // --- anti-abus: ---

    private static AntiAbuseConfig parseAntiAbuse(Map<String, Object> m) {
        return new AntiAbuseConfig(
                asInt(m.get("same-opponent-cooldown-minutes"), 30),
                asInt(m.get("same-opponent-weekly-point-cap"), 10));
    }

    // --- rules: (global + per-type) ---

    private static RulesConfig parseRules(Map<String, Object> m) {
        // Global allow flags default to false. Per-type flags default to true because
        // RulesConfig.effective combines them with AND. With global allow-legendary false and the
        // per-type flag absent, the result is false && true = false, so an absent per-type value
        // never changes the global outcome.
        TypeRuleset global = parseRuleset(asMap(m.get("global")), false);
        Map<String, TypeRuleset> perType = new LinkedHashMap<>();
        Map<String, Object> pt = asMap(m.get("per-type"));
        for (Map.Entry<String, Object> e : pt.entrySet()) {
            // Defaults pour per-type = permissif ; le global est restrictif par défaut.
            perType.put(e.getKey().toLowerCase(Locale.ROOT), parseRuleset(asMap(e.getValue()), true));
        }
        return new RulesConfig(global, perType);
    }

    private static TypeRuleset parseRuleset(Map<String, Object> m, boolean defaultAllow) {
        // Clause flags default to false, which adds nothing when rulesets are merged by OR in
        // Clauses.stricterWith.
        Map<String, Object> clausesM = asMap(m.get("clauses"));
        Clauses clauses = new Clauses(
                asBool(clausesM.get("sleep"), false),
                asBool(clausesM.get("ohko"), false),
                asBool(clausesM.get("evasion"), false),
                asBool(clausesM.get("item"), false));
        return new TypeRuleset(
                asBool(m.get("allow-legendary"), defaultAllow),
                asBool(m.get("allow-mythical"), defaultAllow),
                asBool(m.get("allow-ultra-beast"), defaultAllow),
                lowerSet(m.get("banned-species")),
                parseBannedForms(m.get("banned-forms")),
                lowerSet(m.get("banned-held-items")),
                lowerSet(m.get("banned-moves")),
                clauses);
    }

    private static List<Ban> parseBannedForms(Object node) {
        List<Ban> out = new ArrayList<>();
        // A missing or non-list node yields no form bans.
        if (!(node instanceof List<?> list)) return out;
        for (Object o : list) {
            Map<String, Object> m = asMap(o);
            String species = asString(m.get("species"), null);
            String form = asString(m.get("form"), null);
            // An entry missing species or form is skipped without a warning, unlike bad types or
            // shop items.
            if (species != null && form != null) out.add(Ban.form(species, form));
        }
        return out;
    }

    // --- shop: ---

    private static ShopConfig parseShop(Map<String, Object> m) {
        // Shop ids are kept with their written case, unlike type ids.
        final Map<String, ShopItem> items = new LinkedHashMap<>();
        Map<String, Object> itemsM = asMap(m.get("items"));
        for (Map.Entry<String, Object> e : itemsM.entrySet()) {
            String id = e.getKey();
            try {
                Map<String, Object> b = asMap(e.getValue());
                Map<String, Object> lim = asMap(b.get("limits"));
                // Absent fields give price 0, icon "minecraft:paper", a null grant-title and
                // permission, and 0 for every limit, which ShopLimits treats as unlimited.
                items.put(id, new ShopItem(
                        id,
                        asString(b.get("display"), id),
                        stringList(b.get("lore")),
                        asString(b.get("icon"), "minecraft:paper"),
                        asInt(b.get("price"), 0),
                        stringList(b.get("commands")),
                        asString(b.get("grant-title"), null),
                        new ShopLimits(
                                asInt(lim.get("per-player-total"), 0),
                                asInt(lim.get("per-week"), 0),
                                asInt(lim.get("server-total"), 0)),
                        asString(b.get("permission"), null)));
            } catch (RuntimeException ex) {
                SynolinMod.LOGGER.warn("[PokéTopia][Champions] Item boutique '{}' ignoré : {}", id, ex.toString());
            }
        }
        return new ShopConfig(items);
    }

    // --- YAML I/O (defaults-copy + read) ---

    /**
     * Lit {@code config/champions/<file>} après avoir d'abord écrit le default embarqué
     * s'il est absent. N'écrase jamais un fichier existant. En cas d'échec, renvoie une map vide.
     */
    static Map<String, Object> readYaml(String fileName) {
        // CONFIG_DIR is relative, so the file resolves against the process working directory.
        Path file = CONFIG_DIR.resolve(fileName);
        if (!Files.exists(file)) {
            // The copy only happens when the file is absent, so edits made by the admin persist.
            // If the copy fails, the read below fails, logs and returns an empty map.
            copyDefault(fileName, file);
        }
        try (Reader r = Files.newBufferedReader(file)) {
            // An empty file loads as null, and a top-level list is not a Map; both give an empty
            // map.
            Object root = new Yaml().load(r);
            return root instanceof Map<?, ?> m ? castMap(m) : new LinkedHashMap<>();
        } catch (IOException | RuntimeException e) {
            SynolinMod.LOGGER.error("[PokéTopia][Champions] Échec de lecture de {} : {}", fileName, e.toString());
            return new LinkedHashMap<>();
        }
    }

    /**
     * Écrit le default embarqué vers {@code target}. S'il est introuvable dans le jar, crée un
     * fichier vide ; les valeurs par défaut codées en dur s'appliquent alors.
     */
    static void copyDefault(String fileName, Path target) {
        String cp = DEFAULTS_CLASSPATH + fileName;
        // The leading slash resolves from the classpath root. try-with-resources accepts a null
        // stream, so the null check below runs.
        try (InputStream in = ChampionsConfigLoader.class.getResourceAsStream(cp)) {
            java.nio.file.Files.createDirectories(target.getParent());
            if (in == null) {
                SynolinMod.LOGGER.warn("[PokéTopia][Champions] Défaut introuvable dans le jar : {}", cp);
                // The empty file reads as an empty map, so hard-coded defaults apply. Because the
                // file now exists, later loads do not try the copy again.
                if (!Files.exists(target)) Files.createFile(target);
                return;
            }
            // Without options, Files.copy throws if the target already exists; that IOException is
            // logged below.
            Files.copy(in, target);
            SynolinMod.LOGGER.info("[PokéTopia][Champions] Config par défaut écrite : {}", target);
        } catch (IOException e) {
            SynolinMod.LOGGER.error("[PokéTopia][Champions] Impossible d'écrire le défaut {} : {}", target, e.toString());
        }
    }

    // --- coercion helpers ---

    private static Map<String, Object> section(Map<String, Object> root, String key) {
        return asMap(root.get(key));
    }

    static Map<String, Object> castMap(Map<?, ?> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        // Every key is stringified, so nested maps can be indexed by String regardless of the YAML
        // key type.
        for (Map.Entry<?, ?> e : m.entrySet()) out.put(String.valueOf(e.getKey()), e.getValue());
        return out;
    }

    static Map<String, Object> asMap(Object o) {
        return o instanceof Map<?, ?> m ? castMap(m) : new LinkedHashMap<>();
    }

    static List<String> stringList(Object o) {
        List<String> out = new ArrayList<>();
        // Null elements are dropped and others are stringified, so the number 5 becomes "5".
        if (o instanceof List<?> list) for (Object e : list) if (e != null) out.add(String.valueOf(e));
        return out;
    }

    static Set<String> lowerSet(Object o) {
        Set<String> out = new LinkedHashSet<>();
        if (o instanceof List<?> list) for (Object e : list) if (e != null) {
            // Values are lowercased, then trimmed: " Mewtwo " becomes "mewtwo".
            out.add(String.valueOf(e).toLowerCase(Locale.ROOT).trim());
        }
        return out;
    }

    static boolean asBool(Object o, boolean def) {
        if (o instanceof Boolean b) return b;
        // Only "true", ignoring case, gives true. Any other text, such as "on", gives false rather
        // than def.
        if (o instanceof String s) return Boolean.parseBoolean(s.trim());
        return def;
    }

    static String asString(Object o, String def) {
        return o == null ? def : String.valueOf(o);
    }

    static int asInt(Object o, int def) {
        // Fractions are truncated, so 2.9 gives 2. A string such as "1.5" fails parseInt and falls
        // back to def.
        if (o instanceof Number n) return n.intValue();
        if (o instanceof String s) {
            try { return Integer.parseInt(s.trim());} catch (NumberFormatException ignored) {}
        }
        return def;
    }

    static double asDouble(Object o, double def) {
        if (o instanceof Number n) return n.doubleValue();
        if (o instanceof String s) {
            try { return Double.parseDouble(s.trim());} catch (NumberFormatException ignored) {}
        }
        return def;
    }

    static BigInteger asBigInteger(Object o, BigInteger def) {
        // Fractional numbers are truncated by longValue, so 1.5 gives 1.
        if (o instanceof Number n) return BigInteger.valueOf(n.longValue());
        if (o instanceof String s) {
            try { return new BigInteger(s.trim());} catch (NumberFormatException ignored) {}
        }
        return def;
    }

    static int clamp(int v, int min, int max) {
        // Bounds a value to [min, max]; for example, clamp(30, 0, 23) = 23.
        return Math.max(min, Math.min(max, v));
    }
}
