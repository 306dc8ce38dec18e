// Stand-in for the host: CraftingScreenHandler (0 result, 1-9 grid, 10-45 the player's inventory)
package net.minecraft;

public class class_1714 extends class_1703 {
    public final class_1277 input = new class_1277(9);
    public final class_1277 result = new class_1277(1);

    public class_1714(class_1661 inventory) {
        // Nothing fills the result slot from the grid here, unlike Minecraft's recipe matching.
        addSlot(new class_1734(input, result, 0));
        for (int i = 0; i < 9; i++) {
            addSlot(new class_1735(input, i));
        }
        addPlayerSlots(inventory);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return moveToPlayer(player, slot, 0, 10, 46);
    }
}
