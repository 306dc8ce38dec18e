/*
 * Writes five drop configs, two of them invalid, loads them with DropConfigLoader.loadAll and
 * checks which labels findFor returns for a range of worlds, species, types and triggers. The
 * cases show that species and type compare ignoring case, that "*" matches any species, and that a
 * config without a trigger answers a defeat or a null trigger but not a capture. A null world, or
 * any other world, matches nothing.
 */
package com.synolin.drop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.synolin.config.DropConfigLoader;

/** DropConfigLoader.findFor: world, trigger, then species or primary type. */
class DropMatchingTest {

    /**
     * Labels are sorted so the assertions don't depend on the order findFor returns its matches.
     */
    private static List<String> labels(String world, String species, String type, String trigger) {
        return DropConfigLoader.findFor(world, species, type, trigger).stream().map(c -> c.label).sorted().toList();
    }

    @Test
    void matchesWorldTriggerAndSpeciesOrType() throws IOException {
        Path dir = Path.of("config/synolin/drops");
        // Created first because Files.list throws on a directory that doesn't exist.
        Files.createDirectories(dir);
        try (var files = Files.list(dir)) {
            for (Path f : files.toList()) {
                Files.delete(f);
            }
        }
        // Shared prefix of every file: the overworld, a stick and chance 0.5; each file appends
        // its own matching keys and label.
        String world = "\"world\":\"minecraft:overworld\",\"item\":\"minecraft:stick\",\"chance\":0.5,";
        Files.writeString(dir.resolve("a.json"), "{" + world + "\"pokemon\":[\"Charmander\"],\"label\":\"defeat-species\"}");
        Files.writeString(dir.resolve("b.json"), "{" + world + "\"pokemon\":[\"*\"],\"trigger\":\"capture\",\"label\":\"capture-all\"}");
        Files.writeString(dir.resolve("c.json"), "{" + world + "\"pokemonType\":[\"FIRE\"],\"trigger\":\"both\",\"label\":\"both-fire\"}");
        Files.writeString(dir.resolve("d.json"), "{" + world + "\"pokemon\":[\"x\"],\"chance\":1.5,\"label\":\"bad-chance\"}");
        Files.writeString(dir.resolve("e.json"), "{" + world + "\"pokemon\":[\"x\"],\"command\":\"say\",\"label\":\"item-and-command\"}");
        DropConfigLoader.loadAll();

        // d carries chance twice, the shared 0.5 and then 1.5, and e names both an item and a
        // command; a count of 3 means neither of them is loaded.
        assertEquals(3, DropConfigLoader.getAll().size());
        assertEquals(List.of("both-fire", "defeat-species"), labels("minecraft:overworld", "Charmander", "fire", "defeat"));
        // A null trigger gives the same set as "defeat", so a.json, which has no trigger, also
        // answers it.
        assertEquals(List.of("both-fire", "defeat-species"), labels("minecraft:overworld", "charmander", "fire", null));
        assertEquals(List.of("both-fire", "capture-all"), labels("minecraft:overworld", "charmander", "fire", "capture"));
        assertEquals(List.of("capture-all"), labels("minecraft:overworld", "squirtle", "water", "capture"));
        assertEquals(List.of("both-fire"), labels("minecraft:overworld", "vulpix", "Fire", "defeat"));
        // With no type and a species no species list names, neither the species nor the type rule
        // can match.
        assertEquals(List.of(), labels("minecraft:overworld", "squirtle", null, "defeat"));
        assertEquals(List.of(), labels("minecraft:the_nether", "charmander", "fire", "defeat"));
        assertEquals(List.of(), labels(null, "charmander", "fire", "defeat"));
    }
}
