// Stand-in for the host: DamageSource (a kind of damage and who caused it)
package net.minecraft;

public class class_1282 {
    private final String type;
    private final class_1297 attacker;

    public class_1282(String type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public class_1297 getAttacker() {
        return attacker;
    }

    @Override
    public String toString() {
        return type;
    }
}
