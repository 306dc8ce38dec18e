// Stand-in for the host: net.minecraft.class_9129 (RegistryByteBuf)
package net.minecraft;

/** The packet buffer used for play payloads (the game adds registry access to it; nothing here needs that). */
public class class_9129 extends class_2540 {
}
