// Stand-in for the host: NetherPortalBlock (sends what touches it to the other side)
package net.minecraft;

import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

public class class_2423 extends class_2248 {
    public static final class_2769<class_2350.class_2351> field_11310 =
            new class_2769<>("axis", List.of(class_2350.class_2351.field_11048, class_2350.class_2351.field_11051));

    public class_2423() {
        super(field_11310);
    }

    /** onEntityCollision: the entity goes between the overworld and the nether (x and z scaled by 8). */
    public void method_9548(class_2680 state, class_1937 world, class_2338 pos, class_1297 entity) {
        MinecraftServer server = world.method_8503();
        if (server == null) {
            return;
        }
        boolean toNether = !world.method_27983().equals(class_1937.NETHER);
        class_3218 target = server.method_3847(toNether ? class_1937.NETHER : class_1937.field_25179);
        if (target == null) {
            return;
        }
        double scale = toNether ? 1.0 / 8.0 : 8.0;
        entity.method_48105(target, entity.method_23317() * scale, entity.method_23318(), entity.method_23321() * scale,
                Set.of(), entity.method_36454(), entity.method_36455());
    }
}
