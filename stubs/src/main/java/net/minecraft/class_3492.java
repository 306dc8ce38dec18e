// Stand-in for the host: StructurePlacementData
package net.minecraft;

public class class_3492 {
    private class_2470 rotation = class_2470.field_11467;
    private class_2415 mirror = class_2415.field_11302;
    private class_2338 pivot = class_2338.field_10980;
    private boolean ignoreEntities;

    public class_3492 method_15123(class_2470 rotation) {
        this.rotation = rotation;
        return this;
    }

    public class_3492 method_15125(class_2415 mirror) {
        this.mirror = mirror;
        return this;
    }

    public class_3492 method_15119(class_2338 pivot) {
        this.pivot = pivot;
        return this;
    }

    public class_3492 method_15133(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public class_2470 method_15113() {
        return rotation;
    }

    public class_2338 method_15134() {
        return pivot;
    }
}
