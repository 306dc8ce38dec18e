/*
 * Plays one dungeon run through eleven ordered console steps that build on each other. Alice
 * enters the dungeon dimension, sets corners with the wand, captures spawn, boss, corridor,
 * objective and main rooms, saves CONFIG as a dungeon and, with Bob, launches it from a lobby.
 * Inside the built instance they complete the chest and mob objectives, use a shop item and meet
 * the dungeon's restrictions. They then beat the boss through the exit portal and return to the
 * overworld. Later steps rely on state left by earlier ones, such as the corners from
 * wandSetsCorners, the saved config, the lobby and the portal blocks located through find.
 */
package com.synolin.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.synolin.ConsoleTest;

/** A dungeon run from room capture to the boss, one job a test, in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DungeonRunTest extends ConsoleTest {

    /**
     * A single COMMUN tier: a level 20 onix boss, zubat mobs of level 5 to 8, two diamonds as the
     * reward and three gold ingots as chest loot, both at chance 100; DungeonRulesTest reuses it
     * too.
     */
    static final String CONFIG = "{\"config\":{\"name\":\"Grotte Test\",\"timeLimit\":30,\"tiers\":{\"COMMUN\":{"
            + "\"boss\":{\"species\":\"onix\",\"level\":20,\"hpMult\":1.5},"
            + "\"mobs\":[{\"species\":\"zubat\",\"levelMin\":5,\"levelMax\":8}],"
            + "\"rewards\":[{\"item\":\"minecraft:diamond\",\"qty\":2,\"chance\":100}],"
            + "\"chestLoot\":[{\"item\":\"minecraft:gold_ingot\",\"qty\":3,\"chance\":100}]}}}}";

    /**
     * Fails on the first wanted text that no output line contains, and prints the whole output in
     * the message.
     */
    static void check(List<String> out, String... wanted) {
        for (String w : wanted) {
            assertFalse(grep(out, w).isEmpty(), () -> "missing '" + w + "' in:\n" + String.join("\n", out));
        }
    }

    /** Positions printed by the console's find verb. */
    static List<int[]> find(String block) {
        List<int[]> found = new ArrayList<>();
        for (String l : grep(run("find " + block), block + " at ")) {
            // Everything after " at " is split on spaces and the first three tokens are read as x,
            // y, z; a block that is never found gives an empty list.
            String[] p = l.substring(l.indexOf(" at ") + 4).split(" ");
            found.add(new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])});
        }
        return found;
    }

    @Test
    @Order(1)
    void dimensionIsAWorld() {
        List<String> out = run("join Alice op", "/dungeon dim", "where");
        // where reports the dimension and position, so the second text shows the teleport landed
        // in synolin:dungeon.
        check(out, "Téléporté dans la dimension de donjon", "Alice is at synolin:dungeon 0.5 64.0 0.5");
    }

    @Test
    @Order(2)
    void wandSetsCorners() {
        // The wand lands in slot 0 as a blaze rod; attack sets corner 1 and use sets corner 2.
        List<String> out = run("/dungeon wand", "inv", "attack 0 100 -100", "use 4 103 -96");
        check(out, "0=1 minecraft:blaze_rod", "Coin 1 §7→ §f0, 100, -100", "Coin 2 §7→ §f4, 103, -96");
    }

    @Test
    @Order(3)
    void roomsCapturedByCommand() {
        // spawn1 reuses the corners from wandSetsCorners, x 0..4, y 100..103, z -100..-96, a 5x4x5
        // box holding the lodestone and one east observer. boss1 is typed in lowercase, and its
        // 7x5x7 box counts the lodestone and the lightning rod as its two markers.
        List<String> out = run("setblock 2 100 -98 minecraft:lodestone",
                "setblock 4 101 -98 minecraft:observer[facing=east]",
                "/dungeon room capture spawn1 SPAWN",
                "setblock 33 100 -67 minecraft:lodestone", "setblock 36 100 -64 minecraft:lightning_rod",
                "attack 30 100 -70", "use 36 104 -64", "/dungeon room capture boss1 boss",
                "setblock 40 101 -59 minecraft:observer[facing=west]",
                "setblock 42 101 -59 minecraft:observer[facing=east]",
                "attack 40 100 -60", "use 42 103 -58", "/dungeon room capture corr1 CORRIDOR");
        // With no dungeon given, each room is stored for "global"; corr1's observers facing west
        // and east give its two sockets.
        check(out, "Salle §espawn1 §a(§bSPAWN§a) capturée pour §6global§a : §f5x4x5§7, 1 socket(s), 1 marqueur(s).",
                "Salle §eboss1 §a(§bBOSS§a) capturée pour §6global§a : §f7x5x7§7, 0 socket(s), 2 marqueur(s).",
                "§ecorr1 §a(§bCORRIDOR§a) capturée pour §6global§a : §f3x4x3§7, 2 socket(s), 0 marqueur(s).");
    }

    @Test
    @Order(4)
    void roomsCapturedByMenu() {
        // obj1 is captured through the menu page with an empty dungeon, which comes back as null;
        // its two observers are the sockets, and the trapped chest and froglight are the markers.
        List<String> out = run("setblock 10 101 -88 minecraft:observer[facing=west]",
                "setblock 14 101 -88 minecraft:observer[facing=east]",
                "setblock 12 101 -89 minecraft:trapped_chest", "setblock 12 100 -87 minecraft:ochre_froglight",
                "attack 10 100 -90", "use 14 103 -86", "useitem",
                "page synolin:dungeon-room bridge-loaded",
                "page synolin:dungeon-room room:capture {\"id\":\"obj1\",\"type\":\"objective\",\"dungeon\":\"\"}",
                "setblock 20 101 -78 minecraft:observer[facing=west]", "setblock 22 100 -78 minecraft:respawn_anchor",
                "attack 20 100 -80", "use 24 103 -76",
                "page synolin:dungeon-room room:capture {\"id\":\"main1\",\"type\":\"MAIN\"}",
                "/dungeon leave");
        // /dungeon leave sends Alice back to where she stood before /dungeon dim.
        check(out, "[payload S2C Alice] synolin:dungeon_room_open_menu",
                "{\"id\":\"obj1\",\"type\":\"OBJECTIVE\",\"dungeon\":null,\"sockets\":2,\"markers\":2}",
                "{\"id\":\"main1\",\"type\":\"MAIN\",\"dungeon\":null,\"sockets\":1,\"markers\":1}",
                "[page synolin:dungeon-room] window.postMessage(",
                "Retour à ta position précédente.");
    }

    @Test
    @Order(5)
    void configSavedByCreateMenu() {
        List<String> out = run("/dungeon create", "page synolin:dungeon-create bridge-loaded",
                "page synolin:dungeon-create dungeon:save " + CONFIG, "/dungeon configs");
        // The slug comes from the name: "Grotte Test" is saved as grotte_test, under which
        // /dungeon configs lists it.
        check(out, "synolin:dungeon_config_open_menu", "Config §eGrotte Test §asauvegardée §7(configs/grotte_test.json)",
                "§egrotte_test §7(Grotte Test)");
    }

    @Test
    @Order(6)
    void launchWithoutConfigRefused() {
        // Bob joins now for the next step. The new lobby starts on grotte_test, and setdungeon
        // with a null slug clears that, so launch is refused with no_dungeon, both as a payload
        // and in the page's JSON.
        List<String> out = run("join Bob", "perm Bob synolin.dungeon.lobby", "as Alice",
                "perm Alice synolin.dungeon.lobby", "page synolin:dungeon-hud bridge-loaded", "/lobby",
                "page synolin:dungeon-lobby bridge-loaded", "page synolin:dungeon-lobby lobby:create",
                "page synolin:dungeon-lobby lobby:setdungeon {\"slug\":null}",
                "page synolin:dungeon-lobby lobby:launch");
        check(out, "synolin:dungeon_lobby_open_menu", "\"dungeon\":\"grotte_test\",\"state\":\"WAITING\"",
                "synolin:dungeon_lobby_error requestId=null code=no_dungeon", "\"code\":\"no_dungeon\"");
    }

    @Test
    @Order(7)
    void lobbyLaunchBuildsToReady() {
        // Bob joins L1, the lobby Alice created; the twelve ticks cover the build, during which
        // the generation boss bar appears and is then hidden.
        List<String> out = run("page synolin:dungeon-lobby lobby:setdungeon {\"slug\":\"grotte_test\"}",
                "as Bob", "/lobby", "page synolin:dungeon-lobby lobby:join {\"id\":\"L1\"}",
                "as Alice", "page synolin:dungeon-lobby lobby:launch", "tick 12", "where");
        // The run takes the COMMUN tier, the only one in CONFIG, and Alice ends at 321.5, 97,
        // 385.5 inside the instance.
        check(out, "\"state\":\"IN_DUNGEON\"", "[bossbar Alice] §bGénération du donjon", "[bossbar Alice] hidden",
                "[payload S2C Bob] synolin:dungeon_hud json={\"active\":true,\"dungeon\":{\"rarity\":\"COMMUN\"},"
                        + "\"objectives\":[{\"label\":\"Vaincre des Pokémon\",\"current\":0,\"target\":1,\"done\":false},"
                        + "{\"label\":\"Trouver les coffres secrets\",\"current\":0,\"target\":1,\"done\":false}]}",
                "[page synolin:dungeon-hud] window.postMessage(", "Alice is at synolin:dungeon 321.5 97.0 385.5");
    }

    @Test
    @Order(8)
    void chestAndMobObjectives() {
        // Opening the first chest found in the instance is expected to count as the secret chest
        // objective.
        int[] chest = find("minecraft:chest").get(0);
        List<String> out = run("hold minecraft:stick", "use " + chest[0] + " " + chest[1] + " " + chest[2],
                "party add pikachu 30 electric", "cobblemon battle zubat",
                "cobblemon showdown |-damage|p1a: {mine}|10/40", "cobblemon battle faint", "cobblemon battle win",
                "tick 20", "inv");
        // The three gold ingots in slot 1 come from CONFIG's chestLoot entry; winning against the
        // zubat counts the mob objective.
        check(out, "Secret trouvé", "\"label\":\"Trouver les coffres secrets\",\"current\":1,\"target\":1,\"done\":true",
                "\"label\":\"Vaincre des Pokémon\",\"current\":1,\"target\":1,\"done\":true",
                "[chat Bob] §6[Donjon] §aTous les objectifs sont remplis", "1=3 minecraft:gold_ingot");
        // The boss exit opened as a portal over the MAIN room's marker.
        assertEquals(2, find("minecraft:nether_portal").size());
    }

    @Test
    @Order(9)
    void shopItemHealsParty() {
        List<String> out = run("money Alice 5000", "perm Alice synolin.dungeon.shop", "/dungeonshop",
                "page synolin:dungeon-shop bridge-loaded", "page synolin:dungeon-shop shop:buy {\"id\":\"elixir\"}",
                "slot 2", "useitem", "inv");
        // The balance falls from 5000 to 3800, so the elixir costs 1200.
        check(out, "synolin:dungeon_shop_open_menu", "\"balance\":\"3800\"", "Alice holds 1 minecraft:potion",
                "Élixir d'Expédition §autilisé !");
        // Only the inventory line is checked, since the earlier "holds potion" line would also
        // contain the word; the elixir must be used up.
        String inv = grep(out, "Alice inventory").get(0);
        assertFalse(inv.contains("potion"), inv);
    }

    /** Forbidden commands, PvP and the link cable are refused in the dungeon, except in creative. */
    @Test
    @Order(10)
    void restrictionsSpareCreative() {
        List<String> out = run("/pokeheal", "attack Bob", "hold cobblemon:link_cable", "use Bob");
        check(out, "[chat Alice] §c⛔ Commande interdite pendant le donjon.", "attack Bob: field_5814", "use Bob: field_5814");
        // The command refusal goes to chat, while the attack and the cable use each put a refusal
        // on the action bar, hence the count of 2.
        assertEquals(2, grep(out, "[actionbar Alice] §c⛔ Action interdite dans le donjon.").size());
        // In creative the attack goes through and hurts Bob, and no refusal text of any kind
        // appears.
        List<String> creative = run("gamemode creative", "/pokeheal", "attack Bob", "use Bob", "gamemode survival");
        check(creative, "attack Bob: field_5811, hurt", "use Bob: field_5811");
        assertTrue(grep(creative, "interdit").isEmpty(), () -> String.join("\n", creative));
    }

    @Test
    @Order(11)
    void bossBeatenRewardsAndReturn() {
        // The exit portal opened in chestAndMobObjectives; standing in it for 20 ticks is what
        // brings the boss.
        int[] exit = find("minecraft:nether_portal").get(0);
        List<String> out = run("tp " + (exit[0] - 0.5) + " " + exit[1] + " " + (exit[2] + 0.5), "tick 20",
                "cobblemon battle onix", "cobblemon battle faint", "cobblemon battle win", "tick 20", "inv");
        // The end HUD lists CONFIG's reward as "Diamond ×2", and the diamonds also reach the
        // inventory.
        check(out, "[chat Bob] §6[Donjon] §c⚔ Le boss apparaît !", "[bossbar Alice] §c⚔ Boss du donjon",
                "Alice vs Onix lv23", "synolin:dungeon_hud json={\"active\":true,\"end\":{\"name\":\"Grotte Test\","
                        + "\"rewards\":[\"Diamond ×2\"]}}", "Donjon terminé", "minecraft:diamond");
        // A portal block at a different x than the exit is taken as the return portal that appears
        // after the boss.
        int[] end = find("minecraft:nether_portal").stream().filter(p -> p[0] != exit[0]).findFirst().orElseThrow();
        List<String> back = run("tp " + (end[0] + 0.5) + " " + end[1] + " " + (end[2] + 0.5), "tick 20", "where",
                "as Bob", "where");
        // Both players are back in the overworld, Bob's HUD goes inactive, and the lobby returns
        // to WAITING.
        check(back, "[payload S2C Bob] synolin:dungeon_hud json={\"active\":false}",
                "Alice is at minecraft:overworld", "Bob is at minecraft:overworld");
        assertFalse(grep(back, "\"state\":\"WAITING\"").isEmpty(), () -> String.join("\n", back));
    }
}
