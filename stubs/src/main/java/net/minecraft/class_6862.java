// Stand-in for the host: TagKey (a named set of registry entries, here described by a rule on the entry's id)
package net.minecraft;

import java.util.function.Predicate;

public final class class_6862<T> {
    private final class_2960 id;
    private final Predicate<class_2960> members;

    public class_6862(class_2960 id, Predicate<class_2960> members) {
        this.id = id;
        this.members = members;
    }

    public class_2960 id() {
        return id;
    }

    public boolean contains(class_2960 entryId) {
        return members.test(entryId);
    }

    @Override
    public String toString() {
        return "TagKey[" + id + "]";
    }
}
