// Stand-in for the host: PlayerScreenHandler (0 result, 1-4 crafting grid, 5-8 armor, 9-44 inventory, 45 off hand)
package net.minecraft;

public class class_1723 extends class_1703 {
    public final class_1277 craftingInput = new class_1277(4);
    public final class_1277 craftingResult = new class_1277(1);

    public class_1723(class_1661 inventory) {
        addSlot(new class_1734(craftingInput, craftingResult, 0));
        for (int i = 0; i < 4; i++) {
            addSlot(new class_1735(craftingInput, i));
        }
        for (int i = 0; i < 4; i++) {
            // Plain slots take any item here, unlike Minecraft's armor-only slots.
            addSlot(new class_1735(inventory, 39 - i));
        }
        addPlayerSlots(inventory);
        addSlot(new class_1735(inventory, class_1661.OFF_HAND));
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return moveToPlayer(player, slot, 0, 9, 45);
    }
}
