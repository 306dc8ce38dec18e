package com.synolin.shop.model;

import java.util.UUID;

/** A shop category; imageUrl is "" when none was given, position is the display order. */
public record ShopCategory(UUID id, String name, String imageUrl, int position) {}
