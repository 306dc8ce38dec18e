/*
 * Builds the "admin" command tree and handles its five subcommands: transfer, disband, setname,
 * settag and reload. The transfer, disband, setname and settag handlers first look up the faction
 * by name or tag through FactionModule. If no faction is found, they send a message and return 0.
 * Otherwise they call an admin method on FactionModule.service() and return 1 on success.
 * Transfer, setname and settag catch FactionException, report its error code and return 0. Reload
 * rereads the config and reports the resulting member cap.
 */
package com.synolin.faction.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.synolin.faction.FactionException;
import com.synolin.faction.FactionModule;
import com.synolin.faction.config.FactionsConfig;
import com.synolin.faction.model.Faction;
import com.synolin.faction.model.Member;
import com.synolin.util.PermHelper;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/** "admin" subcommands — moderation overrides. Permission level 2. */
public final class FactionAdminCommand {

    private FactionAdminCommand() {}

    /**
     * The single requires() check on the "admin" literal guards every subcommand below it. The
     * "faction" and "newName" arguments use string(), so a quoted value with spaces works. The
     * "player" and "newTag" arguments use word(), so they take one unquoted token.
     */
    public static LiteralArgumentBuilder<class_2168> build() {
        return class_2170.method_9247("admin")
                .requires(PermHelper.require("synolin.admin", 2))
                .then(class_2170.method_9247("transfer")
                        .then(class_2170.method_9244("faction", StringArgumentType.string())
                                .then(class_2170.method_9244("player", StringArgumentType.word())
                                        .executes(FactionAdminCommand::cmdTransfer))))
                .then(class_2170.method_9247("disband")
                        .then(class_2170.method_9244("faction", StringArgumentType.string())
                                .executes(FactionAdminCommand::cmdDisband)))
                .then(class_2170.method_9247("setname")
                        .then(class_2170.method_9244("faction", StringArgumentType.string())
                                .then(class_2170.method_9244("newName", StringArgumentType.string())
                                        .executes(FactionAdminCommand::cmdSetName))))
                .then(class_2170.method_9247("settag")
                        .then(class_2170.method_9244("faction", StringArgumentType.string())
                                .then(class_2170.method_9244("newTag", StringArgumentType.word())
                                        .executes(FactionAdminCommand::cmdSetTag))))
                .then(class_2170.method_9247("reload")
                        .executes(FactionAdminCommand::cmdReload));
    }

    /**
     * Both the faction and the player must resolve before anything changes. The faction name in
     * the success message comes from the lookup made before the transfer.
     */
    private static int cmdTransfer(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        String fName = StringArgumentType.getString(ctx, "faction");
        String pName = StringArgumentType.getString(ctx, "player");
        Optional<Faction> f = FactionModule.findFactionByNameOrTag(fName);
        if (f.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("§cGuilde introuvable"), false);
            return 0;
        }
        // If the lookup object on the server is null, or it has no profile for the name, uuid
        // stays null and the command fails with 0.
        UUID uuid = src.method_9211().method_3793() == null ? null
                : src.method_9211().method_3793().method_14515(pName).map(GameProfile::getId).orElse(null);
        if (uuid == null) {
            src.method_9226(() -> class_2561.method_43470("§cJoueur introuvable"), false);
            return 0;
        }
        try {
            FactionModule.service().adminTransfer(f.get().id(), uuid);
            src.method_9226(() -> class_2561.method_43470("§aTransféré §b" + f.get().name() + " §aà §e" + pName), true);
            return 1;
        } catch (FactionException e) {
            // Only the error code is shown, so the message names the refusal reason and not the
            // exception text.
            src.method_9226(() -> class_2561.method_43470("§cRefusé : §7" + e.error().code()), false);
            return 0;
        }
    }

    private static int cmdDisband(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        String fName = StringArgumentType.getString(ctx, "faction");
        Optional<Faction> f = FactionModule.findFactionByNameOrTag(fName);
        if (f.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("§cGuilde introuvable"), false);
            return 0;
        }
        // The member UUIDs are read before adminDisband, so afterDisband gets the membership as it
        // was before the faction was removed.
        List<UUID> members = FactionModule.store().listMembers(f.get().id()).stream().map(Member::playerUuid).toList();
        FactionModule.service().adminDisband(f.get().id());
        // Runs after the disband with the server from the source and the member snapshot taken
        // above.
        FactionModule.actions().afterDisband(src.method_9211(), members);
        src.method_9226(() -> class_2561.method_43470("§aDissoute : §b" + f.get().name()), true);
        return 1;
    }

    private static int cmdSetName(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        String fName = StringArgumentType.getString(ctx, "faction");
        String newName = StringArgumentType.getString(ctx, "newName");
        Optional<Faction> f = FactionModule.findFactionByNameOrTag(fName);
        if (f.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("§cGuilde introuvable"), false);
            return 0;
        }
        try {
            // The new name is passed as typed; any checks on it happen inside adminRenameFaction,
            // and a refusal arrives as FactionException.
            FactionModule.service().adminRenameFaction(f.get().id(), newName);
            src.method_9226(() -> class_2561.method_43470("§aRenommée en §b" + newName), true);
            return 1;
        } catch (FactionException e) {
            src.method_9226(() -> class_2561.method_43470("§cRefusé : §7" + e.error().code()), false);
            return 0;
        }
    }

    private static int cmdSetTag(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        String fName = StringArgumentType.getString(ctx, "faction");
        // The tag is upper-cased with Locale.ROOT, so "abc" becomes "ABC" on any server locale.
        // That matters because the default tag pattern accepts only A–Z.
        String newTag = StringArgumentType.getString(ctx, "newTag").toUpperCase(Locale.ROOT);
        Optional<Faction> f = FactionModule.findFactionByNameOrTag(fName);
        if (f.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("§cGuilde introuvable"), false);
            return 0;
        }
        try {
            FactionModule.service().adminRetagFaction(f.get().id(), newTag);
            src.method_9226(() -> class_2561.method_43470("§aTag changé en §e" + newTag), true);
            return 1;
        } catch (FactionException e) {
            src.method_9226(() -> class_2561.method_43470("§cRefusé : §7" + e.error().code()), false);
            return 0;
        }
    }

    /**
     * The config returned by reloadConfig is the one reported back, so the member cap shown is the
     * value now in effect.
     */
    private static int cmdReload(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        FactionsConfig cfg = FactionModule.reloadConfig();
        src.method_9226(() -> class_2561.method_43470("§aConfig faction rechargée (member_cap=" + cfg.defaultMemberCap() + ")"), true);
        return 1;
    }
}
