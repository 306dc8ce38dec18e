// Stand-in for the host: LivingEntity (health, status effects, the stacks in its hands)
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1309 extends class_1297 {
    private final List<class_1293> effects = new ArrayList<>();
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    private float health;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        this.health = method_6063();
    }

    public float method_6063() {
        // Fixed at 20, where Minecraft reads the max-health attribute.
        return 20.0f;
    }

    public float method_6032() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, method_6063()));
    }

    /**
     * Always appends and returns true; Minecraft merges with an existing effect of the same kind
     * and may refuse one.
     */
    public boolean method_6092(class_1293 effect) {
        effects.add(effect);
        return true;
    }

    public List<class_1293> getStatusEffects() {
        return effects;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHand : offHand;
    }

    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0f;
    }

    /** damage: loses health; at zero a creature is removed as killed (a player stays). */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_31481() || health <= 0.0f) {
            return false;
        }
        setHealth(health - amount);
        if (health <= 0.0f && !(this instanceof class_1657)) {
            method_5650(class_5529.KILLED);
        }
        return true;
    }
}
