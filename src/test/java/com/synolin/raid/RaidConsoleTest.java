/*
 * Drives a raid boss from the host console and checks the printed lines: chat, broadcasts, boss
 * bars, payloads and inventories. Showdown damage lines give the HP the boss has left, such as
 * 600/1000, and the player in that battle is credited the drop. The @BeforeAll setup is shared by
 * the tests, and every test that spawns a raid ends it, by victory or /raidboss stop, since a
 * second spawn is refused while one runs.
 */
package com.synolin.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.synolin.ConsoleTest;

/** A raid boss from /raidboss spawn to the victory, driven from the host console. */
class RaidConsoleTest extends ConsoleTest {

    /** The Mew boss of ConsoleTest, and Alice with a party. */
    @BeforeAll
    static void mewBoss() {
        // The server restarts once for the whole class with the Mew boss; Alice joins as an
        // operator with a pikachu in her party, so each test can act as her to spawn raids and
        // battle.
        restartWithMewBoss();
        run("join Alice op", "party add pikachu 50 electric");
    }

    @Test
    void raidFromSpawnToVictory() throws IOException {
        // Checks the generated data pack holds the boss's Raid form before any raid is spawned.
        String pack = Files.readString(Path.of("world/datapacks/synolin-generated/data/cobblemon/species_additions/synolin/raid_mew.json"));
        assertTrue(pack.contains("\"hp\": 445") && pack.contains("raid-forme"), pack);

        List<String> out = run("as Alice", "/raidboss spawn mew 0 64 0");
        has(out, "[broadcast]", "§eUn Raid Boss est apparu : §bMew");
        // From the nether, /raidboss tp brings Alice back to the spawn point, 0 64 0 in the
        // overworld.
        has(run("tp 5 64 5 minecraft:the_nether", "/raidboss tp", "where"), "Alice is at minecraft:overworld 0.0 64.0 0.0");
        out = run("cobblemon battle mew");
        has(out, "Vous affrontez le Boss §bMew");
        has(out, "hp 1000/1000"); // the Raid form of the generated data pack
        has(out, "[bossbar Alice] Mew Boss");
        // 1000 down to 600 credits Alice 400, which the leaderboard sync after 20 ticks then
        // reports.
        out = run("cobblemon showdown |-damage|p2a: {wild}|600/1000", "/raidboss status");
        has(out, "[bossbar Alice] Mew Boss – 600 HP 60%");
        has(out, "Participants : §b1");
        has(run("tick 20"), "synolin:leaderboard_sync top1Name=Alice top1Damage=400");
        out = run("cobblemon ball-hit mew");
        has(out, "[chat Alice]", "§eVous ne pouvez pas capturer le Boss !");
        has(out, "ball hit Mew: cancelled");
        // The last 600 HP faint the boss, so Alice's total is 400 + 600 = 1000; the bar goes and
        // the victory payload carries her reward.
        out = run("cobblemon showdown |-damage|p2a: {wild}|0 fnt");
        has(out, "[bossbar Alice] removed");
        has(out, "§bMew §evaincu");
        has(out, "[payload S2C Alice] synolin:raid_victory bossName=Mew top1Name=Alice top1Damage=1000 top1Rewards=master_ball");
        has(run("/raidboss status"), "Aucun raid actif");
    }

