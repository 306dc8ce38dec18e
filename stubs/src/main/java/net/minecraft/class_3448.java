// Stand-in for the host: StatType (a kind of statistic, keyed by T)
package net.minecraft;

public final class class_3448<T> {
    private final class_2960 id;

    public class_3448(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
