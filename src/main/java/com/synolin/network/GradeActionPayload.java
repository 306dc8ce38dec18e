/*
 * Carries one Grade System request from client to server as two strings: the action type, then its
 * JSON parameters, written and read back in that order.
 */
package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Payload c2s unico per le azioni del Grade System.
 * type identifica l'azione, json ne contiene i parametri.
 */
public record GradeActionPayload(String type, String json) implements class_8710 {

    public static final class_8710.class_9154<GradeActionPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "grade_action"));

    public static final class_9139<class_9129, GradeActionPayload> CODEC =
            class_9139.method_56438(GradeActionPayload::encode, GradeActionPayload::decode);

    private static void encode(GradeActionPayload p, class_9129 buf) {
        // A null field is sent as an empty string, so the receiver never gets null: new
        // GradeActionPayload(null, "{}") decodes as type "" and json "{}".
        buf.method_10814(p.type == null ? "" : p.type);
        buf.method_10814(p.json == null ? "" : p.json);
    }

    private static GradeActionPayload decode(class_9129 buf) {
        return new GradeActionPayload(buf.method_19772(), buf.method_19772());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
