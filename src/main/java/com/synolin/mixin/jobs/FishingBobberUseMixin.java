package com.synolin.mixin.jobs;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.synolin.jobs.event.JobFishingHooks;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.class_1536;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Grant "fishing" XP when a fishing rod's loot table rolls out. Wrap the
 * return of {@code LootTable.method_51878} so we can push it through
 * {@link JobFishingHooks#onFished} before the code uses the list.
 */
@Mixin(class_1536.class)
public abstract class FishingBobberUseMixin {

    /**
     * Wraps the list returned by method_51878 inside method_6957. The same list object is
     * returned, so whatever onFished does to it is what method_6957 goes on to use.
     */
    @ModifyExpressionValue(
        method = "method_6957",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_52;method_51878(Lnet/minecraft/class_8567;)Lit/unimi/dsi/fastutil/objects/ObjectArrayList;"
        )
    )
    private ObjectArrayList<class_1799> synolin$onFishLoot(ObjectArrayList<class_1799> loot) {
        class_1657 owner = ((class_1536) (Object) this).method_6947();
        // When method_6947 gives anything other than a class_3222, including null, no hook runs
        // but the loot still passes through.
        if (owner instanceof class_3222 sp) {
            JobFishingHooks.onFished(sp, loot);
        }
        return loot;
    }
}
