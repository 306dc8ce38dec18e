package com.synolin.champions.data;

import java.util.UUID;

/**
 * Champion actuel d'un type.
 * Porte aussi le bannissement personnel instauré par ce champion.
 */
public final class Champion {
    private String typeId;
    private UUID playerUuid;
    /** Epoch millis de la prise du titre courant. */
    private long since;
    /** Nombre de défenses réussies depuis la prise du titre. */
    private int defenses;
    /** Bannissement personnel actif (peut être null). */
    private Ban personalBan;

    /**
     * Lets the JSON reader build an instance; fields come from the file.
     */
    private Champion() { }

    public Champion(String typeId, UUID playerUuid, long since) {
        this.typeId = typeId;
        this.playerUuid = playerUuid;
        this.since = since;
        this.defenses = 0;
        this.personalBan = null;
    }

    public String typeId() { return typeId; }
    public UUID playerUuid() { return playerUuid; }
    public long since() { return since; }
    public int defenses() { return defenses; }
    public Ban personalBan() { return personalBan; }

    public void setPlayerUuid(UUID playerUuid) { this.playerUuid = playerUuid; }
    public void setSince(long since) { this.since = since; }
    public void setDefenses(int defenses) { this.defenses = defenses; }
    public void incrementDefenses() { this.defenses++; }
    public void setPersonalBan(Ban personalBan) { this.personalBan = personalBan; }

    /** Durée en jours du règne courant (au moins 0). */
    public long reignDays(long nowMs) {
        // Whole days, truncated: 1.9 days (164_160_000 ms) gives 1. The max() keeps the result at
        // 0 when since is later than nowMs.
        return Math.max(0, (nowMs - since) / 86_400_000L);
    }
}
