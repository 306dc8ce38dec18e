// Stand-in for the host: net.minecraft.class_327 (TextRenderer)
package net.minecraft;

/** A plain fixed-width font: 6 pixels a character, formatting codes (§x) take no room. */
public class class_327 {
    public static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        if (text == null) return 0;
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else if (!Character.isLowSurrogate(c)) {
                n++;
            }
        }
        return n * CHAR_WIDTH;
    }
}
