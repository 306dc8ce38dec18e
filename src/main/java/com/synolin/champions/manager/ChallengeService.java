package com.synolin.champions.manager;

import com.synolin.champions.ChampionsModule;
import com.synolin.champions.action.ActionResult;
import com.synolin.champions.battle.BattleKind;
import com.synolin.champions.config.ChampionsConfig;
import com.synolin.champions.data.Ban;
import com.synolin.champions.data.Champion;
import com.synolin.champions.data.PlayerProfile;
import com.synolin.champions.rules.RuleEngine;
import com.synolin.champions.team.TeamValidation;

import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Core of the accept/timeout mechanic between challengers and champions.
 *
 * Lifecycle of a challenge:
 *   1. Player joins the queue of a type (QueueManager).
 *   2. Each tick: if champion free & queued & no pending offer → offer to the champion.
 *   3. Champion accepts → TrackedBattle created, offer cleared.
 *   4. Battle start → BattleManager attaches the battleId.
 *
 * If the offer expires, the challenger is notified and the next one in the queue can take over.
 */
public final class ChallengeService {

    private final Supplier<ChampionsConfig> config;
    private final QueueManager queue;
    private final ChampionManager champions;
    private final ArenaManager arenas;
    private final BattleManager battles;
    private final PlayerProfileManager profiles;
    private final TitleManager titles;

    public ChallengeService(Supplier<ChampionsConfig> config, QueueManager queue,
                            ChampionManager champions, ArenaManager arenas, BattleManager battles,
                            PlayerProfileManager profiles, TitleManager titles) {
        this.config = config;
        this.queue = queue;
        this.champions = champions;
        this.arenas = arenas;
        this.battles = battles;
        this.profiles = profiles;
        this.titles = titles;
    }

    // ══════════════════ Join / leave ══════════════════

    /** Adds the player to the queue (and validates the team immediately). */
    public ActionResult joinChallenge(class_3222 player, String typeId, BattleKind kind) {
        ChampionsConfig cfg = config.get();
        // Cheap state checks run before team validation and the profile lookup.
        if (!cfg.isActive(typeId)) return ActionResult.fail("error_type_inactive");
        if (!arenas.isOpen(typeId)) return ActionResult.fail("error_arena_closed");

        Champion champ = champions.get(typeId);
        if (champ == null) return ActionResult.fail("error_no_champion");
        if (champ.playerUuid().equals(player.method_5667()))
            return ActionResult.fail("error_challenge_self");
        if (battles.isTracked(player.method_5667()))
            return ActionResult.fail("error_already_in_battle");
        if (queue.isQueued(player.method_5667()))
            return ActionResult.fail("error_already_in_queue");

        // Team validation up-front: cheaper to refuse now than to fail at the acceptance
        TeamValidation team = validateTeam(player, typeId);
        if (!team.valid()) return ActionResult.fail("team_invalid", Map.of("problems", team.describe()));

        // Opponent cooldown check
        long now = System.currentTimeMillis();
        PlayerProfile p = profiles.get(player.method_5667(), player.method_7334().getName());
        // The cooldown is per opponent: the key combines "opp:" with the current champion's UUID.
        if (p.onCooldown("opp:" + champ.playerUuid(), now))
            return ActionResult.fail("error_opponent_cooldown");

        int position = queue.join(typeId, player.method_5667(), kind, now);
        // A negative position means join refused the entry. This also catches a join that races
        // past the isQueued check.
        if (position < 0) return ActionResult.fail("error_already_in_queue");
        return ActionResult.ok("queue_joined",
                Map.of("type", typeId, "position", String.valueOf(position)));
    }

    /** Removes the player from the queue. */
    public ActionResult leaveQueue(class_3222 player) {
        UUID id = player.method_5667();
        // The kind must be read before leave(), because leave() removes the entry that holds it.
        boolean wasTitle = queue.kindOf(id) == BattleKind.TITLE;
        if (!queue.leave(id)) return ActionResult.fail("queue_not_in");
        if (wasTitle) titles.refundExpired(id); // the unused title duel is refunded
        return ActionResult.ok("queue_left");
    }

    // ══════════════════ Accept ══════════════════

    /** The champion accepts the pending offer in his type. */
    public ActionResult accept(class_3222 champion) {
        String typeId = queue.typeWithOfferFor(champion.method_5667(), champions);
        // An offer can disappear between these two lookups, so both results are checked.
        if (typeId == null) return ActionResult.fail("accept_no_offer");

        QueueManager.Offer offer = queue.getOffer(typeId);
        if (offer == null) return ActionResult.fail("accept_no_offer");

        class_3222 challenger = online(offer.challenger());
        if (challenger == null) {
            queue.clearOffer(typeId);
            return ActionResult.fail("accept_challenger_gone");
        }

        // Re-validations at the last moment (the team may have changed, the distance too)
        if (!withinRange(champion, challenger))
            return ActionResult.fail("error_out_of_range");

        TeamValidation champTeam = validateTeam(champion, typeId);
        if (!champTeam.valid()) {
            // The offer is kept: the champion needs to fix his team
            return ActionResult.fail("team_invalid", Map.of("problems", champTeam.describe()));
        }

        TeamValidation chalTeam = validateTeam(challenger, typeId);
        if (!chalTeam.valid()) {
            // The challenger is disqualified: the offer is dropped
            queue.clearOffer(typeId);
            if (offer.kind() == BattleKind.TITLE) titles.refundExpired(challenger.method_5667());
            msg(challenger, "team_invalid", Map.of("problems", chalTeam.describe()));
            return ActionResult.fail("accept_challenger_invalid");
        }

        // Tracking comes before clearing the offer. At no point is the champion both without an
        // offer and untracked, so tick() cannot offer him a second challenger in between.
        battles.track(challenger.method_5667(), champion.method_5667(), typeId, offer.kind());
        queue.clearOffer(typeId);
        msg(champion, "battle_ready", Map.of("opponent", challenger.method_7334().getName()));
        msg(challenger, "battle_ready", Map.of("opponent", champion.method_7334().getName()));
        return ActionResult.ok("battle_ready",
                Map.of("opponent", challenger.method_7334().getName()));
    }

