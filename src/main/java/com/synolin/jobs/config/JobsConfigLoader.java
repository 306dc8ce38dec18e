/*
 * Builds the immutable JobsConfig from YAML files. load() creates the config folder, reads each
 * job's xp and rewards files, then reads the global-level rewards and the quest file. Every read
 * goes through readYaml, which copies a bundled default into place when the file is missing. It
 * then deep-merges the user's document over the bundled default, so absent keys keep their default
 * values. The parse methods turn the merged raw maps into typed objects, using lenient coercion
 * helpers so that wrong types or missing sections fall back to defaults instead of failing, and
 * only a failure to create the folder aborts loading.
 */
package com.synolin.jobs.config;

import com.synolin.SynolinMod;
import com.synolin.jobs.JobType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.yaml.snakeyaml.Yaml;

/**
 * Lit les YAML des métiers depuis {@code config/synolin/jobs/}.
 * <p>
 * Jeu de fichiers par métier :
 * <ul>
 *   <li>{@code xp_<metier>.yml} — xp de base, multiplicateurs de palier, actions xp ;</li>
 *   <li>{@code recompense_<metier>.yml} — paliers de récompenses ;</li>
 * </ul>
 * plus {@code recompense_jobslevel.yml} (récompenses du niveau global) et {@code quete.yml} (quêtes).
 * <p>
 * Auto-création : si un fichier manque à {@code config/}, la version par défaut
 * (embarquée sous {@code /synolin/jobs/defaults/}) y est copiée.
 */
public final class JobsConfigLoader {
    /** Dossier des YAML des métiers, éditable. */
    public static final Path CONFIG_DIR = Path.of("config", "synolin", "jobs");

    /** Préfixe classpath des defaults embarqués (jumeaux de {@link #CONFIG_DIR}). */
    private static final String DEFAULTS_CLASSPATH = "/synolin/jobs/defaults/";

    /**
     * One pattern serves both to parse reset_daily_hour and to print the reset time in the load
     * log; it needs two-digit hours, so "5:00" is rejected while "05:00" parses.
     */
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    private JobsConfigLoader() {
    }

    /** @throws IllegalStateException si le dossier config ne peut pas être créé. */
    public static JobsConfig load() {
        try {
            // Must run before any copyDefault, because Files.copy does not create missing parent
            // folders; this is the only I/O failure that escapes load().
            Files.createDirectories(CONFIG_DIR);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create jobs config dir: " + CONFIG_DIR, e);
        }

        Map<JobType, JobXpConfig> xp = new EnumMap<>(JobType.class);
        Map<JobType, JobRewardsConfig> rewards = new EnumMap<>(JobType.class);
        // Iterates every JobType, so both maps hold an entry for each job even when its files are
        // missing or empty; parsing then falls back to defaults.
        for (JobType job : JobType.values()) {
            xp.put(job, parseXp(job, readYaml("xp_" + job.id() + ".yml")));
            rewards.put(job, parseRewards(readYaml("recompense_" + job.id() + ".yml")));
        }
        JobRewardsConfig jobsLevel = parseRewards(readYaml("recompense_jobslevel.yml"));
        QuestsConfig quests = parseQuests(readYaml("quete.yml"));
        // Logged after parsing, so a reset time that fell back to 05:00 is visible here.
        SynolinMod.LOGGER.info("[PokéTopia][Jobs] Config chargée ({} métiers, reset quêtes {})",
                JobType.values().length, quests.resetTime().format(HH_MM));
        return new JobsConfig(xp, rewards, jobsLevel, quests);
    }

    // --- I/O + fusion ---------------------------------------------------

    /**
     * Copie le default si le fichier manque, puis fusionne le document utilisateur PAR-DESSUS le
     * default (deep merge : les clés absentes du fichier utilisateur restent présentes,
     * valeurs éditées priment). Un fichier illisible retombe sur le default.
     */
    private static Map<String, Object> readYaml(String fileName) {
        Path file = CONFIG_DIR.resolve(fileName);
        // If the copy fails or no default is bundled, the file still does not exist; the reader
        // below then throws, the error is logged, and the bundled default alone is used.
        if (!Files.exists(file)) copyDefault(fileName, file);

        Map<String, Object> user;
        try (Reader r = Files.newBufferedReader(file)) {
            // An empty file loads as null, and a list or scalar root is not a map; both become an
            // empty user map, which leaves the defaults untouched.
            Object root = new Yaml().load(r);
            user = root instanceof Map<?, ?> m ? castMap(m) : new LinkedHashMap<>();
        } catch (IOException | RuntimeException e) {
            SynolinMod.LOGGER.error("[PokéTopia][Jobs] Échec de lecture de {} : {}", fileName, e.toString());
            user = new LinkedHashMap<>();
        }
        // The default is read from the classpath each time, not from the copied file, so keys
        // missing from an existing user file still reach the parsers; for example, a user file
        // holding only xp_base: 150 still gets the bundled multiplicateurs and actions.
        Map<String, Object> defaults = readDefault(fileName);
        return deepMerge(defaults, user);
    }

