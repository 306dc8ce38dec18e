/*
 * Sells configured shop items for profile points. buy runs its checks in a fixed order and returns
 * the key of the first one that fails. Only when every check passes are the item's commands
 * dispatched, and only if all of them succeed are points debited and the per-player, per-week and
 * server-wide counters raised. Server-wide counts live in serverTotals, which init loads from
 * shop_counters.json and each successful purchase rewrites, while per-player counts sit on the
 * profile and are saved through the profile manager's dirty flag.
 */
package com.synolin.champions.manager;

import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.synolin.SynolinMod;
import com.synolin.champions.config.ChampionsConfig;
import com.synolin.champions.config.ShopItem;
import com.synolin.champions.config.ShopLimits;
import com.synolin.champions.data.PlayerProfile;
import com.synolin.champions.data.storage.JsonStorage;
import com.synolin.champions.permission.Permissions;
import com.synolin.util.PermHelper;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Boutique de titres. Un achat vérifie l'existence de l'item, la permission
 * globale, la permission de l'item, les limites (joueur-total, semaine,
 * serveur) et les points, puis exécute les commandes de l'item. Si une
 * vérification échoue, les commandes ne sont jamais exécutées.
 */
public final class ShopManager {

    /**
     * Gson needs this reified type to read the JSON object back as a string-to-integer map.
     */
    private static final Type MAP_TYPE = new TypeToken<HashMap<String, Integer>>() {}.getType();

    private final Supplier<ChampionsConfig> config;
    private final PlayerProfileManager profiles;
    /**
     * Successful purchases per item id across all players; an id with no entry counts as zero.
     */
    private final Map<String, Integer> serverTotals = new HashMap<>();
    /**
     * Null until init runs, and saveCounters writes nothing while it is null.
     */
    private Path file;

    public ShopManager(Supplier<ChampionsConfig> config, PlayerProfileManager profiles) {
        this.config = config;
        this.profiles = profiles;
    }

    public void init(Path baseDir) {
        this.file = baseDir.resolve("shop_counters.json");
        // Clearing before putAll drops counts from an earlier init, so a second init reloads from
        // disk instead of merging.
        serverTotals.clear();
        serverTotals.putAll(JsonStorage.read(file, MAP_TYPE, HashMap::new));
    }

    /** Un item est visible s'il n'a pas de permission ou si le joueur la possède. */
    public boolean visibleTo(class_3222 player, ShopItem item) {
        // Items without a permission are visible to everyone, and buy reuses this test so a hidden
        // item can't be bought by id.
        return !item.hasPermission() || PermHelper.has(player.method_5671(), item.permission());
    }

    public int serverTotal(String itemId) {
        return this.serverTotals.getOrDefault(itemId, 0);
    }

    public record BuyResult(boolean ok, String messageKey) {
        static BuyResult fail(String key) {
            return new BuyResult(false, key);
        }
    }

    public BuyResult buy(class_3222 player, String itemId) {
        ShopItem item = config.get().shop().item(itemId);
        if (item == null) return BuyResult.fail("shop_unknown_item");
        if (!Permissions.check(player.method_5671(), Permissions.SHOP, Permissions.PLAYER_FALLBACK)) {
            return BuyResult.fail("shop_no_access");
        }
        if (!visibleTo(player, item)) return BuyResult.fail("shop_no_permission");

        PlayerProfile p = profiles.get(player.method_5667(), player.method_7334().getName());
        PlayerProfile.Purchase pc = p.purchase(itemId);
        ShopLimits lim = item.limits();
        // Limits use >=, so with perPlayerTotal 3 the fourth attempt fails because total has
        // reached 3; each limit is checked only when its has flag is set.
        if (lim.hasPerPlayerTotal() && pc.total >= lim.perPlayerTotal()) return BuyResult.fail("shop_limit_player");
        if (lim.hasPerWeek() && pc.week >= lim.perWeek()) return BuyResult.fail("shop_limit_week");
        if (lim.hasServerTotal() && serverTotal(itemId) >= lim.serverTotal()) return BuyResult.fail("shop_limit_server");
        if (p.points() < item.price()) return BuyResult.fail("shop_insufficient_points");

        // Exécution des commandes AVANT la mutation : si l'une échoue, rien n'est débité.
        if (!execute(player, item)) return BuyResult.fail("shop_exec_failed");

        // The debit and all three counters change together, after execute returned true; markDirty
        // leaves profile saving to the profile manager, while server counters are written at once.
        p.adjustPointsRaw(-item.price());
        pc.total++;
        pc.week++;
        // merge starts an absent id at 1 and adds 1 otherwise.
        serverTotals.merge(itemId, 1, Integer::sum);
        profiles.markDirty();
        saveCounters();
        return new BuyResult(true, "shop_bought");
    }

    private boolean execute(class_3222 player, ShopItem item) {
        MinecraftServer server = player.method_5682();
        if (server == null) return false;
        CommandDispatcher<class_2168> dispatcher = server.method_3734().method_9235();
        class_2168 source = server.method_3739();
        // Commands run in list order and the loop stops at the first failure; commands before it
        // have already run when false is returned.
        for (String cmd : item.commands()) {
            String resolved = cmd.replace("%player%", player.method_7334().getName());
            try {
                int result = dispatcher.execute(resolved, source);
                // A result of zero or less counts as failure, as do a syntax error and a runtime
                // exception.
                if (result <= 0) {
                    SynolinMod.LOGGER.error("[PokéTopia][Champions] Achat '{}' — commande sans effet : {}",
                        item.id(), resolved);
                    return false;
                }
            } catch (CommandSyntaxException | RuntimeException e) {
                SynolinMod.LOGGER.error("[PokéTopia][Champions] Achat '{}' — commande échouée ({}) : {}",
                    item.id(), e.toString(), resolved);
                return false;
            }
        }
        return true;
    }

    private void saveCounters() {
        // Writes a copy of the map, so the file holds the counts as they are at this call.
        if (this.file != null) JsonStorage.write(this.file, new HashMap<>(this.serverTotals));
    }
}
