/*
 * Tracks one boss fight: HP taken from the config's stats.hp, a per-player damage log, the boss's
 * entity and Pokémon ids, and the battles fought against it. Damage enters only through
 * applyDamage, which updates the shared HP and the DamageTracker together, and getLeaderboard
 * reads the tracker's ranking. Battles map battle id to player id, and each may carry a last
 * Showdown HP that unregisterBattle clears along with it.
 */
package com.synolin.raid;

import com.synolin.config.BossConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RaidSession {

    private final BossConfig config;

    private final int maxHp;
    /**
     * Volatile so isDefeated and getHpPercent see the latest value without locking; after
     * construction it is written only inside synchronized applyDamage.
     */
    private volatile int currentHp;

    private final DamageTracker damageTracker;

    private UUID bossEntityUuid;
    private UUID bossPokemonUuid;

    private final ConcurrentHashMap<UUID, UUID> activeBattles = new ConcurrentHashMap<>();

    /** Dernier HP Showdown connu par combat. */
    private final ConcurrentHashMap<UUID, Integer> showdownLastHpPerBattle = new ConcurrentHashMap<>();

    /** HP maximum naturel du boss, 0 = non encore capturé. */
    private volatile int naturalMaxHp = 0;

    private final long startTimeMs;

    public RaidSession(BossConfig config) {
        this.config = config;
        this.maxHp = config.stats.hp;
        this.currentHp = config.stats.hp;
        this.damageTracker = new DamageTracker();
        this.startTimeMs = System.currentTimeMillis();
    }

    public long getStartTimeMs() { return startTimeMs; }
    public long getElapsedMs() { return System.currentTimeMillis() - startTimeMs; }

    /**
     * Synchronized so concurrent hits cannot lose an update in the read-subtract-write. Zero or
     * negative damage is ignored. HP floors at 0 while the tracker records the full amount: at 50
     * HP a hit of 80 leaves 0 HP but credits 80 damage.
     */
    public synchronized void applyDamage(UUID playerId, int damage) {
        if (damage <= 0) return;
        this.currentHp = Math.max(0, this.currentHp - damage);
        damageTracker.addDamage(playerId, damage);
    }

    public boolean isDefeated() {
        return currentHp <= 0;
    }

    public int getCurrentHp() { return currentHp; }
    public int getMaxHp() { return maxHp; }

    /**
     * The ratio is clamped to 0..1 and is 0 when maxHp is not positive; 250 of 1000 HP gives 0.25.
     */
    public float getHpPercent() {
        return maxHp > 0 ? Math.max(0f, Math.min(1f, (float) currentHp / maxHp)) : 0f;
    }

    public void registerBattle(UUID battleId, UUID playerId) {
        activeBattles.put(battleId, playerId);
    }

    public void unregisterBattle(UUID battleId) {
        activeBattles.remove(battleId);
        showdownLastHpPerBattle.remove(battleId);
    }

    public UUID getPlayerForBattle(UUID battleId) {
        return activeBattles.get(battleId);
    }

    public boolean hasBattles() { return !activeBattles.isEmpty(); }
    /**
     * Returns the map's live key view, so later registrations and removals show through it.
     */
    public Set<UUID> getActiveBattleIds() { return activeBattles.keySet(); }

    public BossConfig getConfig() { return config; }
    public DamageTracker getDamageTracker() { return damageTracker; }

    public UUID getBossEntityUuid() { return bossEntityUuid; }
    public void setBossEntityUuid(UUID uuid) { this.bossEntityUuid = uuid; }
    public UUID getBossPokemonUuid() { return bossPokemonUuid; }
    public void setBossPokemonUuid(UUID uuid) { this.bossPokemonUuid = uuid; }

    public boolean hasBattleId(UUID battleId) {
        return activeBattles.containsKey(battleId);
    }

    /**
     * A battle with no stored value reads as 0.
     */
    public int getShowdownLastHp(UUID battleId) {
        return showdownLastHpPerBattle.getOrDefault(battleId, 0);
    }

    public void setShowdownLastHp(UUID battleId, int hp) {
        showdownLastHpPerBattle.put(battleId, hp);
    }

    public int getNaturalMaxHp() { return naturalMaxHp; }
    public void setNaturalMaxHp(int hp) { this.naturalMaxHp = hp; }

    public List<Map.Entry<UUID, Integer>> getLeaderboard() {
        return damageTracker.getLeaderboard();
    }
}
