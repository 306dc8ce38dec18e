/*
 * Registers five Fabric callbacks that guard blocks, containers and entities inside claims. Each
 * handler leaves alone a world with field_9236 set or a player that is not a class_3222. It then
 * picks a Permission for the action, reduces the target position to chunk coordinates and asks
 * ClaimService.canActAt. On refusal it sends the player a French message and returns false or
 * field_5814. While FactionModule.claimService() is null, every action is allowed.
 */
package com.synolin.faction.claim;

import com.synolin.faction.ClaimService;
import com.synolin.faction.FactionModule;
import com.synolin.faction.model.Permission;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1532;
import net.minecraft.class_1533;
import net.minecraft.class_1534;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2312;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2401;
import net.minecraft.class_2440;
import net.minecraft.class_2457;
import net.minecraft.class_2533;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

/**
 * Protège les blocs, conteneurs et entités décoratives à l'intérieur des
 * claims, en s'appuyant sur {@link ClaimService#canActAt}.
 */
public final class ClaimProtection {

    private ClaimProtection() {}

    /**
     * The two entity callbacks drop hand and hit, so entity checks depend only on the player, the
     * world and the entity's own position.
     */
    public static void register() {
        PlayerBlockBreakEvents.BEFORE.register(ClaimProtection::onBreak);
        UseBlockCallback.EVENT.register(ClaimProtection::onUseBlock);
        AttackBlockCallback.EVENT.register(ClaimProtection::onAttackBlock);
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> onInteractEntity(player, world, entity));
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> onAttackEntity(player, world, entity));
    }

    /**
     * For PlayerBlockBreakEvents.BEFORE, returning false cancels the break. The early true returns
     * let the break go ahead without any claim check.
     */
    private static boolean onBreak(class_1937 world, class_1657 player,
                                   class_2338 pos, class_2680 state, class_2586 be) {
        if (world.field_9236) return true;
        if (!(player instanceof class_3222 sp)) return true;
        // Breaking always needs CLAIM_BREAK at the broken block's chunk, whatever the block or the
        // held item.
        if (!canActHere(sp, pos, world, Permission.CLAIM_BREAK)) {
            denyMessage(sp, "casser ce bloc");
            return false;
        }
        return true;
    }

    private static class_1269 onUseBlock(class_1657 player, class_1937 world,
                                         class_1268 hand, class_3965 hit) {
        if (world.field_9236) return class_1269.field_5811;
        if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
        class_2338 pos = hit.method_17777();
        class_2680 targetState = world.method_8320(pos);
        class_2248 targetBlock = targetState.method_26204();
        class_1799 stack = player.method_5998(hand);

        // Décide la permission à exiger selon l'action.
        Permission needed = neededPermissionFor(targetBlock, stack, world, pos);
        if (needed == null) return class_1269.field_5811; // permission non concernée
        // BUILD is checked twice: at the clicked block and at the neighbour offset by
        // hit.method_17780(). If that neighbour falls in another chunk, both chunks' claims must
        // allow building, so a block cannot be placed across a claim edge from outside.
        if (!canActHere(sp, pos, world, needed)
                || (needed == Permission.CLAIM_BUILD
                    && !canActHere(sp, pos.method_10093(hit.method_17780()), world, needed))) {
            denyMessage(sp, labelFor(needed));
            return class_1269.field_5814;
        }
        return class_1269.field_5811;
    }

    /**
     * The order of checks decides the result. A block entity that is a class_1263 wins first, so
     * clicking a chest while holding a block needs CLAIM_CONTAINER, not CLAIM_BUILD. Redstone and
     * interactive block classes come next, so placing against a door needs only CLAIM_INTERACT. A
     * held class_1747 item counts as BUILD only when none of these match. This method never
     * returns null.
     */
    private static Permission neededPermissionFor(class_2248 block,
                                                  class_1799 stack, class_1937 world, class_2338 pos) {
        // Conteneur (coffre, etc.) : permission CONTAINER, même si
        // l'état du bloc paraît innocent — l'inventaire est la vraie cible.
        class_2586 be = world.method_8321(pos);
        if (be instanceof class_1263) {
            return Permission.CLAIM_CONTAINER;
        }
        // Composants redstone : permission REDSTONE.
        if (block instanceof class_2312
                || block instanceof class_2457) {
            return Permission.CLAIM_REDSTONE;
        }
        // Blocs interactifs simples : permission INTERACT.
        if (block instanceof class_2323
                || block instanceof class_2533
                || block instanceof class_2269
                || block instanceof class_2401
                || block instanceof class_2440) {
            return Permission.CLAIM_INTERACT;
        }
        // Bloc tenu en main : le poser est traité comme BUILD.
        if (stack.method_7909() instanceof class_1747) {
            return Permission.CLAIM_BUILD;
        }
        // Tout le reste : INTERACT.
        return Permission.CLAIM_INTERACT;
    }

    /**
     * Attacking a block uses the same CLAIM_BREAK rule as breaking, so the refusal comes as soon
     * as the player starts hitting the block.
     */
    private static class_1269 onAttackBlock(class_1657 player, class_1937 world, class_1268 hand,
                                            class_2338 pos, class_2350 direction) {
        if (world.field_9236) return class_1269.field_5811;
        if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
        if (!canActHere(sp, pos, world, Permission.CLAIM_BREAK)) {
            denyMessage(sp, "casser ce bloc");
            return class_1269.field_5814;
        }
        return class_1269.field_5811;
    }

    private static class_1269 onInteractEntity(class_1657 player, class_1937 world, class_1297 entity) {
        if (world.field_9236) return class_1269.field_5811;
        if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
        // The claim checked is the one holding the entity's block position, not the player's, so
        // reaching across a border is judged by the entity's side.
        class_2338 pos = entity.method_24515();
        if (!canActHere(sp, pos, world, Permission.CLAIM_INTERACT)) {
            denyMessage(sp, "interagir avec cette entité");
            return class_1269.field_5814;
        }
        return class_1269.field_5811;
    }

    private static class_1269 onAttackEntity(class_1657 player, class_1937 world, class_1297 entity) {
        if (world.field_9236) return class_1269.field_5811;
        if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
        // Seules les entités décoratives sont protégées ici.
        if (!(entity instanceof class_1533)
                && !(entity instanceof class_1531)
                && !(entity instanceof class_1534)
                && !(entity instanceof class_1532)) {
            return class_1269.field_5811;
        }
        class_2338 pos = entity.method_24515();
        if (!canActHere(sp, pos, world, Permission.CLAIM_BREAK)) {
            denyMessage(sp, "casser cette décoration");
            return class_1269.field_5814;
        }
        return class_1269.field_5811;
    }

    /**
     * Shifting right by 4 floors toward negative infinity, so x = -1 gives chunk -1 and x = 33
     * gives chunk 2, which matches chunk borders on both sides of zero.
     */
    private static boolean canActHere(class_3222 sp, class_2338 pos, class_1937 world, Permission perm) {
        ClaimService cs = FactionModule.claimService();
        if (cs == null) return true; // si pas initialisé, ne bloque pas
        String worldId = world.method_27983().method_29177().toString();
        int cx = pos.method_10263() >> 4;
        int cz = pos.method_10260() >> 4;
        return cs.canActAt(sp, worldId, cx, cz, perm);
    }

    /**
     * The message puts the action text into a fixed sentence, styles it with class_124.field_1061
     * and passes true to method_7353.
     */
    private static void denyMessage(class_3222 sp, String action) {
        sp.method_7353(class_2561.method_43470("Vous n'avez pas la permission de " + action + " ici.")
                .method_27692(class_124.field_1061), true);
    }

    /**
     * The labels fill denyMessage for use-block refusals. Any permission without its own case
     * falls back to "agir".
     */
    private static String labelFor(Permission p) {
        return switch (p) {
            case CLAIM_BUILD -> "construire";
            case CLAIM_BREAK -> "casser un bloc";
            case CLAIM_CONTAINER -> "ouvrir ce conteneur";
            case CLAIM_INTERACT -> "interagir avec ce bloc";
            case CLAIM_REDSTONE -> "modifier ce circuit redstone";
            default -> "agir";
        };
    }
}
