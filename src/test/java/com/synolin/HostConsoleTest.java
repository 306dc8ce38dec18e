package com.synolin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The mod booted as Fabric boots it, then driven from the host console. */
class HostConsoleTest extends ConsoleTest {

    /** A player joins, types /synolin world and gets the dimension id back. */
    @Test
    void playerGetsWorldId() {
        List<String> out = run("join Steve", "/synolin world");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[feedback Steve]") && l.contains("minecraft:overworld")),
                () -> String.join("\n", out));
    }
}
