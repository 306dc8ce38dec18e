package com.synolin.faction.claim;

import com.synolin.faction.ClaimService;
import com.synolin.faction.FactionModule;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Helpers de protection pour les cas sans joueur actif.
 */
public final class ClaimProtectionHelper {

    private ClaimProtectionHelper() {}

    /**
     * Renvoie true si la position est dans un chunk claimé par une
     * faction quelconque.
     */
    public static boolean isClaimed(class_1937 world, class_2338 pos) {
        ClaimService cs = FactionModule.claimService();
        // With no claim service, every position reports as unclaimed.
        if (cs == null) return false;
        String worldId = world.method_27983().method_29177().toString();
        // True for a claim by any faction. Who is acting does not matter.
        return cs.chunkOwner(worldId, pos.method_10263() >> 4, pos.method_10260() >> 4).isPresent();
    }

    /**
     * Renvoie true si les claims sont activés dans la dimension du monde ;
     * la position n'est pas consultée.
     */
    public static boolean isProtectedFromEnvironment(class_1937 world, class_2338 pos) {
        // With no service this returns false. Otherwise the answer is per dimension, and pos never
        // changes it.
        ClaimService cs = FactionModule.claimService();
        if (cs == null) return false;
        String worldId = world.method_27983().method_29177().toString();
        return cs.worldEnabled(worldId);
    }
}
