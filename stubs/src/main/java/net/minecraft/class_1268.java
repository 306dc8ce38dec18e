// Stand-in for the host: Hand
package net.minecraft;

public enum class_1268 {
    field_5808, OFF_HAND
}
