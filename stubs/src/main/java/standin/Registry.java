// Stand-in for the host: a registry (id <-> entry), with a default entry and entries made on demand for the
// namespaces whose content the stand-in cannot list (the game's and Cobblemon's).
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_2960;

public final class Registry<T> {
    private static final Set<String> ON_DEMAND = Set.of("minecraft", "cobblemon");
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();
    private final class_2960 defaultId;
    private final Function<class_2960, T> factory;

    public Registry(class_2960 defaultId, Function<class_2960, T> factory) {
        this.defaultId = defaultId;
        this.factory = factory;
    }

    public synchronized <V extends T> V register(class_2960 id, V entry) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration: " + id);
        }
        byId.put(id, entry);
        ids.put(entry, id);
        return entry;
    }

    /** The registered entry, made on demand for an unknown id of the game's or Cobblemon's namespace; else null. */
    private synchronized T resolve(class_2960 id) {
        if (id == null) {
            return null;
        }
        T entry = byId.get(id);
        if (entry == null && ON_DEMAND.contains(id.method_12836()) && !id.method_12832().isEmpty()) {
            entry = register(id, factory.apply(id));
        }
        return entry;
    }

    /** getId: the entry's id, or the default id for an entry that is not registered. */
    public synchronized class_2960 method_10221(T entry) {
        class_2960 id = ids.get(entry);
        return id != null ? id : defaultId;
    }

    /** containsId */
    public boolean method_10250(class_2960 id) {
        return resolve(id) != null;
    }

    /** get: the entry, or the default entry for an unknown id. */
    public T method_10223(class_2960 id) {
        T entry = resolve(id);
        return entry != null ? entry : byId.get(defaultId);
    }

    /** getOrEmpty */
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(resolve(id));
    }

    /** getReadOnlyWrapper: the registry itself serves as its lookup. */
    public Registry<T> method_46771() {
        return this;
    }

    /** stream: the entries registered so far. */
    public synchronized java.util.stream.Stream<T> method_10220() {
        return java.util.List.copyOf(byId.values()).stream();
    }

    /** Whether an entry already exists for this id (without making one). */
    public synchronized boolean isMade(class_2960 id) {
        return byId.containsKey(id);
    }

    public synchronized Map<class_2960, T> entries() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(byId));
    }
}