    /** Lit le default embarqué ; {@code {}} s'il est absent ou illisible. */
    private static Map<String, Object> readDefault(String fileName) {
        try (InputStream in = JobsConfigLoader.class.getResourceAsStream(DEFAULTS_CLASSPATH + fileName)) {
            if (in == null) return new LinkedHashMap<>();
            Object root = new Yaml().load(in);
            return root instanceof Map<?, ?> m ? castMap(m) : new LinkedHashMap<>();
        } catch (IOException | RuntimeException e) {
            SynolinMod.LOGGER.warn("[PokéTopia][Jobs] Défaut illisible pour {} : {}", fileName, e.toString());
            return new LinkedHashMap<>();
        }
    }

    /** Fusion récursive : les maps se fusionnent, toute autre valeur de {@code over} écrase {@code base}. */
    private static Map<String, Object> deepMerge(Map<String, Object> base, Map<String, Object> over) {
        // Starting from a copy of base keeps the default key order, and keys found only in the
        // user document are appended after it.
        Map<String, Object> out = new LinkedHashMap<>(base);
        for (Map.Entry<String, Object> e : over.entrySet()) {
            Object baseVal = out.get(e.getKey());
            Object overVal = e.getValue();
            // Only a map meeting a map recurses. Lists are replaced whole, so a user lore or
            // commands list replaces the default one rather than adding to it. A key written with
            // no value (null) overrides the default with null, leaving the parser's own fallback
            // to apply.
            if (baseVal instanceof Map<?, ?> bm && overVal instanceof Map<?, ?> om) {
                out.put(e.getKey(), deepMerge(castMap(bm), castMap(om)));
            } else {
                out.put(e.getKey(), overVal);
            }
        }
        return out;
    }

    /** Écrit le fichier par défaut embarqué dans {@code config/} (ne remplace jamais un fichier existant). */
    private static void copyDefault(String fileName, Path target) {
        // Files.copy without options fails if the target exists; readYaml calls this only after
        // checking that the file is absent.
        try (InputStream in = JobsConfigLoader.class.getResourceAsStream(DEFAULTS_CLASSPATH + fileName)) {
            // A missing resource is only warned about; readDefault then also yields an empty map,
            // so every value takes its parser default.
            if (in == null) {
                SynolinMod.LOGGER.warn("[PokéTopia][Jobs] Aucun défaut embarqué pour {}", fileName);
                return;
            }
            Files.copy(in, target);
            SynolinMod.LOGGER.info("[PokéTopia][Jobs] Création de la config par défaut : {}", fileName);
        } catch (IOException e) {
            SynolinMod.LOGGER.error("[PokéTopia][Jobs] Impossible d'écrire {} : {}", fileName, e.toString());
        }
    }

    // --- Parsing défensif (carte manquante = tolérée) -------------------

    private static JobXpConfig parseXp(JobType job, Map<String, Object> root) {
        // A missing or non-numeric xp_base gives 100; LevelCurve.build raises anything below 1 to
        // 1 for the curve, while the raw value is still stored in JobXpConfig.
        int xpBase = asInt(root.get("xp_base"), 100);
        // asNumberMap drops non-number values, so a multiplier written as a quoted string is
        // skipped and that range falls back to ×1.
        List<LevelCurve.Range> ranges = LevelCurve.parseRanges(asNumberMap(root.get("multiplicateurs")));
        LevelCurve curve = LevelCurve.build(xpBase, ranges);

        Map<String, XpAction> actions = new LinkedHashMap<>();
        // castMap returns an empty map when actions is absent or not a map, so the loop then does
        // nothing.
        Map<String, Object> rawActions = castMap(root.get("actions"));
        for (Map.Entry<String, Object> e : rawActions.entrySet()) {
            Map<String, Object> a = castMap(e.getValue());
            // An action without display shows its key, and one without a numeric xp grants 0.
            String display = asString(a.get("display"), e.getKey());
            int xp = asInt(a.get("xp"), 0);
            actions.put(e.getKey(), new XpAction(e.getKey(), display, xp));
        }
        // An empty action table is only warned about; the job still loads, and xpFor returns 0 for
        // every key.
        if (actions.isEmpty()) {
            SynolinMod.LOGGER.warn("[PokéTopia][Jobs] xp_{}.yml ne définit aucune action", job.id());
        }
        return new JobXpConfig(xpBase, curve, actions);
    }

