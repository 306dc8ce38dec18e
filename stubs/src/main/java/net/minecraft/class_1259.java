// Stand-in for the host: BossBar (name, fill, color, style)
package net.minecraft;

public abstract class class_1259 {
    public enum class_1260 {
        field_5780, field_5784
    }

    public enum class_1261 {
        field_5795, field_5791
    }

    protected class_2561 name;
    protected float percent = 1.0f;
    protected final class_1260 color;
    protected final class_1261 style;

    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public void method_5408(float percent) {
        this.percent = percent;
    }

    public float getPercent() {
        return percent;
    }
}
