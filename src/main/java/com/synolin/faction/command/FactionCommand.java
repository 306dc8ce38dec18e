/*
 * Builds the /guilde command tree with Brigadier through Fabric's CommandRegistrationCallback,
 * adds a /faction alias that redirects into it, and implements the subcommands as static handlers.
 * Each handler takes the class_3222 from the command source and returns 0 when there is none.
 * Otherwise it parses its arguments and hands the rule checks and storage to the service, store,
 * claimService, coopStore and actions objects reached through FactionModule. Results and refusals
 * go back as chat lines, and a FactionException is shown by its error code. Name-to-UUID and
 * UUID-to-name lookups are shared through resolvePlayerUuid and resolvePlayerName.
 */
package com.synolin.faction.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.synolin.SynolinMod;
import com.synolin.faction.FactionError;
import com.synolin.faction.FactionException;
import com.synolin.faction.FactionModule;
import com.synolin.faction.chat.GuildChatService;
import com.synolin.faction.map.GuildMapService;
import com.synolin.faction.model.Claim;
import com.synolin.faction.model.ClaimBalance;
import com.synolin.faction.model.Faction;
import com.synolin.faction.model.FactionHome;
import com.synolin.faction.model.Invitation;
import com.synolin.faction.model.Membership;
import com.synolin.faction.model.Permission;
import com.synolin.faction.model.Rank;
import com.synolin.network.SynolinNetworking;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * {@code /guilde} command tree (also reachable as {@code /faction}).
 *
 * <p>{@code /guilde} sans argument ouvre le menu et envoie un snapshot
 * complet ; {@code /guilde info <cible>} ouvre le menu et envoie un
 * snapshot en lecture seule de la guilde ciblée.</p>
 *
 * <p>If a call throws a {@link FactionException}, the command catches
 * it and sends a chat message with the error code.</p>
 */
public final class FactionCommand {

    /**
     * Holds only static members, so the private constructor keeps the class from being
     * instantiated.
     */
    private FactionCommand() {}

