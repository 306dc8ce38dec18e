/*
 * Registers the admin /dungeon command tree and the player-facing /lobby and /dungeonshop
 * commands, and holds the handler methods that each branch calls. Most handlers first take the
 * player from the command source and return 0 when there is none. They return 1 when the action
 * goes through and 0 when a check fails, usually after sending a feedback line. Completions for
 * room types, rarities, room ids, config slugs and shop items come from the suggestion providers
 * below. Several handlers look up the player's dungeon instance by UUID through
 * DungeonModule.instances() and then pass it to the run, objective or shop services.
 */
package com.synolin.dungeon.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.synolin.SynolinMod;
import com.synolin.dungeon.DungeonDimensions;
import com.synolin.dungeon.DungeonLauncher;
import com.synolin.dungeon.DungeonModule;
import com.synolin.dungeon.DungeonReturnManager;
import com.synolin.dungeon.DungeonRun;
import com.synolin.dungeon.config.DungeonConfigService;
import com.synolin.dungeon.config.DungeonConfigStore;
import com.synolin.dungeon.config.DungeonRunConfig;
import com.synolin.dungeon.gen.DungeonPlanner;
import com.synolin.dungeon.gen.Rarity;
import com.synolin.dungeon.hud.DungeonHud;
import com.synolin.dungeon.hud.HudObjective;
import com.synolin.dungeon.instance.DungeonInstance;
import com.synolin.dungeon.instance.DungeonInstanceManager;
import com.synolin.dungeon.objective.DungeonObjective;
import com.synolin.dungeon.objective.DungeonObjectives;
import com.synolin.dungeon.room.RoomCapture;
import com.synolin.dungeon.room.RoomPaster;
import com.synolin.dungeon.room.RoomStore;
import com.synolin.dungeon.room.RoomTemplate;
import com.synolin.dungeon.room.RoomType;
import com.synolin.dungeon.shop.DungeonShop;
import com.synolin.dungeon.shop.DungeonShopHandler;
import com.synolin.dungeon.shop.DungeonShopMenuService;
import com.synolin.dungeon.tool.DungeonWand;
import com.synolin.dungeon.tool.SelectionManager;
import com.synolin.util.ChatUtil;
import com.synolin.util.PermHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

/**
 * Commandes du donjon — {@code /dungeon} (admin), {@code /lobby} (ouverture du menu de lobby) et {@code /dungeonshop}.
 */
public final class DungeonCommand {

    /**
     * Holds only static members, so the constructor is private and the class is never
     * instantiated.
     */
    private DungeonCommand() {}

    /**
     * Suggests every RoomType constant by its enum name. The capture command parses these names
     * back with RoomType.fromString.
     */
    private static final SuggestionProvider<class_2168> ROOM_TYPES =
            (ctx, builder) -> class_2172.method_9264(
                    Arrays.stream(RoomType.values()).map(Enum::name), builder);

    /**
     * Suggests the Rarity constant names that generate passes to Rarity.fromString.
     */
    private static final SuggestionProvider<class_2168> RARITIES =
            (ctx, builder) -> class_2172.method_9264(
                    Arrays.stream(Rarity.values()).map(Enum::name), builder);

    /**
     * Reads RoomStore.all() each time suggestions are requested. Rooms captured after registration
     * therefore appear for paste without registering the command again.
     */
    private static final SuggestionProvider<class_2168> ROOM_IDS =
            (ctx, builder) -> class_2172.method_9264(
                    RoomStore.all().stream().map(RoomTemplate::id), builder);

    /**
     * Suggests the keys of DungeonConfigStore.all(), which are the config slugs that generate,
     * edit and capture accept. Like ROOM_IDS, it is read at suggestion time.
     */
    private static final SuggestionProvider<class_2168> CONFIG_IDS =
            (ctx, builder) -> class_2172.method_9264(
                    DungeonConfigStore.all().keySet().stream(), builder);

    /**
     * Suggests each DungeonShop id, the same string that DungeonShop.fromId resolves in shopBuy.
     */
    private static final SuggestionProvider<class_2168> SHOP_ITEMS =
            (ctx, builder) -> class_2172.method_9264(
                    Arrays.stream(DungeonShop.values()).map(DungeonShop::id), builder);

