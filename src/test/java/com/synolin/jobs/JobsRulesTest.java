package com.synolin.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.synolin.jobs.config.JobsConfig;
import com.synolin.jobs.config.LevelCurve;
import com.synolin.jobs.config.QuestDefinition;
import com.synolin.jobs.config.QuestsConfig;
import com.synolin.jobs.data.DailyQuestState;
import com.synolin.jobs.data.PlayerJobsData;
import com.synolin.jobs.quest.QuestService;

/** The pure rules under the jobs: the XP level curve and the daily quest reset. */
class JobsRulesTest {

    @Test
    void levelCurve() {
        Map<String, Number> raw = new LinkedHashMap<>();
        raw.put("1-3", 1.1);
        raw.put("2-5", 3.0);     // overlaps: the first range wins on 2-3
        raw.put("20-10", 5.0);   // reversed: dropped
        raw.put("x-9", 5.0);     // malformed: dropped
        raw.put("-4", 5.0);      // no lower bound: dropped
        List<LevelCurve.Range> ranges = LevelCurve.parseRanges(raw);
        assertEquals(2, ranges.size());

        LevelCurve curve = LevelCurve.build(100, ranges);
        assertEquals(100, curve.xpToNext(-2));
        // Compounded in double, rounded only when stored: 110, 121, 133.1 -> 133, then x3 on 4-5.
        assertEquals(133, curve.xpToNext(3));
        assertEquals(399, curve.xpToNext(4));   // 399.3
        assertEquals(1198, curve.xpToNext(5));  // 1197.9
        assertEquals(1198, curve.xpToNext(6));  // no range: x1
        assertEquals(Long.MAX_VALUE, curve.xpToNext(100));

        // A base of 0 counts as 1; a factor of 0 floors every later level at 1.
        LevelCurve flat = LevelCurve.build(0, List.of(new LevelCurve.Range(1, 99, 0.0)));
        assertEquals(1, flat.xpToNext(0));
        assertEquals(1, flat.xpToNext(50));
    }

    @Test
    void dailyQuestResetAtTheConfiguredHour() {
        QuestDefinition quest = new QuestDefinition("ble", "fermier", "Moisson", null, "recolte_ble", 3, 10, 5, null);
        QuestsConfig quests = new QuestsConfig(LocalTime.of(5, 0), Map.of(JobType.FERMIER, List.of(quest)));
        JobsConfig config = new JobsConfig(new EnumMap<>(JobType.class), new EnumMap<>(JobType.class), null, quests);
        QuestService service = new QuestService(() -> config, null, null);
        PlayerJobsData data = new PlayerJobsData(UUID.randomUUID(), "Ivy");

        // First ever call draws; a job with an empty pool gets no quest.
        assertTrue(service.ensureDailyReset(data, LocalDateTime.of(2025, 3, 2, 4, 59)));
        assertEquals(LocalDate.of(2025, 3, 1), data.lastQuestReset());   // before 05:00: still the day before
        assertEquals("ble", data.dailyQuests().get(JobType.FERMIER).questId());
        assertNull(data.dailyQuests().get(JobType.MINEUR).questId());

        DailyQuestState state = data.dailyQuests().get(JobType.FERMIER);
        state.setProgress(3);
        state.setCompleted(true);
        assertFalse(service.ensureDailyReset(data, LocalDateTime.of(2025, 3, 1, 23, 0)));
        assertTrue(data.dailyQuests().get(JobType.FERMIER).completed());

        // 05:00 starts the new quest day: progress and completion are dropped.
        assertTrue(service.ensureDailyReset(data, LocalDateTime.of(2025, 3, 2, 5, 0)));
        assertEquals(LocalDate.of(2025, 3, 2), data.lastQuestReset());
        DailyQuestState fresh = data.dailyQuests().get(JobType.FERMIER);
        assertEquals(0, fresh.progress());
        assertFalse(fresh.completed());
    }
}
