/*
 * Defines the server-to-client message with no fields, registered as synolin:jobs_open_menu.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** s2c: server comanda di aprire il Jobs menu. */
public record JobsOpenMenuPayload() implements class_8710 {

    public static final class_8710.class_9154<JobsOpenMenuPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "jobs_open_menu"));

    /**
     * There is no field to encode, so the codec is built from one prepared instance, the same way
     * as in GradeOpenMenuPayload.
     */
    public static final class_9139<class_9129, JobsOpenMenuPayload> CODEC =
            class_9139.method_56431(new JobsOpenMenuPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
