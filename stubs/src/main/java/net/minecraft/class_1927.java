// Stand-in for the host: Explosion (collects the blocks in its radius, then removes them)
package net.minecraft;

import java.util.List;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

public class class_1927 {
    private final class_1937 field_9187;
    private final ObjectArrayList<class_2338> field_9188 = new ObjectArrayList<>();
    private final double x;
    private final double y;
    private final double z;
    private final float power;

    public class_1927(class_1937 world, double x, double y, double z, float power) {
        this.field_9187 = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
    }

    /** collectBlocksAndDamageEntities: every non-air block within {@code power} of the centre. */
    public void method_8348() {
        int r = (int) Math.ceil(power);
        int cx = (int) Math.floor(x);
        int cy = (int) Math.floor(y);
        int cz = (int) Math.floor(z);
        for (class_2338 pos : class_2338.method_10094(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r)) {
            double dx = pos.method_10263() + 0.5 - x;
            double dy = pos.method_10264() + 0.5 - y;
            double dz = pos.method_10260() + 0.5 - z;
            // A plain sphere test here; Minecraft casts rays that blast resistance and randomness
            // weaken.
            if (dx * dx + dy * dy + dz * dz <= power * power && !field_9187.method_8320(pos).method_26215()) {
                field_9188.add(pos);
            }
        }
    }

    /** affectWorld: the collected blocks become air. */
    public void method_8350(boolean particles) {
        for (class_2338 pos : field_9188) {
            // Only sets air here, with no drops, and ignores the particles argument.
            field_9187.method_8501(pos, class_2246.field_10124.method_9564());
        }
    }

    public List<class_2338> affectedBlocks() {
        return field_9188;
    }
}