    // ══════════════════ Periodic tick ══════════════════

    /**
     * Advances the whole flow:
     *   - removal of inactive queue entries;
     *   - offer expiration;
     *   - if champion available and no offer in progress → propose to the next in the queue.
     */
    public void tick(MinecraftServer server, long now) {
        ChampionsConfig cfg = config.get();
        // The long multiplier avoids int overflow. Example: 30 seconds gives 30_000 ms.
        long acceptMs = cfg.challenge().acceptTimeoutSeconds() * 1000L;
        long inactivityMs = cfg.challenge().queueInactivityTimeoutSeconds() * 1000L;

        for (String typeId : cfg.types().keySet()) {
            // Inactive types are skipped entirely: their queues are neither purged nor offered.
            if (!cfg.isActive(typeId)) continue;

            // Drop players who have been inactive in the queue for too long.
            for (QueueManager.QueueEntry dropped : queue.purgeInactive(typeId, now, inactivityMs)) {
                class_3222 p = online(dropped.uuid());
                if (p != null) msg(p, "queue_inactive_removed", Map.of("type", typeId));
                // A dropped title challenger gets his title duel back.
                if (dropped.kind() == BattleKind.TITLE) titles.refundExpired(dropped.uuid());
            }

            QueueManager.Offer offer = queue.getOffer(typeId);
            if (offer != null) {
                // Strictly greater: an offer is still valid at exactly acceptMs.
                if (now - offer.createdAt() > acceptMs) {
                    class_3222 challenger = online(offer.challenger());
                    if (challenger != null) {
                        msg(challenger, "offer_timeout", Map.of("type", typeId));
                    }
                    // The champion did not accept in time: a title challenger gets his duel back.
                    if (offer.kind() == BattleKind.TITLE) titles.refundExpired(offer.challenger());
                    queue.clearOffer(typeId);
                }
                // While an offer is open, or in the tick it expires, no new offer is made. The
                // next challenger is offered on a later tick.
                continue;
            }

            // No offer in progress: propose to the next if arena open, champion online and free.
            if (!arenas.isOpen(typeId)) continue;
            Champion champ = champions.get(typeId);
            if (champ == null) continue;
            class_3222 championPlayer = online(champ.playerUuid());
            if (championPlayer == null) continue;
            // A champion already in a tracked battle, pending or active, receives no offer.
            if (battles.isTracked(champ.playerUuid())) continue;

            QueueManager.QueueEntry next = queue.pollNext(typeId);
            if (next == null) continue;

            class_3222 challenger = online(next.uuid());
            if (challenger == null) {
                // The challenger has disconnected between two ticks: his entry is cleaned up.
                queue.leave(next.uuid());
                continue;
            }
            // The offer is stamped with now, so the accept timeout counts from this tick.
            queue.setOffer(typeId, new QueueManager.Offer(next.uuid(), next.kind(), now));
            msg(championPlayer, "offer_to_champion",
                    Map.of("challenger", challenger.method_7334().getName(), "type", typeId));
            msg(challenger, "offer_to_challenger", Map.of("type", typeId));
        }
    }

    // ══════════════════ Helpers ══════════════════

    private TeamValidation validateTeam(class_3222 player, String typeId) {
        Champion champ = champions.get(typeId);
        Ban personalBan = champ != null ? champ.personalBan() : null;
        // The current champion's personal ban applies to both sides, including the champion's own
        // team.
        return RuleEngine.validate(player, typeId, config.get().rules().effective(typeId), personalBan);
    }

    private boolean withinRange(class_3222 a, class_3222 b) {
        ChampionsConfig cfg = config.get();
        // Players in different worlds are compared by reference. Across worlds the distance is not
        // used, and only sameWorldRequired decides.
        if (a.method_37908() != b.method_37908()) {
            return !cfg.challenge().sameWorldRequired();
        }
        double max = cfg.challenge().maxDistance();
        // The limit is squared before the comparison. Example: maxDistance 16 gives 256.
        return a.method_5858(b) <= max * max;
    }

    private class_3222 online(UUID uuid) {
        MinecraftServer server = ChampionsModule.server();
        // With no server, every player counts as offline.
        return server == null ? null : server.method_3760().method_14602(uuid);
    }

    private void msg(class_3222 player, String key, Map<String, String> ph) {
        // A null player does nothing, so results of online() can be passed in directly.
        if (player == null) return;
        player.method_7353(class_2561.method_43470(ChampionsModule.messages().get(key, ph)), false);
    }
}
