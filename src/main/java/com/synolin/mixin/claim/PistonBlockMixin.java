/*
 * Refuses piston moves that would carry blocks across a boundary between chunks with different
 * claim owners. The hook first compares the owner of the piston's chunk with the owner of the
 * position one step along dir. It then builds its own class_2674 for the same arguments and checks
 * each listed position against the position one step further on. Setting the return value to false
 * cancels the original method; otherwise that method runs unchanged.
 */
package com.synolin.mixin.claim;

import com.synolin.faction.ClaimService;
import com.synolin.faction.FactionModule;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2665;
import net.minecraft.class_2674;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2665.class)
public abstract class PistonBlockMixin {

    /**
     * Deny push/pull when the source-block and destination-block chunks have
     * different owners in the faction claim table, compared using
     * {@link ClaimService#chunkOwner(String, int, int)}.
     */
    @Inject(method = "method_11481", at = @At("HEAD"), cancellable = true)
    private void devthat$blockCrossClaimPush(class_1937 world, class_2338 pos, class_2350 dir,
                                             boolean retract,
                                             CallbackInfoReturnable<Boolean> cir) {
        // No check is made when field_9236 is set or when no claim service is available; the
        // original method then decides alone.
        if (world.field_9236) return;
        ClaimService cs = FactionModule.claimService();
        if (cs == null) return;
        String worldId = world.method_27983().method_29177().toString();

        // Shifting right by 4 turns a block coordinate into a chunk index and floors negatives: 15
        // gives 0, 16 gives 1, and -1 gives -1.
        Optional<UUID> srcOwner = cs.chunkOwner(worldId, pos.method_10263() >> 4, pos.method_10260() >> 4);
        class_2338 dest = pos.method_10093(dir);
        Optional<UUID> dstOwner = cs.chunkOwner(worldId, dest.method_10263() >> 4, dest.method_10260() >> 4);

        // Optional equality treats two unclaimed chunks as equal, so moves between unclaimed
        // chunks pass. Moves from claimed to unclaimed chunks, or between two different owners,
        // fail.
        if (!srcOwner.equals(dstOwner)) {
            cir.setReturnValue(false);
            return;
        }

        // Every block in the pushed or pulled row must stay within the same owner's chunks.
        class_2674 handler = new class_2674(world, pos, dir, retract);
        if (handler.method_11537()) {
            // On retract the listed positions step along dir, otherwise along dir.method_10153().
            // The first pair of differing owners cancels the move.
            class_2350 motion = retract ? dir : dir.method_10153();
            for (class_2338 moved : handler.method_11541()) {
                class_2338 to = moved.method_10093(motion);
                Optional<UUID> fromOwner = cs.chunkOwner(worldId, moved.method_10263() >> 4, moved.method_10260() >> 4);
                Optional<UUID> toOwner = cs.chunkOwner(worldId, to.method_10263() >> 4, to.method_10260() >> 4);
                if (!fromOwner.equals(toOwner)) {
                    cir.setReturnValue(false);
                    return;
                }
            }
        }
    }
}
