/*
 * Registers a server receiver for ChampionActionPayload that passes each payload and sending
 * player to ChampionActions.handleMenuAction through the server's execute queue.
 */
package com.synolin.champions.ui;

import com.synolin.champions.action.ChampionActions;
import com.synolin.network.ChampionActionPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class ChampionsUi {

    private ChampionsUi() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(ChampionActionPayload.ID,
                (payload, ctx) -> ctx.server()
                        .execute(() -> ChampionActions.handleMenuAction(ctx.player(), payload)));
    }
}
