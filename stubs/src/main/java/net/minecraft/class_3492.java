// Stand-in for the host: StructurePlacementData
package net.minecraft;

public class class_3492 {
    private class_2470 rotation = class_2470.field_11467;

    public class_3492 method_15123(class_2470 rotation) {
        this.rotation = rotation;
        return this;
    }

    // Mirror, pivot and ignore-entities: the mod only sets the defaults, and place() takes its pivot as a parameter.
    public class_3492 method_15125(class_2415 mirror) {
        return this;
    }

    public class_3492 method_15119(class_2338 pivot) {
        return this;
    }

    public class_3492 method_15133(boolean ignoreEntities) {
        return this;
    }

    public class_2470 method_15113() {
        return rotation;
    }
}
