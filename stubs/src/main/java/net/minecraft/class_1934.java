// Stand-in for the host: GameMode
package net.minecraft;

public enum class_1934 {
    field_9215, field_9220, ADVENTURE, field_9219
}
