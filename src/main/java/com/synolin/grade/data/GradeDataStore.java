/*
 * Keeps each player's grade record in memory, keyed by UUID, and stores it as a small YAML file in
 * a playerdata folder under the given base directory. get loads a record on first access, and
 * later calls return that same cached object, so changes callers make to it are what save, unload
 * and saveAll write out. Loading falls back to a fresh record when the file is missing or
 * unreadable, and an unreadable file is first copied aside so the next save cannot overwrite it.
 * Saving writes a .tmp sibling and then moves it over the real file, trying an atomic move first.
 */
package com.synolin.grade.data;

import com.synolin.SynolinMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Store YAML par joueur dans {@code playerdata/<uuid>.yml}.
 * Cache en m\u00e9moire + \u00e9criture via fichier temporaire puis move
 * (atomique si le syst\u00e8me de fichiers le permet).
 */
public final class GradeDataStore {

    /**
     * Every file name is built inside this folder as the UUID plus a suffix, so one player maps to
     * one fixed path.
     */
    private final Path dir;
    /**
     * computeIfAbsent on a ConcurrentHashMap applies the loader at most once per absent key, so
     * two threads asking for the same player get one shared record.
     */
    private final Map<UUID, PlayerGradeData> cache = new ConcurrentHashMap<>();
    private final Yaml yaml;

    public GradeDataStore(Path baseDir) {
        this.dir = baseDir.resolve("playerdata");
        try {
            // If the folder cannot be created, construction fails with IllegalStateException, so
            // the file operations below can assume the folder exists.
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create grade playerdata dir: " + dir, e);
        }
        // Block style with indent 2 puts one key per line, giving a readable file such as "name:
        // <player name>" followed by "current_grade: <id>".
        DumperOptions opts = new DumperOptions();
        opts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        opts.setPrettyFlow(true);
        opts.setIndent(2);
        this.yaml = new Yaml(opts);
    }

    /** Retourne les donn\u00e9es en cache, charg\u00e9es du disque au besoin. */
    public PlayerGradeData get(UUID uuid, String name) {
        // name is used only when a new record is built; if the UUID is already cached, the
        // argument is ignored.
        return cache.computeIfAbsent(uuid, id -> loadFromDisk(id, name));
    }

    /** Retourne les donn\u00e9es en cache sans tenter de chargement. */
    public PlayerGradeData getCached(UUID uuid) {
        return cache.get(uuid);
    }

    /** D\u00e9charge le joueur du cache (sauve d'abord). */
    public void unload(UUID uuid) {
        // The entry is removed before saving; an unknown UUID removes nothing and writes nothing.
        PlayerGradeData data = cache.remove(uuid);
        if (data != null) {
            save(data);
        }
    }

    public void saveAll() {
        // This walks the live cache view, so records added while the loop runs may or may not be
        // saved in this pass.
        for (PlayerGradeData data : cache.values()) {
            save(data);
        }
    }

    private PlayerGradeData loadFromDisk(UUID uuid, String name) {
        Path file = dir.resolve(uuid + ".yml");
        // A missing file gives a new record with the caller's name, and nothing is written until a
        // save.
        if (!Files.exists(file)) {
            return new PlayerGradeData(uuid, name);
        }
        try (Reader r = Files.newBufferedReader(file)) {
            Object root = yaml.load(r);
            // A root that is not a map (an empty document loads as null) skips this branch and
            // reaches the fresh-profile return below without a backup.
            if (root instanceof Map<?, ?> m) {
                // The name stored in the file wins; the caller's name is used only when the "name"
                // key is absent.
                PlayerGradeData data = new PlayerGradeData(uuid, asString(m.get("name"), name));
                Object grade = m.get("current_grade");
                // String.valueOf keeps a numeric id usable, e.g. current_grade: 3 becomes "3".
                if (grade != null) data.setCurrentGrade(String.valueOf(grade));
                return data;
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well because SnakeYAML reports malformed YAML with
            // unchecked exceptions.
            SynolinMod.LOGGER.error("[Pok\u00e9Topia][Grade] Lecture playerdata {} \u00e9chou\u00e9e : {}",
                    uuid, e.toString());
            // Copie de l'ancien fichier avant que la prochaine sauvegarde ne le remplace.
            Path backup = dir.resolve(uuid + ".yml." + System.currentTimeMillis() + ".bak");
            try {
                // The backup is named <uuid>.yml.<millis>.bak; REPLACE_EXISTING covers two
                // failures in the same millisecond.
                Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
                SynolinMod.LOGGER.error("[Pok\u00e9Topia][Grade] Copie de playerdata {} conserv\u00e9e : {}", uuid, backup);
            } catch (IOException copyFail) {
                SynolinMod.LOGGER.error("[Pok\u00e9Topia][Grade] Copie playerdata {} \u00e9chou\u00e9e : {}", uuid, copyFail.toString());
            }
        }
        // Fichier illisible ou mal form\u00e9 : on repart d'un profil vierge.
        return new PlayerGradeData(uuid, name);
    }

    public void save(PlayerGradeData data) {
        Path file = dir.resolve(data.uuid() + ".yml");
        // The temp file sits in the same folder, so the move is a rename within one file system,
        // which the atomic option needs.
        Path tmp = dir.resolve(data.uuid() + ".yml.tmp");

        // LinkedHashMap keeps the keys in the file in the order uuid, name, current_grade.
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("uuid", data.uuid().toString());
        root.put("name", data.name());
        // A null grade is written as YAML null, and on load the null check leaves the grade unset.
        root.put("current_grade", data.currentGrade());

        try (Writer w = Files.newBufferedWriter(tmp)) {
            yaml.dump(root, w);
        } catch (IOException e) {
            SynolinMod.LOGGER.error("[Pok\u00e9Topia][Grade] \u00c9criture playerdata {} \u00e9chou\u00e9e : {}",
                    data.uuid(), e.toString());
            // If writing the temp file fails, the existing player file is left as it was, and the
            // method returns without moving anything.
            return;
        }
        try {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicFail) {
            try {
                // This fallback runs when the file system rejects an atomic move; a failure here
                // is only logged and never reaches the caller.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                SynolinMod.LOGGER.error("[Pok\u00e9Topia][Grade] Remplacement playerdata {} \u00e9chou\u00e9 : {}",
                        data.uuid(), e.toString());
            }
        }
    }

    private static String asString(Object o, String def) {
        return o == null ? def : String.valueOf(o);
    }
}
