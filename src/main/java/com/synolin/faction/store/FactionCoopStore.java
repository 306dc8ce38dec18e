/*
 * Keeps two mirrored in-memory indexes of coop links, player to factions and faction to players,
 * filled from the faction_coop table at construction. Reads are answered from these maps alone.
 * add and remove write SQLite first and change both maps only when a row was actually affected.
 * Every failure is logged and swallowed, so writes then return false and reads return whatever the
 * maps hold.
 */
package com.synolin.faction.store;

import com.synolin.SynolinMod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * In-memory cache + SQLite persistence for player "coop" links to factions.
 *
 * Cached maps:
 *   - player → factions they're a coop of
 *   - faction → players who are a coop of it
 *
 * All concurrent access via {@link ConcurrentMap}; reads stay lock-free.
 */
public final class FactionCoopStore {

    /**
     * Every query goes through this connection; the class never closes it.
     */
    private final Connection conn;

    /**
     * Values are concurrent key sets, so links can be added while other threads iterate. A set
     * emptied by remove stays in its map as an empty set.
     */
    private final ConcurrentMap<UUID, Set<UUID>> byPlayer = new ConcurrentHashMap<>();
    private final ConcurrentMap<UUID, Set<UUID>> byFaction = new ConcurrentHashMap<>();

    public FactionCoopStore(Connection conn) {
        this.conn = conn;
        // Reads the whole table before the store can be used, so construction costs a full table
        // scan.
        loadAll();
    }

    private void loadAll() {
        // Clears both maps first so they mirror the table alone.
        byPlayer.clear();
        byFaction.clear();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT player_uuid, faction_id FROM faction_coop")) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // A malformed UUID string throws here and is caught below, which ends the
                    // load; rows read before it stay in the maps.
                    UUID player = UUID.fromString(rs.getString(1));
                    UUID faction = UUID.fromString(rs.getString(2));
                    // The set is created on a player's or faction's first link, e.g. rows (P,F1)
                    // and (P,F2) give P→{F1,F2}, F1→{P} and F2→{P}.
                    byPlayer.computeIfAbsent(player, k -> ConcurrentHashMap.newKeySet()).add(faction);
                    byFaction.computeIfAbsent(faction, k -> ConcurrentHashMap.newKeySet()).add(player);
                }
            }
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] FactionCoopStore.loadAll failed", e);
        }
    }

    /**
     * Pure memory lookup; an unknown player gives false.
     */
    public boolean isCoopOf(UUID player, UUID faction) {
        Set<UUID> factions = byPlayer.get(player);
        return factions != null && factions.contains(faction);
    }

    public List<UUID> listCoopsForFaction(UUID faction) {
        Set<UUID> players = byFaction.get(faction);
        // Returns a copy, so callers can change it without touching the cache; an unknown faction
        // gets an immutable empty list instead.
        return players == null ? List.of() : new ArrayList<>(players);
    }

    public List<UUID> listFactionsForCoop(UUID player) {
        Set<UUID> factions = byPlayer.get(player);
        return factions == null ? List.of() : new ArrayList<>(factions);
    }

    public boolean add(UUID player, UUID faction, UUID addedBy, long now) {
        // A link already in the cache returns false without touching the database.
        if (isCoopOf(player, faction)) return false;
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT OR IGNORE INTO faction_coop(player_uuid, faction_id, added_by, joined_at) VALUES(?,?,?,?)")) {
            ps.setString(1, player.toString());
            ps.setString(2, faction.toString());
            ps.setString(3, addedBy.toString());
            ps.setLong(4, now);
            int n = ps.executeUpdate();
            // The maps change only after the insert is confirmed, so the cache never holds a link
            // that was not written.
            if (n > 0) {
                byPlayer.computeIfAbsent(player, k -> ConcurrentHashMap.newKeySet()).add(faction);
                byFaction.computeIfAbsent(faction, k -> ConcurrentHashMap.newKeySet()).add(player);
                return true;
            }
            return false;
        } catch (Exception e) {
            // A failure returns false, just like a duplicate, so callers cannot tell the two
            // apart.
            SynolinMod.LOGGER.error("[PokéTopia] FactionCoopStore.add failed", e);
            return false;
        }
    }

    public boolean remove(UUID player, UUID faction) {
        // Unlike add, this checks nothing in the cache first and goes straight to the database.
        try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM faction_coop WHERE player_uuid = ? AND faction_id = ?")) {
            ps.setString(1, player.toString());
            ps.setString(2, faction.toString());
            int n = ps.executeUpdate();
            if (n > 0) {
                // Null checks cover a database row that never reached the cache.
                Set<UUID> fset = byPlayer.get(player);
                if (fset != null) fset.remove(faction);
                Set<UUID> pset = byFaction.get(faction);
                if (pset != null) pset.remove(player);
                return true;
            }
            return false;
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] FactionCoopStore.remove failed", e);
            return false;
        }
    }
}
