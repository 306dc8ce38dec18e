package com.synolin.champions.data.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synolin.SynolinMod;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

/**
 * Lecture / écriture JSON des données champions (Gson). Ne lève jamais d'exception : une erreur
 * est journalisée, la lecture retombe sur le repli et l'écriture laisse l'ancien fichier intact.
 */
public final class JsonStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private JsonStorage() {}

    /** Le contenu de {@code file} lu comme {@code type}, ou {@code fallback.get()} s'il manque, est vide ou illisible. */
    public static <T> T read(Path file, Type type, Supplier<T> fallback) {
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                T value = GSON.fromJson(r, type);
                // An empty file or a JSON null gives null, which falls through to the fallback.
                if (value != null) return value;
            } catch (Exception e) {
                SynolinMod.LOGGER.error("[PokéTopia][Champions] Lecture de {} échouée : {}", file, e.toString());
            }
        }
        return fallback.get();
    }

    /** Écrit {@code value} dans {@code file} via un fichier temporaire voisin puis un déplacement. */
    public static void write(Path file, Object value) {
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Path dir = file.toAbsolutePath().getParent();
            if (dir != null) Files.createDirectories(dir);
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(value, w);
            }
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia][Champions] Écriture de {} échouée : {}", file, e.toString());
            try {
                Files.deleteIfExists(tmp);
            } catch (Exception ignored) {
                // Nothing more to do: the previous file is still in place.
            }
        }
    }
}
