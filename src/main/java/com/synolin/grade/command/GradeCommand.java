/*
 * Registers two Brigadier command trees each time the command-registration event fires. /grade
 * opens the grade menu for the calling player. /gradeadmin is gated by PermHelper with node
 * grade.admin and level 2, and has reload, set <player> <grade> and check <player> subcommands.
 * Each handler returns 1 on success, or 0 on a refusal it reports itself, while a failed
 * player-argument lookup surfaces as CommandSyntaxException. Set and check read the GradeService
 * and grade definitions from GradeModule on every call, so they see the configuration left by the
 * latest reload.
 */
package com.synolin.grade.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.synolin.grade.GradeModule;
import com.synolin.grade.config.GradeDef;
import com.synolin.grade.config.RequirementProgress;
import com.synolin.grade.service.GradeService;
import com.synolin.grade.ui.GradeUi;
import com.synolin.util.PermHelper;

import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Commandes : {@code /grade} (joueur) et {@code /gradeadmin} (op). */
public final class GradeCommand {

    /**
     * Static holder only; never instantiated.
     */
    private GradeCommand() {}

    /**
     * Only subscribes a callback, so nothing is registered until the event fires, and both trees
     * are added again on every firing.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("grade").executes(GradeCommand::cmdOpen));

            // The requires predicate sits on the gradeadmin node, so reload, set and check all
            // inherit the same permission check.
            dispatcher.register(class_2170.method_9247("gradeadmin")
                .requires(PermHelper.require("grade.admin", 2))
                .then(class_2170.method_9247("reload").executes(GradeCommand::cmdReload))
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("grade", StringArgumentType.word())
                            .executes(GradeCommand::cmdSet))))
                .then(class_2170.method_9247("check")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(GradeCommand::cmdCheck))));
        });
    }

    private static int cmdOpen(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        // A source without a player entity gets an error and result 0 instead of a menu.
        if (player == null) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[Grade] Réservé aux joueurs."));
            return 0;
        }
        GradeUi.openMenu(player);
        return 1;
    }

    private static int cmdReload(CommandContext<class_2168> ctx) {
        GradeModule.reload();
        // The true flag lets this confirmation be shared with other operators, unlike the false
        // used by check.
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("§a[Grade] Configuration rechargée."), true);
        return 1;
    }

    private static int cmdSet(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        String grade = StringArgumentType.getString(ctx, "grade");
        // A false result is reported as an unknown grade and returns 0, so the lookup of def below
        // runs only after setGrade succeeded.
        if (!GradeModule.service().setGrade(target, grade)) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[Grade] Grade inconnu : " + grade));
            return 0;
        }
        GradeDef def = GradeModule.config().grades().get(grade);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("§a[Grade] " + target.method_7334().getName()
                + " → " + def.displayName()), true);
        // Reached only on success, after the feedback is sent, so the target is refreshed only
        // when the grade actually changed.
        GradeUi.sendSnapshot(target);
        return 1;
    }

    private static int cmdCheck(CommandContext<class_2168> ctx)
            throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        GradeService service = GradeModule.service();
        GradeDef current = service.currentGrade(target);
        class_2168 src = ctx.getSource();
        // A player with no current grade (null) is shown with a dash instead of a display name.
        src.method_9226(() -> class_2561.method_43470("§e[Grade] "
            + target.method_7334().getName() + " — grade actuel : §f"
            + (current == null ? "—" : current.displayName())), false);

        Optional<GradeDef> next = service.nextGrade(target);
        // Empty means no grade chains from the current one, so the requirement lines are skipped
        // and the check still returns 1.
        if (next.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("§7  (grade maximum atteint)"), false);
            return 1;
        }
        GradeDef n = next.get();
        src.method_9226(() -> class_2561.method_43470("§e  Prochain : §f" + n.displayName()), false);
        // Prints one line per requirement of the next grade. For example, a progress with current
        // 12, required 24 and met false prints 12 / 24 followed by a red cross.
        for (RequirementProgress progress : service.evaluate(target, n)) {
            String mark = progress.met() ? "§a✔" : "§c✘";
            src.method_9226(() -> class_2561.method_43470("§7    " + progress.label()
                + " : " + progress.current() + " / " + progress.required()
                + " " + mark), false);
        }
        return 1;
    }
}
