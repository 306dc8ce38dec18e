// Stand-in for the host: net.minecraft.class_332 (DrawContext)
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing; keeps the text (and items) drawn with it, in order, so one frame can be printed. */
public class class_332 {
    private final class_4587 matrices = new class_4587();
    private final List<String> drawn = new ArrayList<>();

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
    }

    /** fill: a coloured rectangle; nothing to keep. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** drawText: returns the x after the text. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        drawn.add(text);
        return x + textRenderer.method_1727(text);
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** drawItem */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) drawn.add("[item " + stack + "]");
    }

    /** draw: flushes the batched draws; nothing is batched. */
    public void method_51452() {
    }

    /** The strings drawn so far with this context. */
    public List<String> drawn() {
        return drawn;
    }
}
