// Stand-in for the host: LootContextParameterSet (where and by whom loot is rolled)
package net.minecraft;

public record class_8567(class_3218 world, class_1799 tool, class_1297 entity) {
}
