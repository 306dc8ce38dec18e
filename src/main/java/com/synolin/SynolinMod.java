/*
 * Sets the mod up when it loads. It registers server networking, loads the configs, generates
 * species data into the world directory, then registers commands, boss-raid rules, spawn hooks,
 * drops and each feature module, logging once before and once after. One static RaidManager is
 * shared, so the boss event handlers all read and update the same active session. The world
 * directory comes from server.properties when that file can be read, and otherwise falls back to
 * "world".
 */
package com.synolin;

import com.synolin.boss.BossBarManager;
import com.synolin.boss.BossRestrictions;
import com.synolin.champions.ChampionsModule;
import com.synolin.command.SynolinCommand;
import com.synolin.config.ConfigLoader;
import com.synolin.config.DropConfigLoader;
import com.synolin.config.SpeciesGenerator;
import com.synolin.drop.DropManager;
import com.synolin.dungeon.DungeonModule;
import com.synolin.faction.FactionModule;
import com.synolin.grade.GradeModule;
import com.synolin.jobs.JobsModule;
import com.synolin.network.SynolinNetworking;
import com.synolin.raid.RaidManager;
import com.synolin.shop.ShopModule;
import com.synolin.spawn.SpawnExtrasRegistry;
import com.synolin.spawn.SpawnOverrideRegistry;
import com.synolin.spawn.SpawnScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynolinMod implements ModInitializer {

    public static final String MOD_ID = "synolin";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Single shared instance: BossRestrictions reaches the active raid session only through this
     * field.
     */
    public static final RaidManager RAID_MANAGER = new RaidManager();

    @Override
    public void onInitialize() {
        LOGGER.info("[PokéTopia] Chargement du mod PokéTopia...");

        SynolinNetworking.registerServer();

        // Must run before SpeciesGenerator.generate, which reads what this loads through
        // ConfigLoader.getAll().
        ConfigLoader.loadAll();

        // Resolved once here and passed to the generator below.
        Path worldDir = resolveWorldDir();

        SpeciesGenerator.generate(ConfigLoader.getAll(), worldDir);

        SynolinCommand.register();
        BossRestrictions.register();
        // A player who leaves is dropped from the boss bar, so a rejoin is added again.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                BossBarManager.removePlayer(handler.field_14140));

        SpawnScheduler.register();
        SpawnOverrideRegistry.register();
        SpawnExtrasRegistry.register();

        // Drop configuration is loaded just before the drop manager registers, keeping this order.
        DropConfigLoader.loadAll();
        DropManager.register();

        FactionModule.register();
        ShopModule.register();
        JobsModule.register();
        GradeModule.register();
        DungeonModule.register();
        ChampionsModule.register();

        LOGGER.info("[PokéTopia] Mod PokéTopia chargé avec succès !");
    }

    /**
     * Returns a path relative to the working directory. For example, a line level-name=survival
     * gives Path "survival". A missing file, a missing key or a read error all give "world".
     */
    private static Path resolveWorldDir() {
        Path serverProps = Path.of("server.properties");
        if (Files.exists(serverProps)) {
            try (InputStream is = Files.newInputStream(serverProps)) {
                Properties props = new Properties();
                props.load(is);
                String levelName = props.getProperty("level-name", "world");
                LOGGER.info("[PokéTopia] World directory: {}", levelName);
                return Path.of(levelName);
            } catch (IOException e) {
                // Falls through to the same "world" default as a missing file.
                LOGGER.warn("[PokéTopia] Impossible de lire server.properties, fallback sur 'world'");
            }
        }
        return Path.of("world");
    }
}
