/*
 * Client-side mixin into Cobblemon's BattleOverlay that cancels drawTile for the active battle
 * Pokémon whose UUID matches the boss UUID held in RaidLeaderboardData. Every other tile draws
 * normally.
 */
package com.synolin.client.mixin;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.synolin.client.RaidLeaderboardData;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the raid boss's stats tile on the BattleOverlay by aborting the per-tile draw
 * call before it touches the context.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = BattleOverlay.class, remap = false)
public abstract class BattleOverlayMixin {

    @Inject(method = "drawTile", at = @At("HEAD"), cancellable = true)
    private void synolin_hideBossTile(
            class_332 ctx, float partialDelta, ActiveClientBattlePokemon activePokemon,
            boolean side1, int index, PokedexEntryProgress pokedexProgress,
            boolean xMirrored, boolean yMirrored, boolean forceShowHp, CallbackInfo ci) {
        // Empty tile slots and Pokémon with no battle data fall through to the normal draw, as
        // does any battle where no boss UUID is set.
        if (activePokemon == null || activePokemon.getBattlePokemon() == null) return;
        java.util.UUID bossUuid = RaidLeaderboardData.getBossPokemonUuid();
        if (bossUuid == null) return;
        if (!bossUuid.equals(activePokemon.getBattlePokemon().getUuid())) return;
        // Cancelling at HEAD skips the whole original method, so nothing for this tile reaches
        // ctx.
        ci.cancel();
    }
}
