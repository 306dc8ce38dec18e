// Stand-in for the host: com.cobblemon.mod.common.api.spawning.detail.SpawnPool
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.reactive.SimpleObservable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A named list of spawn details; its observable fires each time the pool is (re)loaded. */
public class SpawnPool {
    private final String name;
    private final List<SpawnDetail> details = new ArrayList<>();
    private final SimpleObservable<SpawnPool> observable = new SimpleObservable<>();
    private Map<String, List<SpawnDetail>> byBucket = Map.of();

    public SpawnPool(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<SpawnDetail> getDetails() {
        return details;
    }

    public SimpleObservable<SpawnPool> getObservable() {
        return observable;
    }

    /** Groups the valid details by bucket name, which is what a spawn draws from. */
    public void precalculate() {
        Map<String, List<SpawnDetail>> grouped = new LinkedHashMap<>();
        for (SpawnDetail d : details) {
            if (!d.isValid()) continue;
            String bucket = d.getBucket() == null ? "" : d.getBucket().getName();
            grouped.computeIfAbsent(bucket, k -> new ArrayList<>()).add(d);
        }
        byBucket = grouped;
    }

    /** The details by bucket as of the last precalculate. */
    public Map<String, List<SpawnDetail>> getDetailsByBucket() {
        return byBucket;
    }
}
