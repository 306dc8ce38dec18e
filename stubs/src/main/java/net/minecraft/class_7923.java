// Stand-in for the host: Registries (items and blocks, keyed by their Identifier)
package net.minecraft;

import standin.Registry;

public final class class_7923 {
    public static final Registry<class_2248> field_41175 =
            new Registry<>(class_2960.method_60655("minecraft", "air"), class_2246::forId);
    public static final Registry<class_1792> field_41178 =
            new Registry<>(class_2960.method_60655("minecraft", "air"), class_1802::forId);

    static {
        // Fill both registries with the named constants before anything is made on demand.
        class_2246.bootstrap();
        class_1802.bootstrap();
    }

    private class_7923() {
    }
}
