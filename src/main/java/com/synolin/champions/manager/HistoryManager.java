/*
 * Keeps finished battles as an oldest-first list loaded from history.json. Each new record is
 * appended, the oldest entries are trimmed, and the whole file is rewritten. Queries copy the
 * list, reverse it so the newest come first, then filter and truncate. The CopyOnWriteArrayList
 * lets a query copy the list while records are being appended.
 */
package com.synolin.champions.manager;

import com.google.gson.reflect.TypeToken;
import com.synolin.champions.data.BattleRecord;
import com.synolin.champions.data.storage.JsonStorage;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Stores the history of resolved battles. File: history.json in the base directory.
 */
public final class HistoryManager {

    private static final Type LIST_TYPE = new TypeToken<ArrayList<BattleRecord>>() {}.getType();
    /**
     * With 5000 stored and one more added, the size is 5001 and the oldest entry is dropped.
     */
    private static final int MAX_RECORDS = 5000;

    private final List<BattleRecord> records = new CopyOnWriteArrayList<>();
    private Path file;

    public void init(Path baseDir) {
        this.file = baseDir.resolve("history.json");
        records.clear();
        // Loaded records are not trimmed to MAX_RECORDS here; trimming happens on the next record
        // call.
        records.addAll(JsonStorage.read(file, LIST_TYPE, ArrayList::new));
    }

    public void record(BattleRecord record) {
        records.add(record);
        // To avoid unbounded growth, keep only the most recent MAX_RECORDS.
        while (records.size() > MAX_RECORDS) records.remove(0);
        // Every append rewrites the entire file, up to MAX_RECORDS entries.
        save();
    }

    /** Most recent battles (newest first), up to {@code limit} entries. */
    public List<BattleRecord> recent(int limit) {
        // Reversing a copy leaves the stored oldest-first order untouched.
        List<BattleRecord> copy = new ArrayList<>(records);
        Collections.reverse(copy);
        // A negative limit becomes 0 and gives an empty list. A limit of 10 with only 3 records
        // gives 3.
        return copy.stream().limit(Math.max(0, limit)).collect(Collectors.toList());
    }

    public List<BattleRecord> byType(String typeId, int limit) {
        List<BattleRecord> copy = new ArrayList<>(records);
        Collections.reverse(copy);
        return copy.stream()
                .filter(r -> r.typeId().equalsIgnoreCase(typeId))
                .limit(Math.max(0, limit))
                .collect(Collectors.toList());
    }

    public List<BattleRecord> byPlayer(UUID uuid, int limit) {
        List<BattleRecord> copy = new ArrayList<>(records);
        Collections.reverse(copy);
        // A battle counts when the player was either the challenger or the defender.
        return copy.stream()
                .filter(r -> uuid.equals(r.challengerUuid()) || uuid.equals(r.defenderUuid()))
                .limit(Math.max(0, limit))
                .collect(Collectors.toList());
    }

    public void save() {
        // The write works on a snapshot copy.
        if (file != null) JsonStorage.write(file, new ArrayList<>(records));
    }
}
