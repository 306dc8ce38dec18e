package com.synolin.dungeon.gen;

import com.synolin.dungeon.room.RoomType;

import java.util.HashSet;
import java.util.Set;

/** Un module de donjon placé, avec l'état de ses sockets (libres / raccordés). */
public final class PlacedModule {
    private final RoomPlacement placement;
    /** Index des sockets de cette salle déjà raccordés. */
    private final Set<Integer> connected = new HashSet<>();

    public PlacedModule(RoomPlacement placement) {
        this.placement = placement;
    }

    public RoomPlacement placement() { return placement; }
    /**
     * This is the live set, not a copy. Since it is a set, connecting the same index twice has no
     * further effect.
     */
    public Set<Integer> connected() { return connected; }
    public RoomType type() { return placement.room().type(); }

    public void connect(int socketIndex) {
        connected.add(socketIndex);
    }
}
