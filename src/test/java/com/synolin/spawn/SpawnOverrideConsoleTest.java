/*
 * Seeds a datapack with native arceus and pidgey spawns, restarts so the pool reloads, then checks
 * the listed pool and two console spawns: only the overridden arceus gets the broadcast and
 * infinite glowing, while pidgey keeps its native entry and neither extra.
 */
package com.synolin.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.synolin.ConsoleTest;

/** config/synolin/spawns/*.json replaces the native spawns of its species and adds its extras on a spawn. */
class SpawnOverrideConsoleTest extends ConsoleTest {

    @Test
    void overrideReplacesNativeSpawnAndAddsExtras() throws IOException {
        Path natives = Path.of("world/datapacks/natives/data/cobblemon/spawn_pool_world");
        Files.createDirectories(natives);
        Files.writeString(natives.resolve("natives.json"), """
                {"spawns":[{"type":"pokemon","pokemon":"arceus","bucket":"common","level":"5-10","weight":9.0},
                           {"type":"pokemon","pokemon":"pidgey","bucket":"common","level":"2-6","weight":5.0}]}""");
        restart(); // the pool is loaded again with the natives; arceus.json (the example written at first start) applies

        // assertEquals also compares order. The native arceus entry (common, weight 9.0) must be
        // gone, leaving pidgey ahead of the override's ultra-rare line.
        List<String> pool = grep(run("spawnpool"), "spawn pool");
        assertEquals(List.of("[console] spawn pool common: pidgey level 2..6 weight 5.0",
                "[console] spawn pool ultra-rare: cobblemon:arceus level 80..100 weight 0.1"), pool);

        List<String> out = run("join Alice", "cobblemon spawn arceus 90");
        assertTrue(out.contains("[broadcast] Un Arceus est apparu près de Alice !"), () -> String.join("\n", out));
        // get(0) throws if no spawn line for Arceus was printed, so a missing spawn also fails the
        // test.
        assertTrue(grep(out, "spawned Arceus").get(0).contains("effects [minecraft:glowing x 1, duration infinite"),
                () -> String.join("\n", out));
        List<String> plain = run("cobblemon spawn pidgey 5");
        // Pidgey has no override, so it must give no broadcast and exactly one spawn line with an
        // empty effects list.
        assertTrue(grep(plain, "[broadcast]").isEmpty() && grep(plain, "effects []").size() == 1,
                () -> String.join("\n", plain));
    }
}
