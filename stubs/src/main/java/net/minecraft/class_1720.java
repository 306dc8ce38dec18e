// Stand-in for the host: AbstractFurnaceScreenHandler (0 input, 1 fuel, 2 output, 3-38 the player's inventory)
package net.minecraft;

public class class_1720 extends class_1703 {
    public final class_1277 furnace = new class_1277(3);

    public class_1720(class_1661 inventory) {
        addSlot(new class_1735(furnace, 0));
        addSlot(new class_1735(furnace, 1));
        addSlot(new class_1719(furnace, 2));
        addPlayerSlots(inventory);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return moveToPlayer(player, slot, 2, 3, 39);
    }
}
