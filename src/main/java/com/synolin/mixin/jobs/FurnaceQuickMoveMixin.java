/*
 * Wraps each class_1720.method_7601 call with JobCraftHooks.beginQuickMove and endQuickMoveSmelt.
 * Before the move, it captures the output slot's stack when the moved index is that slot and the
 * slot is not empty, and null otherwise. After the move, it reads the same slot again and passes
 * that stack to the end hook.
 */
package com.synolin.mixin.jobs;

import com.synolin.jobs.event.JobCraftHooks;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1720;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Quick-move smelting (shift-click from furnace output). Mirrors the
 * crafting mixin but for the furnace screen handler.
 */
@Mixin(class_1720.class)
public abstract class FurnaceQuickMoveMixin {

    /**
     * Output slot index, used to match the clicked index and to read the slot both before and
     * after the move.
     */
    private static final int OUTPUT = 2;

    @Inject(method = "method_7601", at = @At("HEAD"))
    private void synolin$smeltShiftBegin(class_1657 player, int index,
                                           CallbackInfoReturnable<class_1799> cir) {
        class_1799 out = null;
        if (index == OUTPUT) {
            class_1799 s = ((class_1703) (Object) this).method_7611(OUTPUT).method_7677();
            if (!s.method_7960()) out = s.method_7972();
        }
        JobCraftHooks.beginQuickMove(out);
    }

    @Inject(method = "method_7601", at = @At("RETURN"))
    private void synolin$smeltShiftEnd(class_1657 player, int index,
                                         CallbackInfoReturnable<class_1799> cir) {
        // The end hook is called on return whatever the index was. A player that is not a
        // class_3222 is passed as null.
        class_3222 sp = player instanceof class_3222 x ? x : null;
        class_1799 after = ((class_1703) (Object) this).method_7611(OUTPUT).method_7677();
        JobCraftHooks.endQuickMoveSmelt(sp, after);
    }
}
