package com.synolin.mixin.claim;

import com.synolin.faction.claim.ClaimProtectionHelper;

import net.minecraft.class_1560;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Block enderman block-pickup inside claimed chunks by cancelling
 * {@code method_7032} when the enderman stands in an environment-protected claim.
 */
@Mixin(class_1560.class)
public abstract class EndermanEntityMixin {

    /**
     * Runs at HEAD and cancels method_7032 outright, so the pickup never starts and nothing has to
     * be undone afterwards.
     */
    @Inject(method = "method_7032", at = @At("HEAD"), cancellable = true)
    private void devthat$blockClaimedPickup(class_2680 state, CallbackInfo ci) {
        // A null state skips the claim check and lets the original call run.
        if (state == null) return;
        class_1560 self = (class_1560) (Object) this;
        class_1937 world = self.method_37908();
        if (world.field_9236) return;
        class_2338 pos = self.method_24515();
        // The claim test uses the entity's own position from method_24515, not the block's
        // position.
        if (ClaimProtectionHelper.isProtectedFromEnvironment(world, pos)) {
            ci.cancel();
        }
    }
}
