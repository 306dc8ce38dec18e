/*
 * Stores each player's job progress as one YAML file named by UUID under a "playerdata" folder,
 * and keeps a memory cache of loaded players. Data enters the cache through get, which reads the
 * file through fromMap, and leaves it through unload or saveAll, which write it back with toMap
 * and save. The cache is the live copy: once a player is cached, scanForLeaderboard prefers that
 * copy to the file on disk. Readers are lenient: the as* and castMap helpers turn missing or
 * wrongly typed YAML values into defaults, so a partial file still loads.
 */
package com.synolin.jobs.data;

import com.synolin.SynolinMod;
import com.synolin.jobs.JobType;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Persistance YAML des données de job, 1 fichier par joueur :
 * {@code playerdata/<uuid>.yml}. Cache mémoire des joueurs chargés.
 *
 * Écritures atomiques (fichier tmp + move) avec repli sur un move simple.
 */
public final class PlayerDataStore {

    /**
     * Resolved once in the constructor; every player file, temp file and backup lives directly in
     * this folder.
     */
    private final Path dir;
    /**
     * Concurrent map, so lookups and loads from different threads do not corrupt it; it holds at
     * most one entry per UUID.
     */
    private final Map<UUID, PlayerJobsData> cache = new ConcurrentHashMap<>();
    private final Yaml yaml;

