// Stand-in for the host: SoundEvents
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14627 = of("entity.experience_orb.pickup");
    public static final class_3414 field_14709 = of("entity.player.levelup");
    public static final class_6880<class_3414> field_14622 = new class_6880<>(of("block.note_block.pling"));

    private class_3417() {
    }

    /**
     * Builds an event that is never registered, unlike the game's SoundEvents, which registers
     * each one.
     */
    private static class_3414 of(String path) {
        return new class_3414(class_2960.method_60655("minecraft", path));
    }
}
