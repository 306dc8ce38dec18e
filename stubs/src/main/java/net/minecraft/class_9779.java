// Stand-in for the host: net.minecraft.class_9779 (RenderTickCounter)
package net.minecraft;

public interface class_9779 {
}
