// Stand-in for the host: com.cobblemon.mod.common.client.battle.ClientBattlePokemon
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

/** A battler as the client knows it: flat HP for one's own Pokémon, an HP ratio (0..1) for the others. */
public class ClientBattlePokemon {
    private final UUID uuid;
    private final String displayName;
    private final float hpValue;
    private final float maxHp;
    private final boolean hpFlat;

    public ClientBattlePokemon(UUID uuid, String displayName, float hpValue, float maxHp, boolean hpFlat) {
        this.uuid = uuid;
        this.displayName = displayName;
        this.hpValue = hpValue;
        this.maxHp = maxHp;
        this.hpFlat = hpFlat;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public float getHpValue() {
        return hpValue;
    }

    public float getMaxHp() {
        return maxHp;
    }

    public boolean isHpFlat() {
        return hpFlat;
    }
}
