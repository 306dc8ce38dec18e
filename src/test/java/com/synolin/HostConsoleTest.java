package com.synolin;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The mod run by the host console, in the game directory target/game (the working directory). */
class HostConsoleTest {
    private static Host host;

    /** One start per test JVM (the Mixin library boots once), from a clean game directory. */
    private static synchronized Host host() {
        if (host == null) {
            for (String dir : List.of("config", "world", "synolin")) {
                deleteTree(Path.of(dir));
            }
            host = Host.start();
        }
        return host;
    }

    @AfterAll
    static void stop() {
        if (host != null) {
            host.close();
        }
    }

    /** Issue 2: the entrypoints from fabric.mod.json run and the server starts without a throw. */
    @Test
    void modLoadsAndServerStarts() {
        assertDoesNotThrow(HostConsoleTest::host);
    }

    /** Issue 3: a player joins, types /synolin world and gets the dimension id back. */
    @Test
    void playerGetsWorldId() {
        host().run("join Steve");
        List<String> out = host().run("/synolin world");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[feedback Steve]") && l.contains("minecraft:overworld")),
                () -> String.join("\n", out));
    }

    private static void deleteTree(Path root) {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
