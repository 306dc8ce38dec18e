// Stand-in for the host: DataComponentTypes
package net.minecraft;

public final class class_9334 {
    /**
     * Only three component types are defined in this stub; Minecraft's DataComponentTypes
     * registers many more.
     */
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore");

    private class_9334() {
    }
}
