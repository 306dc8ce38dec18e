/*
 * Sends a raid scoreboard to one client. It holds the top three names with their damage, that
 * player's rank and damage, the boss's current and maximum HP, its name, and bossPokemonUuid.
 */
package com.synolin.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RaidLeaderboardPayload(
        String top1Name, int top1Damage,
        String top2Name, int top2Damage,
        String top3Name, int top3Damage,
        int playerRank, int playerDamage,
        int bossCurrentHp, int bossMaxHp,
        String bossName, UUID bossPokemonUuid
) implements class_8710 {

    /**
     * Registered under the path leaderboard_sync, which is not derived from the class name.
     */
    public static final class_8710.class_9154<RaidLeaderboardPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "leaderboard_sync"));

    public static final class_9139<class_9129, RaidLeaderboardPayload> CODEC =
            class_9139.method_56438(RaidLeaderboardPayload::encode, RaidLeaderboardPayload::decode);

    /**
     * The write order is three name-and-damage pairs, then rank, player damage, current HP, max
     * HP, boss name and UUID. Decode reads the same sequence.
     */
    private static void encode(RaidLeaderboardPayload p, class_9129 buf) {
        buf.method_10814(p.top1Name);
        buf.method_53002(p.top1Damage);
        buf.method_10814(p.top2Name);
        buf.method_53002(p.top2Damage);
        buf.method_10814(p.top3Name);
        buf.method_53002(p.top3Damage);
        buf.method_53002(p.playerRank);
        buf.method_53002(p.playerDamage);
        buf.method_53002(p.bossCurrentHp);
        buf.method_53002(p.bossMaxHp);
        buf.method_10814(p.bossName);
        buf.method_10797(p.bossPokemonUuid);
    }

    private static RaidLeaderboardPayload decode(class_9129 buf) {
        // Java evaluates constructor arguments left to right, so these reads consume the buffer in
        // the order encode wrote it. Each value lands in its matching record component.
        return new RaidLeaderboardPayload(
                buf.method_19772(), buf.readInt(),
                buf.method_19772(), buf.readInt(),
                buf.method_19772(), buf.readInt(),
                buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(),
                buf.method_19772(), buf.method_10790()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
