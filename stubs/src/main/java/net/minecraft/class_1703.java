// Stand-in for the host: ScreenHandler (a menu's slots; the player's own slots come last)
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> slots = new ArrayList<>();

    protected class_1735 addSlot(class_1735 slot) {
        slots.add(slot);
        return slot;
    }

    /** The player's 27 main slots, then the 9 hotbar slots. */
    protected void addPlayerSlots(class_1661 inventory) {
        for (int i = 9; i < class_1661.MAIN_SIZE; i++) {
            addSlot(new class_1735(inventory, i));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new class_1735(inventory, i));
        }
    }

    public class_1735 method_7611(int index) {
        return slots.get(index);
    }

    /** quickMove: a shift-click on a slot. */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** sendContentUpdates: the client reads these very slots, so there is nothing to send. */
    public void method_7623() {
    }

    /**
     * The shift-click of the menus here: a menu slot empties into the player slots
     * [playerStart, playerEnd) (the hotbar end first for the output slot); a player slot does not move.
     */
    protected class_1799 moveToPlayer(class_1657 player, int index, int output, int playerStart, int playerEnd) {
        class_1735 slot = slots.get(index);
        class_1799 stack = slot.method_7677();
        if (index >= playerStart || stack.method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 before = stack.method_7972();
        if (!insertItem(stack, playerStart, playerEnd, index == output)) {
            return class_1799.field_8037;
        }
        if (stack.method_7960()) {
            slot.method_7673(class_1799.field_8037);
        }
        slot.method_7667(player, stack);
        return before;
    }

    /** insertItem: fills matching stacks, then empty slots, of the range; true if anything moved. */
    protected boolean insertItem(class_1799 stack, int start, int end, boolean fromLast) {
        int before = stack.method_7947();
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int k = 0; k < end - start && !stack.method_7960(); k++) {
                class_1735 slot = slots.get(fromLast ? end - 1 - k : start + k);
                class_1799 here = slot.method_7677();
                if (pass == 0 && class_1661.canStack(here, stack)) {
                    int moved = Math.min(stack.method_7947(), here.method_7914() - here.method_7947());
                    here.method_7933(moved);
                    stack.method_7934(moved);
                } else if (pass == 1 && here.method_7960()) {
                    class_1799 put = stack.method_7972();
                    put.method_7939(Math.min(stack.method_7947(), stack.method_7914()));
                    slot.method_7673(put);
                    stack.method_7934(put.method_7947());
                }
            }
        }
        return stack.method_7947() < before;
    }
}
