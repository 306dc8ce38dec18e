// Stand-in for the host: CraftingResultSlot (taking the result uses up one of each ingredient)
package net.minecraft;

public class class_1734 extends class_1735 {
    private final class_1263 input;

    public class_1734(class_1263 input, class_1263 result, int index) {
        super(result, index);
        this.input = input;
    }

    @Override
    public void method_7667(class_1657 player, class_1799 stack) {
        for (int i = 0; i < input.method_5439(); i++) {
            input.method_5438(i).method_7934(1);
        }
        super.method_7667(player, stack);
    }
}
