/*
 * Builds and registers the /champion Brigadier command tree. Player subcommands are guarded by
 * Permissions.requirePlayer nodes, and an admin subtree from adminTree() is guarded by
 * requireAdmin nodes. Most player actions go through action() or typeArg(). These reject sources
 * without a class_3222, call a ChampionActions method, and pass the ActionResult to run(), which
 * sends feedback and maps ok() to 1 or 0. Listing commands (open, ping, shop, top) and all admin
 * commands call ChampionsModule services or ChampionActions directly and reply through the command
 * source. Every type argument is read through type(), so type keys always reach the services
 * lower-cased.
 */
package com.synolin.champions.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.synolin.champions.ChampionsModule;
import com.synolin.champions.action.ActionResult;
import com.synolin.champions.action.ChampionActions;
import com.synolin.champions.battle.BattleKind;
import com.synolin.champions.data.BattleRecord;
import com.synolin.champions.data.Champion;
import com.synolin.champions.manager.LeaderboardService;
import com.synolin.champions.permission.Permissions;

import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * {@code /champion} (player) and {@code /champion admin} (staff) command tree.
 * Everything here is a thin wrapper over the service layer.
 */
public final class ChampionCommand {

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private ChampionCommand() {
    }

    public static void register() {
        // The tree is built inside the registration callback, so it is created anew each time the
        // callback fires. The root requires champions.use. Children such as accept, open, close,
        // unban, challenge and title add their own node on top of it, while ping, queue leave and
        // tp need only champions.use.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // shop <item> and buy <item> both call ChampionActions.buy, so the two forms behave
            // the same. top without an argument uses the points category. ban takes a greedy
            // string, so everything after the literal, spaces included, becomes the ban text.
            dispatcher.register(class_2170.method_9247("champion")
                    .requires(Permissions.requirePlayer("champions.use"))
                    .executes(ChampionCommand::cmdOpen)
                    .then(class_2170.method_9247("ping").executes(ChampionCommand::cmdPing))
                    .then(class_2170.method_9247("accept")
                            .requires(Permissions.requirePlayer("champions.champion"))
                            .executes(action(ChampionActions::accept)))
                    .then(class_2170.method_9247("open")
                            .requires(Permissions.requirePlayer("champions.champion"))
                            .executes(action(ChampionActions::openArena)))
                    .then(class_2170.method_9247("close").requires(Permissions.requirePlayer("champions.champion"))
                            .executes(action(ChampionActions::closeArena)))
                    .then(class_2170.method_9247("unban").requires(Permissions.requirePlayer("champions.champion"))
                            .executes(action(ChampionActions::clearBan)))
                    .then(class_2170.method_9247("queue").then(class_2170.method_9247("leave").executes(action(ChampionActions::leaveQueue))))
                    .then(class_2170.method_9247("tp").then(typeArg(ctx -> ChampionActions.teleport(player(ctx), type(ctx)))))
                    .then(class_2170.method_9247("challenge").requires(Permissions.requirePlayer("champions.challenge"))
                            .then(typeArg(ctx -> ChampionActions.challenge(player(ctx), type(ctx)))))
                    .then(class_2170.method_9247("title").requires(Permissions.requirePlayer("champions.title"))
                            .then(typeArg(ctx -> ChampionActions.title(player(ctx), type(ctx)))))
                    .then(class_2170.method_9247("ban").requires(Permissions.requirePlayer("champions.champion"))
                            .then(class_2170.method_9244("ban", StringArgumentType.greedyString())
                                    .executes(ctx -> run(ctx, ChampionActions.setBan(player(ctx),
                                            StringArgumentType.getString(ctx, "ban"))))))
                    .then(class_2170.method_9247("shop").requires(Permissions.requirePlayer("champions.shop"))
                            .executes(ChampionCommand::cmdShop)
                            .then(class_2170.method_9244("item", StringArgumentType.word())
                                    .executes(ctx -> run(ctx, ChampionActions.buy(player(ctx),
                                            StringArgumentType.getString(ctx, "item"))))))
                    .then(class_2170.method_9247("buy").requires(Permissions.requirePlayer("champions.shop"))
                            .then(class_2170.method_9244("item", StringArgumentType.word())
                                    .executes(ctx -> run(ctx, ChampionActions.buy(player(ctx),
                                            StringArgumentType.getString(ctx, "item"))))))
                    .then(class_2170.method_9247("top").requires(Permissions.requirePlayer("champions.top"))
                            .executes(ctx -> cmdTop(ctx, "points"))
                            .then(class_2170.method_9244("category", StringArgumentType.word())
                                    .executes(ctx -> cmdTop(ctx, StringArgumentType.getString(ctx, "category")))))
                    .then(adminTree()));
        });
    }

    private static int cmdOpen(CommandContext<class_2168> ctx) {
        // Bare /champion opens the menu only when method_44023 yields a class_3222. Otherwise the
        // source gets the players-only error and the command returns 0, Brigadier's failure count.
        class_3222 p = ctx.getSource().method_44023();
        if (p == null) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[Champions] Réservé aux joueurs."));
            return 0;
        }
        ChampionActions.openMenu(p);
        return 1;
    }

    private static int cmdPing(CommandContext<class_2168> ctx) {
        class_3222 p = ctx.getSource().method_44023();
        if (p == null) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[Champions] Réservé aux joueurs."));
            return 0;
        }
        // The snapshot is sent before the confirmation, so the chat message follows the data push.
        // The second argument false is passed to method_7353 here as in every other chat line of
        // this file.
        ChampionActions.sendSnapshot(p);
        p.method_7353(class_2561.method_43470("§a[Champions] Snapshot envoyé."), false);
        return 1;
    }

    /** {@code /champion top [category]} — prints the public leaderboard. */
    private static int cmdTop(CommandContext<class_2168> ctx, String categoryArg) {
        final LeaderboardService.Category category;
        try {
            // The argument is upper-cased with Locale.ROOT before the enum lookup, so "wins" and
            // "Wins" both resolve to WINS. Any name without a matching constant throws
            // IllegalArgumentException, which is caught below.
            category = LeaderboardService.Category.valueOf(categoryArg.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // The error lists the accepted category names as plain text. These must be kept in
            // step with LeaderboardService.Category by hand when constants are added or renamed.
            ctx.getSource().method_9213(class_2561.method_43470("§c[Champions] Catégorie inconnue : " + categoryArg
                    + " (points, wins, losses, ratio, defenses, weeks)"));
            return 0;
        }
        java.util.List<LeaderboardService.Entry> top =
                com.synolin.champions.ChampionsModule.leaderboard().top(category, 10);
        ctx.getSource().method_9226(() -> class_2561.method_43470("§6[Champions] Classement — " + category), false);
        int rank = 1;
        for (LeaderboardService.Entry e : top) {
            // rank changes on every loop pass, so it cannot be captured by the lambda. It is
            // copied into the effectively final r first; for the third entry r is 3 and rank
            // becomes 4.
            int r = rank++;
            ctx.getSource().method_9226(() -> class_2561.method_43470("§e" + r + ". §f" + e.name()
                    + " §7— " + LeaderboardService.format(category, e.value())), false);
        }
        return 1;
    }

    /** {@code /champion shop} — lists the items this player can buy. */
    private static int cmdShop(CommandContext<class_2168> ctx) {
        class_3222 p = ctx.getSource().method_44023();
        if (p == null) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[Champions] Réservé aux joueurs."));
            return 0;
        }
        // The header shows the sender's current point balance, read once before the item loop.
        ctx.getSource().method_9226(() -> class_2561.method_43470("§6[Champions] Boutique — §e"
                + com.synolin.champions.ChampionsModule.points().points(p.method_5667()) + " pts"), false);
        boolean any = false;
        for (com.synolin.champions.config.ShopItem item
                : com.synolin.champions.ChampionsModule.config().shop().all()) {
            // Items from the configured shop list are shown only when the shop service reports
            // them visible to this player. The listing therefore can differ per player, and each
            // line ends with the exact buy command to type.
            if (!com.synolin.champions.ChampionsModule.shop().visibleTo(p, item)) {
                continue;
            }
            any = true;
            ctx.getSource().method_9226(() -> class_2561.method_43470("§e" + item.display()
                    + " §7(" + item.price() + " pts) §8→ /champion buy " + item.id()), false);
        }
        // any stays false when the list is empty or every item was filtered out, and a placeholder
        // line is printed instead of nothing.
        if (!any) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("§7  (aucun item disponible)"), false);
        }
        return 1;
    }

    // -------------------------------------------------------------------------
    // Admin (/champion admin ...)
    // -------------------------------------------------------------------------

    private static LiteralArgumentBuilder<class_2168> adminTree() {
        // Every admin subcommand first needs champions.admin. reload, set, remove, removeType,
        // setarena and points add a finer node, while title, history, testtrack and sim need only
        // champions.admin. points add and points remove share cmdPoints and differ only in the
        // sign passed, 1 or -1.
        return class_2170.method_9247("admin").requires(Permissions.requireAdmin("champions.admin"))
                .then(class_2170.method_9247("reload").requires(Permissions.requireAdmin("champions.admin.reload"))
                        .executes(ChampionCommand::cmdReload))
                .then(class_2170.method_9247("set").requires(Permissions.requireAdmin("champions.admin.set"))
                        .then(class_2170.method_9244("type", StringArgumentType.word())
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ChampionCommand::cmdSet))))
                .then(class_2170.method_9247("remove").requires(Permissions.requireAdmin("champions.admin.set"))
                        .then(class_2170.method_9244("type", StringArgumentType.word())
                                .executes(ChampionCommand::cmdRemove)))
                .then(class_2170.method_9247("removeType").requires(Permissions.requireAdmin("champions.admin.set"))
                        .then(class_2170.method_9244("type", StringArgumentType.word())
                                .executes(ChampionCommand::cmdRemoveType)))
                .then(class_2170.method_9247("setarena").requires(Permissions.requireAdmin("champions.admin.set"))
                        .then(class_2170.method_9244("type", StringArgumentType.word())
                                .executes(ChampionCommand::cmdSetArena)))
                .then(class_2170.method_9247("points").requires(Permissions.requireAdmin("champions.admin.points"))
                        .then(class_2170.method_9247("add").then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer())
                                        .executes(ctx -> cmdPoints(ctx, 1)))))
                        .then(class_2170.method_9247("remove").then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer())
                                        .executes(ctx -> cmdPoints(ctx, -1))))))
                .then(class_2170.method_9247("title")
                        .then(class_2170.method_9247("toggle")
                                .then(class_2170.method_9244("type", StringArgumentType.word())
                                        .executes(ChampionCommand::cmdTitleToggle)))
                        .then(class_2170.method_9247("approve")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("type", StringArgumentType.word())
                                                .executes(ChampionCommand::cmdTitleApprove)))))
                .then(class_2170.method_9247("history")
                        .then(class_2170.method_9244("type", StringArgumentType.word())
                                .executes(ChampionCommand::cmdHistory)))
                // Track a battle between two arbitrary players.
                .then(class_2170.method_9247("testtrack").then(class_2170.method_9244("challenger", class_2186.method_9305())
                        .then(class_2170.method_9244("defender", class_2186.method_9305())
                                .executes(ctx -> cmdTestTrack(ctx, BattleKind.CLASSIC))
                                .then(class_2170.method_9247("title").executes(ctx -> cmdTestTrack(ctx, BattleKind.TITLE))))))
                // Resolve a simulated battle with a chosen result, without fighting.
                // /champion admin sim <kind> <type> <win|lose|flee|dc>
                .then(class_2170.method_9247("sim")
                        .then(class_2170.method_9244("kind", StringArgumentType.word())
                                .then(class_2170.method_9244("type", StringArgumentType.word())
                                        .then(class_2170.method_9244("result", StringArgumentType.word())
                                                .executes(ChampionCommand::cmdSim)))));
    }

    private static int cmdReload(CommandContext<class_2168> ctx) {
        // Config and language are reloaded through the module. The reply passes true to
        // method_9226, as the other state-changing admin commands do.
        ChampionsModule.reload();
        ctx.getSource().method_9226(() -> class_2561.method_43470("§a[Champions] Config + langue rechargées."), true);
        return 1;
    }

    private static int cmdSet(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        String type = type(ctx);
        // method_9315 resolves the player selector and throws CommandSyntaxException when it does
        // not match. Brigadier then reports the error, and setChampion is never reached.
        class_3222 target = class_2186.method_9315(ctx, "player");
        // The champion is recorded with the current wall-clock time in milliseconds as its start
        // time.
        ChampionsModule.champions().setChampion(type, target.method_5667(), System.currentTimeMillis());
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[Champions] " + target.method_7334().getName() + " est désormais champion " + type + "."), true);
        return 1;
    }

    private static int cmdRemove(CommandContext<class_2168> ctx) {
        String type = type(ctx);
        // Only the champion entry for the type is removed; the arena keeps its open state.
        // removeType below also closes it.
        ChampionsModule.champions().remove(type);
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[Champions] Champion " + type + " retiré."), true);
        return 1;
    }

    /** Removes a type's champion and closes its arena. */
    private static int cmdRemoveType(CommandContext<class_2168> ctx) {
        String type = type(ctx);
        ChampionsModule.champions().remove(type);
        // The arena is closed after the champion is removed, for the same lower-cased type key.
        ChampionsModule.arenas().setOpen(type, false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§a[Champions] Type " + type + " vidé (champion + arène fermée)."), true);
        return 1;
    }

    /** Sets a type's arena location to the admin's current position. */
    private static int cmdSetArena(CommandContext<class_2168> ctx) {
        class_3222 p = ctx.getSource().method_44023();
        if (p == null) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[Champions] Réservé aux joueurs."));
            return 0;
        }
        String type = type(ctx);
        // The arena location is stored as a world key string built from the player's level plus
        // the player's three position coordinates. The arena is placed exactly where the admin
        // stands.
        String worldKey = p.method_37908().method_27983().method_29177().toString();
        ChampionsModule.arenas().setLocation(type, worldKey, p.method_23317(), p.method_23318(), p.method_23321());
        ctx.getSource().method_9226(() -> class_2561.method_43470("§a[Champions] Arène " + type + " définie ici."), true);
        return 1;
    }

    private static int cmdPoints(CommandContext<class_2168> ctx, int sign) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        // The sign flips the amount for points remove. IntegerArgumentType.integer() has no
        // bounds, so a negative amount inverts the direction: points remove <player> -5 gives
        // amount +5.
        int amount = IntegerArgumentType.getInteger(ctx, "amount") * sign;
        // The adjustment is applied by UUID. The current profile name is passed along with it.
        ChampionsModule.points().adjust(target.method_5667(), target.method_7334().getName(), amount);
        ctx.getSource().method_9226(() -> class_2561.method_43470("§a[Champions] Points de " + target.method_7334().getName()
                + " ajustés de " + amount + " (total " + ChampionsModule.points().points(target.method_5667()) + ")."), true);
        return 1;
    }

    /** {@code /champion admin title toggle <type>} — toggles title requests for a type. */
    private static int cmdTitleToggle(CommandContext<class_2168> ctx) {
        String type = type(ctx);
        // toggleType returns the state after toggling, which picks the green or red wording of the
        // reply.
        boolean enabled = ChampionsModule.title().toggleType(type);
        ctx.getSource().method_9226(() -> class_2561.method_43470("§a[Champions] Prises de titre " + type
                + " : " + (enabled ? "§aactivées" : "§cdésactivées")), true);
        return 1;
    }

    /** {@code /champion admin title approve <player> <type>} — approves a title request. */
    private static int cmdTitleApprove(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        String type = type(ctx);
        // The approval is keyed by the target's UUID and the lower-cased type.
        ChampionsModule.title().approve(target.method_5667(), type);
        ctx.getSource().method_9226(() -> class_2561.method_43470("§a[Champions] Prise de titre " + type
                + " approuvée pour " + target.method_7334().getName() + "."), true);
        return 1;
    }

    /** {@code /champion admin history <type>} — recent battles for a type. */
    private static int cmdHistory(CommandContext<class_2168> ctx) {
        String type = type(ctx);
        // At most ten records for the type are fetched. The header shows how many came back, so it
        // can read (0) with no lines below it.
        java.util.List<BattleRecord> records = ChampionsModule.history().byType(type, 10);
        ctx.getSource().method_9226(() -> class_2561.method_43470("§6[Champions] Historique " + type
                + " (" + records.size() + ")"), false);
        for (BattleRecord r : records) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("§7- " + r.challengerName() + " vs "
                    + r.defenderName() + " §f[" + r.kind() + "/" + r.result()
                    + (r.titleChanged() ? " §6TITRE" : "") + "§f]"), false);
        }
        return 1;
    }

    /**
     * Tracks a battle between two different online players as {@code challenger}
     * vs {@code defender} with the chosen {@link BattleKind}.
     */
    private static int cmdTestTrack(CommandContext<class_2168> ctx, BattleKind kind) throws CommandSyntaxException {
        class_3222 challenger = class_2186.method_9315(ctx, "challenger");
        class_3222 defender = class_2186.method_9315(ctx, "defender");
        // Both selectors can resolve to the same player, so their UUIDs are compared. Tracking
        // someone against themselves is rejected with 0.
        if (challenger.method_5667().equals(defender.method_5667())) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[Champions] Les deux joueurs doivent être différents."));
            return 0;
        }
        // The battle is tracked under the literal type "test" rather than a champion type. Only
        // the kind differs between the plain and the title variants of the command.
        ChampionsModule.battles().track(challenger.method_5667(), defender.method_5667(), "test", kind);
        ctx.getSource().method_9226(() -> class_2561.method_43470("§a[Champions] Battle tracké (" + kind + ") : "
                + challenger.method_7334().getName() + " vs " + defender.method_7334().getName()
                + " — lancez un combat JcJ (30 s)."), true);
        return 1;
    }

    /**
     * Simulates a resolved battle with the sender as challenger, without a real
     * fight. {@code <kind>} is {@code classic} or {@code title}, {@code <type>}
     * the champion type, and {@code <result>} one of {@code win}, {@code lose},
     * {@code flee} or {@code dc}/{@code disconnect}.
     */
    private static int cmdSim(CommandContext<class_2168> ctx) {
        class_3222 p = ctx.getSource().method_44023();
        if (p == null) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[Champions] Réservé aux joueurs."));
            return 0;
        }
        String type = type(ctx);
        // Only the word "title", in any case, selects TITLE. Every other kind word, misspellings
        // included, falls back to CLASSIC instead of failing.
        BattleKind kind = StringArgumentType.getString(ctx, "kind").equalsIgnoreCase("title")
                ? BattleKind.TITLE : BattleKind.CLASSIC;
        String result = StringArgumentType.getString(ctx, "result").toLowerCase(Locale.ROOT);

        Champion champ = ChampionsModule.champions().get(type);
        // The defender is the type's current champion. A random UUID is used when the type has
        // none, so a simulation always has two distinct sides.
        java.util.UUID defender = champ != null ? champ.playerUuid() : java.util.UUID.randomUUID();
        if (defender.equals(p.method_5667())) {
            // Testing yourself: invent a fake defender so a loss can still be simulated.
            defender = java.util.UUID.randomUUID();
        }

        final java.util.UUID winner;
        final java.util.UUID loser;
        final com.synolin.champions.battle.BattleOutcome.EndReason reason;
        // The sender is the winner only for "win". For example, "flee" makes the defender the
        // winner and the sender the loser with reason FLED, and "lose" does the same with VICTORY.
        // Unknown words return 0 before any battle is built.
        switch (result) {
            case "win" -> {
                winner = p.method_5667();
                loser = defender;
                reason = com.synolin.champions.battle.BattleOutcome.EndReason.VICTORY;
            }
            case "lose" -> {
                winner = defender;
                loser = p.method_5667();
                reason = com.synolin.champions.battle.BattleOutcome.EndReason.VICTORY;
            }
            case "flee" -> {
                winner = defender;
                loser = p.method_5667();
                reason = com.synolin.champions.battle.BattleOutcome.EndReason.FLED;
            }
            case "dc", "disconnect" -> {
                winner = defender;
                loser = p.method_5667();
                reason = com.synolin.champions.battle.BattleOutcome.EndReason.DISCONNECT;
            }
            default -> {
                ctx.getSource().method_9213(class_2561.method_43470("§c[Champions] Résultat inconnu : " + result
                        + " (win, lose, flee, dc)"));
                return 0;
            }
        }

        // A fresh TrackedBattle is built with the sender as challenger and the current time. It is
        // then resolved directly through injectResolution, so no tracking step or real fight is
        // involved.
        com.synolin.champions.battle.TrackedBattle tracked =
                new com.synolin.champions.battle.TrackedBattle(p.method_5667(), defender, type, kind,
                        System.currentTimeMillis());
        ChampionsModule.battles().injectResolution(tracked,
                new com.synolin.champions.battle.BattleOutcome(winner, loser, reason));
        // Resend the snapshot so the client shows the new state.
        ChampionActions.sendSnapshot(p);
        // Unlike the other admin replies, this one passes false to method_9226.
        ctx.getSource().method_9226(() -> class_2561.method_43470("§a[Champions] Simulation " + kind + "/" + result
                + " sur " + type + " exécutée (challenger = toi)."), false);
        return 1;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static Command<class_2168> action(java.util.function.Function<class_3222, ActionResult> fn) {
        // The returned Command checks for a class_3222 on each run. Only then does it apply fn, so
        // ChampionActions methods passed here always receive a non-null value.
        return ctx -> {
            class_3222 p = ctx.getSource().method_44023();
            if (p == null) {
                ctx.getSource().method_9213(class_2561.method_43470("§c[Champions] Réservé aux joueurs."));
                return 0;
            }
            return run(ctx, fn.apply(p));
        };
    }

    private static RequiredArgumentBuilder<class_2168, String> typeArg(
            java.util.function.Function<CommandContext<class_2168>, ActionResult> fn) {
        return class_2170.method_9244("type", StringArgumentType.word())
                .executes(ctx -> {
                    // The check happens before fn runs because the lambdas given to typeArg call
                    // player(ctx) themselves. That call returns null for a non-player source.
                    if (ctx.getSource().method_44023() == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("§c[Champions] Réservé aux joueurs."));
                        return 0;
                    }
                    return run(ctx, fn.apply(ctx));
                });
    }

    private static int run(CommandContext<class_2168> ctx, ActionResult result) {
        class_3222 p = ctx.getSource().method_44023();
        // Feedback is sent for both success and failure, and ok() alone decides whether Brigadier
        // sees 1 or 0.
        ChampionActions.feedback(p, result);
        return result.ok() ? 1 : 0;
    }

    private static class_3222 player(CommandContext<class_2168> ctx) {
        // The helper adds no check and simply returns what method_44023 gives. Callers rely on
        // action() or typeArg() having rejected a null first.
        return ctx.getSource().method_44023();
    }

    private static String type(CommandContext<class_2168> ctx) {
        // The word is lower-cased with Locale.ROOT, so "Fire" and "fire" name the same type in
        // every service call that takes a type.
        return StringArgumentType.getString(ctx, "type").toLowerCase(Locale.ROOT);
    }
}
