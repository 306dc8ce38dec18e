// Stand-in for the host: Property (a named state property with its allowed values; the first is the default)
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String method_11899() {
        return name;
    }

    public Collection<T> method_11898() {
        return values;
    }

    /** The allowed value whose text is {@code text}, if any. */
    public Optional<T> parse(String text) {
        return values.stream().filter(v -> v.toString().equals(text)).findFirst();
    }

    @Override
    public String toString() {
        return name + values;
    }
}
