// Stand-in for the host: GameMode
package net.minecraft;

public enum class_1934 {
    field_9215("survival"), field_9220("creative"), ADVENTURE("adventure"), field_9219("spectator");

    private final String name;

    class_1934(String name) {
        this.name = name;
    }

    /** getName */
    public String method_8381() {
        return name;
    }

    /** byName: survival for an unknown name. */
    public static class_1934 method_8385(String name) {
        for (class_1934 mode : values()) {
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return field_9215;
    }
}
