// Stand-in for the host: Text (getString gives the text with its formatting codes kept, the way it shows)
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    String getString();
}
