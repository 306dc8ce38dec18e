/*
 * Rewrites factions.json so a claim costs at most 550 and a guild holds at most 3 claims, then
 * restarts so the new limits are read. The single test drives one guild through buying, claiming
 * and unclaiming, then a second guild into refusals. State carries over between the test's two run
 * calls: the second part relies on the claims and slots left by the first.
 */
package com.synolin.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.synolin.ConsoleTest;

/** Claim prices and limits from factions.json: the price curve with its cap, the slot limit, worlds, taken chunks. */
class ClaimLimitsTest extends ConsoleTest {

    @BeforeAll
    static void smallLimits() throws IOException {
        Path file = Path.of("config", "synolin", "factions.json");
        // Each replace only matches the exact default text, so a differently formatted file is
        // written back unchanged and keeps its own limits.
        Files.writeString(file, Files.readString(file).replace("\"max_price\": 50000", "\"max_price\": 550")
                .replace("\"max_claims_per_faction\": 1000", "\"max_claims_per_faction\": 3"));
        restart();
    }

    @Test
    void pricesSlotLimitWorldsAndTakenChunks() {
        // 500, then 525, then 551.25 rounded up to 552 but capped at 550.
        List<String> out = run("join Kim", "/guilde create \"Les Kim\" KIM", "money Kim 5000", "/guilde claim buy 4",
                "/guilde claim buy 2", "/guilde claim buy 1", "/guilde claim", "tp 20 64 4", "/guilde claim",
                "tp 40 64 4", "/guilde claim", "tp 60 64 4", "/guilde claim",
                "page synolin:faction action:claimChunk");
        // Buying 4 at once is refused because 4 slots pass the cap of 3; the next two buys fill
        // the cap.
        has(out, "[chat Kim]", "Achat refusé : §7max claims per faction reached");
        // 1025 is the first two prices of the curve, 500 + 525.
        has(out, "[chat Kim]", "§e2 claim(s) acheté(s) pour §e1025 PokéDollars§a.");
        has(out, "[chat Kim]", "§e1 claim(s) acheté(s) pour §e550 PokéDollars§a.");
        // Claims at the join spot, x=20 (chunk 1) and x=40 (chunk 2) use all three slots, so the
        // claim at x=60 finds no free slot. The menu's claimChunk, which buys a slot itself, hits
        // the cap instead.
        assertEquals(3, grep(out, "revendiqué pour ta guilde").size());
        has(out, "no claims available — buy more first");
        has(out, "[payload S2C Kim] synolin:faction_error requestId=null code=perm_denied message=max claims per faction reached");

        // Unclaiming gives the slot back; a chunk of another guild and a world without claims are refused.
        out = run("tp 40 64 4", "/guilde unclaim", "tp 60 64 4", "/guilde claim", "join Lou", "/guilde create \"Les Lou\" LOU", "money Lou 600",
                "/guilde claim buy 1", "tp 4 64 4", "/guilde claim", "tp 0 64 0 minecraft:the_nether", "/guilde claim");
        // x=60 lies in chunk 3 (60/16), claimed with the slot freed by unclaiming chunk 2.
        has(out, "[chat Kim]", "Chunk §e3,0 §arevendiqué pour ta guilde.");
        // Lou pays 500 of his 600 for a slot, but x=4 falls in chunk 0,0, which is already Kim's.
        has(out, "[chat Lou]", "Refusé : §7perm_denied chunk already claimed");
        has(out, "[chat Lou]", "Refusé : §7world_disabled");
    }
}
