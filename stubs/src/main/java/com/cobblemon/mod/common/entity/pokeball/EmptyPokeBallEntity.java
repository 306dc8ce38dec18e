// Stand-in for the host: com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity
package com.cobblemon.mod.common.entity.pokeball;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

/** A thrown, still empty Poké Ball; method_24921 is its thrower. */
public class EmptyPokeBallEntity extends class_1297 {
    private final class_1297 owner;

    public EmptyPokeBallEntity(class_1299<? extends EmptyPokeBallEntity> type, class_1937 world, class_1297 owner) {
        super(type, world);
        this.owner = owner;
    }

    public class_1297 method_24921() {
        return owner;
    }
}
