// Stand-in for the host: Formatting (the legacy section-sign codes)
package net.minecraft;

public enum class_124 {
    field_1054('e'), field_1061('c'), field_1070('r');

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