    /** Damage is summed per player and ranked highest first; ranks 1-3 get top1-3, later ranks participation, each entry by its chance. */
    @Test
    void rewardsFollowDamageRankAndChance() {
        run("as Alice", "/raidboss spawn mew 0 64 0");
        // Each player joins, battles and brings the HP down in turn: P4 deals 100, P3 200, P2 250,
        // P1 100; the final faint from 350 is P1's too, for 450 in all.
        String[][] hits = {{"P4", "900"}, {"P3", "700"}, {"P2", "450"}, {"P1", "350"}};
        for (String[] hit : hits) {
            run("join " + hit[0], "party add pikachu 50 electric", "cobblemon battle mew",
                    "cobblemon showdown |-damage|p2a: {wild}|" + hit[1] + "/1000");
        }
        List<String> out = run("cobblemon showdown |-damage|p2a: {wild}|0 fnt");
        has(out, "top1Name=P1 top1Damage=450 top1Rewards=master_ball top2Name=P2 top2Damage=250 top2Rewards=ultra_ball "
                + "top3Name=P3 top3Damage=200 top3Rewards=great_ball");
        has(out, "[payload S2C P4] synolin:raid_victory");
        assertEquals(1, grep(out, "playerRank=4 playerDamage=100 playerRewards=poke_ball").size(), () -> String.join("\n", out));
        has(out, "[payload S2C Alice] synolin:raid_victory bossName=Mew top1Name=P1");
        // Alice dealt no damage in this raid: her payload carries rank 0, damage 0 and no rewards.
        has(grep(out, "[payload S2C Alice]"), "playerRank=0 playerDamage=0 playerRewards=");
        assertTrue(grep(out, "Diamant").isEmpty() && grep(out, "Gave").isEmpty(), () -> String.join("\n", out));
        List<String> inv = run("inv P1", "inv P2", "inv P3", "inv P4");
        has(inv, "P1 inventory: 0=1 cobblemon:master_ball");
        has(inv, "P2 inventory: 0=1 cobblemon:ultra_ball");
        has(inv, "P3 inventory: 0=1 cobblemon:great_ball");
        has(inv, "P4 inventory: 0=1 cobblemon:poke_ball");
        run("leave P1", "leave P2", "leave P3", "leave P4");
    }

    /** A battle started after the boss was hurt is credited the drop from the boss's HP at its start. */
    @Test
    void lateBattleCreditedItsRealDrop() {
        // Bob's battle starts at 1000 and ends at 700, 300 for Bob; Alice's starts at 700 and ends
        // at 600, so she is credited 100, not the 400 a drop from 1000 would give.
        run("as Alice", "/raidboss spawn mew 0 64 0", "join Bob", "party add pikachu 50 electric", "cobblemon battle mew",
                "cobblemon showdown |-damage|p2a: {wild}|700/1000", "as Alice", "cobblemon battle mew",
                "cobblemon showdown |-damage|p2a: {wild}|600/1000");
        has(run("tick 20"), "synolin:leaderboard_sync top1Name=Bob top1Damage=300 top2Name=Alice top2Damage=100");
        // A player who leaves and joins again during the raid gets the boss bar again.
        has(run("leave Bob", "join Bob", "tick 20"), "[bossbar Bob] Mew Boss – 600 HP");
        run("as Alice", "/raidboss stop", "leave Bob");
    }

    /** A party Pokémon holding an item the boss bans (the example Palkia's rocky_helmet) keeps its trainer out. */
    @Test
    void bannedHeldItemRefusesTheBattle() {
        List<String> out = run("as Alice", "/raidboss spawn palkia 5 64 5", "join Hel",
                "party add pikachu 50 electric cobblemon:rocky_helmet", "cobblemon battle palkia");
        has(out, "[chat Hel]", "§eL'item §brocky_helmet §eest banni pour ce Raid Boss !");
        has(out, "[console] battle refused");
        run("leave Hel", "as Alice", "/raidboss stop");
    }

    @Test
    void raidCommandErrors() {
        // Bob is not an operator: his spawn prints no raid text, only feedback to him.
        List<String> bob = run("join Bob", "/raidboss spawn mew 0 64 0");
        assertTrue(grep(bob, "Raid Boss").isEmpty(), () -> String.join("\n", bob));
        has(bob, "[feedback Bob]");
        // An incomplete spawn, coordinates that are not doubles, a species with no boss config and
        // a stop with no raid each get their own feedback.
        List<String> out = run("leave Bob", "as Alice", "/raidboss spawn", "/raidboss spawn mew a b c", "/raidboss spawn zorua 0 64 0",
                "/raidboss stop");
        has(out, "[feedback Alice] Unknown or incomplete command");
        has(out, "[feedback Alice] Expected double");
        has(out, "[feedback Alice]", "Aucune config trouvée pour : §ezorua");
        has(out, "[feedback Alice]", "Aucun raid actif.");
        out = run("/raidboss spawn mew 0 64 0", "tick 20", "/raidboss spawn mew 0 64 0", "/raidboss stop");
        // The bar groups the HP digits by locale, so the expected 1,000 is rebuilt through
        // String.format for the JVM's default locale.
        has(out, "[bossbar Alice] Mew Boss – 1,000 HP 100%".replace("1,000", String.format("%,d", 1000)));
        has(out, "Un raid est déjà en cours !");
        has(out, "[broadcast]", "§eRaid arrêté de force. Aucune récompense.");
        has(out, "[bossbar Alice] removed");
    }
}
