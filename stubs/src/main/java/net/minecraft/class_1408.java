// Stand-in for the host: EntityNavigation (walks a mob toward a target, one step a tick)
package net.minecraft;

public class class_1408 {
    private static final double STEP = 0.25;
    private final class_1308 mob;
    private double[] target;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    public void startMovingTo(double x, double y, double z) {
        target = new double[] {x, y, z};
    }

    public boolean isIdle() {
        return target == null;
    }

    public void method_6340() {
        target = null;
    }

    void tick() {
        if (target == null) {
            return;
        }
        double dx = target[0] - mob.method_23317();
        double dy = target[1] - mob.method_23318();
        double dz = target[2] - mob.method_23321();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist <= STEP) {
            mob.method_23327(target[0], target[1], target[2]);
            target = null;
        } else {
            double f = STEP / dist;
            mob.method_23327(mob.method_23317() + dx * f, mob.method_23318() + dy * f, mob.method_23321() + dz * f);
        }
    }
}