    /**
     * Hooks into Fabric's command registration event, so the three root commands are added to each
     * dispatcher the event supplies.
     */
    public static void register() {
        // Inside the callback, three roots are registered: /dungeon, where every subcommand
        // inherits the single requires check on the root, then /lobby and /dungeonshop, each with
        // its own check.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // The requires on this root gates every child below it. PermHelper.require receives
            // the node "synolin.admin" and the level 2.
            dispatcher.register(class_2170.method_9247("dungeon")
                    .requires(PermHelper.require("synolin.admin", 2))
                    // Baguette : /dungeon wand
                    .then(class_2170.method_9247("wand")
                            .executes(ctx -> giveWand(ctx.getSource())))
                    // Entrée dans la dimension de donjon : /dungeon dim
                    .then(class_2170.method_9247("dim")
                            .executes(ctx -> tpDimension(ctx.getSource())))
                    .then(class_2170.method_9247("leave")
                            .executes(ctx -> leaveDimension(ctx.getSource())))
                    // Génération du donjon de test : /dungeon generate <rarete> [config]
                    .then(class_2170.method_9247("generate")
                            .then(class_2170.method_9244("rarity", StringArgumentType.word())
                                    .suggests(RARITIES)
                                    .executes(ctx -> generate(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "rarity"), null))
                                    .then(class_2170.method_9244("config", StringArgumentType.word())
                                            .suggests(CONFIG_IDS)
                                            .executes(ctx -> generate(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "rarity"),
                                                    StringArgumentType.getString(ctx, "config"))))))
                    // Nettoyage de l'instance du joueur : /dungeon clear
                    .then(class_2170.method_9247("clear")
                            .executes(ctx -> clear(ctx.getSource())))
                    // Validation rapide des objectifs + boss (test) : /dungeon complete | killboss
                    .then(class_2170.method_9247("complete")
                            .executes(ctx -> completeObjectives(ctx.getSource())))
                    .then(class_2170.method_9247("killboss")
                            .executes(ctx -> killBoss(ctx.getSource())))
                    // Réouverture du lobby : /dungeon lobby
                    .then(class_2170.method_9247("lobby")
                            .executes(ctx -> openLobby(ctx.getSource())))
                    // Création d'un donjon : /dungeon create
                    .then(class_2170.method_9247("create")
                            .executes(ctx -> {
                                // With no player behind the source, the menu is skipped but the
                                // command still returns 1. The null argument opens the config menu
                                // without an existing slug, which is the create case.
                                final class_3222 p = ctx.getSource().method_44023();
                                if (p != null) DungeonConfigService.openMenu(p, null);
                                return 1;
                            }))
                    // Édition d'un donjon existant : /dungeon edit <id>
                    .then(class_2170.method_9247("edit")
                            .then(class_2170.method_9244("id", StringArgumentType.word())
                                    .suggests(CONFIG_IDS)
                                    .executes(ctx -> {
                                        // The id is checked against the store before the player
                                        // null check. A source with no player still gets the
                                        // unknown-config message, and gets 1 with no menu for a
                                        // known id.
                                        final class_3222 p = ctx.getSource().method_44023();
                                        final String id = StringArgumentType.getString(ctx, "id");
                                        // A null lookup means no config is stored under that slug,
                                        // so the menu is never opened on an unknown id.
                                        if (DungeonConfigStore.get(id) == null) {
                                            ChatUtil.sendFeedback(ctx.getSource(), "§c[Donjon] Config inconnue : §e" + id);
                                            return 0;
                                        }
                                        // Passing the slug opens the same menu as create, but on
                                        // the existing config.
                                        if (p != null) DungeonConfigService.openMenu(p, id);
                                        return 1;
                                    })))
                    // Liste des configs : /dungeon configs
                    .then(class_2170.method_9247("configs")
                            .executes(ctx -> {
                                // The map's keys are the slugs. Each display name is fetched
                                // separately through nameOf inside the loop.
                                final Map<String, String> all = DungeonConfigStore.all();
                                // An empty store is reported in grey and returns 0, so the empty
                                // case counts as a failed command.
                                if (all.isEmpty()) {
                                    ChatUtil.sendFeedback(ctx.getSource(), "§7[Donjon] Aucune config de donjon.");
                                    return 0;
                                }
                                ChatUtil.sendFeedback(ctx.getSource(), "§6[Donjon] Configs :");
                                // Prints one line per slug, followed by its name in brackets.
                                for (final String slug : all.keySet()) {
                                    ChatUtil.sendFeedback(ctx.getSource(),
                                            "§7 - §e" + slug + " §7(" + DungeonConfigStore.nameOf(slug) + ")");
                                }
                                // Reached only when at least one config was listed.
                                return 1;
                            }))
                    // HUD de test (aperçu de la bande d'objectifs) : /dungeon hudtest, /dungeon hudoff
                    .then(class_2170.method_9247("hudtest")
                            .executes(ctx -> hudTest(ctx.getSource())))
                    .then(class_2170.method_9247("shop")
                            .executes(ctx -> shopList(ctx.getSource()))
                            .then(class_2170.method_9247("buy")
                                    .then(class_2170.method_9244("item", StringArgumentType.word())
                                            .suggests(SHOP_ITEMS)
                                            .executes(ctx -> shopBuy(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "item"))))))
                    .then(class_2170.method_9247("hudoff")
                            .executes(ctx -> {
                                // Hides the HUD pushed by hudtest. Without a player it does
                                // nothing and still returns 1.
                                final class_3222 p = ctx.getSource().method_44023();
                                if (p != null) DungeonHud.hide(p);
                                return 1;
                            }))
                    // Captures de salles : /dungeon room capture|paste|list
                    .then(class_2170.method_9247("room")
                            .then(class_2170.method_9247("capture")
                                    .then(class_2170.method_9244("id", StringArgumentType.word())
                                            .then(class_2170.method_9244("type", StringArgumentType.word())
                                                    .suggests(ROOM_TYPES)
                                                    .executes(ctx -> capture(ctx.getSource(),
                                                            StringArgumentType.getString(ctx, "id"),
                                                            StringArgumentType.getString(ctx, "type"), null))
                                                    .then(class_2170.method_9244("dungeon", StringArgumentType.word())
                                                            .suggests(CONFIG_IDS)
                                                            .executes(ctx -> capture(ctx.getSource(),
                                                                    StringArgumentType.getString(ctx, "id"),
                                                                    StringArgumentType.getString(ctx, "type"),
                                                                    StringArgumentType.getString(ctx, "dungeon")))))))
                            .then(class_2170.method_9247("paste")
                                    .then(class_2170.method_9244("id", StringArgumentType.word())
                                            .suggests(ROOM_IDS)
                                            .executes(ctx -> paste(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "id")))))
                            .then(class_2170.method_9247("list")
                                    .executes(ctx -> list(ctx.getSource())))));

            // /lobby : ouvre le menu de lobby.
            dispatcher.register(class_2170.method_9247("lobby")
                    .requires(src -> src.method_43737()
                            && PermHelper.has(src, "synolin.dungeon.lobby"))
                    .executes(ctx -> openLobby(ctx.getSource())));

            // boutique : accessible partout, mais n'ouvre le menu qu'en donjon
            dispatcher.register(class_2170.method_9247("dungeonshop")
                    .requires(src -> src.method_43737()
                            && PermHelper.has(src, "synolin.dungeon.shop"))
                    .executes(ctx -> playerShop(ctx.getSource())));
        });
    }

    /** {@code /dungeon complete} — valide tous les objectifs (déclenche la sortie boss). */
    private static int completeObjectives(final class_2168 src) {
        // Every handler below needs a player to act on. A source with none returns 0 without
        // feedback.
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // The instance is looked up by the player's UUID. A null result means the player is not
        // bound to any instance.
        final DungeonInstance inst = DungeonModule.instances().forPlayer(player.method_5667());
        if (inst == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Tu n'es dans aucune instance.");
            return 0;
        }
        // Each objective is incremented by its own target. For example, an objective at 0 of 12
        // receives +12 and reaches its target whatever its current progress.
        for (final DungeonObjective o : inst.objectives()) {
            o.increment(o.target());
        }
        // After all increments, onProgress is called once with the server and the instance, so it
        // sees every objective already advanced.
        DungeonObjectives.onProgress(src.method_9211(), inst);
        ChatUtil.sendFeedback(src, "§a[Donjon] Objectifs complétés — la sortie boss est ouverte.");
        return 1;
    }

    /** {@code /dungeon killboss} — retire le boss de l'instance (test). */
    private static int killBoss(final class_2168 src) {
        // Same player and instance resolution as completeObjectives, with the same 0 results.
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        final DungeonInstance inst = DungeonModule.instances().forPlayer(player.method_5667());
        if (inst == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Tu n'es dans aucune instance.");
            return 0;
        }
        // A null bossMobId means no boss has been recorded for this instance yet, so there is
        // nothing to remove.
        if (inst.bossMobId() == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Le boss n'est pas encore apparu.");
            return 0;
        }
        // In raid mode the boss is not looked up as an entity. The active raid is ended through
        // SynolinMod.RAID_MANAGER instead.
        if (inst.usesRaid()) {
            // Raid : on termine le raid actif via le manager.
            if (SynolinMod.RAID_MANAGER.hasActiveRaid()) {
                // Called with true, and only when hasActiveRaid reports a raid. The success
                // message and the return of 1 follow either way.
                SynolinMod.RAID_MANAGER.endRaid(true);
            }
            ChatUtil.sendFeedback(src, "§a[Donjon] Boss tué.");
            return 1;
        }
        // The boss is looked up by its id in the dungeon dimension. When that world is missing,
        // boss stays null and the not-found message is sent.
        final class_3218 dungeon = DungeonDimensions.world(src.method_9211());
        final class_1297 boss = dungeon == null ? null : dungeon.method_14190(inst.bossMobId());
        if (boss != null) {
            // method_31472 is called on the entity found, and success is reported only in this
            // branch.
            boss.method_31472();
            ChatUtil.sendFeedback(src, "§a[Donjon] Boss tué.");
            return 1;
        }
        ChatUtil.sendFeedback(src, "§c[Donjon] Entité du boss introuvable.");
        return 0;
    }

    /** Boutique en jeu — inaccessible hors donjon. */
    private static int playerShop(final class_2168 src) {
        // Unlike shopList under /dungeon shop, this check opens the menu only while the player is
        // bound to an instance. That is why /dungeonshop can be registered for any player.
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        if (DungeonModule.instances().forPlayer(player.method_5667()) == null) {
            ChatUtil.sendFeedback(src, "§c[Boutique] La boutique n'est accessible que dans un donjon.");
            return 0;
        }
        DungeonShopMenuService.openMenu(player);
        return 1;
    }

    private static int giveWand(final class_2168 src) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // Builds a single stack of DungeonWand.WAND_ITEM and sets the class_9334.field_49631
        // component to the gold text shown, before handing it to the player.
        final class_1799 wand = new class_1799(DungeonWand.WAND_ITEM);
        wand.method_57379(class_9334.field_49631, class_2561.method_43470("§6Baguette de Donjon"));
        player.method_7270(wand);
        // The hint tells the player how the two corners are set. capture later reads them through
        // SelectionManager.pos1 and pos2.
        ChatUtil.sendFeedback(src, "§6[Donjon] §7Clic gauche = coin 1, clic droit = coin 2.");
        return 1;
    }

    private static int tpDimension(final class_2168 src) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // DungeonDimensions.world returns null when the dungeon dimension is absent. In that case
        // nothing is built and nobody is teleported.
        final class_3218 dungeon = DungeonDimensions.world(src.method_9211());
        if (dungeon == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Dimension 'synolin:dungeon' introuvable (datapack non chargé ?).");
            return 0;
        }
        // Mémorise la position de retour (sauf si déjà dans la dimension de donjon).
        if (!player.method_51469().method_27983().equals(DungeonDimensions.DUNGEON)) {
            // Skipped when the player's current world key is already DungeonDimensions.DUNGEON.
            // This keeps the remembered position from being replaced by one inside the dungeon.
            DungeonReturnManager.remember(player);
        }
        // Pose une plateforme de pierre 7x7 sous le point d'arrivée.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                dungeon.method_8501(new class_2338(dx, 63, dz), class_2246.field_10340.method_9564());
            }
        }
        // x and z are 0.5 so the player lands at the centre of block 0,0, and y is 64, one above
        // the platform layer. The player's current yaw and pitch are kept.
        player.method_14251(dungeon, 0.5, 64.0, 0.5, player.method_36454(), player.method_36455());
        ChatUtil.sendFeedback(src, "§a[Donjon] Téléporté dans la dimension de donjon. §7(/dungeon leave pour revenir)");
        return 1;
    }

    private static int leaveDimension(final class_2168 src) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // A null result means no return point has been stored for this UUID, either through
        // tpDimension or any other caller of remember.
        final DungeonReturnManager.Return ret = DungeonReturnManager.take(player.method_5667());
        if (ret == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Aucune position de retour enregistrée.");
            return 0;
        }
        // The stored world key is resolved against the running server. A key with no loaded world
        // is reported with its identifier and gives 0.
        final class_3218 target = src.method_9211().method_3847(ret.world());
        if (target == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Monde de retour introuvable : §e" + ret.world().method_29177());
            return 0;
        }
        // Restores the exact coordinates and rotation that were remembered.
        player.method_14251(target, ret.x(), ret.y(), ret.z(), ret.yaw(), ret.pitch());
        ChatUtil.sendFeedback(src, "§a[Donjon] Retour à ta position précédente.");
        return 1;
    }

    private static int generate(final class_2168 src, final String rarityArg, final String configSlug) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // A null rarity stops generation before any config is read. The message lists the accepted
        // names.
        final Rarity rarity = Rarity.fromString(rarityArg);
        if (rarity == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Rareté invalide : §e" + rarityArg
                    + " §7(COMMUN, RARE, EPIQUE, LEGENDAIRE)");
            return 0;
        }
        // Without a slug, runConfig stays null and timeLimit stays 0, and both are passed to
        // launch as they are.
        DungeonRunConfig runConfig = null;
        int timeLimit = 0;
        if (configSlug != null) {
            final String json = DungeonConfigStore.get(configSlug);
            if (json == null) {
                ChatUtil.sendFeedback(src, "§c[Donjon] Config inconnue : §e" + configSlug);
                return 0;
            }
            // parse is given the rarity as well as the JSON. A null result means the config has no
            // tier for that rarity, which is reported separately from a missing slug.
            runConfig = DungeonRunConfig.parse(json, rarity);
            if (runConfig == null) {
                ChatUtil.sendFeedback(src, "§c[Donjon] Le donjon §e" + configSlug
                        + " §cn'a pas de palier §e" + rarity + "§c.");
                return 0;
            }
            // Read from the same JSON only after the tier was found, so a failed parse never
            // reaches this line.
            timeLimit = DungeonRunConfig.timeLimitSeconds(json);
        }
        try {
            // Launches for a list holding only the calling player. The reply shows the rarity, the
            // config name when present, and the slot index of the new instance.
            final DungeonInstance instance = DungeonLauncher.launch(
                    src.method_9211(), rarity, List.of(player), runConfig, timeLimit, configSlug);
            ChatUtil.sendFeedback(src, "§a[Donjon] Génération du donjon §b" + rarity
                    + (runConfig != null ? " §7(" + runConfig.name() + ")" : "") + " §alancée… (slot #"
                    + instance.slot().index() + ")");
            return 1;
        } catch (DungeonPlanner.PlanException | DungeonLauncher.LaunchException e) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Génération impossible : " + e.getMessage());
            return 0;
        } catch (final Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Erreur interne génération donjon", e);
            ChatUtil.sendFeedback(src, "§c[Donjon] Erreur interne : §e" + e);
            return 0;
        }
    }

    private static int shopList(final class_2168 src) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // Opens the same shop menu as playerShop, but without the instance check, for the admin
        // branch.
        DungeonShopMenuService.openMenu(player);
        return 1;
    }

    private static int shopBuy(final class_2168 src, final String itemId) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // fromId returns null for an id that matches no DungeonShop entry. The handler then
        // replies without calling buy.
        final DungeonShop item = DungeonShop.fromId(itemId);
        if (item == null) {
            ChatUtil.sendFeedback(src, "§c[Boutique] Item inconnu : §e" + itemId);
            return 0;
        }
        // The command result follows DungeonShopHandler.buy: 1 when it returns true, otherwise 0.
        return DungeonShopHandler.buy(player, item) ? 1 : 0;
    }

    private static int openLobby(final class_2168 src) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // Used by both /dungeon lobby and the standalone /lobby, so both open the same lobby menu.
        DungeonModule.lobby().openMenu(player);
        return 1;
    }

    /** {@code /dungeon hudtest} — envoie un HUD factice (test visuel). */
    private static int hudTest(final class_2168 src) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // Pushes fixed sample data. Of the three objectives, only the one with 3 of 3 carries
        // true, and it is the only one whose two numbers are equal.
        DungeonHud.push(player, true, "RARE", 2, 4, List.of(
                new HudObjective("Vaincre des Pokémon", 7, 12, false),
                new HudObjective("Trouver les coffres secrets", 3, 3, true),
                new HudObjective("Activer les mécanismes", 1, 2, false)));
        ChatUtil.sendFeedback(src, "§a[Donjon] HUD de test envoyé (/dungeon clear ou relog pour le masquer).");
        return 1;
    }

    private static int clear(final class_2168 src) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        final DungeonInstanceManager mgr = DungeonModule.instances();
        // The instance is looked up by UUID exactly as in the other handlers. Without one, nothing
        // is closed.
        final DungeonInstance instance = mgr.forPlayer(player.method_5667());
        if (instance == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Tu n'es lié à aucune instance de donjon.");
            return 0;
        }
        // Closing goes through DungeonRun.close with the server. The reply says cleanup is in
        // progress and does not confirm that it is done.
        DungeonRun.close(src.method_9211(), instance);
        ChatUtil.sendFeedback(src, "§a[Donjon] Nettoyage de l'instance en cours…");
        return 1;
    }

    private static int capture(final class_2168 src, final String id, final String typeArg,
                               final String dungeon) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // Checks run in this order: room type, then dungeon slug, then selection. The first
        // failure returns 0 before anything is captured.
        final RoomType type = RoomType.fromString(typeArg);
        if (type == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Type invalide : §e" + typeArg
                    + " §7(SPAWN, OBJECTIVE, MAIN, BOSS, CORRIDOR)");
            return 0;
        }
        // A null dungeon is allowed and makes the room global. A slug given with no stored config
        // is refused.
        if (dungeon != null && DungeonConfigStore.get(dungeon) == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Donjon inconnu : §e" + dungeon
                    + " §7(omets-le pour une salle globale, ou crée la config avec /dungeon create).");
            return 0;
        }
        // Both corners must be set for this UUID. Otherwise pos1 and pos2 are not read.
        if (!SelectionManager.hasBoth(player.method_5667())) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Sélection incomplète — pose les 2 coins avec la baguette (§e/dungeon wand§c).");
            return 0;
        }
        final class_2338 pos1 = SelectionManager.pos1(player.method_5667());
        final class_2338 pos2 = SelectionManager.pos2(player.method_5667());
        // The room is captured from the player's current world, between the two corners, with the
        // id, type and optional dungeon slug attached.
        final RoomTemplate room = RoomCapture.capture(player.method_51469(), pos1, pos2, id, type, dungeon);
        try {
            // Only an IOException from the save is caught. It is reported with its message, and
            // the capture is not confirmed.
            RoomStore.save(room);
        } catch (final IOException e) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Échec de l'écriture : " + e.getMessage());
            return 0;
        }
        // The summary prints the room size as x by y by z, along with the counts of sockets and
        // markers the capture recorded.
        ChatUtil.sendFeedback(src, "§a[Donjon] Salle §e" + id + " §a(§b" + type + "§a) capturée pour §6"
                + (dungeon == null ? "global" : dungeon) + "§a : §f" + room.size().method_10263() + "x"
                + room.size().method_10264() + "x" + room.size().method_10260() + "§7, " + room.sockets().size()
                + " socket(s), " + room.markers().size() + " marqueur(s).");
        return 1;
    }

    private static int paste(final class_2168 src, final String id) {
        final class_3222 player = src.method_44023();
        if (player == null) return 0;
        // RoomStore.get returns null for an unknown id, and nothing is pasted in that case.
        final RoomTemplate room = RoomStore.get(id);
        if (room == null) {
            ChatUtil.sendFeedback(src, "§c[Donjon] Salle inconnue : §e" + id);
            return 0;
        }
        // The paste origin is the player's current block position, and the reply prints its x, y
        // and z.
        final class_2338 origin = player.method_24515();
        // The true flag goes with what the reply describes: sockets closed in black wool. The
        // chest count is taken from the PasteResult.
        final RoomPaster.PasteResult result = RoomPaster.paste(player.method_51469(), origin, room, true);
        ChatUtil.sendFeedback(src, "§a[Donjon] Salle §e" + id + " §acollée à §f" + origin.method_10263() + ", "
                + origin.method_10264() + ", " + origin.method_10260() + " §7(sockets fermés en black wool, "
                + result.chests().size() + " coffre(s)).");
        return 1;
    }

    private static int list(final class_2168 src) {
        // Needs no player, so any source allowed by the root can list rooms. An empty store
        // returns 0.
        if (RoomStore.all().isEmpty()) {
            ChatUtil.sendFeedback(src, "§7[Donjon] Aucune salle capturée.");
            return 0;
        }
        ChatUtil.sendFeedback(src, "§6[Donjon] Salles capturées :");
        // Prints one line per template with its id, its type, its dungeon slug or "global" when
        // that is null, its size as x by y by z, and its socket count.
        for (final RoomTemplate r : RoomStore.all()) {
            ChatUtil.sendFeedback(src, "§7 - §e" + r.id() + " §7(§b" + r.type() + "§7) §6"
                    + (r.dungeon() == null ? "global" : r.dungeon()) + " §7" + r.size().method_10263() + "x"
                    + r.size().method_10264() + "x" + r.size().method_10260() + ", " + r.sockets().size() + " socket(s)");
        }
        return 1;
    }
}