    /**
     * Must run before commands are registered, because it only subscribes to
     * CommandRegistrationCallback.EVENT. The tree is built inside the callback, so each dispatcher
     * that fires the event receives a fresh copy of both roots.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The built root node is kept so the /faction alias can redirect into it. Arguments
            // parsed with StringArgumentType.string() accept either a single word or a quoted
            // phrase, so names with spaces must be quoted. Arguments parsed with word() take one
            // unquoted token. The integer bounds make Brigadier reject a page below 1 or a
            // quantity outside 1..100 before any handler runs. Bare /guilde, bare claim, bare home
            // and bare coop each have their own executes.
            LiteralCommandNode<class_2168> guildeRoot = dispatcher.register(class_2170.method_9247("guilde")
                .executes(FactionCommand::cmdRoot)
                .then(class_2170.method_9247("create")
                    .then(class_2170.method_9244("name", StringArgumentType.string())
                        .then(class_2170.method_9244("tag", StringArgumentType.word())
                            .executes(FactionCommand::cmdCreate))))
                .then(class_2170.method_9247("info")
                    .executes(ctx -> cmdInfo(ctx, null))
                    .then(class_2170.method_9244("nameOrTag", StringArgumentType.string())
                        .executes(ctx -> cmdInfo(ctx, StringArgumentType.getString(ctx, "nameOrTag")))))
                .then(class_2170.method_9247("list")
                    .executes(ctx -> cmdList(ctx, 1))
                    .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                        .executes(ctx -> cmdList(ctx, IntegerArgumentType.getInteger(ctx, "page")))))
                .then(class_2170.method_9247("invite")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(FactionCommand::cmdInvite)))
                .then(class_2170.method_9247("accept")
                    .then(class_2170.method_9244("nameOrTag", StringArgumentType.string())
                        .executes(FactionCommand::cmdAccept)))
                .then(class_2170.method_9247("deny")
                    .then(class_2170.method_9244("nameOrTag", StringArgumentType.string())
                        .executes(FactionCommand::cmdDeny)))
                .then(class_2170.method_9247("invites").executes(FactionCommand::cmdInvites))
                .then(class_2170.method_9247("leave").executes(FactionCommand::cmdLeave))
                .then(class_2170.method_9247("kick")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(FactionCommand::cmdKick)))
                .then(class_2170.method_9247("promote")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(FactionCommand::cmdPromote)))
                .then(class_2170.method_9247("demote")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(FactionCommand::cmdDemote)))
                .then(class_2170.method_9247("setrank")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .then(class_2170.method_9244("rankName", StringArgumentType.string())
                            .executes(FactionCommand::cmdSetRank))))
                .then(class_2170.method_9247("disband").executes(ctx -> useTheMenu(ctx, "disband")))
                .then(class_2170.method_9247("transfer")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(ctx -> useTheMenu(ctx, "transfer"))))
                .then(class_2170.method_9247("claim")
                    .executes(FactionCommand::cmdClaim)
                    .then(class_2170.method_9247("buy")
                        .then(class_2170.method_9244("quantity", IntegerArgumentType.integer(1, 100))
                            .executes(FactionCommand::cmdClaimBuy)))
                    .then(class_2170.method_9247("where")
                        .executes(FactionCommand::cmdClaimWhere))
                    .then(class_2170.method_9247("list")
                        .executes(FactionCommand::cmdClaimList)))
                .then(class_2170.method_9247("unclaim")
                    .executes(FactionCommand::cmdUnclaim))
                .then(class_2170.method_9247("home")
                    .executes(FactionCommand::cmdHomeTp)
                    .then(class_2170.method_9247("set")
                        .executes(FactionCommand::cmdHomeSet)))
                .then(class_2170.method_9247("chat")
                    .executes(ctx -> cmdChat(ctx, null))
                    .then(class_2170.method_9247("on")
                        .executes(ctx -> cmdChat(ctx, Boolean.TRUE)))
                    .then(class_2170.method_9247("off")
                        .executes(ctx -> cmdChat(ctx, Boolean.FALSE))))
                .then(class_2170.method_9247("map")
                    .executes(FactionCommand::cmdMap))
                .then(class_2170.method_9247("coop")
                    .executes(FactionCommand::cmdCoopList)
                    .then(class_2170.method_9247("add")
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                            .executes(FactionCommand::cmdCoopAdd)))
                    .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                            .executes(FactionCommand::cmdCoopRemove)))
                    .then(class_2170.method_9247("list")
                        .executes(FactionCommand::cmdCoopList)))
                .then(FactionAdminCommand.build())
            );
            // Registers the alias: the redirect forwards every following token to the /guilde
            // node, so /faction claim buy 5 parses like /guilde claim buy 5. The executes makes
            // bare /faction open the menu as bare /guilde does.
            dispatcher.register(class_2170.method_9247("faction")
                .executes(FactionCommand::cmdRoot)
                .redirect(guildeRoot));
        });
    }

    // --- command handlers ---

    private static int cmdRoot(CommandContext<class_2168> ctx) {
        // Every handler starts the same way: method_44023 gives the source's class_3222, and when
        // it is null the handler returns 0 without sending anything.
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        // The menu-open packet is sent before the full snapshot, so the client receives the menu
        // request first. The snapshot is called with null as its second argument.
        try {
            SynolinNetworking.sendFactionOpenMenu(player);
            FactionModule.actions().sendFullSnapshot(player, null);
            return 1;
        } catch (Throwable t) {
            SynolinMod.LOGGER.error("[PokéTopia] /guilde root failed for {}",
                player.method_7334().getName(), t);
            // The chat line shows the exception's simple class name and its message, with "?"
            // standing in when getMessage() returns null.
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Erreur interne /guilde : §7"
                + t.getClass().getSimpleName() + " — " + (t.getMessage() == null ? "?" : t.getMessage())),
                false);
            return 0;
        }
    }

    private static int cmdCreate(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        String name = StringArgumentType.getString(ctx, "name");
        // The tag is upper-cased with Locale.ROOT so the result does not depend on the server's
        // default locale. For example, "abc" becomes "ABC" on every JVM. The name is passed
        // through unchanged.
        String tag = StringArgumentType.getString(ctx, "tag").toUpperCase(Locale.ROOT);
        try {
            // The returned Membership supplies the faction name and the stored tag for the
            // confirmation. The message therefore shows what the service kept, which may differ
            // from the raw input.
            Membership m = FactionModule.service().createFaction(player.method_5667(),
                player.method_7334().getName(), name, tag);
            player.method_7353(class_2561.method_43470("§a[PokéTopia] Guilde §b" + m.faction().name()
                + " §a(§e[" + m.faction().tag() + "]§a) créée — tu es Leader."), false);
            return 1;
        } catch (FactionException e) {
            // On refusal only e.error().code() is shown; the exception message is not included.
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Création refusée : §7"
                + e.error().code()), false);
            return 0;
        }
    }

    /**
     * {@code /guilde info [nameOrTag|playerName]} :
     *  - no arg → prints the viewer's own faction info in chat
     *  - {@code <nameOrTag>} → faction name/tag lookup
     *  - {@code <player>} → resolves the player's membership and opens their
     *    faction in read-only mode
     *
     * If nothing resolves, sends a chat message. Otherwise sends an
     * {@code openMenu} + a READ_ONLY snapshot for the target faction.
     */
    private static int cmdInfo(CommandContext<class_2168> ctx, String nameOrTag) {
        // The nameOrTag parameter is null only for bare /guilde info, which is passed explicitly
        // by the registration lambda.
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        if (nameOrTag == null) {
            // With no argument the viewer's own faction is printed in chat instead of opening the
            // menu. A viewer with no membership gets a usage hint and a return of 0.
            Optional<Membership> mine = FactionModule.findMembership(player.method_5667());
            if (mine.isEmpty()) {
                player.method_7353(class_2561.method_43470("§7[PokéTopia] Tu n'as pas de guilde. §e/guilde info <nom|tag|joueur>§7 pour en voir une."), false);
                return 0;
            }
            // The no-argument path returns whatever printChatInfo returns, and that is always 1.
            return printChatInfo(player, mine.get().faction());
        }
        // 1) try faction name/tag
        Optional<Faction> target = FactionModule.findFactionByNameOrTag(nameOrTag);
        // 2) fallback: player name → their faction
        if (target.isEmpty()) {
            // The fallback runs only when no faction matched the text, so a faction name or tag
            // wins over a player with the same name. A resolved UUID whose owner has no membership
            // still leaves target empty.
            UUID uid = resolvePlayerUuid(ctx.getSource().method_9211(), nameOrTag);
            if (uid != null) {
                target = FactionModule.findMembership(uid).map(Membership::faction);
            }
        }
        // This point is reached both when nothing matched as a faction and when the name resolved
        // to no UUID or to a player without a guild. All of these cases share the same message.
        if (target.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Aucune guilde ni joueur trouvé : §e" + nameOrTag), false);
            return 0;
        }
        // Open the menu and push a read-only snapshot of the target faction.
        try {
            // For another faction the same menu is opened but filled by sendReadOnlySnapshot. The
            // no-argument path, in contrast, never opens the menu.
            SynolinNetworking.sendFactionOpenMenu(player);
            FactionModule.actions().sendReadOnlySnapshot(player, target.get());
            return 1;
        } catch (Throwable t) {
            // Unlike cmdRoot, the chat line here shows only the exception's simple class name, not
            // its message. The full trace goes to the log together with the searched text.
            SynolinMod.LOGGER.error("[PokéTopia] /guilde info <{}> failed", nameOrTag, t);
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Erreur interne : §7"
                + t.getClass().getSimpleName()), false);
            return 0;
        }
    }

    /** Chat-only faction info: prints a compact block of human-readable
     *  fields back to the chat. */
    private static int printChatInfo(class_3222 viewer, Faction f) {
        // The member count comes from a separate FactionModule.countMembers call on the faction id
        // rather than from the Faction value itself.
        int members = FactionModule.countMembers(f.id());
        viewer.method_7353(class_2561.method_43470(String.format(
            "§6[PokéTopia] §e%s §7[§b%s§7] §f- membres: §e%d",
            f.name(), f.tag(), members)), false);
        // Description and MOTD lines are skipped when null, so a faction with neither prints a
        // single header line.
        if (f.description() != null) {
            viewer.method_7353(class_2561.method_43470("§7Description : §f" + f.description()), false);
        }
        if (f.motd() != null) {
            viewer.method_7353(class_2561.method_43470("§7MOTD : §f" + f.motd()), false);
        }
        return 1;
    }

    /**
     * The page is 1-based from the command, and Brigadier already guarantees it is at least 1.
     */
    private static int cmdList(CommandContext<class_2168> ctx, int page) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        int pageSize = 10;
        // The service receives a zero-based page index: /guilde list 3 asks for index 2 with a
        // size of 10.
        List<Faction> fs = FactionModule.service().listFactions(page - 1, pageSize);
        int total = FactionModule.service().countFactions();
        // Ceiling division with a floor of 1: total 25 gives (25+9)/10 = 3 pages, and total 0
        // still reports "1/1". A page past the end is not rejected; its header prints and the
        // returned list may be empty.
        int totalPages = Math.max(1, (total + pageSize - 1) / pageSize);
        player.method_7353(class_2561.method_43470(String.format(
            "§6[PokéTopia] §eGuildes §7(page %d/%d, total %d):", page, totalPages, total)), false);
        for (Faction f : fs) {
            // countMembers is called once per listed faction, so a page costs up to ten extra
            // lookups.
            int members = FactionModule.countMembers(f.id());
            player.method_7353(class_2561.method_43470(String.format(
                "  §7[§b%s§7] §e%s §8- §7%d membres", f.tag(), f.name(), members)), false);
        }
        return 1;
    }

    private static int cmdInvite(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        String targetName = StringArgumentType.getString(ctx, "player");
        // The target is looked up only through method_14566, the first step of resolvePlayerUuid,
        // with no cache fallback. A null result ends the command before the service is called.
        class_3222 target = ctx.getSource().method_9211().method_3760().method_14566(targetName);
        if (target == null) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Joueur introuvable : §e" + targetName), false);
            return 0;
        }
        try {
            // The target's UUID and the typed name are passed as-is. The target is told only after
            // invite returns without throwing, so a refused invite sends nothing to them.
            FactionModule.service().invite(player.method_5667(), player.method_7334().getName(),
                target.method_5667(), targetName);
            player.method_7353(class_2561.method_43470("§a[PokéTopia] Invitation envoyée à §b" + targetName), false);
            target.method_7353(class_2561.method_43470("§6[PokéTopia] §b" + player.method_7334().getName()
                + " §et'invite à rejoindre sa guilde. §b/guilde accept <tag>§e ou §b/guilde deny <tag>"), false);
            return 1;
        } catch (FactionException e) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Invitation refusée : §7"
                + e.error().code()), false);
            return 0;
        }
    }

    private static int cmdAccept(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        String nameOrTag = StringArgumentType.getString(ctx, "nameOrTag");
        // Accept first resolves the faction by name or tag, and only then searches the player's
        // own pending invitations for one from that faction.
        Optional<Faction> factionOpt = FactionModule.findFactionByNameOrTag(nameOrTag);
        if (factionOpt.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Guilde introuvable"), false);
            return 0;
        }
        // Only invitations addressed to this player are considered. If several come from the same
        // faction, findFirst takes the first in the order the store returns them. The chosen
        // invitation's id is what acceptInvite receives.
        Optional<Invitation> invOpt = FactionModule.store().listInvitationsForPlayer(player.method_5667())
            .stream().filter(i -> i.factionId().equals(factionOpt.get().id())).findFirst();
        if (invOpt.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Aucune invitation de cette guilde"), false);
            return 0;
        }
        try {
            Membership m = FactionModule.service().acceptInvite(player.method_5667(),
                player.method_7334().getName(), invOpt.get().id());
            // The rank name shown comes from the returned Membership, so it reflects the rank
            // assigned on joining.
            player.method_7353(class_2561.method_43470("§a[PokéTopia] Tu as rejoint §b" + m.faction().name()
                + " §a(§e" + m.rank().name() + "§a)"), false);
            return 1;
        } catch (FactionException e) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Refusé : §7" + e.error().code()), false);
            return 0;
        }
    }

    private static int cmdDeny(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        String nameOrTag = StringArgumentType.getString(ctx, "nameOrTag");
        // Uses the same two-step lookup as cmdAccept: the faction first, then the first matching
        // invitation, whose id is passed to denyInvite.
        Optional<Faction> factionOpt = FactionModule.findFactionByNameOrTag(nameOrTag);
        if (factionOpt.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Guilde introuvable"), false);
            return 0;
        }
        Optional<Invitation> invOpt = FactionModule.store().listInvitationsForPlayer(player.method_5667())
            .stream().filter(i -> i.factionId().equals(factionOpt.get().id())).findFirst();
        if (invOpt.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Aucune invitation de cette guilde"), false);
            return 0;
        }
        try {
            FactionModule.service().denyInvite(player.method_5667(), invOpt.get().id());
            player.method_7353(class_2561.method_43470("§a[PokéTopia] Invitation refusée"), false);
            return 1;
        } catch (FactionException e) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Refusé : §7" + e.error().code()), false);
            return 0;
        }
    }

    private static int cmdInvites(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        // An empty list returns 0, so "no pending invitations" counts as an unsuccessful run.
        List<Invitation> invs = FactionModule.store().listInvitationsForPlayer(player.method_5667());
        if (invs.isEmpty()) {
            player.method_7353(class_2561.method_43470("§7[PokéTopia] Aucune invitation en attente."), false);
            return 0;
        }
        // The header count is the size of the whole list. Invitations whose faction no longer
        // resolves are skipped below, so fewer lines than the count can follow.
        player.method_7353(class_2561.method_43470("§6[PokéTopia] §eInvitations en attente (" + invs.size() + ") :"), false);
        for (Invitation i : invs) {
            Faction f = FactionModule.store().findFactionById(i.factionId()).orElse(null);
            if (f == null) continue;
            // The clamp runs before the division, so an already expired invitation shows 0s rather
            // than a negative number. 90,500 ms left gives 90s, because integer division
            // truncates.
            long remaining = Math.max(0L, i.expiresAt() - System.currentTimeMillis()) / 1000L;
            player.method_7353(class_2561.method_43470(String.format(
                "  §7[§b%s§7] §e%s §8- §7expire dans §e%ds", f.tag(), f.name(), remaining)), false);
        }
        return 1;
    }

    private static int cmdLeave(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        try {
            // Leaving needs no argument; the service works from the caller's UUID alone. Any
            // refusal comes back as a FactionException code.
            FactionModule.service().leave(player.method_5667());
            player.method_7353(class_2561.method_43470("§a[PokéTopia] Tu as quitté ta guilde."), false);
            return 1;
        } catch (FactionException e) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Refusé : §7" + e.error().code()), false);
            return 0;
        }
    }

    private static int cmdKick(CommandContext<class_2168> ctx) {
        // Kick, promote and demote differ only in which service method runs, so all three share
        // memberAction with an operation string.
        return memberAction(ctx, "kick");
    }

    private static int cmdPromote(CommandContext<class_2168> ctx) {
        return memberAction(ctx, "promote");
    }

    private static int cmdDemote(CommandContext<class_2168> ctx) {
        return memberAction(ctx, "demote");
    }

    /**
     * The target may be offline, because resolvePlayerUuid falls back to the user cache. An
     * unknown name stops the command before any service call.
     */
    private static int memberAction(CommandContext<class_2168> ctx, String op) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        String targetName = StringArgumentType.getString(ctx, "player");
        UUID targetUuid = resolvePlayerUuid(ctx.getSource().method_9211(), targetName);
        if (targetUuid == null) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Joueur inconnu : §e" + targetName), false);
            return 0;
        }
        try {
            // Each branch passes the actor's UUID and name plus the target UUID. The three callers
            // pass only "kick", "promote" or "demote".
            switch (op) {
                case "kick" -> FactionModule.service().kick(player.method_5667(),
                    player.method_7334().getName(), targetUuid);
                case "promote" -> FactionModule.service().promote(player.method_5667(),
                    player.method_7334().getName(), targetUuid);
                case "demote" -> FactionModule.service().demote(player.method_5667(),
                    player.method_7334().getName(), targetUuid);
                default -> { }
            }
            // The op string appears in the success line as typed internally, so the message reads
            // e.g. "kick sur <name> réussi".
            player.method_7353(class_2561.method_43470("§a[PokéTopia] §e" + op + "§a sur §b"
                + targetName + " §aréussi."), false);
            return 1;
        } catch (FactionException e) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Refusé : §7" + e.error().code()), false);
            return 0;
        }
    }

    private static int cmdSetRank(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        String targetName = StringArgumentType.getString(ctx, "player");
        String rankName = StringArgumentType.getString(ctx, "rankName");
        // The target is resolved before the caller's membership is checked, so an unknown player
        // name is reported even when the caller has no guild.
        UUID targetUuid = resolvePlayerUuid(ctx.getSource().method_9211(), targetName);
        if (targetUuid == null) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Joueur inconnu"), false);
            return 0;
        }
        // resolve rank id
        Optional<Membership> mine = FactionModule.findMembership(player.method_5667());
        if (mine.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Tu n'as pas de guilde"), false);
            return 0;
        }
        // The rank name is looked up in the caller's own faction, not the target's. A name that
        // does not exist there stops the command. Only the rank's id is passed on.
        Optional<Rank> rank = FactionModule.store().findRankByName(
            mine.get().faction().id(), rankName);
        if (rank.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Rang inconnu : §e" + rankName), false);
            return 0;
        }
        try {
            FactionModule.service().setRank(player.method_5667(),
                player.method_7334().getName(), targetUuid, rank.get().id());
            player.method_7353(class_2561.method_43470("§a[PokéTopia] Rang de §b" + targetName
                + " §adéfini à §e" + rankName), false);
            return 1;
        } catch (FactionException e) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Refusé : §7" + e.error().code()), false);
            return 0;
        }
    }

    /* ---------- claims ---------- */

    private static int cmdClaim(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        // The world is identified by the string form of method_29177 on the current world's key.
        // cmdClaimWhere and cmdHomeSet build the same string, so claims, lookups and homes agree
        // on it.
        String world = player.method_51469().method_27983().method_29177().toString();
        // Shifting right by 4 is a floor division by 16, giving the chunk index: 31 gives 1, 16
        // gives 1, 15 gives 0, and -1 gives -1 (not 0 as /16 would).
        int cx = player.method_24515().method_10263() >> 4;
        int cz = player.method_24515().method_10260() >> 4;
        try {
            // claimChunk receives the whole class_3222, not just its UUID, together with the
            // computed world and chunk indexes.
            FactionModule.claimService().claimChunk(player, world, cx, cz);
            // The claim refresh runs only after claimChunk returned without throwing. It looks the
            // membership up again and broadcasts for that faction, and does nothing if no
            // membership is found.
            player.method_7353(class_2561.method_43470("§a[PokéTopia] Chunk §e" + cx + "," + cz + " §arevendiqué pour ta guilde."), false);
            // Push fresh claims to any open overview
            FactionModule.findMembership(player.method_5667()).ifPresent(m ->
                FactionModule.actions().broadcastOwnClaims(player.method_5682(), m.faction().id()));
            return 1;
        } catch (FactionException e) {
            // Claim refusals append the exception message after the code when one is present,
            // which the unclaim refusal below does not do.
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Refusé : §7" + e.error().code()
                + " " + (e.getMessage() == null ? "" : e.getMessage())), false);
            return 0;
        }
    }

    private static int cmdUnclaim(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        String world = player.method_51469().method_27983().method_29177().toString();
        int cx = player.method_24515().method_10263() >> 4;
        int cz = player.method_24515().method_10260() >> 4;
        try {
            // Uses the same world string and chunk indexes as cmdClaim. After success the
            // faction's claims are re-broadcast in the same way.
            FactionModule.claimService().unclaimChunk(player, world, cx, cz);
            player.method_7353(class_2561.method_43470("§a[PokéTopia] Chunk §e" + cx + "," + cz + " §alibéré."), false);
            FactionModule.findMembership(player.method_5667()).ifPresent(m ->
                FactionModule.actions().broadcastOwnClaims(player.method_5682(), m.faction().id()));
            return 1;
        } catch (FactionException e) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Refusé : §7" + e.error().code()), false);
            return 0;
        }
    }

    /* ---------- home ---------- */

    private static int cmdHomeSet(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        String world = player.method_51469().method_27983().method_29177().toString();
        // The home stores the world string, three coordinates and two rotation values taken from
        // the player at the moment of the command.
        FactionHome home = new FactionHome(world,
            player.method_23317(), player.method_23318(), player.method_23321(),
            player.method_36454(), player.method_36455());
        try {
            FactionModule.service().setHome(player.method_5667(),
                player.method_7334().getName(), home);
            // The confirmation casts each coordinate to int, which truncates toward zero: -3.7 is
            // shown as -3 and 12.9 as 12. The stored home keeps the full doubles.
            player.method_7353(class_2561.method_43470("§a[PokéTopia] Home de la guilde défini ici §7("
                + world + " " + (int) player.method_23317() + ", " + (int) player.method_23318() + ", " + (int) player.method_23321() + ")§a."), false);
            return 1;
        } catch (FactionException e) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Refusé : §7" + e.error().code()), false);
            return 0;
        }
    }

    private static int cmdHomeTp(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        try {
            // teleportHome returns the stored home or throws. A NOT_FOUND error gets its own hint,
            // handled in the catch below.
            FactionHome home = FactionModule.service().teleportHome(player.method_5667(),
                player.method_7334().getName());
            // Resolve target world
            class_5321<class_1937> key = class_5321.method_29179(
                class_7924.field_41223, class_2960.method_60654(home.world()));
            // The key is rebuilt from the saved world string through class_2960.method_60654. A
            // null from method_3847 means the server has no such world now, and the player is told
            // instead of being moved.
            class_3218 targetWorld = player.method_5682().method_3847(key);
            if (targetWorld == null) {
                player.method_7353(class_2561.method_43470("§c[PokéTopia] Le monde du home (§e"
                    + home.world() + "§c) n'existe plus."), false);
                return 0;
            }
            // Passes the target world together with the saved coordinates and both rotation
            // values, so the player arrives facing the stored direction.
            player.method_14251(targetWorld, home.x(), home.y(), home.z(),
                home.yaw(), home.pitch());
            player.method_7353(class_2561.method_43470("§a[PokéTopia] Téléporté au home de la guilde."), false);
            return 1;
        } catch (FactionException e) {
            // NOT_FOUND is singled out to suggest /guilde home set. Every other error code falls
            // into the generic refusal line.
            if (e.error() == FactionError.NOT_FOUND) {
                player.method_7353(class_2561.method_43470("§c[PokéTopia] Aucun home défini. §e/guilde home set§7 pour le placer."), false);
            } else {
                player.method_7353(class_2561.method_43470("§c[PokéTopia] Refusé : §7" + e.error().code()), false);
            }
            return 0;
        }
    }

    /* ---------- purchase / claim info ---------- */

    /** {@code /guilde claim buy <N>} — purchase of {@code N} claims. */
    private static int cmdClaimBuy(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        // Brigadier has already limited the quantity to 1..100, so the service never sees zero or
        // a negative count from this command.
        int qty = IntegerArgumentType.getInteger(ctx, "quantity");
        try {
            // The purchase returns the total charged as a BigInteger, shown next to the economy's
            // currency name.
            BigInteger total = FactionModule.claimService().purchase(player, qty);
            player.method_7353(class_2561.method_43470("§a[PokéTopia] §e" + qty + " claim(s) acheté(s) pour §e"
                + total + " " + FactionModule.economy().currencyName() + "§a."), false);
            return 1;
        } catch (FactionException e) {
            // The refusal shows the exception message when there is one and falls back to the
            // error code, the reverse preference of the other handlers.
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Achat refusé : §7"
                + (e.getMessage() == null ? e.error().code() : e.getMessage())), false);
            return 0;
        }
    }

    /** {@code /guilde claim where} — shows which faction claims the current chunk. */
    private static int cmdClaimWhere(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        String world = player.method_51469().method_27983().method_29177().toString();
        int cx = player.method_24515().method_10263() >> 4;
        int cz = player.method_24515().method_10260() >> 4;
        // chunkOwner yields the owning faction's UUID, or empty for neutral land. Neutral land
        // counts as success and returns 1.
        Optional<UUID> ownerOpt = FactionModule.claimService().chunkOwner(world, cx, cz);
        if (ownerOpt.isEmpty()) {
            player.method_7353(class_2561.method_43470("§7[PokéTopia] Chunk §e" + cx + "," + cz + " §7: terrain neutre."), false);
            return 1;
        }
        // An owner id with no faction behind it is reported separately and returns 0, so a claim
        // left by a deleted faction still shows as taken.
        Faction f = FactionModule.store().findFactionById(ownerOpt.get()).orElse(null);
        if (f == null) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Chunk revendiqué par une guilde supprimée."), false);
            return 0;
        }
        player.method_7353(class_2561.method_43470("§6[PokéTopia] Chunk §e" + cx + "," + cz + " §7→ §e[" + f.tag() + "] " + f.name()), false);
        return 1;
    }

    /** {@code /guilde claim list} — your faction's claim balance and list. */
    private static int cmdClaimList(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        Optional<Membership> mine = FactionModule.findMembership(player.method_5667());
        if (mine.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Tu n'as pas de guilde."), false);
            return 0;
        }
        // Both the balance and the claim list are fetched for the caller's own faction id.
        ClaimBalance bal = FactionModule.claimService().balance(mine.get().faction().id());
        List<Claim> list = FactionModule.claimService().listClaims(mine.get().faction().id());
        // The shown capacity is available plus used claims: 3 claims and 2 still available prints
        // "3/5". totalPurchased is shown separately.
        player.method_7353(class_2561.method_43470(String.format(
            "§6[PokéTopia] Claims §e%d§7/§e%d §7(achetés: §e%d§7)",
            list.size(), bal.available() + list.size(), bal.totalPurchased())), false);
        for (Claim c : list) {
            player.method_7353(class_2561.method_43470(String.format(
                "  §7• §e%s §7chunk §e%d,%d", c.world(), c.chunkX(), c.chunkZ())), false);
        }
        return 1;
    }

    /* ---------- chat / map ---------- */

    /** {@code /guilde chat [on|off]} — toggles (no-arg) or forces the
     *  guild-only chat channel. */
    private static int cmdChat(CommandContext<class_2168> ctx, Boolean force) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        // Faction membership is required before the chat mode can change, in either the toggle or
        // the forced form.
        if (FactionModule.findMembership(player.method_5667()).isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Tu n'as pas de guilde."), false);
            return 0;
        }
        boolean nowOn;
        // With no argument, toggle flips the mode and returns the new state. With on or off,
        // setMode forces it, and the forced value is echoed without reading the state back.
        if (force == null) {
            nowOn = GuildChatService.toggle(player.method_5667());
        } else {
            GuildChatService.setMode(player.method_5667(), force);
            nowOn = force;
        }
        player.method_7353(class_2561.method_43470(nowOn
            ? "§a[PokéTopia] Chat de guilde §eactivé§a — tes messages vont uniquement à ta guilde."
            : "§a[PokéTopia] Chat de guilde §edésactivé§a — retour au chat public."), false);
        return 1;
    }

    /** {@code /guilde map} — toggles the guild chunk map. */
    private static int cmdMap(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        // The map also requires membership. The boolean returned by toggle decides which
        // confirmation is sent.
        if (FactionModule.findMembership(player.method_5667()).isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Tu n'as pas de guilde."), false);
            return 0;
        }
        boolean nowOn = GuildMapService.toggle(player);
        player.method_7353(class_2561.method_43470(nowOn
            ? "§a[PokéTopia] Map des guildes §eactivée§a — refresh à chaque traversée de chunk. §a# §7= libre, §c/ §7= claim, §e§l# §7= toi."
            : "§a[PokéTopia] Map des guildes §edésactivée§a."), false);
        return 1;
    }

    /* ---------- deferred (menu-only) actions ---------- */

    private static int useTheMenu(CommandContext<class_2168> ctx, String verb) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        player.method_7353(class_2561.method_43470("§e[PokéTopia] §7" + verb + " se fait via le menu "
            + "(itération 2, React branché)."), false);
        return 1;
    }

    /* ---------- Base coops ---------- */

    /** {@code /guilde coop add <player>} — Leader or {@code COOP_INVITE} permission. */
    private static int cmdCoopAdd(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        Optional<Membership> mineOpt = FactionModule.findMembership(player.method_5667());
        if (mineOpt.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Tu n'as pas de guilde."), false);
            return 0;
        }
        // The permission gate lets a leader through whatever the rank's permission set. Other
        // ranks need COOP_INVITE in it.
        Membership mine = mineOpt.get();
        if (!mine.rank().isLeader()
                && !mine.rank().permissions().contains(Permission.COOP_INVITE)) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Permission requise : coop.invite."), false);
            return 0;
        }
        String targetName = StringArgumentType.getString(ctx, "player");
        UUID targetUuid = resolvePlayerUuid(ctx.getSource().method_9211(), targetName);
        if (targetUuid == null) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Joueur introuvable : §e" + targetName), false);
            return 0;
        }
        // Self-addition is refused by comparing UUIDs, so a typed name that resolves to the caller
        // is caught too.
        if (targetUuid.equals(player.method_5667())) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Tu ne peux pas t'ajouter en coop."), false);
            return 0;
        }
        // Refuse if target is already a regular member of our faction
        Optional<Membership> targetMembership = FactionModule.findMembership(targetUuid);
        if (targetMembership.isPresent()
                && targetMembership.get().faction().id().equals(mine.faction().id())) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] §e" + targetName + " §cest déjà membre de ta guilde."), false);
            return 0;
        }
        // A false return is treated as "already a coop of this guild". The audit entry and the
        // notifications below are reached only after a true return.
        boolean added = FactionModule.coopStore().add(targetUuid, mine.faction().id(),
                player.method_5667(), System.currentTimeMillis());
        if (!added) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] §e" + targetName + " §cest déjà coop de ta guilde."), false);
            return 0;
        }
        // Audit entries record the faction, time, actor UUID and name, action code, and target
        // UUID and name. The last field is passed as null.
        FactionModule.store().insertAuditEntry(mine.faction().id(), System.currentTimeMillis(),
                player.method_5667(), player.method_7334().getName(), "COOP_ADD",
                targetUuid, targetName, null);
        player.method_7353(class_2561.method_43470("§a[PokéTopia] §b" + targetName + " §aajouté en coop de §b"
                + mine.faction().name() + "§a."), false);
        // The target is notified only if method_14602 finds them. Offline targets are added
        // without a message.
        class_3222 online = ctx.getSource().method_9211().method_3760().method_14602(targetUuid);
        if (online != null) {
            online.method_7353(class_2561.method_43470("§6[PokéTopia] §eTu as été ajouté en coop de §b"
                    + mine.faction().name() + "§e."), false);
        }
        return 1;
    }

    /** {@code /guilde coop remove <player>} — Leader or {@code COOP_INVITE} permission. */
    private static int cmdCoopRemove(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        Optional<Membership> mineOpt = FactionModule.findMembership(player.method_5667());
        if (mineOpt.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Tu n'as pas de guilde."), false);
            return 0;
        }
        Membership mine = mineOpt.get();
        // Removal uses the same leader-or-COOP_INVITE gate as adding, but it has no self check and
        // no faction-member check.
        if (!mine.rank().isLeader()
                && !mine.rank().permissions().contains(Permission.COOP_INVITE)) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Permission requise : coop.invite."), false);
            return 0;
        }
        String targetName = StringArgumentType.getString(ctx, "player");
        UUID targetUuid = resolvePlayerUuid(ctx.getSource().method_9211(), targetName);
        if (targetUuid == null) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Joueur introuvable : §e" + targetName), false);
            return 0;
        }
        // A false return from remove is reported as "not a coop of your guild". The audit entry is
        // written only after a true return.
        boolean removed = FactionModule.coopStore().remove(targetUuid, mine.faction().id());
        if (!removed) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] §e" + targetName + " §cn'est pas coop de ta guilde."), false);
            return 0;
        }
        FactionModule.store().insertAuditEntry(mine.faction().id(), System.currentTimeMillis(),
                player.method_5667(), player.method_7334().getName(), "COOP_REMOVE",
                targetUuid, targetName, null);
        player.method_7353(class_2561.method_43470("§a[PokéTopia] §b" + targetName + " §aretiré de la coop."), false);
        return 1;
    }

    /** {@code /guilde coop list} — prints the coop list to chat. */
    private static int cmdCoopList(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        Optional<Membership> mineOpt = FactionModule.findMembership(player.method_5667());
        if (mineOpt.isEmpty()) {
            player.method_7353(class_2561.method_43470("§c[PokéTopia] Tu n'as pas de guilde."), false);
            return 0;
        }
        // The coop list is read for the caller's faction. An empty list returns 1, so having no
        // coops is not treated as a failure.
        List<UUID> coops = FactionModule.coopStore().listCoopsForFaction(mineOpt.get().faction().id());
        if (coops.isEmpty()) {
            player.method_7353(class_2561.method_43470("§7[PokéTopia] Aucun coop dans cette guilde."), false);
            return 1;
        }
        MinecraftServer server = ctx.getSource().method_9211();
        StringBuilder sb = new StringBuilder("§6[PokéTopia] §eCoops (" + coops.size() + ") : ");
        // The first flag keeps a separator off the front: coops A and B render as "A, B". Each
        // name goes through resolvePlayerName, so names of players who are offline and uncached
        // show as 8 characters of their UUID.
        boolean first = true;
        for (UUID coopUuid : coops) {
            if (!first) sb.append("§7, ");
            String name = resolvePlayerName(server, coopUuid);
            sb.append("§b").append(name);
            first = false;
        }
        player.method_7353(class_2561.method_43470(sb.toString()), false);
        return 1;
    }

    /** Tries the online player list first, then falls back to the
     *  user cache. Returns the first 8 characters of the UUID if
     *  neither finds a name. */
    private static String resolvePlayerName(MinecraftServer server, UUID uuid) {
        // Lookups go from cheapest to widest: online players, then method_3793 if the server
        // provides one.
        class_3222 online = server.method_3760().method_14602(uuid);
        if (online != null) return online.method_7334().getName();
        // The fallback is the UUID's first eight characters, its first hyphen-free group in the
        // standard string form. It is also used when the cache exists but has no entry.
        if (server.method_3793() == null) return uuid.toString().substring(0, 8);
        return server.method_3793().method_14512(uuid)
            .map(GameProfile::getName)
            .orElse(uuid.toString().substring(0, 8));
    }

    /**
     * Resolves a player name to a UUID. Tries the online player list
     * first, then falls back to the user cache.
     */
    private static UUID resolvePlayerUuid(MinecraftServer server, String name) {
        // Returns null when the name is neither online nor cached, and also when method_3793 is
        // null. Callers treat null as an unknown player.
        class_3222 online = server.method_3760().method_14566(name);
        if (online != null) return online.method_5667();
        // Fallback: user cache
        if (server.method_3793() == null) return null;
        return server.method_3793().method_14515(name)
            .map(GameProfile::getId).orElse(null);
    }
}
