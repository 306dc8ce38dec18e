/*
 * Registers two command trees through Fabric's CommandRegistrationCallback, /synolin and its alias
 * /raidboss. Both get the raid subcommands (spawn, stop, status, reload, tp) from
 * withRaidCommands, and only /synolin also gets drop reload, testui and world. Permission and
 * source checks sit in the requires predicates of each node, and the handlers below only act on
 * shared static state: SynolinMod.RAID_MANAGER, the boss and drop config loaders, BossSpawner and
 * SpawnScheduler. Each handler reports through ChatUtil and returns 1 when it acted, or 0 when it
 * refused or failed.
 */
package com.synolin.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.synolin.SynolinMod;
import com.synolin.config.BossConfig;
import com.synolin.config.ConfigLoader;
import com.synolin.config.DropConfigLoader;
import com.synolin.raid.RaidSession;
import com.synolin.spawn.BossSpawner;
import com.synolin.spawn.SpawnScheduler;
import com.synolin.util.ChatUtil;
import com.synolin.util.PermHelper;

import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

/**
 * Commandes /synolin et /raidboss (alias).
 *
 * Commandes boss :
 *   /synolin|raidboss spawn <pokemon> <x> <y> <z>  (OP 2 — spawn de boss arbitraire)
 *   /synolin|raidboss stop                          (OP 2 — arrêt forcé)
 *   /synolin|raidboss status                        (tous)
 *   /synolin|raidboss reload                        (OP 2 — rechargement configs boss)
 *   /synolin|raidboss tp                            (joueurs — téléportation vers le raid)
 *   /synolin testui                                 (joueur OP 2 — envoi payload test au joueur)
 *   /synolin world                                  (joueur — affiche l'id du monde actuel)
 *
 * Commandes drops :
 *   /synolin drop reload                            (OP 2 — rechargement configs drops)
 */
public class SynolinCommand {

