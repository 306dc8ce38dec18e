package com.synolin.dungeon.room;

import java.util.List;

import net.minecraft.class_2382;
import net.minecraft.class_2487;

/**
 * Modèle de salle de donjon capturé — immuable.
 *
 * <p>Mélange la géométrie (empaquetée avec le format de structure de Minecraft)
 * et les métadonnées dérivées du scan des marqueurs (ouvertures, spawn, coffre).
 */
public final class RoomTemplate {

    private final String id;
    private final RoomType type;
    /** Slug du donjon propriétaire, ou {@code null} = salle universelle. */
    private final String dungeon;
    private final class_2382 size;
    private final List<RoomSocket> sockets;
    private final List<RoomMarker> markers;
    /** Géométrie empaquetée (format de structure). */
    private final class_2487 structureNbt;

    public RoomTemplate(String id, RoomType type, String dungeon, class_2382 size, List<RoomSocket> sockets,
                        List<RoomMarker> markers, class_2487 structureNbt) {
        this.id = id;
        this.type = type;
        // A blank dungeon is stored as null, so "" means universal and is written without a
        // dungeon key.
        this.dungeon = (dungeon == null || dungeon.isBlank()) ? null : dungeon;
        this.size = size;
        // List.copyOf gives unmodifiable lists and throws NullPointerException on null elements.
        // Later changes to the caller's lists do not reach this template.
        this.sockets = List.copyOf(sockets);
        this.markers = List.copyOf(markers);
        this.structureNbt = structureNbt;
    }

    public String id() {
        return id;
    }

    public RoomType type() {
        return type;
    }

    /** Donjon propriétaire, ou {@code null} pour une salle universelle. */
    public String dungeon() {
        return dungeon;
    }

    /** Vrai si la salle est utilisable par ce donjon (universelle ou explicitement réservée). */
    public boolean belongsTo(String slug) {
        // A null slug matches only universal rooms, because equals(null) is false.
        return dungeon == null || dungeon.equals(slug);
    }

    public class_2382 size() {
        return size;
    }

    public List<RoomSocket> sockets() {
        return sockets;
    }

    public List<RoomMarker> markers() {
        return markers;
    }

    public class_2487 structureNbt() {
        return structureNbt;
    }

    /** Copie de cette salle avec un autre donjon propriétaire, le reste inchangé. */
    public RoomTemplate withDungeon(String newDungeon) {
        // The lists are already unmodifiable, so sharing them with the copy is fine.
        return new RoomTemplate(id, type, newDungeon, size, sockets, markers, structureNbt);
    }
}
