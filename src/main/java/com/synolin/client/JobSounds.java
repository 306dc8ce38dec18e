package com.synolin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/** Sons client des jobs : tick d'XP à chaque gain, son dédié au level-up. */
@Environment(EnvType.CLIENT)
public final class JobSounds {

    /** Dernier moment où le tick client a été joué (debounce sur mitraillage). */
    private static long lastGainSound = -1L;

    private JobSounds() {}

    /** Tick XP gain, limité par un debounce de 350 ms. */
    public static void xpGain() {
        long now = System.currentTimeMillis();
        // Debounce 350ms pour éviter une rafale.
        if (lastGainSound > 0 && now - lastGainSound < 350L) return;
        lastGainSound = now;
        play(class_3417.field_14627, 0.22f, 1.5f);
    }

    /** Son de level-up. */
    public static void levelUp() {
        play(class_3417.field_14709, 0.7f, 1.0f);
    }

    /** Tap discret au claim d'une récompense. */
    public static void claim() {
        play(class_3417.field_14627, 0.6f, 1.2f);
        play(class_3417.field_14622.comp_349(), 0.5f, 1.6f);
    }

    private static void play(class_3414 sound, float volume, float pitch) {
        class_310 mc = class_310.method_1551();
        // Without a player, no sound is played.
        if (mc.field_1724 == null) return;
        mc.field_1724.method_5783(sound, volume, pitch);
    }
}
