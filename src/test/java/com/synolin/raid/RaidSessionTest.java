package com.synolin.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.synolin.config.BossConfig;

/** The shared HP pool and the damage board a raid rests on. */
class RaidSessionTest {

    @Test
    void damageIsSummedRankedAndFlooredAtZero() {
        BossConfig config = new BossConfig();
        config.stats = new BossConfig.StatsConfig();
        config.stats.hp = 100;
        RaidSession session = new RaidSession(config);
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();

        session.applyDamage(a, 30);
        session.applyDamage(b, 50);
        session.applyDamage(a, -5);
        List<Map.Entry<UUID, Integer>> before = session.getLeaderboard();
        assertEquals(List.of(Map.entry(b, 50), Map.entry(a, 30)), before);
        assertEquals(20, session.getCurrentHp());
        assertFalse(session.isDefeated());

        // 40 more with 20 HP left: the pool stops at 0, the full hit is credited, and a takes the lead.
        session.applyDamage(a, 40);
        assertEquals(0, session.getCurrentHp());
        assertTrue(session.isDefeated());
        assertEquals(List.of(Map.entry(a, 70), Map.entry(b, 50)), session.getLeaderboard());
        // A board read earlier is a copy and keeps its values.
        assertEquals(List.of(Map.entry(b, 50), Map.entry(a, 30)), before);
    }
}
