/*
 * Gates every category and item change behind an edit-permission check, validates the input,
 * writes it through ShopStore, and then adds an audit row whose details are a hand-built JSON
 * string. Player buy and sell look up a ShopItem, resolve its stored item id through the item
 * registry, move stacks into or out of the player inventory, and settle the price through
 * EconomyService. Every timestamp comes from the injected clock via now(). The admin methods throw
 * ShopException before writing when a check fails, and they audit only after the store call
 * returns, so a rejected request leaves no audit row.
 */
package com.synolin.shop;

import com.synolin.economy.EconomyService;
import com.synolin.shop.model.ShopItem;
import com.synolin.shop.store.ShopStore;
import com.synolin.util.PermHelper;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;
import java.util.function.LongSupplier;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/** Administrative CRUD on shop categories + items, plus player buy/sell, with permission + audit. */
public final class ShopService {

    /**
     * Holds categories, items and audit rows; store() exposes it so ShopSnapshotBuilder can list
     * categories and items.
     */
    private final ShopStore store;
    private final EconomyService economy;
    /**
     * Read on each now() call, so a single operation can hand slightly different timestamps to the
     * store write and to the audit row.
     */
    private final LongSupplier clock;

    public ShopService(ShopStore store, EconomyService economy, LongSupplier clock) {
        this.store = store;
        this.economy = economy;
        this.clock = clock;
    }

    public ShopStore store() { return store; }
    public EconomyService economy() { return economy; }
    public long now() { return clock.getAsLong(); }

    // ---------- Categories ----------

    public UUID createCategory(class_3222 actor, String name, String imageUrl) {
        requireEdit(actor);
        // The length is checked before trimming, so padding counts toward the 64-character limit:
        // 62 letters plus three spaces is 65 and is rejected.
        if (name == null || name.isBlank() || name.length() > 64) throw new ShopException(ShopError.INVALID_NAME);
        // A null image URL becomes an empty string here, whereas updateCategory passes a null
        // through to the store.
        String img = imageUrl == null ? "" : imageUrl.trim();
        UUID id = store.createCategory(name.trim(), img, now());
        // The store receives the trimmed name, but the audit records the name exactly as given.
        audit(actor, "CATEGORY_ADD", id.toString(),
                "{\"name\":" + quote(name) + ",\"imageUrl\":" + quote(img) + "}");
        return id;
    }

    public void updateCategory(class_3222 actor, UUID id, String name, String imageUrl) {
        requireEdit(actor);
        if (store.findCategory(id).isEmpty()) throw new ShopException(ShopError.NOT_FOUND);
        // A null name skips validation and reaches the store as null; a supplied name must pass
        // the same blank and 64-character rule as createCategory.
        if (name != null && (name.isBlank() || name.length() > 64)) {
            throw new ShopException(ShopError.INVALID_NAME);
        }
        store.updateCategory(id,
                name == null ? null : name.trim(),
                imageUrl == null ? null : imageUrl.trim(),
                now());
        // Only supplied fields are written, and the comma appears only when both are present, so
        // the details are {}, name only, imageUrl only, or both; the image URL is audited
        // untrimmed.
        audit(actor, "CATEGORY_EDIT", id.toString(), "{"
                + (name == null ? "" : "\"name\":" + quote(name))
                + (imageUrl == null ? "" : ((name == null ? "" : ",") + "\"imageUrl\":" + quote(imageUrl)))
                + "}");
    }

    public void deleteCategory(class_3222 actor, UUID id, String confirmToken) {
        requireEdit(actor);
        // The token must be exactly the case-sensitive YES, and a null token simply fails the
        // equals call. This check runs before the existence check.
        if (!"YES".equals(confirmToken)) throw new ShopException(ShopError.CONFIRM_REQUIRED);
        if (store.findCategory(id).isEmpty()) throw new ShopException(ShopError.NOT_FOUND);
        store.deleteCategory(id);
        audit(actor, "CATEGORY_DEL", id.toString(), null);
    }

