package com.synolin.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolin.ConsoleTest;

/**
 * Jobs driven from the host console. Block breaks happen in the nether: the overworld is claim-protected,
 * where an unclaimed chunk refuses breaking.
 */
class JobsConsoleTest extends ConsoleTest {

    private static String gain(String player, String job, int gain, int level) {
        return "[payload S2C " + player + "] synolin:job_xp_gain jobId=" + job + " gain=" + gain + " level=" + level + " ";
    }

    /** The job's entry in the last jobs_snapshot printed for the player. */
    private static JsonObject job(List<String> out, String player, String id) {
        List<String> snaps = grep(out, "[payload S2C " + player + "] synolin:jobs_snapshot json=");
        assertFalse(snaps.isEmpty(), () -> String.join("\n", out));
        String last = snaps.get(snaps.size() - 1);
        JsonObject root = JsonParser.parseString(last.substring(last.indexOf("json=") + 5)).getAsJsonObject();
        for (JsonElement j : root.getAsJsonArray("jobs")) {
            if (j.getAsJsonObject().get("id").getAsString().equals(id)) {
                return j.getAsJsonObject();
            }
        }
        throw new AssertionError("no job " + id + " in " + last);
    }

    private static String tier(List<String> out, String player, String id, int level) {
        for (JsonElement r : job(out, player, id).getAsJsonArray("rewards")) {
            if (r.getAsJsonObject().get("level").getAsInt() == level) {
                return r.getAsJsonObject().get("state").getAsString();
            }
        }
        throw new AssertionError("no tier " + level + " for " + id);
    }

    @Test
    void breakingDiamondOreAndMatureWheatGivesMineurAndFermierXp() {
        List<String> out = run("join Ann", "tp 0 64 0 minecraft:the_nether",
                "setblock 1 64 1 minecraft:diamond_ore", "break 1 64 1",
                "setblock 2 64 1 minecraft:wheat[age=7]", "break 2 64 1",
                "setblock 3 64 1 minecraft:wheat[age=3]", "break 3 64 1");
        has(out, gain("Ann", "mineur", 15, 1));
        has(out, gain("Ann", "fermier", 2, 1));
        assertEquals(2, grep(out, "job_xp_gain").size(), () -> "young wheat gave XP:\n" + String.join("\n", out));
    }

    /** A player-placed ore gives nothing once; the same spot set by the world afterwards pays again. */
    @Test
    void placedOreGivesNoXp() {
        List<String> out = run("join Ben", "tp 0 64 0 minecraft:the_nether", "hold minecraft:diamond_ore",
                "place 5 64 5 minecraft:diamond_ore", "break 5 64 5");
        has(out, "broke minecraft:diamond_ore");
        hasNot(out, "job_xp_gain");
        out = run("setblock 5 64 5 minecraft:diamond_ore", "break 5 64 5");
        has(out, gain("Ben", "mineur", 15, 1));
    }

    @Test
    void craftSmeltAndFishGiveJobXp() {
        List<String> out = run("join Cal", "craft minecraft:bread 2", "smelt minecraft:iron_ingot 3",
                "fish minecraft:cod minecraft:name_tag");
        has(out, gain("Cal", "fermier", 2, 1));   // one craft, however many items
        has(out, gain("Cal", "mineur", 3, 1));    // one per smelted item
        has(out, gain("Cal", "pecheur", 20, 1));  // the name tag is treasure
        has(out, gain("Cal", "pecheur", 5, 1));   // the cod is common
    }

    /** Shift-clicks on the crafting and furnace results pay through the quick-move mixins, once each. */
    @Test
    void shiftClickOnResultsGivesJobXp() {
        List<String> out = run("join Cyd", "craft minecraft:bread 2 shift", "smelt minecraft:iron_ingot 3 shift");
        has(out, gain("Cyd", "fermier", 2, 1));
        has(out, gain("Cyd", "mineur", 3, 1));
        assertEquals(2, grep(out, "job_xp_gain").size(), () -> String.join("\n", out));
    }

    @Test
    void cobblemonEventsGiveDresseurXp() {
        List<String> out = run("join Dan", "party add pikachu 10 electric", "cobblemon capture bulbasaur 5",
                "cobblemon levelup 2", "cobblemon battle rattata 5", "cobblemon battle win",
                "cobblemon bobber magikarp rare");
        has(out, gain("Dan", "dresseur", 15, 1));  // capture
        has(out, gain("Dan", "dresseur", 6, 1));   // two levels at 3
        has(out, gain("Dan", "dresseur", 8, 1));   // one wild Pokémon beaten
        has(out, gain("Dan", "pecheur", 12, 1));
        has(out, gain("Dan", "pecheur", 25, 1));   // rare bucket
    }

    /** The Pokémon a bobber brought pays the Pêcheur when caught; another of its species does not. */
    @Test
    void capturingAFishedPokemonGivesPecheurXp() {
        List<String> out = run("join Fin", "cobblemon bobber remoraid", "cobblemon capture remoraid",
                "cobblemon capture remoraid");
        assertEquals(1, grep(out, gain("Fin", "pecheur", 15, 1)).size(), () -> String.join("\n", out));
    }

