// Stand-in for the host: PlayerInventory (36 main slots, 0-8 the hotbar; 36-39 armor; 40 the off hand)
package net.minecraft;

public class class_1661 extends class_1277 {
    public static final int MAIN_SIZE = 36;
    public static final int OFF_HAND = 40;
    private final class_1657 player;
    public int selectedSlot;

    public class_1661(class_1657 player) {
        super(41);
        this.player = player;
    }

    public class_1799 getMainHandStack() {
        return method_5438(selectedSlot);
    }

    /** insertStack: fills matching stacks, then empty main slots; true when all of it went in. */
    public boolean method_7394(class_1799 stack) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
                class_1799 here = method_5438(i);
                if (pass == 0 && canStack(here, stack)) {
                    int moved = Math.min(stack.method_7947(), here.method_7914() - here.method_7947());
                    here.method_7933(moved);
                    stack.method_7934(moved);
                } else if (pass == 1 && here.method_7960()) {
                    int moved = Math.min(stack.method_7947(), stack.method_7914());
                    class_1799 put = stack.method_7972();
                    put.method_7939(moved);
                    method_5447(i, put);
                    stack.method_7934(moved);
                }
            }
        }
        return stack.method_7960();
    }

    /** offerOrDrop: what does not fit is dropped at the player's feet. */
    public void method_7398(class_1799 stack) {
        if (!method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    /** Same item and components, with room left. */
    static boolean canStack(class_1799 a, class_1799 b) {
        return !a.method_7960() && a.method_7909() == b.method_7909() && a.components().equals(b.components())
                && a.method_7947() < a.method_7914();
    }
}
