package com.synolin.mixin.claim;

import com.synolin.faction.claim.ClaimProtectionHelper;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Filters positions out of field_9188 instead of cancelling, so the rest of method_8350 still runs
 * for the blocks that remain.
 */
@Mixin(class_1927.class)
public abstract class ExplosionMixin {

    @Shadow @Final private ObjectArrayList<class_2338> field_9188;
    @Shadow @Final private class_1937 field_9187;

    /**
     * At the head of {@code Explosion.method_8350} (affect world), strip any
     * affected blocks that sit within environment-protected claimed chunks
     * before the real affect logic runs. Strip-the-list is simpler than
     * per-block cancellation — we only mutate the field.
     */
    @Inject(method = "method_8350", at = @At("HEAD"))
    private void devthat$stripClaimedBlocks(boolean particles, CallbackInfo ci) {
        // A null or empty list leaves nothing to filter.
        if (this.field_9188 == null || this.field_9188.isEmpty()) return;
        // Mutates the shadowed list in place. Because this runs at HEAD, method_8350 only ever
        // sees the surviving positions.
        this.field_9188.removeIf(pos ->
            ClaimProtectionHelper.isProtectedFromEnvironment(this.field_9187, pos));
    }
}
