/*
 * Runs three ordered console scenarios on one shared server state: Alice, joined in the first,
 * acts in all three, and the lobby Bob is left with in the second is disbanded at the start of the
 * third. They cover room capture by command and by menu page with its error replies, lobby
 * validation codes and the handover of chief, and a generated COMMUN instance whose objectives
 * open the boss exit once before the instance is cleared. Assertions go through
 * DungeonRunTest.check, which looks for each text as a substring of some output line.
 */
package com.synolin.dungeon;

import static com.synolin.dungeon.DungeonRunTest.check;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.synolin.ConsoleTest;

/** The rules under the dungeon jobs: room capture and markers, lobby codes, objectives and the boss exit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DungeonRulesTest extends ConsoleTest {

    @Test
    @Order(1)
    void roomCaptureChecksAndMarkers() {
        // Capture is tried before any corner exists, with the unknown type "kitchen", and, after
        // the corners (6, 102, 6) and (0, 100, 0) are set, with the unknown dungeon "nowhere".
        List<String> out = run("join Alice op", "/dungeon dim", "/dungeon wand",
                "/dungeon room capture r1 SPAWN", "/dungeon room capture r1 kitchen",
                "attack 6 102 6", "use 0 100 0", "/dungeon room capture r1 SPAWN nowhere");
        check(out, "Sélection incomplète — pose les 2 coins", "Type invalide : §ekitchen §7(SPAWN, OBJECTIVE, MAIN, BOSS, CORRIDOR)",
                "Donjon inconnu : §enowhere");
        // One block of each marker role; a socket facing up is kept (as NORTH); corners in any order.
        out = run("setblock 1 100 1 minecraft:lodestone", "setblock 2 100 1 minecraft:trapped_chest",
                "setblock 3 100 1 minecraft:respawn_anchor", "setblock 4 100 1 minecraft:lightning_rod",
                "setblock 5 100 1 minecraft:ochre_froglight", "setblock 6 101 3 minecraft:observer[facing=east]",
                "setblock 3 102 3 minecraft:observer[facing=up]", "/dungeon room capture r1 spawn");
        // The corners span x 0..6, y 100..102 and z 0..6, hence 7x3x7; the two observers count as
        // sockets, the five other blocks as markers, and the lowercase type "spawn" is accepted.
        check(out, "§f7x3x7§7, 2 socket(s), 5 marqueur(s).");
        out = run("tp 20 100 20", "/dungeon room paste r1", "find minecraft:black_wool", "find minecraft:chest",
                "find minecraft:lodestone");
        // Pasted at (20, 100, 20), positions keep their offsets: the east observer at (6, 101, 3)
        // becomes the wool at (26, 101, 23), and the trapped chest at (2, 100, 1) becomes a chest
        // at (22, 100, 21).
        check(out, "collée à §f20, 100, 20 §7(sockets fermés en black wool, 1 coffre(s))", "black_wool at 26 101 23",
                "chest at 22 100 21");
        // The lodestone at (1, 100, 1) would have landed at (21, 100, 21).
        assertTrue(grep(out, "lodestone at 21").isEmpty(), "the spawn marker is cleared at paste");

        // A blank id and the type "hall" are refused with room_error, while setdungeon answers
        // with the room's JSON, now tied to "grotte".
        out = run("useitem", "page synolin:dungeon-room bridge-loaded",
                "page synolin:dungeon-room room:capture {\"id\":\"  \",\"type\":\"SPAWN\"}",
                "page synolin:dungeon-room room:capture {\"id\":\"r2\",\"type\":\"hall\"}",
                "page synolin:dungeon-room room:setdungeon {\"id\":\"r1\",\"dungeon\":\"grotte\"}");
        check(out, "code=room_error message=Donne un identifiant à la salle.",
                "code=room_error message=Type de salle invalide.", "{\"id\":\"r1\",\"type\":\"SPAWN\",\"dungeon\":\"grotte\"");
        // "Global" (any case) makes the room universal again; a deleted room leaves the list.
        out = run("page synolin:dungeon-room room:setdungeon {\"id\":\"r1\",\"dungeon\":\"Global\"}");
        check(out, "{\"id\":\"r1\",\"type\":\"SPAWN\",\"dungeon\":null");
        // After the delete, the page's room list and the /dungeon room list command both report no
        // rooms.
        check(run("page synolin:dungeon-room room:delete {\"id\":\"r1\"}", "/dungeon room list"), "\"rooms\":[]}",
                "Aucune salle capturée.");
    }

    @Test
    @Order(2)
    void lobbyRulesAndCodes() {
        // All three players get the lobby permission; Alice opens the create page so she can save
        // a config before the lobby steps.
        run("join Bob", "join Carl", "perm Alice synolin.dungeon.lobby", "perm Bob synolin.dungeon.lobby",
                "perm Carl synolin.dungeon.lobby", "as Alice", "/dungeon create", "page synolin:dungeon-create bridge-loaded");
        List<String> out = run("page synolin:dungeon-create dungeon:save {\"config\":{\"name\":\" \"}}",
                "page synolin:dungeon-create dungeon:save " + DungeonRunTest.CONFIG,
                "/lobby", "page synolin:dungeon-lobby bridge-loaded", "page synolin:dungeon-lobby lobby:create",
                "page synolin:dungeon-lobby lobby:create",
                "page synolin:dungeon-lobby lobby:setrarity {\"value\":\"mythique\"}",
                "page synolin:dungeon-lobby lobby:setrarity {\"value\":\"rare\"}", "page synolin:dungeon-lobby lobby:launch",
                "page synolin:dungeon-lobby lobby:setpublic {\"value\":false}",
                "as Bob", "page synolin:dungeon-lobby lobby:join {\"id\":\"L1\"}",
                "as Alice", "page synolin:dungeon-lobby lobby:invite {\"name\":\"Bob\"}",
                "as Bob", "page synolin:dungeon-lobby lobby:accept {\"id\":\"L1\"}",
                "page synolin:dungeon-lobby lobby:setmax {\"value\":2}",
                "as Alice", "page synolin:dungeon-lobby lobby:setmax {\"value\":1}",
                "page synolin:dungeon-lobby lobby:setmax {\"value\":2}", "page synolin:dungeon-lobby lobby:setpublic {\"value\":true}",
                "as Carl", "page synolin:dungeon-lobby lobby:join {\"id\":\"L1\"}", "page synolin:dungeon-lobby lobby:leave",
                "as Alice", "page synolin:dungeon-lobby lobby:leave");
        // Each code is expected from one step above: a blank name fails to save, a second create
        // finds Alice already in a lobby, "mythique" is refused, launching on RARE finds no such
        // tier in CONFIG, Bob's join hits the private lobby, Bob as a member can't set the max, 1
        // is below two members, Carl finds the lobby full at 2, and Carl's leave finds no lobby.
        for (String code : List.of("save_failed", "already_in_lobby", "bad_rarity", "no_tier", "private",
                "not_chief", "too_low", "full", "no_lobby")) {
            check(out, "code=" + code);
        }
        check(out, "[chat Bob] §6[Donjon] §eAlice §7t'invite dans son lobby.",
                "[payload S2C Bob] synolin:dungeon_lobby_snapshot kind=full json={\"self\":{\"uuid\"");
        // Alice left: Bob, the only one left, is the chief now.
        String last = grep(out, "[payload S2C Bob] synolin:dungeon_lobby_snapshot").stream().reduce((a, b) -> b).get();
        assertTrue(last.contains("\"isChief\":true,\"public\":true,\"maxPlayers\":2,\"rarity\":\"RARE\""), last);
    }

    @Test
    @Order(3)
    void objectivesOpenTheBossExitOnce() {
        // Bob disbands the lobby left by the previous scenario. Each room is captured by placing
        // its marker and observer blocks and then its two corners. killboss runs once before any
        // instance exists and once right after generation, before the boss has appeared.
        List<String> out = run("as Bob", "page synolin:dungeon-lobby lobby:disband", "as Alice", "/dungeon dim",
                "setblock 11 100 1 minecraft:lodestone", "setblock 12 101 1 minecraft:observer[facing=east]",
                "attack 10 100 0", "use 12 102 2", "/dungeon room capture s1 SPAWN",
                "setblock 20 101 1 minecraft:observer[facing=west]", "setblock 21 100 1 minecraft:trapped_chest",
                "setblock 22 100 1 minecraft:ochre_froglight", "setblock 22 101 1 minecraft:observer[facing=east]",
                "attack 20 100 0", "use 22 102 2", "/dungeon room capture o1 OBJECTIVE",
                "setblock 30 101 1 minecraft:observer[facing=west]", "setblock 31 100 1 minecraft:respawn_anchor",
                "attack 30 100 0", "use 32 102 2", "/dungeon room capture m1 MAIN",
                "setblock 41 100 1 minecraft:lodestone", "attack 40 100 0", "use 44 102 4", "/dungeon room capture b1 BOSS",
                "/dungeon killboss", "/dungeon generate COMMUN", "tick 8", "/dungeon killboss");
        // Both objectives start at 0 of 1 in the HUD JSON.
        check(out, "Tu n'es dans aucune instance.", "§alancée… (slot #0)",
                "{\"label\":\"Vaincre des Pokémon\",\"current\":0,\"target\":1,\"done\":false},"
                        + "{\"label\":\"Trouver les coffres secrets\",\"current\":0,\"target\":1,\"done\":false}",
                "Le boss n'est pas encore apparu.");
        // A chest that is not one of the run's secrets is an ordinary chest.
        List<String> plain = run("setblock 330 97 380 minecraft:chest", "hold minecraft:stick", "use 330 97 380");
        assertTrue(grep(plain, "Secret trouvé").isEmpty(), () -> String.join("\n", plain));
        // complete is sent twice, yet the "all objectives" announcement must appear only once; the
        // two portal blocks are the boss exit it opened.
        List<String> done = run("/dungeon complete", "/dungeon complete", "find minecraft:nether_portal");
        check(done, "Objectifs complétés — la sortie boss est ouverte.",
                "{\"label\":\"Vaincre des Pokémon\",\"current\":1,\"target\":1,\"done\":true}");
        assertEquals(1, grep(done, "[chat Alice] §6[Donjon] §aTous les objectifs sont remplis").size());
        assertEquals(2, grep(done, "nether_portal at").size());
        // The first clear sends the inactive HUD and, after the ticks, returns Alice to the
        // overworld; the second finds her no longer bound to any instance.
        List<String> closed = run("/dungeon clear", "where", "tick 10", "/dungeon clear");
        check(closed, "Nettoyage de l'instance en cours", "synolin:dungeon_hud json={\"active\":false}",
                "Alice is at minecraft:overworld", "Tu n'es lié à aucune instance de donjon.");
    }
}
