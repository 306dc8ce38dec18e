// Stand-in for the host: net.minecraft.class_5944 (ShaderProgram)
package net.minecraft;

public class class_5944 {
    private final String name;

    class_5944(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
