package com.synolin.faction.claim;

import com.synolin.faction.ClaimService;
import com.synolin.faction.FactionModule;
import com.synolin.faction.map.GuildMapService;
import com.synolin.faction.model.Faction;
import com.synolin.network.ChunkOwnerPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Détecte le changement de propriétaire d'un chunk pour chaque joueur
 * et envoie un {@link ChunkOwnerPayload} via Fabric Networking.
 *
 * <p>Détecteur appelé chaque tick serveur, mais ne notifie qu'au vrai
 * franchissement de frontière (cache par joueur).
 */
public final class ChunkOwnerTracker {

    private ChunkOwnerTracker() {}

    /**
     * A plain HashMap, used only from the tick and disconnect hooks below. A value of "" means
     * neutral. A missing key means no chunk has been seen yet.
     */
    private static final Map<UUID, String> lastOwnerByPlayer = new HashMap<>();

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 p : server.method_3760().method_14571()) {
                tickPlayer(p);
            }
        });
        // Nettoyage : on évite toute fuite mémoire si les joueurs se
        // déconnectent souvent.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 p = handler.field_14140;
            lastOwnerByPlayer.remove(p.method_5667());
            // Vol des claims : si le joueur se déconnecte alors qu'il vole,
            // on retire son flag pour qu'il ne reste pas "flyer" côté serveur.
            ClaimFlyManager.onPlayerDisconnect(p.method_5667());
            // Uses the same creative and spectator checks ClaimFlyManager uses to skip players.
            // Those modes keep their flags, and everyone else gets both flags cleared.
            if (!p.method_7337() && !p.method_7325()) {
                p.method_31549().field_7478 = false;
                p.method_31549().field_7479 = false;
            }
        });
    }

    private static void tickPlayer(class_3222 p) {
        // Vol des claims : appelé AVANT le fast-path du cache parce que
        // l'état du vol dépend de la position courante (déplacement,
        // création d'un claim sous les pieds, dé-affiliation...).
        // L'état est mémorisé dans le manager.
        ClaimService claimSvc = FactionModule.claimService();
        // Si le service n'est pas encore initialisé, ne pas crasher la
        // boucle tick.
        if (claimSvc == null) return;
        // Throttle vol claim + GuildMap : tous les 4 ticks.
        if ((p.field_6012 & 3) == 0) {
            // (field_6012 & 3) == 0 holds for 0, 4, 8, and so on. Each player's own counter is
            // used, so this runs one tick in four per player.
            ClaimFlyManager.tick(p,
                    claimSvc,
                    FactionModule.store());
            GuildMapService.maybeRefresh(p);
        }

        String world = p.method_51469().method_27983().method_29177().toString();
        // An arithmetic shift floors toward negative infinity. For example, 17 >> 4 = 1, 15 >> 4 =
        // 0 and -1 >> 4 = -1, which matches chunk boundaries.
        int cx = p.method_24515().method_10263() >> 4;
        int cz = p.method_24515().method_10260() >> 4;

        // Détermine le propriétaire ACTUEL du chunk.
        Optional<UUID> ownerUuid = claimSvc.chunkOwner(world, cx, cz);
        // Clé de cache = uuid ou vide pour "neutre".
        String ownerKey = ownerUuid.map(UUID::toString).orElse("");

        String prev = lastOwnerByPlayer.get(p.method_5667());
        // On a player's first tick prev is null, which never equals "", so a neutral chunk is
        // still sent once.
        if (ownerKey.equals(prev)) return; // pas de changement
        // The cache is written before the canSend check. If sending is refused, this crossing is
        // not sent again until the owner changes.
        lastOwnerByPlayer.put(p.method_5667(), ownerKey);

        // canSend = true uniquement si le receiver a été enregistré côté client.
        if (!ServerPlayNetworking.canSend(p, ChunkOwnerPayload.ID)) {
            System.err.println("[ChunkTracker] canSend=false for " + p.method_5477().getString()
                    + " (receiver not registered yet?)");
            return;
        }
        System.err.println("[ChunkTracker] " + p.method_5477().getString() + " : chunk " + cx + "," + cz
                + " → ownerKey='" + ownerKey + "' (prev='" + prev + "')");

        if (ownerUuid.isEmpty()) {
            // Three empty strings mark a chunk with no owner.
            ServerPlayNetworking.send(p, new ChunkOwnerPayload("", "", ""));
            return;
        }
        // Résolution du nom+tag de la faction propriétaire.
        Faction f = FactionModule.store().findFactionById(ownerUuid.get()).orElse(null);
        if (f == null) {
            // If the owner id has no faction record, the id is kept and the name and tag are sent
            // as "?".
            ServerPlayNetworking.send(p, new ChunkOwnerPayload(ownerUuid.get().toString(), "?", "?"));
            return;
        }
        ServerPlayNetworking.send(p, new ChunkOwnerPayload(f.id().toString(), f.name(), f.tag()));
    }
}