    public void reorderCategories(class_3222 actor, List<UUID> orderedIds) {
        requireEdit(actor);
        // This method does not check the ids for existence or duplicates; the list goes to the
        // store as given.
        store.reorderCategories(orderedIds, now());
        // Each id is quoted and the ids are joined by commas; an empty list makes reduce return
        // empty, and orElse then gives {"order":[]}.
        audit(actor, "CATEGORY_REORDER", null,
                "{\"order\":[" + orderedIds.stream().map(u -> "\"" + u + "\"")
                    .reduce((a, b) -> a + "," + b).orElse("") + "]}");
    }

    // ---------- Items ----------

    public UUID createItem(class_3222 actor, UUID categoryId, String itemId,
                           String displayName, BigInteger buyPrice, BigInteger sellPrice) {
        requireEdit(actor);
        if (store.findCategory(categoryId).isEmpty()) throw new ShopException(ShopError.NOT_FOUND, "category missing");
        if (!isValidItemId(itemId)) throw new ShopException(ShopError.INVALID_ITEM_ID, itemId);
        // One price may be null, which makes the item buy-only or sell-only, because buy and sell
        // reject a null price. Zero is accepted, since only a negative signum throws.
        if (buyPrice == null && sellPrice == null) throw new ShopException(ShopError.INVALID_PRICE, "at least one price required");
        if (buyPrice != null && buyPrice.signum() < 0)  throw new ShopException(ShopError.INVALID_PRICE);
        if (sellPrice != null && sellPrice.signum() < 0) throw new ShopException(ShopError.INVALID_PRICE);
        // A blank display name is stored as null, which lets ShopSnapshotBuilder fall back to the
        // registry name.
        UUID id = store.createItem(categoryId, itemId,
                displayName == null || displayName.isBlank() ? null : displayName.trim(),
                buyPrice, sellPrice, now());
        // Prices go into the JSON as quoted decimal strings, so a BigInteger of any size keeps
        // every digit; an absent price is a bare JSON null.
        audit(actor, "ITEM_ADD", id.toString(), String.format(
                "{\"itemId\":%s,\"buy\":%s,\"sell\":%s}",
                quote(itemId),
                buyPrice == null ? "null" : ("\"" + buyPrice + "\""),
                sellPrice == null ? "null" : ("\"" + sellPrice + "\"")));
        return id;
    }

    public void updateItem(class_3222 actor, UUID id, UUID newCategoryId,
                           String displayName, BigInteger buyPrice, BigInteger sellPrice) {
        requireEdit(actor);
        // Unlike createItem, both prices may be null here, and null arguments are passed to the
        // store as given.
        if (store.findItem(id).isEmpty()) throw new ShopException(ShopError.NOT_FOUND);
        if (newCategoryId != null && store.findCategory(newCategoryId).isEmpty())
            throw new ShopException(ShopError.NOT_FOUND, "target category missing");
        if (buyPrice != null && buyPrice.signum() < 0)  throw new ShopException(ShopError.INVALID_PRICE);
        if (sellPrice != null && sellPrice.signum() < 0) throw new ShopException(ShopError.INVALID_PRICE);
        store.updateItem(id, newCategoryId,
                displayName == null || displayName.isBlank() ? null : displayName.trim(),
                buyPrice, sellPrice, now());
        // Only the two prices are audited; a category move or a display-name change leaves no
        // trace in the details.
        audit(actor, "ITEM_EDIT", id.toString(), String.format(
                "{\"buy\":%s,\"sell\":%s}",
                buyPrice == null ? "null" : ("\"" + buyPrice + "\""),
                sellPrice == null ? "null" : ("\"" + sellPrice + "\"")));
    }

