package com.synolin.dungeon.lobby;

import com.synolin.dungeon.gen.Rarity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Un groupe de donjon : un chef, des membres (1 à 4), des réglages, et un donjon
 * choisi. Le lobby ne stocke que le slug du donjon.
 */
public final class Lobby {

    public enum State {
        /** Le groupe attend le lancement. */
        WAITING,
        /** Le donjon a été lancé. */
        IN_DUNGEON
    }

    private final String id;
    private UUID chief;
    /**
     * Insertion order is the join order. When the chief leaves, LobbyService hands the role to the
     * first remaining member, so this must stay a LinkedHashSet.
     */
    private final LinkedHashSet<UUID> members = new LinkedHashSet<>();

    private boolean isPublic = true;
    private int maxPlayers = 4;
    private Rarity rarity = Rarity.COMMUN;
    private String dungeon = null; // slug du donjon choisi
    private State state = State.WAITING;

    public Lobby(String id, UUID chief) {
        this.id = id;
        this.chief = chief;
        members.add(chief);
    }

    public String id() { return id; }
    public UUID chief() { return chief; }
    public void setChief(UUID chief) { this.chief = chief; }
    /**
     * Returns the live set, not a copy. LobbyService adds and removes members through it directly.
     */
    public Set<UUID> members() { return members; }
    public boolean isPublic() { return isPublic; }
    public void setPublic(boolean isPublic) { this.isPublic = isPublic; }
    public int maxPlayers() { return maxPlayers; }
    /**
     * Clamped to 1..4, so 7 becomes 4 and 0 becomes 1. The service refuses values below the
     * current member count before calling this.
     */
    public void setMaxPlayers(int maxPlayers) { this.maxPlayers = Math.max(1, Math.min(4, maxPlayers)); }
    public Rarity rarity() { return rarity; }
    public void setRarity(Rarity rarity) { this.rarity = rarity; }
    public String dungeon() { return dungeon; }
    public void setDungeon(String dungeon) { this.dungeon = dungeon; }
    public State state() { return state; }
    public void setState(State state) { this.state = state; }

    public boolean isChief(UUID player) { return chief.equals(player); }
    /**
     * Uses >=, so a lobby at or above its limit counts as full.
     */
    public boolean isFull() { return members.size() >= maxPlayers; }
    public boolean contains(UUID player) { return members.contains(player); }
}