    public PlayerDataStore(Path baseDir) {
        this.dir = baseDir.resolve("playerdata");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create jobs playerdata dir: " + dir, e);
        }
        // Block style with a 2-space indent gives one key per line in the saved files.
        DumperOptions opts = new DumperOptions();
        opts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        opts.setPrettyFlow(true);
        opts.setIndent(2);
        this.yaml = new Yaml(opts);
    }

    /** Retourne les données du joueur, chargées depuis le disque si absentes du cache. */
    public PlayerJobsData get(UUID uuid, String name) {
        // The disk read runs inside computeIfAbsent, so a player is loaded at most once while
        // cached. The given name is used only when the file is missing, unreadable or has no
        // "name" field.
        return cache.computeIfAbsent(uuid, u -> loadFromDisk(u, name));
    }

    /** Accès sans chargement (null si le joueur n'est pas en cache). */
    public PlayerJobsData getCached(UUID uuid) {
        return cache.get(uuid);
    }

    public void unload(UUID uuid) {
        // Removing the entry before saving means a later get reloads from the file just written.
        PlayerJobsData data = cache.remove(uuid);
        if (data != null) save(data);
    }

    public void saveAll() {
        // Writes each cached player's file in turn; a failure is logged by save and does not stop
        // the others.
        for (PlayerJobsData data : cache.values()) save(data);
    }

    /**
     * UNION cache ∪ disque : inclut les joueurs hors ligne ; pour les joueurs en cache,
     * les données mémoire remplacent celles lues sur le disque.
     */
    public java.util.List<LbRow> scanForLeaderboard() {
        Map<UUID, LbRow> rows = new java.util.LinkedHashMap<>();
        try (java.util.stream.Stream<Path> paths = Files.list(dir)) {
            // Only names ending in ".yml" are scanned, so "<uuid>.yml.tmp" leftovers and
            // "<uuid>.yml.<millis>.bak" backups are skipped.
            paths.filter(p -> p.getFileName().toString().endsWith(".yml")).forEach(p -> {
                try (Reader r = Files.newBufferedReader(p)) {
                    Object root = yaml.load(r);
                    if (!(root instanceof Map<?, ?> m)) return;
                    Map<String, Object> map = castMap(m);
                    UUID uuid = parseUuid(map.get("uuid"), p.getFileName().toString());
                    if (uuid == null) return;
                    String name = asString(map.get("name"), uuid.toString());
                    Map<JobType, Integer> levels = new EnumMap<>(JobType.class);
                    Map<JobType, Long> reachedAt = new EnumMap<>(JobType.class);
                    Map<String, Object> jobs = castMap(map.get("jobs"));
                    for (JobType job : JobType.values()) {
                        Map<String, Object> jm = castMap(jobs.get(job.id()));
                        // A job missing from the file counts as level 1, reached at 0, matching
                        // the LbRow defaults.
                        levels.put(job, asInt(jm.get("level"), 1));
                        reachedAt.put(job, asLong(jm.get("level_reached_at"), 0L));
                    }
                    // A second file giving the same UUID replaces the earlier row for that key.
                    rows.put(uuid, new LbRow(uuid, name, levels, reachedAt));
                } catch (IOException | RuntimeException ignored) {
                    // fichier illisible : saute
                }
            });
        } catch (IOException e) {
            // A failed listing is only logged; cached players are still returned below.
            SynolinMod.LOGGER.error("[PokéTopia][Jobs] Scan leaderboard échoué : {}", e.toString());
        }
        // Cached data overwrites disk rows by UUID; LinkedHashMap.put keeps the disk row's
        // position, and players with no file yet are appended at the end.
        for (PlayerJobsData data : cache.values()) {
            Map<JobType, Integer> levels = new EnumMap<>(JobType.class);
            Map<JobType, Long> reachedAt = new EnumMap<>(JobType.class);
            for (JobType job : JobType.values()) {
                levels.put(job, data.job(job).level());
                reachedAt.put(job, data.job(job).levelReachedAt());
            }
            rows.put(data.uuid(), new LbRow(data.uuid(), data.name(), levels, reachedAt));
        }
        return new java.util.ArrayList<>(rows.values());
    }

    /** UUID depuis le champ {@code uuid} du YAML, ou repli sur le nom de fichier (contrat : le nom de fichier EST l'UUID). */
    private static UUID parseUuid(Object value, String fileName) {
        try {
            // A "uuid" field that is present but malformed gives null; there is no fallback to the
            // file name in that case.
            if (value != null) return UUID.fromString(String.valueOf(value));
            // Example: "abc.yml" with no uuid field becomes "abc", which UUID.fromString rejects,
            // so the file is skipped.
            return UUID.fromString(fileName.replace(".yml", ""));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /** Ligne légère du classement : niveaux par métier + horodatage d'atteinte du niveau courant (départage). */
    public record LbRow(UUID uuid, String name, Map<JobType, Integer> levels, Map<JobType, Long> reachedAt) {

        public int jobLevel(JobType job) {
            // Jobs absent from the map count as level 1, the same default the scan uses.
            return levels.getOrDefault(job, 1);
        }

        public int jobsLevel() {
            int sum = 0;
            // Example: levels 3 and 5 give 8, the same sum PlayerJobsData.jobsLevel computes.
            for (int v : levels.values()) sum += v;
            return sum;
        }

        public long jobReachedAt(JobType job) {
            return reachedAt.getOrDefault(job, 0L);
        }

        /** Horodatage max d'atteinte sur tous les métiers. */
        public long jobsLevelReachedAt() {
            long max = 0L;
            // Starts at 0, so a row with no timestamps reports 0.
            for (long v : reachedAt.values()) max = Math.max(max, v);
            return max;
        }
    }

    private PlayerJobsData loadFromDisk(UUID uuid, String name) {
        Path file = dir.resolve(uuid + ".yml");
        // A first-time player gets fresh defaults without a file being created; the first save
        // writes it.
        if (!Files.exists(file)) {
            return new PlayerJobsData(uuid, name);
        }
        try (Reader r = Files.newBufferedReader(file)) {
            Object root = yaml.load(r);
            // A root that is not a map, such as an empty file that loads as null, falls through to
            // fresh defaults without a backup.
            if (root instanceof Map<?, ?> m) {
                return fromMap(uuid, name, castMap(m));
            }
        } catch (IOException | RuntimeException e) {
            SynolinMod.LOGGER.error("[PokéTopia][Jobs] Lecture playerdata {} échouée : {}", uuid, e.toString());
            // Copie de l'ancien fichier avant que la prochaine sauvegarde ne le remplace.
            Path backup = dir.resolve(uuid + ".yml." + System.currentTimeMillis() + ".bak");
            try {
                Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
                SynolinMod.LOGGER.error("[PokéTopia][Jobs] Copie de playerdata {} conservée : {}", uuid, backup);
            } catch (IOException copyFail) {
                SynolinMod.LOGGER.error("[PokéTopia][Jobs] Copie playerdata {} échouée : {}", uuid, copyFail.toString());
            }
        }
        // Reached on any failure; the next save overwrites the broken file with these defaults.
        return new PlayerJobsData(uuid, name);
    }

    private PlayerJobsData fromMap(UUID uuid, String name, Map<String, Object> root) {
        // The name stored in the file wins over the name passed by the caller.
        PlayerJobsData data = new PlayerJobsData(uuid, asString(root.get("name"), name));

        Map<String, Object> jobs = castMap(root.get("jobs"));
        for (JobType job : JobType.values()) {
            Map<String, Object> jm = castMap(jobs.get(job.id()));
            // A missing or empty job section leaves that job's JobProgress as the constructor
            // built it.
            if (jm.isEmpty()) continue;
            JobProgress p = data.job(job);
            p.setLevel(asInt(jm.get("level"), 1));
            p.setXp(asLong(jm.get("xp"), 0L));
            p.setLevelReachedAt(asLong(jm.get("level_reached_at"), 0L));
            // Non-numeric entries in the list are dropped by asIntList.
            for (int lvl : asIntList(jm.get("claimed_rewards"))) p.markClaimed(lvl);
        }

        // The saved "level" key is not read back, because jobsLevel is always recomputed as the
        // sum of job levels.
        Map<String, Object> jl = castMap(root.get("jobs_level"));
        // global_xp : clé canonique ; xp : anciens fichiers ; sinon 0.
        data.setGlobalXp(asLong(jl.get("global_xp"), asLong(jl.get("xp"), 0L)));
        data.jobsLevelClaimedRewards().addAll(asIntList(jl.get("claimed_rewards")));

        Map<String, Object> dq = castMap(root.get("daily_quests"));
        // A missing or badly formatted date loads as null.
        data.setLastQuestReset(asDate(dq.get("last_reset")));
        for (JobType job : JobType.values()) {
            Map<String, Object> qm = castMap(dq.get(job.id()));
            if (qm.isEmpty()) continue;
            data.dailyQuests().put(job, new DailyQuestState(
                    asString(qm.get("quest_id"), null),
                    asInt(qm.get("progress"), 0),
                    asBool(qm.get("completed")),
                    asBool(qm.get("claimed"))
            ));
        }

        Map<String, Object> boosts = castMap(root.get("boosts"));
        for (JobType job : JobType.values()) {
            Map<String, Object> bm = castMap(boosts.get(job.id()));
            if (bm.isEmpty()) continue;
            Instant exp = asInstant(bm.get("expires_at"));
            // A boost whose expiry is missing or unparsable is dropped. A missing multiplier
            // defaults to 1.0, which isActive treats as inactive.
            if (exp != null) {
                data.boosts().put(job, new BoostState(asDouble(bm.get("multiplier"), 1.0), exp));
            }
        }

        return data;
    }

    public void save(PlayerJobsData data) {
        Path file = dir.resolve(data.uuid() + ".yml");
        Path tmp = dir.resolve(data.uuid() + ".yml.tmp");
        // Writing to a separate temp file leaves the previous save untouched if the dump fails
        // part way; the temp file may then remain.
        try (Writer w = Files.newBufferedWriter(tmp)) {
            yaml.dump(toMap(data), w);
        } catch (IOException e) {
            SynolinMod.LOGGER.error("[PokéTopia][Jobs] Écriture playerdata {} échouée : {}", data.uuid(), e.toString());
            return;
        }
        try {
            // Tries an atomic replace first; when the file system rejects that, the plain move
            // below still replaces the file, but not atomically.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicFail) {
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                SynolinMod.LOGGER.error("[PokéTopia][Jobs] Remplacement playerdata {} échoué : {}", data.uuid(), e.toString());
            }
        }
    }

    private Map<String, Object> toMap(PlayerJobsData data) {
        // LinkedHashMap keeps keys in insertion order, so each file lists its sections in the
        // order built here.
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("uuid", data.uuid().toString());
        root.put("name", data.name());

        Map<String, Object> jobs = new LinkedHashMap<>();
        for (JobType job : JobType.values()) {
            JobProgress p = data.job(job);
            Map<String, Object> jm = new LinkedHashMap<>();
            jm.put("level", p.level());
            jm.put("xp", p.xp());
            jm.put("level_reached_at", p.levelReachedAt());
            // Claimed rewards are copied into a list because asIntList reads back only a YAML
            // sequence.
            jm.put("claimed_rewards", new java.util.ArrayList<>(p.claimedRewards()));
            jobs.put(job.id(), jm);
        }
        root.put("jobs", jobs);

        Map<String, Object> jl = new LinkedHashMap<>();
        // Written for readers of the file only; fromMap ignores it.
        jl.put("level", data.jobsLevel());
        jl.put("global_xp", data.globalXp());
        jl.put("claimed_rewards", new java.util.ArrayList<>(data.jobsLevelClaimedRewards()));
        root.put("jobs_level", jl);

        Map<String, Object> dq = new LinkedHashMap<>();
        // A null date is written as YAML null and reads back as null through asDate.
        dq.put("last_reset", data.lastQuestReset() == null ? null : data.lastQuestReset().toString());
        for (Map.Entry<JobType, DailyQuestState> e : data.dailyQuests().entrySet()) {
            DailyQuestState q = e.getValue();
            Map<String, Object> qm = new LinkedHashMap<>();
            qm.put("quest_id", q.questId());
            qm.put("progress", q.progress());
            qm.put("completed", q.completed());
            qm.put("claimed", q.claimed());
            dq.put(e.getKey().id(), qm);
        }
        root.put("daily_quests", dq);

        Map<String, Object> boosts = new LinkedHashMap<>();
        for (Map.Entry<JobType, BoostState> e : data.boosts().entrySet()) {
            BoostState b = e.getValue();
            Map<String, Object> bm = new LinkedHashMap<>();
            bm.put("multiplier", b.multiplier());
            // Instant.toString gives ISO-8601, which asInstant parses back with Instant.parse.
            bm.put("expires_at", b.expiresAt().toString());
            boosts.put(e.getKey().id(), bm);
        }
        root.put("boosts", boosts);

        return root;
    }

    private static Map<String, Object> castMap(Object o) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (o instanceof Map<?, ?> m) {
            // Keys are converted to strings, so a YAML key 1 becomes "1"; a non-map yields an
            // empty map, which lets nested lookups on missing sections give defaults.
            for (Map.Entry<?, ?> e : m.entrySet()) out.put(String.valueOf(e.getKey()), e.getValue());
        }
        return out;
    }

    private static List<Integer> asIntList(Object o) {
        List<Integer> out = new java.util.ArrayList<>();
        if (o instanceof List<?> list) {
            for (Object item : list) {
                // Non-numeric items are skipped; doubles are truncated, so 2.9 becomes 2.
                if (item instanceof Number n) out.add(n.intValue());
            }
        }
        return out;
    }

    private static int asInt(Object o, int def) {
        return o instanceof Number n ? n.intValue() : def;
    }

    private static long asLong(Object o, long def) {
        return o instanceof Number n ? n.longValue() : def;
    }

    private static double asDouble(Object o, double def) {
        return o instanceof Number n ? n.doubleValue() : def;
    }

    private static boolean asBool(Object o) {
        // Only a real Boolean true counts; the string "true" gives false.
        return o instanceof Boolean b && b;
    }

    private static String asString(Object o, String def) {
        // Non-string values are turned into text, so a numeric name 42 becomes "42".
        return o == null ? def : String.valueOf(o);
    }

    private static LocalDate asDate(Object o) {
        if (o == null) return null;
        try {
            return LocalDate.parse(String.valueOf(o));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Instant asInstant(Object o) {
        if (o == null) return null;
        try {
            return Instant.parse(String.valueOf(o));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