    @Test
    void jobsSendsOpenMenuThenSnapshot() {
        List<String> out = run("join Eve", "/jobs");
        List<String> payloads = grep(out, "[payload S2C Eve] synolin:jobs_");
        assertEquals(2, payloads.size(), () -> String.join("\n", out));
        assertTrue(payloads.get(0).endsWith("synolin:jobs_open_menu"));
        assertEquals(106, job(out, "Eve", "mineur").get("xpNeed").getAsInt());
    }

    /** Tier states (locked, available, claimed), a claim from the page, refusals, and the admin reset. */
    @Test
    void rewardTiersClaimFromThePage() {
        run("join Op op", "join Fay", "as Op");
        List<String> out = run("/jobsadmin setlevel Fay mineur 10");
        has(out, "[feedback Op] §a[Jobs] Fay → Mineur niveau 10");
        assertEquals("available", tier(out, "Fay", "mineur", 5));
        assertEquals("available", tier(out, "Fay", "mineur", 10));
        assertEquals("locked", tier(out, "Fay", "mineur", 25));

        out = run("as Fay", "page synolin:jobs jobs:claim-reward {\"job\":\"mineur\",\"level\":5}");
        has(out, "[feedback server] Gave 16 [Iron Ingot] to Fay");
        assertEquals("claimed", tier(out, "Fay", "mineur", 5));

        // Claimed already, locked, unknown job: nothing runs.
        out = run("page synolin:jobs jobs:claim-reward {\"job\":\"mineur\",\"level\":5}",
                "page synolin:jobs jobs:claim-reward {\"job\":\"mineur\",\"level\":25}",
                "page synolin:jobs jobs:claim-reward {\"job\":\"chasseur\",\"level\":5}");
        hasNot(out, "Gave");
        assertEquals(3, grep(out, "[payload S2C Fay] synolin:jobs_snapshot").size());

        // A claimed tier stays claimed below its level; the reset frees it.
        out = run("as Op", "/jobsadmin setlevel Fay mineur 2");
        assertEquals("claimed", tier(out, "Fay", "mineur", 5));
        out = run("/jobsadmin reset Fay mineur", "/jobsadmin reset Fay chasseur");
        has(out, "§c[Jobs] Métier inconnu : chasseur");
        assertEquals("locked", tier(out, "Fay", "mineur", 5));
    }

    /** XP, random XP and boost potions, drunk from the main hand. */
    @Test
    void jobPotionsApplyXpOrBoost() {
        run("join Op op", "join Gus", "as Op");
        List<String> out = run("/jobsadmin potion Gus xp mineur 500", "as Gus", "useitem");
        // Several levels at once: 515 needed from 1 to 5, 52 left of 134.
        has(out, gain("Gus", "mineur", 500, 5));
        has(out, "[actionbar Gus] §r§a+500 XP Mineur");
        out = run("as Op", "/jobsadmin potion Gus random_xp 7", "as Gus", "useitem");
        has(out, "[actionbar Gus] §r§a+7 XP (aléatoire : ");
        out = run("as Op", "/jobsadmin potion Gus boost mineur 2.0 600", "as Gus", "useitem",
                "tp 0 64 0 minecraft:the_nether", "setblock 1 64 1 minecraft:diamond_ore", "break 1 64 1");
        has(out, "[actionbar Gus] §r§dBoost ×2.0 Mineur pendant 10 min");
        has(out, gain("Gus", "mineur", 30, 5));
        // Used up: the hand is empty, nothing more happens.
        out = run("useitem");
        hasNot(out, "job_xp_gain");
    }

    @Test
    void dataSurvivesRestart() {
        run("join Op op", "join Hal", "as Op", "/jobsadmin setlevel Hal mineur 10", "as Hal",
                "page synolin:jobs jobs:claim-reward {\"job\":\"mineur\",\"level\":5}", "fish minecraft:cod");
        restart();
        // Hal comes back renamed Hali (same account): the leaderboard shows the new name.
        List<String> out = run("join Hali from Hal", "tick", "/jobs");
        assertEquals(10, job(out, "Hali", "mineur").get("level").getAsInt());
        assertEquals(5, job(out, "Hali", "pecheur").get("xp").getAsInt());
        assertEquals("claimed", tier(out, "Hali", "mineur", 5));
        assertEquals("Hali", job(out, "Hali", "mineur").getAsJsonObject("leaderboard").getAsJsonArray("top").get(0)
                .getAsJsonObject().get("name").getAsString());
    }

    @Test
    void unreadableDataIsCopiedAsideBeforeItIsReplaced() throws IOException {
        run("join Op op", "join Ugo", "as Op", "/jobsadmin setlevel Ugo mineur 10", "leave Ugo");
        Path dir = Path.of("config/synolin/jobs/playerdata");
        List<Path> files;
        try (Stream<Path> list = Files.list(dir)) {
            files = list.toList();
        }
        for (Path file : files) {
            if (Files.readString(file).contains("name: Ugo")) {
                Files.writeString(file, Files.readString(file) + "broken: [\n");
            }
        }
        run("join Ugo", "leave Ugo");
        try (Stream<Path> list = Files.list(dir)) {
            files = list.filter(f -> f.toString().endsWith(".bak")).toList();
        }
        assertEquals(1, files.size());
        assertTrue(Files.readString(files.get(0)).contains("level: 10"), files.get(0)::toString);
    }
}
