/*
 * Keeps, per player UUID, the world, exact position and rotation captured by remember, and mirrors
 * the whole map to a JSON array file under the world save folder after every change. init must run
 * first: it sets the file path and loads saved entries, and before it save does nothing. sendBack
 * consumes the stored entry through take and teleports the player there, or to the fallback
 * world's spawn when nothing is stored or the stored world is not loaded.
 */
package com.synolin.dungeon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.SynolinMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Mémorise où chaque joueur se trouvait avant d'entrer dans la dimension de donjon, afin
 * de pouvoir le renvoyer exactement là où il était en fin de run.
 *
 * Persisté dans synolin/dungeon_returns.json à la racine du monde pour survivre à un
 * redémarrage serveur entre l'entrée et la fin de la run.
 */
public final class DungeonReturnManager {
    private DungeonReturnManager() {}

    public record Return(class_5321<class_1937> world, double x, double y, double z, float yaw, float pitch) {}

    /**
     * ConcurrentHashMap lets lookups such as has run without locking; writes to the file are
     * serialized in save.
     */
    private static final Map<UUID, Return> RETURNS = new ConcurrentHashMap<>();
    private static Path file;

    /**
     * Loading clears the map first, so entries remembered before init are dropped.
     */
    public static void init(MinecraftServer server) {
        file = server.method_27050(class_5218.field_24188).resolve("synolin").resolve("dungeon_returns.json");
        load();
    }

    /** Mémorise la position actuelle du joueur. */
    public static void remember(class_3222 player) {
        // Calling again for the same player overwrites the earlier point, so only the last
        // position recorded is kept.
        RETURNS.put(player.method_5667(), new Return(
            player.method_51469().method_27983(),
            player.method_23317(), player.method_23318(), player.method_23321(),
            player.method_36454(), player.method_36455()
        ));
        save();
    }

    /**
     * Removes and returns the point, rewriting the file only when one existed; returns null for an
     * unknown player.
     */
    public static Return take(UUID player) {
        Return removed = RETURNS.remove(player);
        if (removed != null) save();
        return removed;
    }

    public static boolean has(UUID player) {
        return RETURNS.containsKey(player);
    }

    /**
     * Renvoie le joueur à son point mémorisé (ou au spawn de l'overworld s'il n'y en a pas
     * ou si sa dimension n'existe plus).
     */
    public static void sendBack(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        // The point is taken, not just read, so a second sendBack finds nothing and falls back to
        // spawn.
        Return r = take(player.method_5667());
        // A stored world key that no longer resolves to a loaded world yields null and triggers
        // the fallback too.
        class_3218 dest = r == null ? null : server.method_3847(r.world());
        double x;
        double y;
        double z;
        float yaw;
        float pitch;
        if (r == null || dest == null) {
            dest = server.method_30002();
            class_2338 spawn = dest.method_43126();
            // The block spawn position is centered by +0.5 on x and z, and the player's current
            // rotation is kept.
            x = spawn.method_10263() + 0.5; y = spawn.method_10264(); z = spawn.method_10260() + 0.5;
            yaw = player.method_36454(); pitch = player.method_36455();
            SynolinMod.LOGGER.warn("[PokéTopia] Aucun point de retour pour {} → repli sur le spawn overworld.",
                player.method_7334().getName());
        } else {
            x = r.x(); y = r.y(); z = r.z(); yaw = r.yaw(); pitch = r.pitch();
        }

        player.method_14251(dest, x, y, z, yaw, pitch);
    }

    private static void load() {
        RETURNS.clear();
        // A missing file, or init not yet run, leaves the map empty.
        if (file == null || !Files.exists(file)) return;
        try {
            String json = Files.readString(file, StandardCharsets.UTF_8);
            // Entries are added one by one, so a malformed entry stops loading with a warning
            // while the entries read before it stay in the map.
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : arr) {
                JsonObject o = el.getAsJsonObject();
                UUID id = UUID.fromString(o.get("player").getAsString());
                class_5321<class_1937> world = class_5321.method_29179(class_7924.field_41223,
                    class_2960.method_60654(o.get("world").getAsString()));
                RETURNS.put(id, new Return(world,
                    o.get("x").getAsDouble(), o.get("y").getAsDouble(), o.get("z").getAsDouble(),
                    o.get("yaw").getAsFloat(), o.get("pitch").getAsFloat()));
            }
            SynolinMod.LOGGER.info("[PokéTopia] {} point(s) de retour de donjon chargé(s).", RETURNS.size());
        } catch (Exception e) {
            SynolinMod.LOGGER.warn("[PokéTopia] Lecture des points de retour de donjon impossible", e);
        }
    }

    /**
     * Each save rewrites the full array; synchronized keeps two saves from writing the file at
     * once, and world keys are stored as id strings that load turns back into keys.
     */
    private static synchronized void save() {
        if (file == null) return;
        try {
            JsonArray arr = new JsonArray();
            for (Map.Entry<UUID, Return> e : RETURNS.entrySet()) {
                Return r = e.getValue();
                JsonObject o = new JsonObject();
                o.addProperty("player", e.getKey().toString());
                o.addProperty("world", r.world().method_29177().toString());
                o.addProperty("x", r.x()); o.addProperty("y", r.y()); o.addProperty("z", r.z());
                o.addProperty("yaw", r.yaw()); o.addProperty("pitch", r.pitch());
                arr.add(o);
            }
            // Creates the synolin folder on the first save.
            Files.createDirectories(file.getParent());
            Files.writeString(file, arr.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SynolinMod.LOGGER.warn("[PokéTopia] Sauvegarde des points de retour de donjon impossible", e);
        }
    }
}
