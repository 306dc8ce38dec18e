package com.synolin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import java.util.List;
import org.junit.jupiter.api.Test;

class TmpRestartHTest extends ConsoleTest {
    @Test
    void restarts() {
        run("join Steve", "craft minecraft:bread 2");
        restart();
        List<String> out = run("join Steve", "craft minecraft:bread 2", "/synolin world");
        System.out.println("OUT=" + out);
        assertTrue(out.stream().anyMatch(l -> l.contains("job_xp_gain")));
        assertTrue(out.stream().anyMatch(l -> l.contains("minecraft:overworld")));
    }
}
