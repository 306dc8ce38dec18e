// Stand-in for the host: net.minecraft.class_3966 (EntityHitResult)
package net.minecraft;

/** The entity a player's click hit. */
public class class_3966 {
    private final class_1297 entity;

    public class_3966(class_1297 entity) {
        this.entity = entity;
    }

    // getEntity
    public class_1297 method_17782() {
        return entity;
    }
}
