package com.synolin.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.synolin.SynolinMod;
import com.synolin.raid.RaidSession;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Permet plusieurs combats simultanés contre le boss de raid.
 * Cobblemon interdit normalement un Pokémon d'être dans 2 combats en même temps.
 * Ce mixin court-circuite cette vérification pour le boss de raid uniquement.
 */
@Mixin(value = PokemonEntity.class, remap = false)
public abstract class PokemonEntityMixin {

    /**
     * Annule canBattle() si l'UUID du pokémon correspond au boss de raid actif,
     * permettant aux joueurs de combattre le même boss simultanément.
     */
    @Inject(method = "canBattle", at = @At("HEAD"), cancellable = true)
    private void synolin_allowMultiCanBattle(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        // Only the single active session is consulted. With no session, every injection returns
        // early and vanilla behaviour applies.
        RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
        if (session == null) return;

        PokemonEntity self = (PokemonEntity) (Object) this;
        if (self.method_5667().equals(session.getBossEntityUuid())) {
            // The battle id is cleared on every check, so the boss never stays bound to one battle
            // when another player starts.
            self.setBattleId(null); // libère le slot battle de Cobblemon
            cir.setReturnValue(true);
        }
    }

    /**
     * Annule isBusy() pour le boss de raid : empêche Cobblemon de bloquer
     * un nouveau combat parce que le boss est déjà impliqué dans un autre.
     */
    @Inject(method = "isBusy", at = @At("HEAD"), cancellable = true)
    private void synolin_allowMultiBattle(CallbackInfoReturnable<Boolean> cir) {
        RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
        if (session == null) return;

        PokemonEntity self = (PokemonEntity) (Object) this;
        if (self.method_5667().equals(session.getBossEntityUuid())) {
            // Only the boss UUID is reported as never busy. Other Pokémon keep the normal check.
            cir.setReturnValue(false);
        }
    }

    /**
     * Empêche la suppression de l'entité du boss de raid si le raid est actif
     * et non terminé. Reste en vie pour que tous les joueurs puissent continuer
     * à combattre contre lui indépendamment.
     */
    @Inject(method = "method_5650", at = @At("HEAD"), cancellable = true)
    private void synolin_preventRemoval(class_1297.class_5529 reason, CallbackInfo ci) {
        RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
        if (session == null) return;

        PokemonEntity self = (PokemonEntity) (Object) this;
        // Removal is blocked only until isDefeated is true. After that, the boss entity can be
        // removed normally.
        if (self.method_5667().equals(session.getBossEntityUuid())
                && !session.isDefeated()) {
            ci.cancel();
        }
    }

    /**
     * Refuse tout dégât direct au boss de raid : ses PV ne baissent que via les combats.
     */
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true, remap = true)
    private void synolin_blockManualDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
        if (session == null) return;

        PokemonEntity self = (PokemonEntity) (Object) this;
        // Cancelled before the body runs, so damage from outside battles never changes the boss.
        if (self.method_5667().equals(session.getBossEntityUuid())) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Bloque tout mouvement du boss dans le monde physique, à chaque tick.
     */
    @Inject(method = "method_5773", at = @At("HEAD"), remap = true)
    private void synolin_freezeMovement(CallbackInfo ci) {
        // Runs at HEAD on every tick without cancelling. The rest of the tick still runs, but
        // starts with the boss held still.
        RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
        if (session == null) return;

        PokemonEntity self = (PokemonEntity) (Object) this;
        if (!self.method_5667().equals(session.getBossEntityUuid())) return;

        // Vitesse remise à zéro.
        self.method_18800(0.0D, 0.0D, 0.0D);
        self.method_5875(true);
        // Arrête la navigation en cours.
        self.getNavigation().method_6340();
    }
}
