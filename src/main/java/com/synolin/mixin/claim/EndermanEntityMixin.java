package com.synolin.mixin.claim;

import com.synolin.faction.claim.ClaimProtectionHelper;

import net.minecraft.class_1560;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Block enderman block-pickup inside claimed chunks by cancelling the pick-up goal's
 * {@code method_6264} (canStart) when the enderman stands in an environment-protected claim.
 */
@Mixin(targets = "net.minecraft.class_1560$class_1563")
public abstract class EndermanEntityMixin {

    @Shadow @Final private class_1560 field_7263;

    /**
     * Runs at HEAD of canStart, so the goal never removes the block and nothing has to be undone
     * afterwards.
     */
    @Inject(method = "method_6264", at = @At("HEAD"), cancellable = true)
    private void devthat$blockClaimedPickup(CallbackInfoReturnable<Boolean> cir) {
        class_1560 self = field_7263;
        class_1937 world = self.method_37908();
        if (world.field_9236) return;
        class_2338 pos = self.method_24515();
        // The claim test uses the entity's own position from method_24515, not the block's
        // position.
        if (ClaimProtectionHelper.isProtectedFromEnvironment(world, pos)) {
            cir.setReturnValue(false);
        }
    }
}
