/*
 * Server side of the dungeon config editor. openMenu sends the open-menu packet, then one snapshot
 * JSON with the boss list from ConfigLoader (species and display name), plus the stored config
 * when a slug is given. handle routes incoming editor requests, and only "dungeon:save" does any
 * work: it checks for a non-blank name, writes through DungeonConfigStore.save and confirms in
 * chat. Any exception there becomes an error payload tied to the request id.
 */
package com.synolin.dungeon.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.SynolinMod;
import com.synolin.config.BossConfig;
import com.synolin.config.ConfigLoader;
import com.synolin.network.DungeonConfigErrorPayload;
import com.synolin.network.DungeonConfigSnapshotPayload;
import com.synolin.network.SynolinNetworking;
import com.synolin.util.ChatUtil;

import net.minecraft.class_3222;

/**
 * Logique serveur de l'éditeur : ouvre l'écran côté joueur, sérialise les
 * données par défaut, reçoit les sauvegardes.
 */
public final class DungeonConfigService {

    private DungeonConfigService() {}

    /**
     * Ouvre l'éditeur avec les données par défaut. Si {@code slugToEdit} est non-null, la config
     * existante est pré-remplie (en plus des listes de pokémon disponibles).
     */
    public static void openMenu(class_3222 player, String slugToEdit) {
        // The open-menu packet goes out before the snapshot is built and sent.
        SynolinNetworking.sendDungeonConfigOpenMenu(player);
        JsonObject snap = new JsonObject();
        JsonArray bosses = new JsonArray();
        for (BossConfig c : ConfigLoader.getAll()) {
            // Configs with a null or blank species are skipped, so every entry in the bosses array
            // has a species.
            if (c.species == null || c.species.isBlank()) continue;
            JsonObject b = new JsonObject();
            b.addProperty("species", c.species);
            b.addProperty("name", c.getDisplayName());
            bosses.add(b);
        }
        snap.add("bosses", bosses);
        if (slugToEdit != null) {
            String json = DungeonConfigStore.get(slugToEdit);
            if (json != null) {
                // A stored config that fails to parse is dropped silently, and the snapshot then
                // carries only the boss list, just as it does for an unknown slug.
                try {
                    snap.add("config", JsonParser.parseString(json));
                } catch (Exception ignored) {}
            }
        }
        SynolinNetworking.sendDungeonConfigSnapshot(player, new DungeonConfigSnapshotPayload(snap.toString()));
    }

    /** Dispatcher des payloads entrants d'édition. Les payloads inconnus sont ignorés. */
    public static void handle(class_3222 player, String type, JsonObject body, String reqId) {
        try {
            if ("dungeon:save".equals(type)) {
                JsonObject config = body.getAsJsonObject("config");
                // A missing config object or a blank name throws here, and the catch turns that
                // into a save_failed error carrying the exception message.
                if (config == null) throw new IllegalArgumentException("config manquante");
                String name = config.has("name") ? config.get("name").getAsString() : "";
                if (name.isBlank()) throw new IllegalArgumentException("nom vide");
                // Names that reduce to the same slug share one file, so "Ma Grotte" and
                // "ma-grotte" both become "ma_grotte" and the later save replaces the earlier one.
                String slug = DungeonConfigStore.save(config);
                ChatUtil.sendMessage(player, "§a[Donjon] Config §e" + name
                        + " §asauvegardée §7(configs/" + slug + ".json)");
            }
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Échec sauvegarde config donjon", e);
            SynolinNetworking.sendDungeonConfigError(player,
                    new DungeonConfigErrorPayload(reqId, "save_failed", "Sauvegarde impossible : " + e.getMessage()));
        }
    }
}
