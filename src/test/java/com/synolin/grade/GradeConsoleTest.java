package com.synolin.grade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.synolin.ConsoleTest;

/** Grades: the menu, the rank-up through the page, the admin commands and the requirement types. */
class GradeConsoleTest extends ConsoleTest {

    static final Path FILE = Path.of("config", "synolin", "grade", "grades.yml");

    /** Each test starts without a grades file of its own: the next load copies the default one in. */
    @BeforeEach
    void defaultGradesFile() throws IOException {
        Files.deleteIfExists(FILE);
    }

    @Test
    void gradeSendsOpenMenuThenSnapshot() {
        List<String> out = run("join Ann", "/grade", "frame");
        List<String> payloads = grep(out, "[payload S2C Ann] synolin:grade_");
        assertEquals(2, payloads.size(), () -> String.join("\n", out));
        assertTrue(payloads.get(0).endsWith("synolin:grade_open_menu"));
        assertTrue(payloads.get(1).contains("\"currentGrade\":\"vagabond\""));
        has(out, "[frame] screen NuiScreen[synolin:grade] quads x1"); // the menu's page, drawn over the screen
    }

    /** Requirements met: the wheat and the money taken, the rank-up command run. */
    @Test
    void rankUpFromThePageTakesItemsAndMoneyAndRunsCommands() {
        run("join Op op", "join Ben", "as Ben", "give wheat 20", "money Ben 600", "page synolin:grade bridge-loaded");
        List<String> out = run("page synolin:grade grade:rankup {}");
        has(out, "[feedback server] Gave 16 [Bread] to Ben");
        has(out, "[chat Ben] §a[Grade] Félicitations Ben, vous êtes maintenant Aventurier !");
        has(out, "[broadcast] §e[Grade] Ben est passé au grade Aventurier !");
        has(out, "\"currentGrade\":\"aventurier\"");
        out = run("as Op", "/gradeadmin check Ben");
        has(out, "Cobbledollars : 100 / 5000 §c✘");
        out = run("/gradeadmin set Ben vagabond", "/gradeadmin check Ben");
        has(out, "Wheat : 4 / 16 §c✘");
    }

    /** One requirement short: refused with the message, and nothing is taken. */
    @Test
    void rankUpRefusedKeepsEverything() {
        run("join Op op", "join Cid", "as Cid", "give wheat 16", "money Cid 499", "page synolin:grade bridge-loaded");
        List<String> out = run("page synolin:grade grade:rankup {}");
        has(out, "[chat Cid] §c[Grade] Vous ne remplissez pas tous les prérequis.");
        hasNot(out, "Gave");
        out = run("as Op", "/gradeadmin check Cid");
        has(out, "grade actuel : §fVagabond");
        has(out, "Wheat : 16 / 16 §a✔");
        has(out, "Cobbledollars : 499 / 500 §c✘");
    }

    /** Set, check, and the grade kept over a restart. */
    @Test
    void adminSetAndCheck() {
        run("join Op op", "join Dee");
        List<String> out = run("as Op", "/gradeadmin set Dee maitre", "/gradeadmin set Dee bogus", "/gradeadmin check Dee");
        has(out, "[feedback Op] §a[Grade] Dee → Maître");
        has(out, "[payload S2C Dee] synolin:grade_snapshot");
        has(out, "§c[Grade] Grade inconnu : bogus");
        has(out, "grade actuel : §fMaître");
        has(out, "(grade maximum atteint)");
        // Not an operator: the admin tree is not there for Dee.
        out = run("as Dee", "/gradeadmin check Dee");
        hasNot(out, "grade actuel");

        restart();
        out = run("join Op op", "join Dee", "as Op", "/gradeadmin check Dee");
        has(out, "grade actuel : §fMaître");
    }

    /** Each requirement type, from a grades file of the server's own, then a broken file falls back to the defaults. */
    @Test
    void requirementTypesAndConfigFallback() throws IOException {
        Files.writeString(FILE, """
                grades:
                  debut: {display_name: "Début", order: 1}
                  suite:
                    display_name: "Suite"
                    order: 2
                    previous_grade: debut
                    requirements:
                      - {type: item, item: "minecraft:wheat", amount: 2}
                      - {type: money, amount: 50}
                      - {type: job, job: mineur, level: 3}
                      - {type: jobs_level, level: 8}
                      - {type: playtime, hours: 1}
                      - {type: bogus}
                """);
        run("join Op op", "join Eve", "as Op", "/gradeadmin reload");
        List<String> out = run("/gradeadmin check Eve");
        has(out, "Prochain : §fSuite");
        assertEquals(5, grep(out, "    ").size(), "one line a known requirement type");
        has(out, "Wheat : 0 / 2 §c✘");
        has(out, "Métier Mineur : 1 / 3 §c✘");
        has(out, "Jobs Level : 5 / 8 §c✘");
        has(out, "Temps de jeu : 0 / 1 §c✘");

        run("as Eve", "give wheat 2", "money Eve 50", "tick 72000", "as Op", "/jobsadmin setlevel Eve mineur 3");
        out = run("/gradeadmin check Eve");
        has(out, "Métier Mineur : 3 / 3 §a✔");
        has(out, "Jobs Level : 7 / 8 §c✘");
        has(out, "Temps de jeu : 1 / 1 §a✔");
        run("/jobsadmin setlevel Eve fermier 2");
        out = run("as Eve", "page synolin:grade bridge-loaded", "page synolin:grade grade:rankup {}");
        has(out, "vous êtes maintenant Suite");
        // Not marked consume_on_rankup: the wheat and the money stay.
        out = run("as Op", "/gradeadmin set Eve debut", "/gradeadmin check Eve");
        has(out, "Wheat : 2 / 2 §a✔");
        has(out, "Cobbledollars : 50 / 50 §a✔");

        Files.writeString(FILE, "grades: [unclosed");
        out = run("/gradeadmin reload", "/gradeadmin set Eve explorateur");
        has(out, "Eve → Explorateur");
    }
}
