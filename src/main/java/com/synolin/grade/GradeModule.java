package com.synolin.grade;

import com.synolin.SynolinMod;
import com.synolin.grade.command.GradeCommand;
import com.synolin.grade.config.GradeConfig;
import com.synolin.grade.config.GradeConfigLoader;
import com.synolin.grade.data.GradeDataStore;
import com.synolin.grade.service.GradeService;
import com.synolin.grade.ui.GradeUi;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/**
 * Point d'entrée du module Grades.
 *
 * <p>Charge la config + le cache des grades, branche l'UI et la
 * commande des grades, et gère le cycle de vie des données joueur.
 */
public final class GradeModule {

    private static GradeConfig config;
    private static GradeDataStore dataStore;
    private static GradeService service;

    private GradeModule() {}

    /**
     * Must run before config(), data() or service() are called; until then they return null.
     */
    public static void register() {
        config = GradeConfigLoader.load();
        dataStore = new GradeDataStore(GradeConfigLoader.CONFIG_DIR);
        // The service receives a reference to config() rather than its current value, so a config
        // replaced by reload() reaches it without rebuilding the service.
        service = new GradeService(GradeModule::config, dataStore);

        // Préchargement des données du joueur à la connexion
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            var p = handler.method_32311();
            // The returned value is discarded; the call is made only for its effect on the store.
            dataStore.get(p.method_5667(), p.method_7334().getName());
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                dataStore.unload(handler.method_32311().method_5667()));

        // Sauvegarde globale à l'arrêt
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> dataStore.saveAll());

        GradeUi.register();
        GradeCommand.register();
        SynolinMod.LOGGER.info("[PokéTopia] Grade module loaded");
    }

    /**
     * Only the config is swapped; the data store and service keep their existing instances.
     */
    public static void reload() {
        config = GradeConfigLoader.load();
        SynolinMod.LOGGER.info("[PokéTopia][Grade] Configuration rechargée");
    }

    public static GradeConfig config() { return config; }
    public static GradeDataStore data() { return dataStore; }
    public static GradeService service() { return service; }
}
