package com.synolin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.Host;

/**
 * Runs the mod in the host console, as the program joins it: each test class starts from an empty game
 * directory (the working directory) and drives the console with its verbs.
 */
public abstract class ConsoleTest {

    protected static Host host;

    @BeforeAll
    static void boot() {
        for (String dir : List.of("config", "world", "synolin", "logs")) {
            delete(Path.of(dir));
        }
        host = Host.start();
        host.output();
    }

    @AfterAll
    static void shutdown() {
        if (host != null) {
            host.close();
            host = null;
        }
    }

    /** Stops the server and starts it again on the same game directory, as a restart does. */
    protected static void restart() {
        host.close();
        host = Host.start();
        host.output();
    }

    /**
     * Writes a 1,000 HP Mew raid boss with one reward a tier (and a participation command at chance 0), then
     * restarts so that its Raid form is generated.
     */
    protected static void restartWithMewBoss() {
        try {
            Files.writeString(Path.of("config/synolin/bosses/boss_mew.json"), """
                    {"species":"mew","moves":["psychic"],"stats":{"hp":1000,"attack":300,"defense":300,"sp_attack":300,
                     "sp_defense":300,"speed":150},"spawn":{"world":"minecraft:overworld","x":0,"y":64,"z":0},
                     "loot":{"top1":[{"item":"master_ball","chance":100}],"top2":[{"item":"ultra_ball","chance":100}],
                      "top3":[{"item":"great_ball","chance":100}],"participation":[{"item":"poke_ball","chance":100},
                      {"command":"give %player% minecraft:diamond 1","label":"Diamant","chance":0}]}}""");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        restart();
    }

    /** Runs the lines in order and returns everything printed meanwhile. */
    protected static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(host.run(line));
        }
        return out;
    }

    /** The printed lines that contain the given text. */
    protected static List<String> grep(List<String> lines, String text) {
        return lines.stream().filter(l -> l.contains(text)).toList();
    }

    /** Fails unless a printed line contains the text. */
    protected static void has(List<String> out, String text) {
        assertFalse(grep(out, text).isEmpty(), () -> "no line with '" + text + "' in:\n" + String.join("\n", out));
    }

    /** Fails unless a printed line that starts with the head (e.g. "[chat Ana]") contains the text. */
    protected static void has(List<String> out, String head, String text) {
        assertFalse(out.stream().noneMatch(l -> l.startsWith(head) && l.contains(text)),
                () -> "no line " + head + " with '" + text + "' in:\n" + String.join("\n", out));
    }

    /** Fails if a printed line contains the text. */
    protected static void hasNot(List<String> out, String text) {
        assertTrue(grep(out, text).isEmpty(), () -> "unexpected '" + text + "' in:\n" + String.join("\n", out));
    }

    /** The JSON of the last such payload (json=... requestId=...) sent to that player in these lines. */
    protected static JsonObject snapshot(List<String> out, String player, String payload) {
        String line = null;
        for (String l : out) {
            if (l.startsWith("[payload S2C " + player + "] " + payload)) {
                line = l;
            }
        }
        assertNotNull(line, () -> "no " + payload + " for " + player + " in\n" + String.join("\n", out));
        return JsonParser.parseString(line.substring(line.indexOf(" json=") + 6, line.lastIndexOf(" requestId=")))
                .getAsJsonObject();
    }

    private static void delete(Path dir) {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
