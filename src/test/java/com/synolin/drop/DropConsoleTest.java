/*
 * Rewrites the drops directory with three configs that all roll at chance 1.0, reloads them with
 * /synolin drop reload, then wins a battle against Charmander and captures three Pokémon. The
 * defeat side expects both defeat rewards in one announcement plus the items in the inventory, and
 * the capture side expects the type-matched command to run only for fire species. Each run call
 * continues the same console state, so Alice and her squirtle from the first call are still there
 * for the captures.
 */
package com.synolin.drop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.synolin.ConsoleTest;

/** Drops from config/synolin/drops on a defeat and on a capture. */
class DropConsoleTest extends ConsoleTest {

    @Test
    void dropsOnDefeatAndCapture() throws IOException {
        Path dir = Path.of("config/synolin/drops");
        try (var files = Files.list(dir)) {
            for (Path f : files.toList()) {
                // Only the three configs written below may match, because every one of them rolls
                // at chance 1.0 and the assertions count exact announcements.
                Files.delete(f); // the examples roll at random
            }
        }
        Files.writeString(dir.resolve("defeat.json"), """
                {"world":"minecraft:overworld","pokemon":["charmander"],"trigger":"defeat","item":"minecraft:blaze_rod",
                 "count":2,"chance":1.0,"label":"Baton"}""");
        Files.writeString(dir.resolve("defeat_candy.json"), """
                {"world":"minecraft:overworld","pokemon":["charmander"],"trigger":"defeat","item":"cobblemon:rare_candy",
                 "count":3,"chance":1.0}""");
        Files.writeString(dir.resolve("capture.json"), """
                {"world":"minecraft:overworld","pokemonType":["fire"],"trigger":"capture",
                 "command":"give %player% minecraft:diamond 1","chance":1.0,"label":"Diamant"}""");

        List<String> out = run("join Alice op", "/synolin drop reload", "party add squirtle 20 water",
                "cobblemon battle charmander 5 fire", "cobblemon battle win");
        // Two defeat configs match Charmander, yet exactly one announcement is expected, so their
        // rewards travel together in a single payload.
        List<String> announced = grep(out, "drop_announce pokemonName=Charmander rewards=");
        assertEquals(1, announced.size(), () -> String.join("\n", out));
        // "Baton" comes from the first config's label; the candy config has no label, so its
        // reward reads "Rare Candy", taken from the item.
        assertTrue(announced.get(0).contains("2x Baton") && announced.get(0).contains("3x Rare Candy"),
                announced::toString);
        has(run("inv"), "3 cobblemon:rare_candy");

        // Vulpix and Charmander are fire and match capture.json by type; Pikachu is electric and
        // yields nothing, so exactly two announcements are expected, in capture order.
        List<String> caught = run("cobblemon capture vulpix 5 fire", "cobblemon capture pikachu 5 electric",
                "cobblemon capture charmander 5 fire");
        assertEquals(List.of("[payload S2C Alice] synolin:drop_announce pokemonName=Vulpix rewards=[Diamant]",
                "[payload S2C Alice] synolin:drop_announce pokemonName=Charmander rewards=[Diamant]"),
                grep(caught, "drop_announce"), () -> String.join("\n", caught));
        // The %player% placeholder in the config's command becomes the capturing player's name, so
        // the give lands on Alice.
        assertTrue(caught.contains("[feedback server] Gave 1 [Diamond] to Alice"), () -> String.join("\n", caught));
    }
}
