// Stand-in for the host: com.cobblemon.mod.common.api.spawning.SpawnLoader
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

/** Reads spawn detail JSON: "type" picks the detail class ("pokemon" gives a PokemonSpawnDetail). */
public final class SpawnLoader {
    public static final SpawnLoader INSTANCE = new SpawnLoader();

    private final Gson gson;

    private SpawnLoader() {
        Gson fields = new GsonBuilder()
                .registerTypeAdapter(PokemonProperties.class,
                        (JsonDeserializer<PokemonProperties>) (json, t, ctx) -> PokemonProperties.parse(json.getAsString()))
                .registerTypeAdapter(SpawnBucket.class,
                        (JsonDeserializer<SpawnBucket>) (json, t, ctx) -> new SpawnBucket(json.getAsString()))
                .registerTypeAdapter(PokemonSpawnDetail.LevelRange.class,
                        (JsonDeserializer<PokemonSpawnDetail.LevelRange>) (json, t, ctx) -> PokemonSpawnDetail.LevelRange.parse(json.getAsString()))
                .create();
        gson = fields.newBuilder()
                .registerTypeAdapter(SpawnDetail.class, (JsonDeserializer<SpawnDetail>) (json, t, ctx) -> {
                    JsonElement type = json.getAsJsonObject().get("type");
                    boolean pokemon = type != null && type.isJsonPrimitive() && "pokemon".equals(type.getAsString());
                    return fields.fromJson(json, pokemon ? PokemonSpawnDetail.class : SpawnDetail.class);
                })
                .create();
    }

    public Gson getGson() {
        return gson;
    }
}
