/*
 * Wires the shop together at startup: a SQLite-backed store on FactionModule's shared connection
 * and store, a ShopService using the faction economy and the system clock, the snapshot builder
 * and the action handler. register has to run after FactionModule provides these, and until it
 * runs the static accessors return null.
 */
package com.synolin.shop;

import com.synolin.SynolinMod;
import com.synolin.faction.FactionModule;
import com.synolin.faction.RateLimiter;
import com.synolin.network.SynolinNetworking;
import com.synolin.network.ShopActionPayload;
import com.synolin.network.ShopErrorPayload;
import com.synolin.shop.command.AdminShopCommand;
import com.synolin.shop.config.ShopConfigLoader;
import com.synolin.shop.store.ShopStore;
import com.synolin.shop.store.sqlite.SqliteShopStore;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/** Shop module entry point. */
public final class ShopModule {

    private ShopModule() {}

    private static ShopStore store;
    private static ShopService service;
    private static ShopSnapshotBuilder snapshots;
    private static ShopActionHandler actions;

    public static void register() {
        store = new SqliteShopStore(FactionModule.sharedConnection(), FactionModule.store());
        service = new ShopService(store, FactionModule.economy(), System::currentTimeMillis);
        snapshots = new ShopSnapshotBuilder(service);
        actions = new ShopActionHandler(service, snapshots);

        // Each action runs on the server thread through execute. A per-player rate limit comes
        // first, and a rejected action answers with "rate_limited" and the request id without
        // reaching the handler.
        ServerPlayNetworking.registerGlobalReceiver(ShopActionPayload.ID, (payload, ctx) -> {
            ctx.server().execute(() -> {
                class_3222 p = ctx.player();
                if (!RateLimiter.tryConsume(p.method_5667())) {
                    SynolinNetworking.sendShopError(p,
                            new ShopErrorPayload(payload.requestId(), "rate_limited",
                                    "Trop d'actions — patiente une seconde."));
                    return;
                }
                actions.handle(p, payload);
            });
        });

        AdminShopCommand.register();

        // The shop config is applied to the store after the receiver and command are registered,
        // stamped with the current time.
        ShopConfigLoader.loadAndApply(store, System.currentTimeMillis());

        SynolinMod.LOGGER.info("[PokéTopia] Shop module loaded");
    }

    public static ShopService service() { return service; }
    public static ShopSnapshotBuilder snapshots() { return snapshots; }
    public static ShopActionHandler actions() { return actions; }
    public static ShopStore store() { return store; }
}
