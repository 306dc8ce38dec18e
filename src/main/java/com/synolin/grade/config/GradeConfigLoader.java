package com.synolin.grade.config;

import com.synolin.SynolinMod;
import com.synolin.jobs.JobType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.yaml.snakeyaml.Yaml;

/**
 * Lit {@code config/synolin/grade/grades.yml} (copié depuis {@code /synolin/grade/defaults/} s'il
 * manque). Sections {@code grades}, {@code messages} et {@code settings} ; une section absente ou
 * un fichier illisible retombe sur le défaut embarqué, puis sur les valeurs codées.
 */
public final class GradeConfigLoader {

    /** Dossier du module Grade (config + playerdata), distinct de celui des métiers. */
    public static final Path CONFIG_DIR = Path.of("config", "synolin", "grade");

    private static final String FILE_NAME = "grades.yml";
    private static final String DEFAULT_RESOURCE = "/synolin/grade/defaults/" + FILE_NAME;

    private GradeConfigLoader() {}

    public static GradeConfig load() {
        Map<String, Object> defaults = readDefault();
        Map<String, Object> user = readUser();
        List<GradeDef> grades = parseGrades(section(user, defaults, "grades"));
        GradeMessages messages = parseMessages(section(user, defaults, "messages"));
        GradeSettings settings = parseSettings(section(user, defaults, "settings"));
        SynolinMod.LOGGER.info("[PokéTopia][Grade] Config chargée ({} grades)", grades.size());
        return new GradeConfig(new GradesConfig(grades), messages, settings);
    }

    // --- I/O ---

    private static Map<String, Object> readUser() {
        Path file = CONFIG_DIR.resolve(FILE_NAME);
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(CONFIG_DIR);
                try (InputStream in = GradeConfigLoader.class.getResourceAsStream(DEFAULT_RESOURCE)) {
                    if (in == null) return new LinkedHashMap<>();
                    Files.copy(in, file);
                    SynolinMod.LOGGER.info("[PokéTopia][Grade] Config par défaut écrite : {}", file);
                }
            }
            try (Reader r = Files.newBufferedReader(file)) {
                return asMap(new Yaml().load(r));
            }
        } catch (IOException | RuntimeException e) {
            SynolinMod.LOGGER.error("[PokéTopia][Grade] Lecture de {} échouée, défauts utilisés : {}",
                    file, e.toString());
            return new LinkedHashMap<>();
        }
    }

    private static Map<String, Object> readDefault() {
        try (InputStream in = GradeConfigLoader.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            return in == null ? new LinkedHashMap<>() : asMap(new Yaml().load(in));
        } catch (IOException | RuntimeException e) {
            SynolinMod.LOGGER.warn("[PokéTopia][Grade] Défaut embarqué illisible : {}", e.toString());
            return new LinkedHashMap<>();
        }
    }

    /** The user's section when present, else the embedded default's. */
    private static Object section(Map<String, Object> user, Map<String, Object> defaults, String key) {
        Object v = user.get(key);
        return v != null ? v : defaults.get(key);
    }

    // --- grades ---

    private static List<GradeDef> parseGrades(Object node) {
        List<GradeDef> out = new ArrayList<>();
        int index = 0;
        for (Map.Entry<String, Object> e : asMap(node).entrySet()) {
            String id = e.getKey();
            Map<String, Object> g = asMap(e.getValue());
            index++;
            List<Requirement> reqs = new ArrayList<>();
            if (g.get("requirements") instanceof List<?> list) {
                for (Object o : list) {
                    Requirement r = parseRequirement(id, asMap(o));
                    if (r != null) reqs.add(r);
                }
            }
            out.add(new GradeDef(
                id,
                asString(g.get("display_name"), id),
                asInt(g.get("order"), index),
                asString(g.get("icon"), "minecraft:paper"),
                asString(g.get("previous_grade"), null),
                asString(g.get("permission"), null),
                List.copyOf(reqs),
                stringList(g.get("advantages")),
                stringList(g.get("rankup_commands"))));
        }
        return out;
    }

    /** One requirement, or null (logged) when its type or values are unusable. */
    private static Requirement parseRequirement(String gradeId, Map<String, Object> m) {
        String type = asString(m.get("type"), "").toLowerCase(Locale.ROOT);
        boolean consume = asBool(m.get("consume_on_rankup"), false);
        switch (type) {
            case "item": {
                String item = asString(m.get("item"), null);
                if (item != null) return new ItemRequirement(item, Math.max(1, asInt(m.get("amount"), 1)), consume);
                break;
            }
            case "job": {
                Optional<JobType> job = JobType.byId(asString(m.get("job"), ""));
                if (job.isPresent()) return new JobRequirement(job.get(), asInt(m.get("level"), 1));
                break;
            }
            case "jobs_level":
                return new JobsLevelRequirement(asInt(m.get("level"), 1));
            case "money": {
                BigInteger amount = asBigInteger(m.get("amount"));
                if (amount != null && amount.signum() >= 0) return new MoneyRequirement(amount, consume);
                break;
            }
            case "playtime":
                return new PlaytimeRequirement(asInt(m.get("hours"), 1));
            default:
                break;
        }
        SynolinMod.LOGGER.warn("[PokéTopia][Grade] Prérequis ignoré pour le grade '{}' : {}", gradeId, m);
        return null;
    }

    // --- messages / settings ---

    private static GradeMessages parseMessages(Object node) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : asMap(node).entrySet()) {
            if (e.getValue() != null) out.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return new GradeMessages(Map.copyOf(out));
    }

    private static GradeSettings parseSettings(Object node) {
        Map<String, Object> m = asMap(node);
        GradeSettings d = GradeSettings.defaults();
        return new GradeSettings(
            asString(m.get("currency_name"), d.currencyName()),
            asBool(m.get("broadcast_rankups"), d.broadcastRankups()),
            asBool(m.get("log_rankups"), d.logRankups()));
    }

    // --- coercion ---

    private static Map<String, Object> asMap(Object o) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (o instanceof Map<?, ?> m) {
            for (Map.Entry<?, ?> e : m.entrySet()) out.put(String.valueOf(e.getKey()), e.getValue());
        }
        return out;
    }

    private static List<String> stringList(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List<?> list) for (Object e : list) if (e != null) out.add(String.valueOf(e));
        return List.copyOf(out);
    }

    private static String asString(Object o, String def) {
        if (o == null) return def;
        String s = String.valueOf(o).trim();
        return s.isEmpty() ? def : s;
    }

    private static boolean asBool(Object o, boolean def) {
        if (o instanceof Boolean b) return b;
        if (o instanceof String s) return Boolean.parseBoolean(s.trim());
        return def;
    }

    private static int asInt(Object o, int def) {
        if (o instanceof Number n) return n.intValue();
        if (o instanceof String s) {
            try { return Integer.parseInt(s.trim()); } catch (NumberFormatException ignored) {}
        }
        return def;
    }

    private static BigInteger asBigInteger(Object o) {
        if (o instanceof BigInteger b) return b;
        if (o instanceof Number n) return BigInteger.valueOf(n.longValue());
        if (o instanceof String s) {
            try { return new BigInteger(s.trim()); } catch (NumberFormatException ignored) {}
        }
        return null;
    }
}
