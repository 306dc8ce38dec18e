// Stand-in for the host: com.cobblemon.mod.common.api.spawning.detail.SpawnDetail
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.spawning.SpawnBucket;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/** One spawn entry as read from a spawn file; its fields are filled by SpawnLoader's Gson. */
public class SpawnDetail {
    protected String type;
    protected String id;
    protected SpawnBucket bucket;
    protected float weight = -1;
    protected Condition condition;
    private transient Set<String> validBiomes;

    /** The "condition" block of a spawn file (only what the stand-in resolves). */
    public static class Condition {
        public Boolean canSeeSky;
        public List<String> biomes;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public SpawnBucket getBucket() {
        return bucket;
    }

    public float getWeight() {
        return weight;
    }

    public boolean isValid() {
        return bucket != null && weight > 0;
    }

    /** Resolves the condition's biomes (ids or #tags) once the server runs. */
    public void onServerLoad(MinecraftServer server) {
        Set<String> biomes = new LinkedHashSet<>();
        if (condition != null && condition.biomes != null) {
            for (String b : condition.biomes) {
                if (b == null) continue;
                if (b.startsWith("#")) {
                    biomes.add(b);
                    continue;
                }
                class_2960 id = class_2960.method_12829(b);
                if (id != null) biomes.add(id.toString());
            }
        }
        validBiomes = biomes;
    }

    /** Null until onServerLoad ran. */
    public Set<String> getValidBiomes() {
        return validBiomes;
    }
}
