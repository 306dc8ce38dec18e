// Stand-in for the host: ServerStatHandler (a player's statistic counters)
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_3442 {
    private final Map<List<Object>, Integer> values = new HashMap<>();

    public <T> int method_15024(class_3448<T> type, T stat) {
        return values.getOrDefault(List.of(type, stat), 0);
    }

    public <T> void increase(class_3448<T> type, T stat, int amount) {
        // Sums with no cap, while the game caps at Integer.MAX_VALUE.
        values.merge(List.of(type, stat), amount, Integer::sum);
    }
}
