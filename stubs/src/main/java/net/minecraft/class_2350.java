// Stand-in for the host: Direction (with its nested Axis)
package net.minecraft;

import java.util.Locale;

public enum class_2350 {
    field_11033(0, -1, 0),
    field_11036(0, 1, 0),
    field_11043(0, 0, -1),
    field_11035(0, 0, 1),
    field_11039(-1, 0, 0),
    field_11034(1, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    class_2350(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10148() {
        return x;
    }

    public int method_10164() {
        return y;
    }

    public int method_10165() {
        return z;
    }

    public class_2351 method_10166() {
        return x != 0 ? class_2351.field_11048 : y != 0 ? class_2351.Y : class_2351.field_11051;
    }

    public class_2350 method_10153() {
        return byOffset(-x, -y, -z);
    }

    /** rotateYClockwise: north, east, south, west. */
    public class_2350 method_10170() {
        if (y != 0) {
            throw new IllegalStateException("no horizontal turn for " + this);
        }
        return byOffset(-z, 0, x);
    }

    public class_2350 method_10160() {
        if (y != 0) {
            throw new IllegalStateException("no horizontal turn for " + this);
        }
        return byOffset(z, 0, -x);
    }

    private static class_2350 byOffset(int x, int y, int z) {
        for (class_2350 d : values()) {
            if (d.x == x && d.y == y && d.z == z) {
                return d;
            }
        }
        throw new IllegalArgumentException();
    }

    public String asString() {
        return switch (this) {
            case field_11033 -> "down";
            case field_11036 -> "up";
            case field_11043 -> "north";
            case field_11035 -> "south";
            case field_11039 -> "west";
            case field_11034 -> "east";
        };
    }

    public static class_2350 byName(String name) {
        for (class_2350 d : values()) {
            // The name matches in any case here, so "NORTH" gives north, unlike the game's byName,
            // which looks up the exact lowercase name.
            if (d.asString().equals(name.toLowerCase(Locale.ROOT))) {
                return d;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return asString();
    }

    public enum class_2351 {
        field_11048, Y, field_11051;

        public boolean method_10178() {
            return this == Y;
        }

        @Override
        public String toString() {
            return this == field_11048 ? "x" : this == Y ? "y" : "z";
        }
    }
}
