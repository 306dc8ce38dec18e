package com.synolin.client.shop.icon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Thin LRU layer over {@link ItemIconRenderer}, capped at 2000 entries with
 * access-ordered eviction. Misses ({@code null} icons for unknown ids / air /
 * render-fail) are memoized as a sentinel so they aren't recomputed.
 */
@Environment(EnvType.CLIENT)
public final class ItemIconCache {

    /** Sentinel stored for ids that have no icon. */
    private static final byte[] MISS = new byte[0];

    private static final int CAPACITY = 2000;

    /**
     * With access order set to true, every get moves the entry to the most-recent end. Reads
     * therefore change the map too and must hold the lock.
     */
    private static final LinkedHashMap<String, byte[]> CACHE =
            new LinkedHashMap<>(256, 0.75f, true) {
                @Override protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
                    // Checked after each put. The 2001st distinct id evicts the least recently
                    // accessed entry, so the map never holds more than 2000.
                    return size() > CAPACITY;
                }
            };

    private ItemIconCache() {}

    /**
     * Returns the PNG bytes for the given item id, rendering if the cache
     * has no entry yet. {@code null} means "no icon for this id".
     */
    public static byte[] get(String itemId) {
        byte[] cached;
        synchronized (CACHE) {
            cached = CACHE.get(itemId);
        }
        // MISS is compared by reference. A hit on it returns null without rendering again.
        if (cached != null) return cached == MISS ? null : cached;

        // Rendering runs outside the lock because renderSync can block for up to 5 seconds. Two
        // concurrent misses for one id may both render; the later put wins.
        byte[] computed = compute(itemId);
        synchronized (CACHE) {
            CACHE.put(itemId, computed == null ? MISS : computed);
        }
        return computed;
    }

    /**
     * Fire-and-forget bulk pre-warm. The missing ids are rendered in a task
     * queued with {@code execute()} on the client. Ids already in the cache
     * are skipped.
     */
    public static void warmAsync(Collection<String> itemIds) {
        if (itemIds == null || itemIds.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        // Filter to the ids that actually need rendering.
        List<String> missing = new ArrayList<>();
        synchronized (CACHE) {
            for (String id : itemIds) {
                if (id == null) continue;
                // containsKey does not change access order, so filtering does not refresh entries.
                if (!CACHE.containsKey(id)) missing.add(id);
            }
        }
        if (missing.isEmpty()) return;

        mc.execute(() -> {
            for (String id : missing) {
                byte[] cached;
                synchronized (CACHE) { cached = CACHE.get(id); }
                // Checked again because get may have filled this id between the filter and this
                // task running.
                if (cached != null) continue;
                byte[] computed = compute(id);
                synchronized (CACHE) {
                    CACHE.put(id, computed == null ? MISS : computed);
                }
            }
        });
    }

    /** Renders the given item id, returning {@code null} on unknown id / render fail. */
    private static byte[] compute(String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) return null;
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == null) return null;
        class_1799 stack = new class_1799(item);
        if (stack.method_7960()) return null;
        try {
            return ItemIconRenderer.renderSync(stack);
        } catch (Exception ignored) {
            // A single broken item shouldn't take down the caller.
            return null;
        }
    }
}
