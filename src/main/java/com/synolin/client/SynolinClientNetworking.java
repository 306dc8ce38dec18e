/*
 * Registers client receivers for four server payloads. Each handler passes its work to the client
 * thread through execute, so the static stores read by the HUD renderers are written only on that
 * thread.
 */
package com.synolin.client;

import com.synolin.client.faction.FactionClient;
import com.synolin.network.DropAnnouncePayload;
import com.synolin.network.JobXpGainPayload;
import com.synolin.network.RaidLeaderboardPayload;
import com.synolin.network.RaidVictoryPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public class SynolinClientNetworking {

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                RaidLeaderboardPayload.ID,
                (payload, ctx) -> ctx.client().execute(() ->
                    RaidLeaderboardData.update(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(
                RaidVictoryPayload.ID,
                (payload, ctx) -> ctx.client().execute(() -> {
                    // Clearing before the victory screen makes the leaderboard stop drawing at
                    // once, instead of lingering until the 3 s expiry.
                    RaidLeaderboardData.clear();
                    RaidVictoryScreen.show(payload);
                })
        );
        ClientPlayNetworking.registerGlobalReceiver(
                DropAnnouncePayload.ID,
                (payload, ctx) -> ctx.client().execute(() ->
                    FactionClient.announceDrop(payload))
        );
        // XP métier : on feed l'overlay discret ET la célébration de level-up.
        ClientPlayNetworking.registerGlobalReceiver(
                JobXpGainPayload.ID,
                (payload, ctx) -> ctx.client().execute(() -> {
                    // Both stores get the same payload, with the overlay updated first and then
                    // the level-up tracking.
                    JobXpOverlayData.update(payload);
                    JobLevelUpData.onPayload(payload);
                })
        );
    }
}
