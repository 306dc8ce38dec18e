// Stand-in for the host: ActionResult
package net.minecraft;

public enum class_1269 {
    field_5812, field_5811, field_5814;

    /** Whether the action took place (success), so that the game stops looking for another handler. */
    public boolean accepted() {
        return this == field_5812;
    }
}
