/*
 * Turns shop entries into marked item stacks, charges for them through the faction economy, and
 * applies their party effects on use. build writes the shop id into a nested data compound that
 * read recovers, so only stacks made by build react in the hook that register installs; purchase
 * and buy both deliver build output.
 */
package com.synolin.dungeon.shop;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.synolin.SynolinMod;
import com.synolin.economy.EconomyService;
import com.synolin.faction.FactionModule;
import com.synolin.util.ChatUtil;

import java.math.BigInteger;
import java.util.List;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class DungeonShopHandler {
    private static final String TAG = "synolin_dungeon_shop";

    private DungeonShopHandler() {}

    public static void register() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            // Runs only on the server for a class_3222; stacks without the shop marker fall
            // through via method_22430 untouched.
            if (world.method_8608() || !(player instanceof class_3222 sp)) return class_1271.method_22430(stack);
            DungeonShop item = read(stack);
            if (item == null) return class_1271.method_22430(stack);
            // method_7934(1) is called only when applyEffect reports a change, so using the item
            // on a party with nothing to heal leaves the stack as it was.
            if (applyEffect(sp, item)) {
                stack.method_7934(1);
                ChatUtil.sendMessage(sp, "§a[Boutique] §e" + item.displayName() + " §autilisé !");
            } else {
                ChatUtil.sendMessage(sp, "§7[Boutique] Rien à soigner pour le moment.");
            }
            return class_1271.method_29237(stack, false);
        });
    }

    /**
     * Stores {TAG: {type: id}} as the stack's field_49628 data, the exact path read() walks, plus
     * a display name and two lore lines.
     */
    public static class_1799 build(DungeonShop item) {
        class_1799 stack = new class_1799(class_1802.field_8574);
        class_2487 tag = new class_2487();
        tag.method_10582("type", item.id());
        class_2487 root = new class_2487();
        root.method_10566(TAG, tag);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(item.displayName()));
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470(item.lore()), class_2561.method_43470("§8Clic droit pour utiliser"))));
        return stack;
    }

    /** Achat pur (vérif fonds + livraison). */
    public static boolean purchase(class_3222 player, DungeonShop item) {
        EconomyService eco = FactionModule.economy();
        // The charge happens before delivery, so a refused spend leaves the inventory unchanged.
        if (!eco.spend(player, DungeonShopConfig.price(item))) return false;
        player.method_31548().method_7398(build(item));
        return true;
    }

    /** Achat avec messages chat. */
    public static boolean buy(class_3222 player, DungeonShop item) {
        EconomyService eco = FactionModule.economy();
        // The price is read here only for the messages; the failure branch can say "insufficient
        // funds" because purchase returns false solely when spend refuses.
        BigInteger price = DungeonShopConfig.price(item);
        if (purchase(player, item)) {
            ChatUtil.sendMessage(player, "§a[Boutique] §e" + item.displayName() + " §aacheté pour §6" + price + " " + eco.currencyName() + "§a.");
            return true;
        }
        ChatUtil.sendMessage(player, "§c[Boutique] Fonds insuffisants — il te faut §e" + price + " " + eco.currencyName() + "§c.");
        return false;
    }

    private static DungeonShop read(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data == null) return null;
        class_2487 root = data.method_57461();
        if (!root.method_10545(TAG)) return null;
        return DungeonShop.fromId(root.method_10562(TAG).method_10558("type"));
    }

    /**
     * Returns whether any party member changed; a thrown exception is logged and counts as no
     * change, so the item is kept.
     */
    private static boolean applyEffect(class_3222 player, DungeonShop item) {
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            boolean any = false;
            for (Pokemon p : party) {
                int max = p.getMaxHealth();
                int cur = p.getCurrentHealth();
                switch (item) {
                    // Living, injured members gain half their max health, capped: with max 100,
                    // cur 30 becomes 80 and cur 70 becomes 100; a fainted one (cur 0) is skipped.
                    case POTION_EXPLORATION -> { if (cur > 0 && cur < max) { p.setCurrentHealth(Math.min(max, cur + max / 2)); any = true; } }
                    case ELIXIR -> { if (!p.isFainted() && cur < max) { p.heal(); any = true; } }
                    // The !any guard stops at the first fainted member, revived to max/2 but at
                    // least 1: max 41 gives 20, max 1 gives 1.
                    case REVIVE -> { if (!any && p.isFainted()) { p.setCurrentHealth(Math.max(1, max / 2)); any = true; } }
                    case REVIVE_SUPREME -> { if (p.isFainted() || cur < max) { p.heal(); any = true; } }
                }
            }
            return any;
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Effet d'item boutique échoué", e);
            return false;
        }
    }
}
