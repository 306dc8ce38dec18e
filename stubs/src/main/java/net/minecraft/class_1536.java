// Stand-in for the host: FishingBobberEntity (reeling in hands the loot to its player)
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

public class class_1536 extends class_1297 {
    private final class_1657 owner;
    private final class_52 loot;

    /** A bobber cast by {@code owner}, with the catch waiting on the hook. */
    public class_1536(class_1657 owner, class_1937 world, class_52 loot) {
        super(class_1299.FISHING_BOBBER, world);
        this.owner = owner;
        this.loot = loot;
        method_23327(owner.method_23317(), owner.method_23318(), owner.method_23321());
    }

    public class_1657 method_6947() {
        return owner;
    }

    /** use: rolls the loot, gives it to the player and goes away; returns the rod damage. */
    public int method_6957(class_1799 usedItem) {
        if (method_37908().field_9236 || owner == null || !(method_37908() instanceof class_3218 world)) {
            return 0;
        }
        ObjectArrayList<class_1799> caught = loot.method_51878(new class_8567(world, usedItem, this));
        for (class_1799 stack : caught) {
            owner.method_31548().method_7398(stack);
        }
        method_31472();
        return 1;
    }
}
