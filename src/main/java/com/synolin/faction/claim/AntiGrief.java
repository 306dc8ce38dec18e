package com.synolin.faction.claim;

import com.synolin.faction.FactionModule;
import com.synolin.faction.model.Membership;

import java.util.Optional;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Empêche les attaques joueur↔joueur entre membres d'une même faction.
 *
 * <p>Cette classe ne bloque PAS les attaques hors claim ; c'est juste la
 * règle "frère d'armes" : deux joueurs de la même faction ne se blessent
 * pas, peu importe où ils sont.
 */
public final class AntiGrief {

    private AntiGrief() {}

    public static void register() {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Only the server side decides. Client-side calls return field_5811 untouched.
            if (world.field_9236) return class_1269.field_5811;
            if (!(player instanceof class_3222 attacker)) return class_1269.field_5811;
            if (!(entity instanceof class_1657 victim)) return class_1269.field_5811;

            // Hitting oneself is never blocked by this rule.
            if (attacker.method_5667().equals(victim.method_5667())) return class_1269.field_5811; // soi-même

            Optional<Membership> aFac = FactionModule.store().findMembership(attacker.method_5667());
            Optional<Membership> vFac = FactionModule.store().findMembership(victim.method_5667());
            // If either player has no faction, the rule does not apply.
            if (aFac.isEmpty() || vFac.isEmpty()) return class_1269.field_5811;

            // Factions are compared by id, so two factions sharing a name or tag are still treated
            // as different.
            if (aFac.get().faction().id().equals(vFac.get().faction().id())) {
                attacker.method_7353(class_2561.method_43470("Vous ne pouvez pas attaquer un membre de votre faction.")
                        .method_27692(class_124.field_1061), true);
                // Only same-faction hits reach field_5814. Every other path returns field_5811.
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
    }
}
