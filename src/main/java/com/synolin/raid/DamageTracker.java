package com.synolin.raid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Damage dealt to the raid boss, per player.
 */
public class DamageTracker {

    private final ConcurrentHashMap<UUID, Integer> damageByPlayer = new ConcurrentHashMap<>();

    public void addDamage(UUID playerId, int damage) {
        damageByPlayer.merge(playerId, damage, Integer::sum);
    }

    public int getParticipantCount() {
        return damageByPlayer.size();
    }

    /** A copy sorted by damage, highest first. */
    public List<Map.Entry<UUID, Integer>> getLeaderboard() {
        List<Map.Entry<UUID, Integer>> board = new ArrayList<>();
        damageByPlayer.forEach((id, dmg) -> board.add(Map.entry(id, dmg)));
        board.sort(Map.Entry.<UUID, Integer>comparingByValue().reversed());
        return board;
    }
}
