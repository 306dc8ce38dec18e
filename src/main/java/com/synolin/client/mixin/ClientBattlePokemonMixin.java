/*
 * Redirects three ClientBattlePokemon getters for the raid boss. When this instance's UUID equals
 * RaidLeaderboardData's boss UUID, the HP value and max HP come from that data and HP is reported
 * as flat. For any other Pokémon, or when no boss is set, each injection returns without touching
 * the callback, so the original method runs.
 */
package com.synolin.client.mixin;

import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.synolin.client.RaidLeaderboardData;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports the raid boss's HP from {@link RaidLeaderboardData} via {@code getHpValue}/{@code getMaxHp}
 * and forces a flat HP display for the boss, so Cobblemon's own rendering shows the same values.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = ClientBattlePokemon.class, remap = false)
public abstract class ClientBattlePokemonMixin {

    /**
     * Gives the injected methods the target instance's own UUID, which is the key compared against
     * the boss UUID in all three overrides.
     */
    @Shadow public abstract UUID getUuid();

    @Inject(method = "getHpValue", at = @At("HEAD"), cancellable = true)
    private void synolin_overrideHpValue(CallbackInfoReturnable<Float> cir) {
        UUID bossUuid = RaidLeaderboardData.getBossPokemonUuid();
        if (bossUuid == null) return;
        if (!bossUuid.equals(getUuid())) return;

        // The boss HP is cast to float to fit CallbackInfoReturnable<Float>. Setting a return
        // value on a cancellable HEAD injection skips the original getter body.
        cir.setReturnValue((float) RaidLeaderboardData.getBossCurrentHp());
    }

    @Inject(method = "getMaxHp", at = @At("HEAD"), cancellable = true)
    private void synolin_overrideMaxHp(CallbackInfoReturnable<Float> cir) {
        UUID bossUuid = RaidLeaderboardData.getBossPokemonUuid();
        if (bossUuid == null) return;
        if (!bossUuid.equals(getUuid())) return;

        cir.setReturnValue((float) RaidLeaderboardData.getBossMaxHp());
    }

    @Inject(method = "isHpFlat", at = @At("HEAD"), cancellable = true)
    private void synolin_forceHpFlat(CallbackInfoReturnable<Boolean> cir) {
        UUID bossUuid = RaidLeaderboardData.getBossPokemonUuid();
        if (bossUuid == null) return;
        if (!bossUuid.equals(getUuid())) return;
        cir.setReturnValue(true);
    }
}
