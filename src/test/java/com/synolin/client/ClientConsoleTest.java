package com.synolin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.synolin.ConsoleTest;

/** The client HUDs, renderers, key binding and battle mixins, seen through the console's `frame`. */
class ClientConsoleTest extends ConsoleTest {

    /** The Mew raid boss of ConsoleTest. */
    @BeforeAll
    static void mewBoss() {
        restartWithMewBoss();
    }

    @Test
    void jobXpOverlayThenLevelUpHud() {
        List<String> out = run("join Ann", "tp 0 64 0 minecraft:the_nether", "setblock 1 64 1 minecraft:diamond_ore",
                "break 1 64 1", "sleep 200", "frame"); // the HUDs fade in (150 and 180 ms)
        assertEquals(List.of("[frame] Mineur", "[frame] +15 XP", "[frame] Niv. 1 → 14%"), grep(out, "[frame]"));
        List<String> lines = new ArrayList<>();
        for (int x = 2; x <= 8; x++) {
            lines.add("setblock " + x + " 64 1 minecraft:diamond_ore");
            lines.add("break " + x + " 64 1");
        }
        lines.add("sleep 200");
        lines.add("frame");
        out = run(lines.toArray(String[]::new));
        has(out, "[sound Ann] minecraft:entity.player.levelup");
        has(out, "[frame] Niv. 2 → 13%");
        has(out, "[frame] NIVEAU SUPÉRIEUR");
        has(out, "[frame] Mineur · Niv. 2");
    }

    /** Leaderboard HUD, the boss tile hidden and its HP replaced, a plain wild tile left alone, the victory screen. */
    @Test
    void raidHudsAndBattleOverlay() {
        List<String> out = run("join Rita op", "party add pikachu 50 electric", "cobblemon battle rattata 5", "frame",
                "battlers", "cobblemon battle flee");
        has(out, "[frame] Pikachu ◓");
        has(out, "[frame] 60/60");
        has(out, "[frame] Rattata");
        has(out, "[frame] 100%");
        has(out, "[console] battler Rattata hp 1.0/1.0 ratio");

        run("/raidboss spawn mew 0 64 0", "cobblemon battle mew", "cobblemon showdown |-damage|p2a: {wild}|600/1000", "tick 20");
        out = run("frame", "battlers");
        has(out, "[frame] ⚔ Mew");
        has(out, "[frame] 600 / " + String.format("%,d", 1000) + " HP");
        has(out, "[frame] Rita");
        has(out, "[frame] 400");
        has(out, "[frame] Pikachu ◓");
        hasNot(out, "[frame] Mew"); // the boss tile is not drawn
        has(out, "[console] battler Mew hp 600.0/1000.0 flat");

        List<String> end = run("cobblemon showdown |-damage|p2a: {wild}|0 fnt", "sleep 600", "frame");
        has(end, "[frame] ⚔ RAID TERMINE ⚔");
        has(end, "[frame] Mew vaincu !");
        has(end, "[frame] ✦ 1er");
        has(end, "[frame] master_ball");
        has(end, "[frame] Vous etes #1 !");
        hasNot(end, "[frame] ⚔ Mew");
    }

    @Test
    void claimOverlayBordersAndToggleKey() {
        String walls = "[frame] world quads x4, from 640,-64,0 to 656,320,16 (size 16x384x16)";
        List<String> out = run("join Hal", "page synolin:faction bridge-loaded", "/guilde create \"Les Hal\" HAL",
                "money Hal 1000", "/guilde claim buy 1", "tp 645 64 5", "/guilde claim", "frame");
        has(out, walls);
        out = run("key key.synolin.toggle_chunk_borders", "frame");
        has(out, "[actionbar Hal] §eBords de claim : §7masqués");
        hasNot(out, "[frame] world");
        out = run("key key.synolin.toggle_chunk_borders", "frame");
        has(out, "[actionbar Hal] §eBords de claim : §aaffichés");
        has(out, walls);

        out = run("join Ivo", "tp 600 64 5", "tick 4", "tp 645 64 5", "tick 4", "frame");
        String announce = grep(out, "\"type\":\"chunk-announce\"").get(1);
        assertTrue(announce.contains("\"name\":\"Les Hal\"") && announce.contains("\"neutral\":false"), announce);
        hasNot(out, "[frame] world"); // Ivo has no claims of his own
    }

    /** The client wand reacts to the clicks with the client world; the renderer outlines the box and its markers. */
    @Test
    void wandSelectionBox() {
        List<String> out = run("join Wen op", "tp 0 64 0 minecraft:the_nether", "setblock 1 65 2 minecraft:lodestone",
                "hold minecraft:blaze_rod", "attack 0 64 0", "use 2 67 4", "frame");
        has(out, "[console] client attack: field_5812");
        has(out, "[chat Wen] §6[Donjon] §eCoin 2 §7→ §f2, 67, 4");
        has(out, "[frame] world lines x24, from 0,64,0 to 3,68,5 (size 3x4x5)");
        assertTrue(grep(run("hold minecraft:stone", "frame"), "[frame] world").isEmpty());

        out = run("join Nil", "tp 0 64 0 minecraft:the_nether", "hold minecraft:blaze_rod", "use 2 67 4");
        hasNot(out, "client use");
        hasNot(out, "Coin 2");
    }

    /** A page's icon query: the item drawn off-screen and read back from the GL texture, as a PNG data URL. */
    @Test
    void itemIconDataUrl() {
        run("join Ivy", "page synolin:adminshop bridge-loaded");
        String reply = grep(run("page synolin:adminshop icon {\"id\":\"minecraft:diamond\"}"), "reply").get(0);
        assertTrue(reply.startsWith("[page synolin:adminshop] reply data:image/png;base64,"), reply);
    }
}
