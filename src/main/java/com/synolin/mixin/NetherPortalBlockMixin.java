/*
 * Stops the portal block's injected method from running in the dungeon dimension by cancelling it
 * at its head.
 */
package com.synolin.mixin;

import com.synolin.dungeon.DungeonDimensions;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2423;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Les portails Nether ne fonctionnent pas dans la dimension donjon.
 */
@Mixin(class_2423.class) // NetherPortalBlock
public abstract class NetherPortalBlockMixin {

    @Inject(method = "method_9548", at = @At("HEAD"), cancellable = true)
    private void synolin$noDungeonPortal(class_2680 state, class_1937 world, class_2338 pos,
                                           class_1297 entity, CallbackInfo ci) {
        // Compares world.method_27983() with DungeonDimensions.DUNGEON; in any other world the
        // method continues unchanged.
        if (world.method_27983().equals(DungeonDimensions.DUNGEON)) {
            ci.cancel();
        }
    }
}
