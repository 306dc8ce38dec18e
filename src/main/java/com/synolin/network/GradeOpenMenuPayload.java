/*
 * Defines a server-to-client signal with no data, registered as synolin:grade_open_menu.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** s2c: apri il menu Grade Progression. */
public record GradeOpenMenuPayload() implements class_8710 {

    public static final class_8710.class_9154<GradeOpenMenuPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "grade_open_menu"));

    /**
     * The payload is built with no arguments, so the codec comes from one shared instance instead
     * of an encoder and decoder pair.
     */
    public static final class_9139<class_9129, GradeOpenMenuPayload> CODEC =
            class_9139.method_56431(new GradeOpenMenuPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
