package com.synolin.mixin.jobs;

import com.synolin.jobs.event.JobCraftHooks;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1714;
import net.minecraft.class_1723;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Credit crafting when stacks are moved with the shift-quick-move gesture.
 *
 * Target: class_1723 and class_1714.
 * Both implement {@code method_7601(PlayerEntity, int)}.
 */
@Mixin({class_1723.class, class_1714.class})
public abstract class CraftResultQuickMoveMixin {

    // Result slot is index 0 on both targets.
    private static final int RESULT = 0;

    // The HEAD and RETURN hooks bracket each method_7601 call. beginQuickMove is called on every
    // pass, so each pass pairs with endQuickMoveCraft.
    @Inject(method = "method_7601", at = @At("HEAD"))
    private void synolin$craftShiftBegin(class_1657 player, int index,
                                           CallbackInfoReturnable<class_1799> cir) {
        // out stays null when another slot is moved or the result slot is empty. Otherwise it
        // holds a copy taken before the move changes the slot.
        class_1799 out = null;
        if (index == RESULT) {
            class_1799 s = ((class_1703) (Object) this).method_7611(RESULT).method_7677();
            if (!s.method_7960()) out = s.method_7972();
        }
        JobCraftHooks.beginQuickMove(out);
    }

    @Inject(method = "method_7601", at = @At("RETURN"))
    private void synolin$craftShiftEnd(class_1657 player, int index,
                                         CallbackInfoReturnable<class_1799> cir) {
        // Players that are not class_3222 reach endQuickMoveCraft as null.
        class_3222 sp = player instanceof class_3222 x ? x : null;
        // Read the result slot stack AFTER the pass.
        class_1799 after = ((class_1703) (Object) this).method_7611(RESULT).method_7677();
        JobCraftHooks.endQuickMoveCraft(sp, after);
    }
}
