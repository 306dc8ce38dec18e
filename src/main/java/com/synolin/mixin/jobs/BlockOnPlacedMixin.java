/*
 * Uses PlacedBlockTracker to record the positions where a player placed a block whose state
 * JobBlockHooks counts as granting XP. It runs at the head of class_2248.method_9567 and never
 * changes the placement itself.
 */
package com.synolin.mixin.jobs;

import com.synolin.jobs.event.JobBlockHooks;
import com.synolin.jobs.event.PlacedBlockTracker;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mark positions on block placement by a player, for blocks that grant job
 * XP, in {@link PlacedBlockTracker}.
 */
@Mixin(class_2248.class)
public abstract class BlockOnPlacedMixin {

    @Inject(method = "method_9567", at = @At("HEAD"))
    private void devthat$jobsOnPlaced(
            class_1937 world, class_2338 pos, class_2680 state,
            class_1309 placer, class_1799 itemStack, CallbackInfo ci) {
        // Returns early when method_8608 is true. It also returns early for any placer that is not
        // a class_3222, including a null placer, because instanceof fails on null.
        if (world.method_8608()) return;
        if (!(placer instanceof class_3222)) return;
        if (JobBlockHooks.grantsXp(state)) {
            PlacedBlockTracker.markPlaced(world, pos);
        }
    }
}
