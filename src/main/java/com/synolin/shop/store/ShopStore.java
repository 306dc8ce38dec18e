package com.synolin.shop.store;

import com.synolin.shop.model.ShopCategory;
import com.synolin.shop.model.ShopItem;

import java.math.BigInteger;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/** Persistence of the shop categories, items and audit log. Failures throw StoreException. */
public interface ShopStore {

    /** Adds the category after the last one and returns its new id. */
    UUID createCategory(String name, String imageUrl, long now);

    Optional<ShopCategory> findCategory(UUID id);

    /** A null name or imageUrl keeps the stored value. */
    void updateCategory(UUID id, String name, String imageUrl, long now);

    /** Deletes the category together with its items. */
    void deleteCategory(UUID id);

    /**
     * Listed categories take positions 0..n-1 in list order; unknown ids are ignored and the
     * unlisted categories follow in their previous order.
     */
    void reorderCategories(List<UUID> orderedIds, long now);

    /** Adds the item after the last one of its category and returns its new id. */
    UUID createItem(UUID categoryId, String itemId, String displayName,
                    BigInteger buyPrice, BigInteger sellPrice, long now);

    Optional<ShopItem> findItem(UUID id);

    /**
     * A null category keeps the current one (a new one puts the item last there). The display name
     * and both prices are replaced as given: null clears them.
     */
    void updateItem(UUID id, UUID newCategoryId, String displayName,
                    BigInteger buyPrice, BigInteger sellPrice, long now);

    void deleteItem(UUID id);

    void writeAudit(UUID actorUuid, String actorName, String action, String targetId,
                    String detailsJson, long now);

    /** All categories in display order. */
    List<ShopCategory> listCategories();

    /** All items, by category order then position. */
    List<ShopItem> listItems();
}
