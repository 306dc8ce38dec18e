package com.synolin.jobs.xp;

import net.minecraft.class_3222;

/**
 * Consommateur notifié après chaque attribution d'XP.
 * Enregistré auprès de {@link JobService#addListener}.
 */
@FunctionalInterface
public interface JobXpListener {
    /**
     * Called synchronously from addXp and addRawXp. A RuntimeException thrown here is logged by
     * the service and swallowed.
     */
    void onXpGain(class_3222 player, XpGainResult result);
}
