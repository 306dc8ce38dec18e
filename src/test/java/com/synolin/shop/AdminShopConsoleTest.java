/*
 * Tests the admin shop from the host console: page actions go out as "page synolin:adminshop", an
 * action name and a JSON body, and results come back through the shop_snapshot JSON, the code of
 * shop_error payloads and the inv verb's listing. addItem sets up a category and an item through
 * the page as an operator and returns the item's id, which buy, sell and byId then take. Prices
 * travel as strings and come back as strings, so balances are compared as text such as "700"; an
 * empty price means that trade is not offered.
 */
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
import com.synolin.ConsoleTest;

/** The admin shop from the host console: editing through its page, /adminshop, buying, selling, a restart. */
class AdminShopConsoleTest extends ConsoleTest {

    /**
     * Every page action is this prefix followed by the action name and its JSON body, as buy and
     * sell below build them.
     */
    static final String PAGE = "page synolin:adminshop ";

    static JsonObject snapshot(List<String> out, String player) {
        // Categories, items, canEdit and the player's balance are all read from the JSON this
        // returns.
        return snapshot(out, player, "synolin:shop_snapshot");
    }

    /** The error code of the last shop_error sent to that player, or null. */
    static String error(List<String> out, String player) {
        // Stays null when the player got no error, and a later match overwrites an earlier one, so
        // the last error sent is the one returned.
        String code = null;
        for (String l : out) {
            // Anchored on the bracketed player name, so errors sent to other players are ignored;
            // the code is the run of non-spaces after code=.
            Matcher m = Pattern.compile("^\\[payload S2C " + player + "\\] synolin:shop_error .*code=(\\S+)").matcher(l);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /**
     * Returns null rather than failing, so addItem can assert with the whole output as its
     * message; byId throws instead.
     */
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

    /**
     * An op adds a category and one item through the page; returns the shop item's id. Each test has its own
     * admin: shop actions are rate-limited per player (10 at once, then 5 a second).
     */
    static String addItem(String admin, String category, String itemId, String buy, String sell) {
        // The admin joins as an operator and the commands after "as" act for them; the server
        // assigns the category's id, so it is looked up by name in the snapshot.
        List<String> out = run("join " + admin + " op", "as " + admin,
                PAGE + "shop:cat:add {\"name\":\"" + category + "\",\"imageUrl\":\"\"}");
        String catId = null;
        for (JsonElement e : snapshot(out, admin).getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(category)) {
                // With several categories of the same name the last one listed wins; catId stays
                // null when none matches.
                catId = e.getAsJsonObject().get("id").getAsString();
            }
        }
        // An empty price turns that trade off: addItem("Olga", ..., "5", "") makes an apple that
        // can be bought but not sold.
        List<String> added = run(PAGE + "shop:item:add {\"categoryId\":\"" + catId + "\",\"itemId\":\"" + itemId
                + "\",\"displayName\":null,\"buyPrice\":\"" + buy + "\",\"sellPrice\":\"" + sell + "\"}");
        // The shop item's own id is server-assigned too, so the item is found by its category and
        // item id first.
        JsonObject it = item(snapshot(added, admin), catId, itemId);
        assertNotNull(it, () -> String.join("\n", added));
        return it.get("id").getAsString();
    }

    /** How many of that item the player holds, from the console's inv verb. */
    static int count(String player, String itemId) {
        int n = 0;
        // Sums every "count itemId" pair on the inventory lines, so stacks split over slots add
        // up, e.g. 64 and 6 count as 70; the \b keeps minecraft:diamond from matching
        // minecraft:diamond_ore.
        Matcher m = Pattern.compile("(\\d+) " + Pattern.quote(itemId) + "\\b")
                .matcher(String.join("\n", grep(run("inv " + player), "inventory:")));
        while (m.find()) {
            n += Integer.parseInt(m.group(1));
        }
        return n;
    }

    static String buy(String id, int qty) {
        // The quantity is written as a bare JSON number, so zero and negative values reach the
        // server for the validation test.
        return PAGE + "shop:buy {\"itemId\":\"" + id + "\",\"quantity\":" + qty + "}";
    }

    static String sell(String id, int qty) {
        return PAGE + "shop:sell {\"itemId\":\"" + id + "\",\"quantity\":" + qty + "}";
    }

    static String balance(List<String> out, String player) {
        return snapshot(out, player).getAsJsonObject("player").get("balance").getAsString();
    }

    // ---- the admin shop jobs ------------------------------------------------------------------

    @Test
    void adminAddsCategoryAndItemThroughThePage() {
        List<String> out = run("join Watcher", "join Alice op", "as Alice", PAGE + "bridge-loaded",
                PAGE + "shop:cat:add {\"name\":\"Minerais\",\"imageUrl\":\"\"}");
        // Watcher is not an operator and still gets exactly one invalidate, naming the action and
        // Alice as its actor.
        assertEquals(1, grep(out, "[payload S2C Watcher] synolin:shop_invalidate reason=shop:cat:add actorName=Alice")
                .size(), () -> String.join("\n", out));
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
        addItem("Olga", "Ouverture", "minecraft:apple", "5", "");
        // Opener is not an operator: the snapshot shows the 250 set by money and canEdit false.
        List<String> out = run("join Opener", "as Opener", "money Opener 250", "/adminshop");
        assertEquals(1, grep(out, "[payload S2C Opener] synolin:shop_open_menu").size(), () -> String.join("\n", out));
        JsonObject snap = snapshot(out, "Opener");
        assertEquals("250", snap.getAsJsonObject("player").get("balance").getAsString());
        assertFalse(snap.get("canEdit").getAsBoolean());
        assertTrue(snap.toString().contains("minecraft:apple"));
    }

    @Test
    void buyThreeThenSellTwo() {
        String id = addItem("Ivan", "Achat", "minecraft:diamond", "100", "40");
        // 1000 - 3 × 100 = 700 after buying; selling two then adds 2 × 40 = 80 for 780, leaving 3
        // - 2 = 1 diamond.
        List<String> out = run("join Buyer", "as Buyer", "money Buyer 1000", "/adminshop", buy(id, 3));
        assertEquals("700", balance(out, "Buyer"));
        assertEquals(3, count("Buyer", "minecraft:diamond"));
        out = run(sell(id, 2));
        assertEquals("780", balance(out, "Buyer"));
        assertEquals(1, count("Buyer", "minecraft:diamond"));
    }

    @Test
    void buyWithoutEnoughMoneyIsRefused() {
        String id = addItem("Ines", "Cher", "minecraft:emerald", "100", "");
        // Three at 100 cost 300, over the 250 held: refused, and no emerald is given.
        List<String> out = run("join Poor", "as Poor", "money Poor 250", buy(id, 3));
        assertEquals("insufficient_funds", error(out, "Poor"));
        assertEquals(0, count("Poor", "minecraft:emerald"));
        // The whole balance may be spent: 250 buys 2.
        assertEquals("50", balance(run(buy(id, 2)), "Poor"));
        assertEquals(2, count("Poor", "minecraft:emerald"));
    }

    @Test
    void editWithoutPermissionIsRefused() {
        String id = addItem("Paul", "Interdit", "minecraft:stone", "1", "1");
        // The edit, the category add and the registry request each fail with no_permission, and
        // the item's sell price is still 1 afterwards.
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
        String id = addItem("Rose", "Durable", "minecraft:coal", "7", "3");
        // The item keeps its id and both prices across the restart, read by a player who joins
        // only afterwards.
        restart();
        JsonObject it = byId(snapshot(run("join Later", "as Later", "/adminshop"), "Later"), id);
        assertEquals("7", it.get("buyPrice").getAsString());
        assertEquals("3", it.get("sellPrice").getAsString());
    }

    // ---- the rules they rest on ----------------------------------------------------------------

    @Test
    void pricesItemIdsAndQuantitiesAreValidated() {
        String id = addItem("Vera", "Regles", "minecraft:diamond", "10", "5");
        String catId = byId(snapshot(run("/adminshop"), "Vera"), id).get("categoryId").getAsString();
        // A negative buy price, a decimal one and both prices blank are each refused with
        // invalid_price.
        for (String bad : List.of("\"buyPrice\":\"-5\",\"sellPrice\":\"1\"", "\"buyPrice\":\"1.5\"",
                "\"buyPrice\":\"\",\"sellPrice\":\" \"")) {
            List<String> out = run(PAGE + "shop:item:add {\"categoryId\":\"" + catId
                    + "\",\"itemId\":\"minecraft:stone\"," + bad + "}");
            assertEquals("invalid_price", error(out, "Vera"), bad);
        }
        // An id not in the item registry gets invalid_item_id.
        assertEquals("invalid_item_id", error(run(PAGE + "shop:item:add {\"categoryId\":\"" + catId
                + "\",\"itemId\":\"unknownmod:thing\",\"buyPrice\":\"1\"}"), "Vera"));
        // Quantities 0, -1 and 4097 are each refused with invalid_action, even with money to
        // spare.
        List<String> out = run("join Counter", "as Counter", "money Counter 100000", buy(id, 0), sell(id, -1),
                buy(id, 4097));
        assertEquals(3, grep(out, "code=invalid_action").size(), () -> String.join("\n", out));
        // Two are bought, then selling three fails with not_enough_items and the two stay in the
        // inventory.
        assertEquals("not_enough_items", error(run(buy(id, 2), sell(id, 3)), "Counter"));
        assertEquals(2, count("Counter", "minecraft:diamond"));
    }

    @Test
    void editNodeGrantsEditingWithoutOp() {
        // The synolin.adminshop.edit node alone, without op, gives canEdit and lets Carol add a
        // category with no error.
        List<String> out = run("join Carol", "as Carol", "perm Carol synolin.adminshop.edit", "/adminshop",
                PAGE + "shop:cat:add {\"name\":\"De Carol\",\"imageUrl\":\"\"}");
        assertEquals(null, error(out, "Carol"), () -> String.join("\n", out));
        assertTrue(snapshot(out, "Carol").get("canEdit").getAsBoolean());
        assertTrue(snapshot(out, "Carol").toString().contains("De Carol"));
    }

    @Test
    void sellAllAndItemsNotOfferedBothWays() {
        String id = addItem("Yann", "Tout", "minecraft:iron_ingot", "10", "4");
        String buyOnly = addItem("Yves", "Achat seul", "minecraft:gold_ingot", "10", "");
        // Seller holds no iron yet, so sell-all fails with not_enough_items.
        List<String> out = run("join Seller", "as Seller", "money Seller 0",
                PAGE + "shop:sell-all {\"itemId\":\"" + id + "\"}");
        assertEquals("not_enough_items", error(out, "Seller"));
        run("give iron_ingot 70");
        // Sell-all takes all 70 ingots at 4 each: 0 + 70 × 4 = 280, with none left.
        assertEquals("280", balance(run(PAGE + "shop:sell-all {\"itemId\":\"" + id + "\"}"), "Seller"));
        assertEquals(0, count("Seller", "minecraft:iron_ingot"));
        run("give gold_ingot 1");
        // The gold item has no sell price, so selling it is invalid_action and the ingot is kept.
        assertEquals("invalid_action", error(run(sell(buyOnly, 1)), "Seller"));
        assertEquals(1, count("Seller", "minecraft:gold_ingot"));
    }

    /** The page's item:edit sends every field: a blank price stops that trade, a missing category keeps it. */
    @Test
    void itemEditReplacesNameAndPricesAndKeepsCategory() {
        String id = addItem("Zoe", "Edition", "minecraft:bread", "3", "1");
        JsonObject before = byId(snapshot(run("/adminshop"), "Zoe"), id);
        // The body has no categoryId, and the blank buy price comes back as JSON null, after which
        // buying the item is refused with invalid_action.
        List<String> out = run(PAGE + "shop:item:edit {\"itemId\":\"" + id
                + "\",\"displayName\":\"Pain\",\"buyPrice\":\"\",\"sellPrice\":\"2\"}");
        JsonObject after = byId(snapshot(out, "Zoe"), id);
        assertEquals(before.get("categoryId"), after.get("categoryId"));
        assertEquals("Pain", after.get("displayName").getAsString());
        assertTrue(after.get("buyPrice").isJsonNull());
        assertEquals("2", after.get("sellPrice").getAsString());
        assertEquals("invalid_action", error(run("join Hungry", "as Hungry", "money Hungry 50", buy(id, 1)), "Hungry"));
    }
}
