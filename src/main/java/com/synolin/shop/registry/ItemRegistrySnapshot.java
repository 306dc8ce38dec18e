/*
 * Serialises each entry of class_7923.field_41178 into one JSON array string. Each object holds
 * the id from method_10221 and the text of method_7848. build is the only entry point and keeps no
 * state between calls.
 */
package com.synolin.shop.registry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.class_1792;
import net.minecraft.class_7923;

/** The registered items as the JSON list [{"id":"ns:path","name":"..."}] the shop editor picks from. */
public final class ItemRegistrySnapshot {

    private ItemRegistrySnapshot() {}

    public static String build() {
        JsonArray out = new JsonArray();
        class_7923.field_41178.method_10220().forEach((class_1792 item) -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", class_7923.field_41178.method_10221(item).toString());
            o.addProperty("name", item.method_7848().getString());
            out.add(o);
        });
        return out.toString();
    }
}
