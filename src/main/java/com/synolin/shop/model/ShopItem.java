package com.synolin.shop.model;

import java.math.BigInteger;
import java.util.UUID;

/**
 * One offer of the shop. itemId is the registry id ("ns:path"); a null displayName means the
 * registry name, and a null price means the item is not bought (or sold) at all.
 */
public record ShopItem(UUID id, UUID categoryId, String itemId, String displayName,
                       BigInteger buyPrice, BigInteger sellPrice, int position) {}
