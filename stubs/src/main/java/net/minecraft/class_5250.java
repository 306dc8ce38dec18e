// Stand-in for the host: MutableText (literal content and formatting)
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_124> formatting = new ArrayList<>();

    class_5250(String content) {
        this.content = content == null ? "null" : content;
    }

    public class_5250 method_27692(class_124 f) {
        formatting.add(f);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        // Prepends formatting, while the game's getString returns plain text only.
        formatting.forEach(out::append);
        out.append(content);
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
