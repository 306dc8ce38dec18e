package com.synolin.jobs.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.synolin.jobs.JobType;
import com.synolin.jobs.JobsModule;
import com.synolin.jobs.config.LevelCurve;
import com.synolin.jobs.potion.JobPotionItems;
import com.synolin.jobs.ui.JobsUi;
import com.synolin.util.PermHelper;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Commands: {@code /jobs} (any player) and {@code /jobsadmin} (node jobs.admin, else op level 2). */
public final class JobsCommand {

    private JobsCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("jobs").executes(JobsCommand::cmdOpen));

            dispatcher.register(class_2170.method_9247("jobsadmin")
                .requires(PermHelper.require("jobs.admin", 2))
                .then(class_2170.method_9247("setlevel")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("job", StringArgumentType.word())
                            .then(class_2170.method_9244("level", IntegerArgumentType.integer(LevelCurve.MIN_LEVEL, LevelCurve.MAX_LEVEL))
                                .executes(JobsCommand::cmdSetLevel)))))
                .then(class_2170.method_9247("reset")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("job", StringArgumentType.word())
                            .executes(JobsCommand::cmdReset))))
                .then(class_2170.method_9247("potion")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9247("xp")
                            .then(class_2170.method_9244("job", StringArgumentType.word())
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                    .executes(JobsCommand::cmdPotionXp))))
                        .then(class_2170.method_9247("random_xp")
                            .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                .executes(JobsCommand::cmdPotionRandomXp)))
                        .then(class_2170.method_9247("boost")
                            .then(class_2170.method_9244("job", StringArgumentType.word())
                                .then(class_2170.method_9244("multiplier", DoubleArgumentType.doubleArg())
                                    .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1))
                                        .executes(JobsCommand::cmdPotionBoost))))))));
        });
    }

    private static int cmdOpen(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[Jobs] Réservé aux joueurs."));
            return 0;
        }
        JobsUi.openMenu(player);
        return 1;
    }

    private static int cmdSetLevel(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        JobType job = job(ctx);
        if (job == null) return 0;
        int level = IntegerArgumentType.getInteger(ctx, "level");
        JobsModule.service().setLevel(target, job, level);
        feedback(ctx, "§a[Jobs] " + name(target) + " → " + job.displayName() + " niveau " + level);
        JobsUi.sendSnapshot(target);
        return 1;
    }

    private static int cmdReset(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        JobType job = job(ctx);
        if (job == null) return 0;
        JobsModule.rewards().resetJob(target, job);
        feedback(ctx, "§a[Jobs] Récompenses " + job.displayName() + " réinitialisées pour " + name(target));
        JobsUi.sendSnapshot(target);
        return 1;
    }

    private static int cmdPotionXp(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        JobType job = job(ctx);
        if (job == null) return 0;
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        return give(ctx, target, JobPotionItems.xpPotion(job.id(), job.displayName(), amount));
    }

    private static int cmdPotionRandomXp(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        return give(ctx, target, JobPotionItems.randomXpPotion(IntegerArgumentType.getInteger(ctx, "amount")));
    }

    private static int cmdPotionBoost(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "player");
        JobType job = job(ctx);
        if (job == null) return 0;
        double multiplier = DoubleArgumentType.getDouble(ctx, "multiplier");
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        return give(ctx, target, JobPotionItems.boostPotion(job.id(), job.displayName(), multiplier, seconds));
    }

    /** The job argument, or null after telling the source that the id is unknown. */
    private static JobType job(CommandContext<class_2168> ctx) {
        String id = StringArgumentType.getString(ctx, "job");
        JobType job = JobType.byId(id).orElse(null);
        if (job == null) {
            ctx.getSource().method_9213(class_2561.method_43470("§c[Jobs] Métier inconnu : " + id));
        }
        return job;
    }

    /** Puts the potion in the target's inventory, or drops it at their feet when full. */
    private static int give(CommandContext<class_2168> ctx, class_3222 target, class_1799 potion) {
        String label = potion.method_7964().getString();
        target.method_31548().method_7398(potion);
        feedback(ctx, "§a[Jobs] " + label + " §adonnée à " + name(target));
        return 1;
    }

    private static void feedback(CommandContext<class_2168> ctx, String text) {
        ctx.getSource().method_9226(() -> class_2561.method_43470(text), true);
    }

    private static String name(class_3222 player) {
        return player.method_7334().getName();
    }
}
