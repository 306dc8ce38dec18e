/*
 * Keeps every dungeon room template in a static map keyed by id, mirrored as one .nbt file per
 * room under the Fabric config directory. loadAll clears the map and rebuilds it from that
 * directory through read, while save, delete and reassign change the map and the matching file
 * together. write and read define the file layout: room metadata, socket and marker lists in local
 * coordinates, and the captured structure compound nested under "structure". The lookups get, all,
 * byType and byTypeForDungeon read only the map, so they reflect the disk only after loadAll or
 * after changes made through this class.
 */
package com.synolin.dungeon.room;

import com.synolin.SynolinMod;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;

/**
 * Charge/ sauvegarde les modèles de salle (format de structure de Minecraft) :
 * salle = fichier .nbt.
 */
public final class RoomStore {

    /** Salles chargées, par identifiant. */
    private static final Map<String, RoomTemplate> ROOMS = new LinkedHashMap<>();

    private RoomStore() {
    }

    /** Dossier des salles de donjon : {@code config/synolin/dungeons/rooms/}. */
    public static Path roomsDir() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("synolin").resolve("dungeons").resolve("rooms");
    }

    /** (re)charge toutes les salles depuis le disque. */
    public static void loadAll() {
        // Cleared first so that rooms whose files were removed disappear. If listing fails below,
        // the map keeps only what was read before the failure.
        ROOMS.clear();
        Path dir = roomsDir();
        try {
            // A missing directory is created and the method returns with an empty map, skipping
            // the count log.
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
                return;
            }
            // Only files ending in .nbt are read. The map key is the id stored inside the file,
            // not the file name, so two files storing the same id leave whichever one the stream
            // yields last.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.nbt")) {
                for (Path file : stream) {
                    // Each file is read in its own try, so one unreadable room, such as one with
                    // an unknown socket direction, is logged and skipped without stopping the
                    // rest.
                    try {
                        RoomTemplate room = read(file);
                        ROOMS.put(room.id(), room);
                    } catch (Exception e) {
                        SynolinMod.LOGGER.error("[PokéTopia] Salle de donjon illisible : {}",
                                file.getFileName(), e);
                    }
                }
            }
        } catch (IOException e) {
            SynolinMod.LOGGER.error("[PokéTopia] Impossible de charger les salles de donjon", e);
        }
        SynolinMod.LOGGER.info("[PokéTopia] {} salle(s) de donjon chargée(s)", ROOMS.size());
    }

    public static RoomTemplate get(String id) {
        return ROOMS.get(id);
    }

    public static Collection<RoomTemplate> all() {
        // Returns the map's live values view in insertion order, not a snapshot, so later saves
        // and deletes show through it.
        return ROOMS.values();
    }

    /** Salles d'un type donné. */
    public static List<RoomTemplate> byType(RoomType type) {
        List<RoomTemplate> out = new ArrayList<>();
        for (RoomTemplate r : ROOMS.values()) {
            // Keeps the map's insertion order; enum identity is compared, so a null type matches
            // only rooms whose type is null.
            if (r.type() == type) out.add(r);
        }
        return out;
    }

    /** Enregistre une salle (en mémoire et sur disque). */
    public static void save(RoomTemplate room) throws IOException {
        Path dir = roomsDir();
        // Created on every save, so writing works even when the directory does not exist yet.
        Files.createDirectories(dir);
        Path file = dir.resolve(room.id() + ".nbt");
        // L'identifiant ne doit pas faire sortir le fichier du dossier des salles.
        if (!file.normalize().startsWith(dir.normalize())) {
            throw new IOException("Identifiant de salle invalide : " + room.id());
        }
        // The file is written before the map is updated, so a failed write leaves memory
        // unchanged. An existing id keeps its map position while its file is overwritten.
        class_2507.method_30614(write(room), file);
        ROOMS.put(room.id(), room);
    }

    private static class_2487 write(RoomTemplate room) {
        class_2487 root = new class_2487();
        root.method_10582("id", room.id());
        // Stored by enum name, which read passes back through RoomType.fromString.
        root.method_10582("type", room.type().name());
        // Universal rooms omit the key entirely, and read turns its absence back into null.
        if (room.dungeon() != null) root.method_10582("dungeon", room.dungeon());
        root.method_10569("sizeX", room.size().method_10263());
        root.method_10569("sizeY", room.size().method_10264());
        root.method_10569("sizeZ", room.size().method_10260());

        class_2499 sockets = new class_2499();
        for (RoomSocket s : room.sockets()) {
            class_2487 c = new class_2487();
            // Stored as offsets from the room's min corner, not as world coordinates.
            c.method_10569("x", s.localPos().method_10263());
            c.method_10569("y", s.localPos().method_10264());
            c.method_10569("z", s.localPos().method_10260());
            c.method_10582("dir", s.dir().name());
            sockets.add(c);
        }
        root.method_10566("sockets", sockets);

        class_2499 markers = new class_2499();
        for (RoomMarker m : room.markers()) {
            class_2487 c = new class_2487();
            c.method_10582("role", m.role().name());
            c.method_10569("x", m.localPos().method_10263());
            c.method_10569("y", m.localPos().method_10264());
            c.method_10569("z", m.localPos().method_10260());
            markers.add(c);
        }
        root.method_10566("markers", markers);

        // The captured structure compound is nested under "structure", and read returns it as the
        // template geometry.
        root.method_10566("structure", room.structureNbt());
        return root;
    }

    private static RoomTemplate read(Path file) throws IOException {
        class_2487 root = class_2507.method_30613(file, class_2505.method_53898());
        String id = root.method_10558("id");
        RoomType type = RoomType.fromString(root.method_10558("type"));
        // A present key is returned as stored, and the RoomTemplate constructor still turns a
        // blank slug into null.
        String dungeon = root.method_10545("dungeon") ? root.method_10558("dungeon") : null;
        class_2382 size = new class_2382(
                root.method_10550("sizeX"), root.method_10550("sizeY"), root.method_10550("sizeZ"));

        List<RoomSocket> sockets = new ArrayList<>();
        // 10 is the NBT compound tag type requested for the list's entries.
        class_2499 socketList = root.method_10554("sockets", 10);
        for (int i = 0; i < socketList.size(); i++) {
            class_2487 c = socketList.method_10602(i);
            sockets.add(new RoomSocket(
                    new class_2338(c.method_10550("x"), c.method_10550("y"), c.method_10550("z")),
                    SocketDir.valueOf(c.method_10558("dir"))));
        }

        List<RoomMarker> markers = new ArrayList<>();
        class_2499 markerList = root.method_10554("markers", 10);
        for (int i = 0; i < markerList.size(); i++) {
            class_2487 c = markerList.method_10602(i);
            markers.add(new RoomMarker(
                    RoomMarker.Role.fromString(c.method_10558("role")),
                    new class_2338(c.method_10550("x"), c.method_10550("y"), c.method_10550("z"))));
        }

        class_2487 structure = root.method_10562("structure");
        return new RoomTemplate(id, type, dungeon, size, sockets, markers, structure);
    }

    /** Supprime une salle (mémoire + disque). Renvoie {@code true} si elle existait. */
    public static boolean delete(String id) throws IOException {
        // The map entry is removed before the path check, so the room leaves memory even when its
        // file is not deleted.
        RoomTemplate r = ROOMS.remove(id);
        Path dir = roomsDir();
        Path f = dir.resolve(id + ".nbt");
        // Ne supprime que des fichiers situés dans le dossier des salles.
        if (f.normalize().startsWith(dir.normalize()) && Files.exists(f)) Files.delete(f);
        // The result reflects only the map, not whether a file was deleted.
        return r != null;
    }

    /**
     * Réassigne une salle à un donjon ("" / null → universelle), en
     * conservant sa géométrie, ses sockets et ses marqueurs (réécrit le fichier).
     */
    public static void reassign(String id, String dungeon) throws IOException {
        RoomTemplate r = ROOMS.get(id);
        // An unknown id is a silent no-op.
        if (r == null) return;
        // Saving under the same id overwrites the file and replaces the map entry. withDungeon
        // goes through the constructor's blank-to-null rule, so an empty slug yields a universal
        // room.
        save(r.withDungeon(dungeon));
    }

    /**
     * Salles d'un type valides pour un donjon donné : universelles + celles qui
     * lui sont explicitement réservées.
     */
    public static List<RoomTemplate> byTypeForDungeon(RoomType type, String slug) {
        List<RoomTemplate> out = new ArrayList<>();
        for (RoomTemplate r : ROOMS.values()) {
            // belongsTo accepts rooms with no dungeon for any slug, so a null slug returns only
            // universal rooms.
            if (r.type() == type && r.belongsTo(slug)) out.add(r);
        }
        return out;
    }
}
