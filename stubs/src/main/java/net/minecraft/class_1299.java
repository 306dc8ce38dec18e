// Stand-in for the host: EntityType (an entity kind, known by its id)
package net.minecraft;

public class class_1299<T> {
    public static final class_1299<class_1657> PLAYER = new class_1299<>("minecraft:player");
    public static final class_1299<class_1542> ITEM = new class_1299<>("minecraft:item");
    public static final class_1299<class_1560> ENDERMAN = new class_1299<>("minecraft:enderman");
    public static final class_1299<class_1536> FISHING_BOBBER = new class_1299<>("minecraft:fishing_bobber");
    public static final class_1299<class_1531> ARMOR_STAND = new class_1299<>("minecraft:armor_stand");
    public static final class_1299<class_1532> LEASH_KNOT = new class_1299<>("minecraft:leash_knot");
    public static final class_1299<class_1533> ITEM_FRAME = new class_1299<>("minecraft:item_frame");
    public static final class_1299<class_1534> PAINTING = new class_1299<>("minecraft:painting");

    /**
     * Holds only the id; Minecraft's EntityType also carries a factory, spawn group and
     * dimensions.
     */
    private final String id;

    public class_1299(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
