/*
 * At the tail of class_1734.method_7667, passes the player and the stack given to that method to
 * JobCraftHooks.onCraft. This happens only when the player is a class_3222; any other player type
 * is ignored.
 */
package com.synolin.mixin.jobs;

import com.synolin.jobs.event.JobCraftHooks;

import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1734.class)
public abstract class CraftingResultSlotMixin {

    @Inject(method = "method_7667", at = @At("TAIL"))
    private void devthat$jobsOnCraft(class_1657 player, class_1799 stack, CallbackInfo ci) {
        if (player instanceof class_3222 sp) {
            JobCraftHooks.onCraft(sp, stack);
        }
    }
}
