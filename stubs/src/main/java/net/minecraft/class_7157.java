// Stand-in for the host: net.minecraft.class_7157 (CommandRegistryAccess, handed to command registration)
package net.minecraft;

public final class class_7157 {
}
