package com.synolin.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.ConsoleTest;

/** The admin shop from the host console: editing through its page, /adminshop, buying, selling, a restart. */
class AdminShopConsoleTest extends ConsoleTest {

    static final String PAGE = "page synolin:adminshop ";

    /** The last shop snapshot sent to that player in these lines. */
    static JsonObject snapshot(List<String> out, String player) {
        String line = null;
        for (String l : out) {
            if (l.startsWith("[payload S2C " + player + "] synolin:shop_snapshot")) {
                line = l;
            }
        }
        assertNotNull(line, () -> "no snapshot for " + player + " in\n" + String.join("\n", out));
        return JsonParser.parseString(line.substring(line.indexOf(" json=") + 6, line.lastIndexOf(" requestId=")))
                .getAsJsonObject();
    }

    /** The error code of the last shop_error sent to that player, or null. */
    static String error(List<String> out, String player) {
        String code = null;
        for (String l : out) {
            Matcher m = Pattern.compile("^\\[payload S2C " + player + "\\] synolin:shop_error .*code=(\\S+)").matcher(l);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    static JsonObject item(JsonObject snap, String categoryId, String itemId) {
        for (JsonElement e : snap.getAsJsonArray("items")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("categoryId").getAsString().equals(categoryId) && o.get("itemId").getAsString().equals(itemId)) {
                return o;
            }
        }
        return null;
    }

    static JsonObject byId(JsonObject snap, String id) {
        for (JsonElement e : snap.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no item " + id + " in " + snap);
    }

    /** Alice (op) adds a category and one item through the page; returns the shop item's id. */
    static String addItem(String category, String itemId, String buy, String sell) {
        List<String> out = run("join Alice op", "as Alice",
                PAGE + "shop:cat:add {\"name\":\"" + category + "\",\"imageUrl\":\"\"}");
        String catId = null;
        for (JsonElement e : snapshot(out, "Alice").getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(category)) {
                catId = e.getAsJsonObject().get("id").getAsString();
            }
        }
        List<String> added = run(PAGE + "shop:item:add {\"categoryId\":\"" + catId + "\",\"itemId\":\"" + itemId
                + "\",\"displayName\":null,\"buyPrice\":\"" + buy + "\",\"sellPrice\":\"" + sell + "\"}");
        JsonObject it = item(snapshot(added, "Alice"), catId, itemId);
        assertNotNull(it, () -> String.join("\n", added));
        return it.get("id").getAsString();
    }

    /** How many of that item the player holds, from the console's inv verb. */
    static int count(String player, String itemId) {
        int n = 0;
        Matcher m = Pattern.compile("(\\d+) " + Pattern.quote(itemId) + "\\b")
                .matcher(String.join("\n", grep(run("inv " + player), "inventory:")));
        while (m.find()) {
            n += Integer.parseInt(m.group(1));
        }
        return n;
    }

    static String buy(String id, int qty) {
        return PAGE + "shop:buy {\"itemId\":\"" + id + "\",\"quantity\":" + qty + "}";
    }

    static String sell(String id, int qty) {
        return PAGE + "shop:sell {\"itemId\":\"" + id + "\",\"quantity\":" + qty + "}";
    }

    static String balance(List<String> out, String player) {
        return snapshot(out, player).getAsJsonObject("player").get("balance").getAsString();
    }

    // ---- the jobs of issue 5 -------------------------------------------------------------------

    @Test
    void adminAddsCategoryAndItemThroughThePage() {
        List<String> out = run("join Watcher", "join Alice op", "as Alice", PAGE + "bridge-loaded",
                PAGE + "shop:cat:add {\"name\":\"Minerais\",\"imageUrl\":\"\"}");
        assertTrue(grep(out, "[payload S2C Watcher] synolin:shop_invalidate reason=shop:cat:add actorName=Alice")
                .size() == 1, () -> String.join("\n", out));
        String catId = snapshot(out, "Alice").getAsJsonArray("categories").get(0).getAsJsonObject().get("id")
                .getAsString();
        List<String> out2 = run(PAGE + "shop:item:add {\"categoryId\":\"" + catId
                + "\",\"itemId\":\"minecraft:diamond\",\"buyPrice\":\"100\",\"sellPrice\":\"40\"}");
        JsonObject it = item(snapshot(out2, "Alice"), catId, "minecraft:diamond");
        assertEquals("100", it.get("buyPrice").getAsString());
        assertEquals("40", it.get("sellPrice").getAsString());
        assertFalse(grep(out2, "[page synolin:adminshop] window.postMessage").isEmpty(), "the page gets the snapshot");
    }

    @Test
    void playerOpensShopWithCommand() {
        addItem("Ouverture", "minecraft:apple", "5", "");
        List<String> out = run("join Opener", "as Opener", "money Opener 250", "/adminshop");
        assertEquals(1, grep(out, "[payload S2C Opener] synolin:shop_open_menu").size(), () -> String.join("\n", out));
        JsonObject snap = snapshot(out, "Opener");
        assertEquals("250", snap.getAsJsonObject("player").get("balance").getAsString());
        assertFalse(snap.get("canEdit").getAsBoolean());
        assertTrue(snap.toString().contains("minecraft:apple"));
    }

    @Test
    void buyThreeThenSellTwo() {
        String id = addItem("Achat", "minecraft:diamond", "100", "40");
        List<String> out = run("join Buyer", "as Buyer", "money Buyer 1000", "/adminshop", buy(id, 3));
        assertEquals("700", balance(out, "Buyer"));
        assertEquals(3, count("Buyer", "minecraft:diamond"));
        out = run(sell(id, 2));
        assertEquals("780", balance(out, "Buyer"));
        assertEquals(1, count("Buyer", "minecraft:diamond"));
    }

    @Test
    void buyWithoutEnoughMoneyIsRefused() {
        String id = addItem("Cher", "minecraft:emerald", "100", "");
        List<String> out = run("join Poor", "as Poor", "money Poor 250", buy(id, 3));
        assertEquals("insufficient_funds", error(out, "Poor"));
        assertEquals(0, count("Poor", "minecraft:emerald"));
        // The whole balance may be spent: 250 buys 2.
        assertEquals("50", balance(run(buy(id, 2)), "Poor"));
        assertEquals(2, count("Poor", "minecraft:emerald"));
    }

    @Test
    void editWithoutPermissionIsRefused() {
        String id = addItem("Interdit", "minecraft:stone", "1", "1");
        List<String> out = run("join Intruder", "as Intruder",
                PAGE + "shop:item:edit {\"itemId\":\"" + id + "\",\"buyPrice\":\"0\",\"sellPrice\":\"999\"}",
                PAGE + "shop:cat:add {\"name\":\"Pirate\",\"imageUrl\":\"\"}",
                PAGE + "shop:registry:request");
        assertEquals(3, grep(out, "[payload S2C Intruder] synolin:shop_error requestId=null code=no_permission").size(),
                () -> String.join("\n", out));
        assertEquals("1", byId(snapshot(run("/adminshop"), "Intruder"), id).get("sellPrice").getAsString());
    }

    @Test
    void shopSurvivesRestart() {
        String id = addItem("Durable", "minecraft:coal", "7", "3");
        restart();
        List<String> out = run("join Later", "as Later", "/adminshop");
        assertTrue(snapshot(out, "Later").toString().contains("\"id\":\"" + id + "\""), () -> String.join("\n", out));
    }
}
