package com.synolin.faction.claim;

import com.synolin.faction.ClaimService;
import com.synolin.faction.store.FactionStore;
import com.synolin.util.PermHelper;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/**
 * Donne le mode vol aux membres de la faction propriétaire du claim sous
 * leurs pieds, à condition qu'ils aient la permission {@link #PERM_NODE}
 * (par défaut niveau OP 4).
 *
 * <p>Logique :
 * <ul>
 *   <li>Appelé périodiquement via {@link ChunkOwnerTracker} pour chaque
 *       joueur qui n'est ni en créatif ni en spectateur : on calcule si le
 *       chunk sous ses pieds est claimé ET par sa faction.</li>
 *   <li>Si l'état de vol doit changer, on modifie les abilities de vol
 *       et on envoie une mise à jour au client.</li>
 * </ul>
 *
 * <p>Les modes créatif / spectateur ont leurs propres abilities de vol :
 * on n'y touche pas.
 */
public final class ClaimFlyManager {

    /** Nœud de permission requis pour voler dans son claim. */
    public static final String PERM_NODE = "synolin.claim.fly";

    /** Joueurs actuellement en possession de l'ability de vol accordée ici. Retirés à la déconnexion. */
    private static final Set<UUID> grantedTo =
            ConcurrentHashMap.newKeySet();

    private ClaimFlyManager() {}

    /**
     * Stateless côté appelant : on relit l'état courant des positions,
     * on mute les abilities si besoin.
     *
     * <p>Filtre : on ignore les joueurs en créatif / spectateur.
     */
    public static void tick(class_3222 p, ClaimService claims, FactionStore store) {
        // Forgets any grant before returning: leaving these modes resets the flight abilities,
        // so the next tick in survival must grant them again.
        if (p.method_7337() || p.method_7325()) {
            grantedTo.remove(p.method_5667());
            return; // ils ont leurs propres abilities, ne pas toucher
        }
        boolean allowed = computeAllowed(p, claims, store);
        // Only transitions are applied. When allowed and had agree, flags set elsewhere are left
        // as they are.
        boolean had = grantedTo.contains(p.method_5667());

        if (allowed && !had) {
            p.method_31549().field_7478 = true;
            p.method_7355();
            grantedTo.add(p.method_5667());
        } else if (!allowed && had) {
            // Granting sets only field_7478, but revoking also clears field_7479. Both branches
            // call method_7355 after changing the flags.
            p.method_31549().field_7478 = false;
            p.method_31549().field_7479 = false;
            p.method_7355();
            grantedTo.remove(p.method_5667());
        }
    }

    /**
     * Règle d'application :
     *   1. Permission {@link #PERM_NODE} (à défaut, niveau OP 4)
     *   2. Monde du joueur avec claims activés
     *   3. Chunk sous les pieds appartenant à sa faction
     */
    private static boolean computeAllowed(class_3222 p, ClaimService claims, FactionStore store) {
        // 4 is the level passed to PermHelper.check as the fallback when the node itself does not
        // decide.
        if (!PermHelper.check(p.method_5671(), PERM_NODE, 4)) {
            return false;
        }
        String world = p.method_51469().method_27983().method_29177().toString();
        if (!claims.worldEnabled(world)) return false;

        int cx = p.method_24515().method_10263() >> 4;
        int cz = p.method_24515().method_10260() >> 4;
        Optional<UUID> ownerFid = claims.chunkOwner(world, cx, cz);
        // An unclaimed chunk never grants flight, even in a world with claims enabled.
        if (ownerFid.isEmpty()) return false;

        // A player with no membership gets false.
        return store.findMembership(p.method_5667())
                .map(m -> m.faction().id().equals(ownerFid.get()))
                .orElse(false);
    }

    public static void onPlayerDisconnect(UUID id) {
        // La remise à zéro des abilities est faite par ChunkOwnerTracker
        // à la déconnexion.
        grantedTo.remove(id);
    }
}