    /**
     * Only the raid subcommands are shared. drop, testui and world exist only under /synolin,
     * not under the /raidboss alias.
     */
    public static void register() {
        // The lambda is only a listener; the trees are built each time Fabric fires the event, not
        // when register() runs.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Commande principale : /synolin
            dispatcher.register(withRaidCommands(class_2170.method_9247("synolin"))
                .then(class_2170.method_9247("drop")
                    .requires(PermHelper.require("synolin.admin", 2))
                    .then(class_2170.method_9247("reload")
                        .executes(ctx -> cmdDropReload(ctx.getSource())))
                )
                .then(class_2170.method_9247("testui")
                    .requires(src -> src.method_43737() && PermHelper.check(src, "synolin.admin", 2))
                    .executes(ctx -> cmdTestUi(ctx.getSource())))
                .then(class_2170.method_9247("world")
                    .requires(class_2168::method_43737)
                    .executes(ctx -> cmdWorld(ctx.getSource())))
            );

            // Alias : /raidboss
            dispatcher.register(withRaidCommands(class_2170.method_9247("raidboss")));
        });
    }

    /**
     * Both roots get their children from this method, so any subcommand added here appears under
     * /synolin and /raidboss alike.
     */
    private static LiteralArgumentBuilder<class_2168> withRaidCommands(
            LiteralArgumentBuilder<class_2168> root) {
        // The spawn branch nests pokemon, x, y and z, and only the z node has an executor, so all
        // four arguments are required; a command such as "spawn palkia 1 2" has nothing to run. A
        // requires on a literal covers every node below it, and status has none, so any source may
        // run it.
        return root
            .then(class_2170.method_9247("spawn")
                .requires(PermHelper.require("synolin.admin", 2))
                .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                .then(class_2170.method_9244("x", DoubleArgumentType.doubleArg())
                .then(class_2170.method_9244("y", DoubleArgumentType.doubleArg())
                .then(class_2170.method_9244("z", DoubleArgumentType.doubleArg())
                .executes(ctx -> {
                    // StringArgumentType.word() accepts a single word without spaces, so a species
                    // name must be one token.
                    String pokemon = StringArgumentType.getString(ctx, "pokemon");
                    double x = DoubleArgumentType.getDouble(ctx, "x");
                    double y = DoubleArgumentType.getDouble(ctx, "y");
                    double z = DoubleArgumentType.getDouble(ctx, "z");
                    return cmdSpawn(ctx.getSource(), pokemon, x, y, z);
                })))))
            )
            .then(class_2170.method_9247("stop")
                .requires(PermHelper.require("synolin.admin", 2))
                .executes(ctx -> cmdStop(ctx.getSource())))
            .then(class_2170.method_9247("status")
                .executes(ctx -> cmdStatus(ctx.getSource())))
            .then(class_2170.method_9247("reload")
                .requires(PermHelper.require("synolin.admin", 2))
                .executes(ctx -> cmdReload(ctx.getSource())))
            .then(class_2170.method_9247("tp")
                .requires(src -> src.method_43737() && PermHelper.check(src, "synolin.joueurs", 0))
                .executes(ctx -> cmdTp(ctx.getSource())));
    }

    // ---------------------------------------------------------------- /synolin world

    private static int cmdWorld(class_2168 src) {
        // The requires already filters on method_43737, but a null here still ends the command
        // with 0 and no message.
        class_3222 p = src.method_44023();
        if (p == null) return 0;

        // The resulting id has the namespaced form used by the "world" keys, for example the
        // default "minecraft:overworld" in BossConfig.SpawnConfig.
        String worldId = p.method_51469().method_27983().method_29177().toString();
        ChatUtil.sendFeedback(src, "§6[PokéTopia] §7Monde actuel : §e" + worldId);
        ChatUtil.sendFeedback(src, "§7→ à copier à la clé §a\"world\"§7 dans §bconfig/synolin/drops/<fichier>.json§7 ou §bconfig/synolin/bosses/<fichier>.json§7.");
        return 1;
    }

    // ---------------------------------------------------------------- /raidboss spawn

    private static int cmdSpawn(class_2168 source, String species, double x, double y, double z) {
        // Only one raid may run at a time; this check comes before the config lookup, so an
        // unknown species is not reported while a raid is active.
        if (SynolinMod.RAID_MANAGER.hasActiveRaid()) {
            ChatUtil.sendFeedback(source, "§c[PokéTopia] Un raid est déjà en cours !");
            return 0;
        }

        // The lookup ignores case and returns the first loaded match. The result only rejects
        // species with no config; BossSpawner receives the species string, not this config.
        Optional<BossConfig> opt = ConfigLoader.getBySpecies(species);
        if (opt.isEmpty()) {
            ChatUtil.sendFeedback(source, "§c[PokéTopia] Aucune config trouvée pour : §e" + species);
            return 0;
        }

        // The coordinates are the raw doubles typed in the command, not the spawn position from
        // the boss config.
        boolean spawned = BossSpawner.spawnBoss(source.method_9211(), species, x, y, z);
        if (spawned) {
            // The int casts truncate toward zero, so -30.7 is shown as -30 and 64.9 as 64.
            ChatUtil.sendFeedback(source, "§a[PokéTopia] Boss §b" + species + " §aspawné en (§e"
                + (int) x + "§a, §e" + (int) y + "§a, §e" + (int) z + "§a)");
        } else {
            ChatUtil.sendFeedback(source, "§c[PokéTopia] Échec du spawn. Vérifiez les logs.");
        }
        return spawned ? 1 : 0;
    }

    // ---------------------------------------------------------------- /raidboss stop

    private static int cmdStop(class_2168 source) {
        if (!SynolinMod.RAID_MANAGER.hasActiveRaid()) {
            ChatUtil.sendFeedback(source, "§c[PokéTopia] Aucun raid actif.");
            return 0;
        }
        SynolinMod.RAID_MANAGER.endRaid(false);
        ChatUtil.sendFeedback(source, "§a[PokéTopia] Raid arrêté de force.");
        return 1;
    }

    // ---------------------------------------------------------------- /raidboss status

    private static int cmdStatus(class_2168 source) {
        // getActiveSession is only read after this check, so the session below is taken to be
        // present whenever hasActiveRaid is true.
        if (!SynolinMod.RAID_MANAGER.hasActiveRaid()) {
            ChatUtil.sendFeedback(source, "§7[PokéTopia] Aucun raid actif.");
            return 0;
        }

        RaidSession s = SynolinMod.RAID_MANAGER.getActiveSession();
        String bossName = s.getConfig().getDisplayName();
        int cur = s.getCurrentHp();
        int max = s.getMaxHp();
        // The fraction is scaled to a percent and then rounded to one decimal: 0.4237 becomes
        // 42.37 and prints as "42.4".
        float pct = s.getHpPercent() * 100f;
        int parti = s.getDamageTracker().getParticipantCount();

        // Both String.format calls use the JVM default locale, so the thousands separator and
        // decimal mark depend on it; 500000 prints as "500,000" under an English locale.
        ChatUtil.sendFeedback(source,
            "§6[PokéTopia] §eBoss actif : §b" + bossName
            + " §e| HP : §c" + String.format("%,d", cur) + "§e/§c" + String.format("%,d", max)
            + " §7(§e" + String.format("%.1f", pct) + "%§7) §e| Participants : §b" + parti);
        return 1;
    }

    // ---------------------------------------------------------------- /raidboss reload

    private static int cmdReload(class_2168 source) {
        // The count reported is read after the reload, so it includes only files that passed the
        // species check.
        ConfigLoader.loadAll();
        ChatUtil.sendFeedback(source, "§a[PokéTopia] §e"
            + ConfigLoader.getAll().size() + " config(s) boss rechargée(s).");
        return 1;
    }

    // ---------------------------------------------------------------- /synolin drop reload

    private static int cmdDropReload(class_2168 source) {
        DropConfigLoader.loadAll();
        ChatUtil.sendFeedback(source, "§a[PokéTopia] §e"
            + DropConfigLoader.getAll().size() + " drop config(s) rechargée(s).");
        return 1;
    }

    // ---------------------------------------------------------------- /synolin testui

    private static int cmdTestUi(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) return 0;

        // The test payload goes to the calling player only.
        SynolinMod.RAID_MANAGER.sendTestPayload(player);

        ChatUtil.sendMessage(player, "§a[PokéTopia] §ePayload de test envoyé. Le HUD devrait s'afficher.");
        return 1;
    }

    // ---------------------------------------------------------------- /synolin tp

    private static int cmdTp(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) return 0;

        // An active raid takes precedence; the pending boss from SpawnScheduler is only used when
        // no raid is running.
        if (SynolinMod.RAID_MANAGER.hasActiveRaid()) {
            RaidSession session = SynolinMod.RAID_MANAGER.getActiveSession();
            BossConfig.SpawnConfig spawn = session.getConfig().spawn;
            // With no spawn block in the active config there is no target, and the player is not
            // moved.
            if (spawn == null) {
                ChatUtil.sendMessage(player, "§c[PokéTopia] §eAucun point de spawn configuré pour ce boss.");
                return 0;
            }
            // Position and world come from the active boss config's spawn, resolved as the spawn
            // resolves it. The player's yaw and pitch are kept.
            player.method_14251(BossSpawner.resolveWorld(source.method_9211(), session.getConfig()), spawn.x, spawn.y, spawn.z, player.method_36454(), player.method_36455());
            ChatUtil.sendMessage(player, "§6[PokéTopia] §eTéléportation vers le Boss §b" + session.getConfig().getDisplayName() + " §e!");
            return 1;
        }

        BossConfig pending = SpawnScheduler.getPendingBoss();
        // A pending boss without a spawn block falls through to the final "no raid" message,
        // exactly as if nothing were pending.
        if (pending != null && pending.spawn != null) {
            player.method_14251(BossSpawner.resolveWorld(source.method_9211(), pending), pending.spawn.x, pending.spawn.y, pending.spawn.z, player.method_36454(), player.method_36455());
            ChatUtil.sendMessage(player, "§6[PokéTopia] §eTéléportation vers le lieu du prochain raid §b("
                + (int) pending.spawn.x + ", " + (int) pending.spawn.y + ", " + (int) pending.spawn.z + ")§e.");
            return 1;
        }

        ChatUtil.sendMessage(player, "§c[PokéTopia] §eAucun raid actif ou en approche.");
        return 0;
    }
}