    public void deleteItem(class_3222 actor, UUID id) {
        requireEdit(actor);
        if (store.findItem(id).isEmpty()) throw new ShopException(ShopError.NOT_FOUND);
        store.deleteItem(id);
        audit(actor, "ITEM_DEL", id.toString(), null);
    }

    // ---------- Helpers ----------

    private void requireEdit(class_3222 player) {
        // Uses the same node and third argument as the canEdit flag in ShopSnapshotBuilder, so the
        // GUI flag matches whether these methods would pass.
        if (!PermHelper.check(player.method_5671(),
                "synolin.adminshop.edit", 3)) {
            throw new ShopException(ShopError.NO_PERMISSION);
        }
    }

    private void audit(class_3222 actor, String action, String targetId, String details) {
        // The target and details may be null, as reorder and the delete methods pass.
        store.writeAudit(actor.method_5667(), actor.method_7334().getName(),
                action, targetId, details, now());
    }

    private static String quote(String s) {
        if (s == null) return "null";
        // Backslashes are escaped before quotes so the escape backslashes added for quotes are not
        // doubled again: the input a"b becomes "a\"b".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** True if the string parses as an identifier registered in the item registry. */
    private static boolean isValidItemId(String s) {
        if (s == null || s.isBlank()) return false;
        // A null from method_12829 rejects the string; a parsed id must also pass method_10250 on
        // the registry.
        class_2960 id = class_2960.method_12829(s);
        if (id == null) return false;
        return class_7923.field_41178.method_10250(id);
    }

    // =================================================================
    // PLAYER TRANSACTIONS — buy / sell
    // =================================================================

    /**
     * Buys {@code quantity} of {@code itemId} for the player. Checks the
     * player can afford the total, gives the items (dropping whatever does
     * not fit in the inventory), then debits the total via
     * {@link EconomyService#spend}.
     */
    public void buy(class_3222 actor, UUID itemId, int quantity) {
        // A non-positive quantity is rejected before any lookup.
        if (quantity <= 0) throw new ShopException(ShopError.INVALID_ACTION, "quantity must be > 0");
        ShopItem it = store.findItem(itemId).orElseThrow(() ->
                new ShopException(ShopError.NOT_FOUND));
        // A null buy price marks a sell-only item.
        if (it.buyPrice() == null) throw new ShopException(ShopError.INVALID_ACTION, "not buyable");
        class_2960 iid = class_2960.method_12829(it.itemId());
        if (iid == null) throw new ShopException(ShopError.INVALID_ITEM_ID);
        class_1792 item = class_7923.field_41178.method_10223(iid);
        if (item == null) throw new ShopException(ShopError.NOT_FOUND, "unknown item id");

        // Cap quantity at 64 full stacks, and never above 4096.
        int maxStack = item.method_7882();
        // With the stack size floored at 1, the cap is 64 stacks limited to 4096: a 64-stack item
        // gives 4096, a 16-stack item 1024 and a size-1 item 64.
        int cap = Math.min(64 * Math.max(1, maxStack), 4096);
        if (quantity > cap) throw new ShopException(ShopError.INVALID_ACTION, "quantity > cap");

        // BigInteger multiplication cannot overflow, whatever the price.
        BigInteger total = it.buyPrice().multiply(BigInteger.valueOf(quantity));
        // Affordability is checked before any item is handed out, but the debit itself happens
        // only after delivery.
        if (!economy.canSpend(actor, total))
            throw new ShopException(ShopError.INSUFFICIENT_FUNDS);
        // Give the items stack by stack.
        int remaining = quantity;
        while (remaining > 0) {
            // The quantity is split into chunks of at most maxStack, so 100 of a 64-stack item
            // gives 64 and then 36.
            int n = Math.min(remaining, maxStack);
            class_1799 stack = new class_1799(item, n);
            if (!actor.method_7270(stack)) {
                // Drop the leftover so the user doesn't lose progress.
                actor.method_7328(stack, false);
            }
            remaining -= n;
        }
        // If spend returns false, the exception is thrown after the items were already handed out,
        // and no BUY audit row is written.
        if (!economy.spend(actor, total))
            throw new ShopException(ShopError.INSUFFICIENT_FUNDS);
        audit(actor, "BUY", itemId.toString(), String.format(
                "{\"qty\":%d,\"total\":\"%s\"}", quantity, total));
    }

    /** Returns the total quantity sold; 0 if player didn't hold the item. */
    public int sellAll(class_3222 actor, UUID itemId) {
        // Repeats sell's lookups, then counts matching items across the whole inventory with no
        // early exit, and hands that count to sell, which looks up, counts and removes again.
        ShopItem it = store.findItem(itemId).orElseThrow(() ->
                new ShopException(ShopError.NOT_FOUND));
        if (it.sellPrice() == null) throw new ShopException(ShopError.INVALID_ACTION, "not sellable");
        class_2960 iid = class_2960.method_12829(it.itemId());
        if (iid == null) throw new ShopException(ShopError.INVALID_ITEM_ID);
        class_1792 item = class_7923.field_41178.method_10223(iid);
        if (item == null) throw new ShopException(ShopError.NOT_FOUND);

        // Count what the player holds, then sell all of it through sell().
        int total = 0;
        class_1661 inv = actor.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && s.method_7909() == item) total += s.method_7947();
        }
        // Returning 0 here avoids calling sell, which would throw on a zero quantity.
        if (total <= 0) return 0;
        sell(actor, itemId, total);
        return total;
    }

    /** Sells {@code quantity} of {@code itemId} from the player inventory. */
    public void sell(class_3222 actor, UUID itemId, int quantity) {
        if (quantity <= 0) throw new ShopException(ShopError.INVALID_ACTION, "quantity must be > 0");
        ShopItem it = store.findItem(itemId).orElseThrow(() ->
                new ShopException(ShopError.NOT_FOUND));
        if (it.sellPrice() == null) throw new ShopException(ShopError.INVALID_ACTION, "not sellable");
        class_2960 iid = class_2960.method_12829(it.itemId());
        if (iid == null) throw new ShopException(ShopError.INVALID_ITEM_ID);
        class_1792 item = class_7923.field_41178.method_10223(iid);
        if (item == null) throw new ShopException(ShopError.NOT_FOUND);

        // Walk the inventory to check the player holds enough.
        class_1661 inv = actor.method_31548();
        int total = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && s.method_7909() == item) total += s.method_7947();
            // Counting stops once enough is found: for stacks of 64, 64 and 10 and a quantity of
            // 70, the loop exits after the second slot with a total of 128.
            if (total >= quantity) break;
        }
        // This check runs before anything is removed, so a short inventory is left untouched.
        if (total < quantity) throw new ShopException(ShopError.NOT_ENOUGH_ITEMS);

        // Remove the items from the inventory first, then pay.
        int remaining = quantity;
        // Slots are drained in index order, taking the smaller of what remains and the stack
        // count: for 70 from stacks of 64 and 64, it takes 64 and then 6, leaving 58.
        for (int i = 0; i < inv.method_5439() && remaining > 0; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960() || s.method_7909() != item) continue;
            int take = Math.min(remaining, s.method_7947());
            s.method_7934(take);
            // A stack reduced to empty is replaced in its slot by class_1799.field_8037.
            if (s.method_7960()) inv.method_5447(i, class_1799.field_8037);
            remaining -= take;
        }
        // Runs once, after all removals and before payment.
        actor.field_7498.method_7623();

        // The gain uses the requested quantity, which equals the amount removed because the
        // earlier count guaranteed enough.
        BigInteger gain = it.sellPrice().multiply(BigInteger.valueOf(quantity));
        economy.grant(actor, gain);
        audit(actor, "SELL", itemId.toString(), String.format(
                "{\"qty\":%d,\"gain\":\"%s\"}", quantity, gain));
    }
}
