/*
 * Runs before the handler's method_43667 and, for a player inside the dungeon who is not exempt,
 * rejects commands whose root is forbidden, telling the player and cancelling the original
 * handling.
 */
package com.synolin.mixin;

import com.synolin.dungeon.restrict.DungeonRestrictions;
import com.synolin.dungeon.restrict.DungeonRestrictionsConfig;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7472;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applique les restrictions de commandes *au moment où le joueur les saisit*
 * dans le donjon (joueurs en créatif exemptés).
 */
@Mixin(class_3244.class)
public abstract class ServerPlayNetworkHandlerMixin {

    @Shadow public class_3222 field_14140;

    @Inject(method = "method_43667",
            at = @At("HEAD"), cancellable = true)
    private void synolin$blockDungeonCommands(class_7472 packet, CallbackInfo ci) {
        class_3222 p = this.field_14140;
        // Returns early, letting the original run, when there is no player, when method_7337 is
        // true, or outside the dungeon.
        if (p == null || p.method_7337() || !DungeonRestrictions.isInDungeon(p)) return;

        String root = DungeonRestrictions.commandRoot(packet.comp_808());
        if (DungeonRestrictionsConfig.isForbiddenCommand(root)) {
            p.method_7353(class_2561.method_43470("§c⛔ Commande interdite pendant le donjon."), false);
            // Cancelling after the message stops the original method, so the command is never
            // handled.
            ci.cancel();
        }
    }
}
