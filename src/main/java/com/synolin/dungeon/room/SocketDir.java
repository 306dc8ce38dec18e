package com.synolin.dungeon.room;

import net.minecraft.class_2350;

/** Direction du socket (le bloc d'ouverture); également le sens de la sortie. */
public enum SocketDir {
    NORTH(class_2350.field_11043),
    SOUTH(class_2350.field_11035),
    EAST(class_2350.field_11034),
    WEST(class_2350.field_11039);

    private final class_2350 direction;

    SocketDir(class_2350 direction) {
        this.direction = direction;
    }

    public class_2350 direction() {
        return direction;
    }

    /** Direction opposée. */
    public SocketDir opposite() {
        // Each constant is horizontal and so is its opposite, so this never returns null.
        return fromDirection(direction.method_10153());
    }

    /** Face perpendiculaire au sens de la sortie (pour encadrer l'ouverture). */
    public class_2350 perpendicular() {
        // RoomPaster uses this side and its opposite as the two sideways steps when filling an
        // opening.
        return direction.method_10170();
    }

    /** Déduit la direction depuis un {@link class_2350}; {@code null} si vertical. */
    public static SocketDir fromDirection(class_2350 d) {
        // Vertical directions give null. RoomCapture replaces that null with NORTH.
        return switch (d) {
            case field_11043 -> NORTH;
            case field_11035 -> SOUTH;
            case field_11034 -> EAST;
            case field_11039 -> WEST;
            default -> null;
        };
    }
}
