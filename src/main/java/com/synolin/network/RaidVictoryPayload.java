package com.synolin.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * <p>Packet S2C (Server → Client) : bilan de fin de raid.</p>
 * Contient le TOP 3 et les récompenses du joueur local.
 */
public record RaidVictoryPayload(
        String bossName,
        // Top 3 (rang 1-3)
        String top1Name,
        int top1Damage,
        String top1Rewards,     // ex. "4x Rare Candy, 2x Ultra Ball"
        String top2Name,
        int top2Damage,
        String top2Rewards,
        String top3Name,
        int top3Damage,
        String top3Rewards,
        // Joueur local
        int playerRank,         // 0 si non participant
        int playerDamage,
        String playerRewards    // items reçus, ou "" si non participant
) implements class_8710 {

    /**
     * Channel id for this payload. method_56479 returns it, so every packet of this record travels
     * under "synolin:raid_victory".
     */
    public static final class_8710.class_9154<RaidVictoryPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("synolin", "raid_victory"));

    public static final class_9139<class_9129, RaidVictoryPayload> CODEC = class_9139.method_56438(
            RaidVictoryPayload::encode,
            RaidVictoryPayload::decode
    );

    /**
     * The write order here is the wire layout. decode must read the same 13 values, strings and
     * ints, in exactly this sequence, so reorder both methods together.
     */
    private static void encode(RaidVictoryPayload p, class_9129 buf) {
        // Strings are written with no null fallback. RaidManager fills empty top slots and absent
        // rewards with "" and never null.
        buf.method_10814(p.bossName);
        buf.method_10814(p.top1Name);
        buf.method_53002(p.top1Damage);
        buf.method_10814(p.top1Rewards);
        buf.method_10814(p.top2Name);
        buf.method_53002(p.top2Damage);
        buf.method_10814(p.top2Rewards);
        buf.method_10814(p.top3Name);
        buf.method_53002(p.top3Damage);
        buf.method_10814(p.top3Rewards);
        buf.method_53002(p.playerRank);
        buf.method_53002(p.playerDamage);
        buf.method_10814(p.playerRewards);
    }

    /**
     * Arguments bind to the record components by position, and each read matches the write at the
     * same place in encode.
     */
    private static RaidVictoryPayload decode(class_9129 buf) {
        return new RaidVictoryPayload(
                buf.method_19772(),
                buf.method_19772(),
                buf.readInt(),
                buf.method_19772(),
                buf.method_19772(),
                buf.readInt(),
                buf.method_19772(),
                buf.method_19772(),
                buf.readInt(),
                buf.method_19772(),
                buf.readInt(),
                buf.readInt(),
                buf.method_19772()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
