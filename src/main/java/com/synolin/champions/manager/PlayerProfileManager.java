package com.synolin.champions.manager;

import com.google.gson.reflect.TypeToken;
import com.synolin.champions.config.WeeklyReset;
import com.synolin.champions.data.PlayerProfile;
import com.synolin.champions.data.storage.JsonStorage;
import com.synolin.champions.util.TimeUtil;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Indexes player profiles by UUID and persists them to JSON. Profiles are loaded fully at init.
 * Changes are marked dirty and written by {@link #flush()} or {@link #saveAll()}.
 * File: players.json in the base directory.
 */
public final class PlayerProfileManager {

    private static final Type LIST_TYPE = new TypeToken<ArrayList<PlayerProfile>>() {}.getType();

    private final Map<UUID, PlayerProfile> byUuid = new ConcurrentHashMap<>();
    private final Supplier<WeeklyReset> resetSupplier;
    private Path file;
    private volatile boolean dirty;

    public PlayerProfileManager(Supplier<WeeklyReset> resetSupplier) {
        this.resetSupplier = resetSupplier;
    }

    public void init(Path baseDir) {
        this.file = baseDir.resolve("players.json");
        List<PlayerProfile> loaded = JsonStorage.read(file, LIST_TYPE, ArrayList::new);
        byUuid.clear();
        for (PlayerProfile p : loaded) {
            // Entries without a UUID are skipped. Duplicate UUIDs keep the last one in the file.
            if (p != null && p.uuid() != null) byUuid.put(p.uuid(), p);
        }
    }

    /** Obtains (or creates) a player's profile by UUID, with weekly rollover applied. */
    public PlayerProfile get(UUID uuid, String name) {
        // The anchor is taken once, so a new profile and its rollover check use the same week.
        long anchor = currentAnchor();
        // Marking dirty inside the factory makes a first-seen player persist on the next flush.
        PlayerProfile p = byUuid.computeIfAbsent(uuid, u -> {
            markDirty();
            return new PlayerProfile(u, name, anchor);
        });
        // A null name never overwrites the stored one.
        if (name != null && !name.equals(p.name())) {
            p.setName(name);
            markDirty();
        }
        if (p.rolloverWeek(anchor)) markDirty();
        return p;
    }

    /** Cached profile without creating or rolling it over; null if absent. */
    public PlayerProfile getCached(UUID uuid) {
        // Weekly counters may still belong to a previous week here.
        return byUuid.get(uuid);
    }

    public List<PlayerProfile> all() {
        // This is a new list holding the same profile objects. Changes to them need markDirty to
        // be written.
        return new ArrayList<>(byUuid.values());
    }

    /** Applies the weekly rollover to all profiles. */
    public void sweepWeekly() {
        long anchor = currentAnchor();
        for (PlayerProfile p : byUuid.values()) {
            // Only profiles that actually rolled over mark the store dirty.
            if (p.rolloverWeek(anchor)) markDirty();
        }
    }

    public long currentAnchor() {
        return TimeUtil.weekAnchor(resetSupplier.get(), LocalDateTime.now());
    }

    public void markDirty() {
        this.dirty = true;
    }

    /** Writes to disk only if there are pending changes. */
    public void flush() {
        if (!dirty || file == null) return;
        // The flag is cleared before writing, so a markDirty during the write stays set and the
        // next flush writes again.
        dirty = false;
        JsonStorage.write(file, new ArrayList<>(byUuid.values()));
    }

    /** Forces a write. */
    public void saveAll() {
        // Writes even with nothing pending, and the flag is cleared regardless.
        dirty = false;
        if (file != null) JsonStorage.write(file, new ArrayList<>(byUuid.values()));
    }
}
