// Stand-in for the host: FurnaceOutputSlot (the smelted items)
package net.minecraft;

public class class_1719 extends class_1735 {
    public class_1719(class_1263 inventory, int index) {
        super(inventory, index);
    }

    @Override
    public void method_7667(class_1657 player, class_1799 stack) {
        super.method_7667(player, stack);
    }
}