    private static JobRewardsConfig parseRewards(Map<String, Object> root) {
        TreeMap<Integer, RewardEntry> byLevel = new TreeMap<>();
        // castMap turns YAML integer keys such as 10 into "10", which tryInt parses back;
        // non-numeric keys are skipped. Keys are trimmed, so "10" and " 10" collide and the later
        // one wins.
        Map<String, Object> rawRewards = castMap(root.get("rewards"));
        for (Map.Entry<String, Object> e : rawRewards.entrySet()) {
            Integer level = tryInt(e.getKey());
            if (level == null) continue;
            Map<String, Object> entry = castMap(e.getValue());
            Map<String, Object> display = castMap(entry.get("display"));
            // The defaults are a paper icon and the name "Niveau <level>"; lore and commands
            // become empty lists when those keys are absent.
            String material = asString(display.get("material"), "minecraft:paper");
            String name = asString(display.get("name"), "Niveau " + level);
            List<String> lore = asStringList(display.get("lore"));
            List<String> commands = asStringList(entry.get("commands"));
            // The TreeMap orders the tiers by level, whatever order they have in the file.
            byLevel.put(level, new RewardEntry(level, material, name, lore, commands));
        }
        return new JobRewardsConfig(byLevel);
    }

    private static QuestsConfig parseQuests(Map<String, Object> root) {
        // Both a missing key and an unparseable value end at 05:00, the latter through parseTime.
        LocalTime reset = parseTime(asString(root.get("reset_daily_hour"), "05:00"));
        Map<JobType, List<QuestDefinition>> pools = new EnumMap<>(JobType.class);
        Map<String, Object> rawJobs = castMap(root.get("quetes"));
        for (Map.Entry<String, Object> jobEntry : rawJobs.entrySet()) {
            // Keys under quetes are matched with JobType.byId, and unknown ones are skipped; jobs
            // with no key get an empty pool from the QuestsConfig constructor.
            JobType job = JobType.byId(jobEntry.getKey()).orElse(null);
            if (job == null) continue; // métier inconnu : ignoré
            List<QuestDefinition> pool = new ArrayList<>();
            Map<String, Object> rawQuests = castMap(jobEntry.getValue());
            for (Map.Entry<String, Object> q : rawQuests.entrySet()) {
                Map<String, Object> qm = castMap(q.getValue());
                // A missing rewards map gives 0 job xp, 0 global xp and no commands; objective
                // defaults to 1 and action to an empty string.
                Map<String, Object> rw = castMap(qm.get("rewards"));
                // Quest ids come from map keys, so they are unique within one job's pool.
                pool.add(new QuestDefinition(
                        q.getKey(),
                        job.id(),
                        asString(qm.get("display"), q.getKey()),
                        asStringList(qm.get("description")),
                        asString(qm.get("action"), ""),
                        asInt(qm.get("objectif"), 1),
                        asInt(rw.get("job_xp"), 0),
                        asInt(rw.get("global_xp"), 0),
                        asStringList(rw.get("commands"))
                ));
            }
            pools.put(job, pool);
        }
        return new QuestsConfig(reset, pools);
    }

    private static LocalTime parseTime(String value) {
        try {
            // Trimming allows surrounding spaces; any parse failure is logged and replaced by
            // 05:00, so a bad value never blocks loading.
            return LocalTime.parse(value.trim(), HH_MM);
        } catch (RuntimeException e) {
            SynolinMod.LOGGER.warn("[PokéTopia][Jobs] reset_daily_hour invalide '{}', fallback 05:00", value);
            return LocalTime.of(5, 0);
        }
    }

    // --- Coercions tolérantes (SnakeYAML renvoie du brut) ---------------

    private static Map<String, Object> castMap(Object o) {
        // Every key is stringified with String.valueOf, so numeric YAML keys become strings and a
        // null key becomes "null". A non-map input yields a fresh empty map, letting callers chain
        // get calls without null checks.
        if (o instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) out.put(String.valueOf(e.getKey()), e.getValue());
            return out;
        }
        return new LinkedHashMap<>();
    }

    private static Map<String, Number> asNumberMap(Object o) {
        Map<String, Number> out = new LinkedHashMap<>();
        if (o instanceof Map<?, ?> m) {
            for (Map.Entry<?, ?> e : m.entrySet()) {
                // Only Number values are kept: 1.5 stays, while "1.5" is dropped.
                if (e.getValue() instanceof Number n) out.put(String.valueOf(e.getKey()), n);
            }
        }
        return out;
    }

    private static List<String> asStringList(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List<?> list) {
            // Null items are dropped and the others are stringified; a bare string becomes a
            // one-element list, and any other type gives an empty list.
            for (Object item : list) if (item != null) out.add(String.valueOf(item));
        } else if (o instanceof String s) {
            out.add(s);
        }
        return out;
    }

    private static int asInt(Object o, int def) {
        // Numbers are truncated by intValue, so 2.9 gives 2; numeric strings are trimmed and
        // parsed; anything else, including null, returns def.
        if (o instanceof Number n) return n.intValue();
        if (o instanceof String s) {
            Integer i = tryInt(s);
            if (i != null) return i;
        }
        return def;
    }

    private static Integer tryInt(String s) {
        try {
            // Returns null instead of throwing, so callers can choose a default or skip the entry.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String asString(Object o, String def) {
        // Any non-null value is rendered with String.valueOf, so a YAML number 5 becomes "5"; only
        // a missing or null value takes def.
        return o == null ? def : String.valueOf(o);
    }
}
