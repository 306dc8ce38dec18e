// Stand-in for the host: ActionResult
package net.minecraft;

public enum class_1269 {
    field_5812, field_5811, field_5814;

}
