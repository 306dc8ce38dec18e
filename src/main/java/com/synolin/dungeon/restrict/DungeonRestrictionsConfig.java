/*
 * Loads the dungeon restriction toggles and forbidden command roots from
 * synolin/dungeons/restrictions.json in the Fabric config directory. When that file is missing, a
 * defaults file is written first. The getters read two static fields; before loadAll runs they
 * return Root's defaults, while the forbidden set is empty. A failure is logged, and whatever was
 * assigned before it stays in effect.
 */
package com.synolin.dungeon.restrict;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synolin.SynolinMod;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Toutes les restrictions comportementales du donjon : un toggle par action
 * (casser/poser un bloc, PC, centre de soins, PvP, trade-cable) + une liste de
 * commandes-racines interdites.
 */
public final class DungeonRestrictionsConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Field initialisers serve both as the generated file and as values for keys missing from a
     * read file, since Gson builds Root through its no-argument constructor.
     */
    private static final class Root {
        boolean blockBreak = true;
        boolean blockPlace = true;
        boolean blockPvp = true;
        boolean blockTrade = true;
        boolean blockPc = true;
        boolean blockHealing = true;
        List<String> forbiddenCommands = List.of(
                "pokeheal", "heal", "tp", "teleport", "tpa", "tpaccept", "home", "sethome",
                "spawn", "back", "warp", "rtp", "pc", "trade");
    }

    private static Root cfg = new Root();
    private static Set<String> forbidden = Set.of();

    private DungeonRestrictionsConfig() {}

    public static void loadAll() {
        Path file = FabricLoader.getInstance().getConfigDir()
                .resolve("synolin").resolve("dungeons").resolve("restrictions.json");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                try (Writer w = Files.newBufferedWriter(file)) {
                    GSON.toJson(new Root(), w);
                }
                SynolinMod.LOGGER.info("[PokéTopia] restrictions.json de donjon généré dans {}", file.getParent());
            }
            try (Reader r = Files.newBufferedReader(file)) {
                Root loaded = GSON.fromJson(r, Root.class);
                // A JSON null document keeps the previous Root; otherwise cfg is replaced as a
                // whole.
                if (loaded != null) cfg = loaded;
            }

            // Entries are lowercased and trimmed to match commandRoot output. A null list means no
            // forbidden commands, and entries that become equal collapse into one.
            forbidden = (cfg.forbiddenCommands == null ? List.<String>of() : cfg.forbiddenCommands).stream()
                    .map(s -> s.toLowerCase(Locale.ROOT).trim())
                    .collect(Collectors.toUnmodifiableSet());
            SynolinMod.LOGGER.info("[PokéTopia] Restrictions de donjon chargées ({} commande(s) interdite(s))", forbidden.size());
        } catch (Exception e) {
            SynolinMod.LOGGER.error("[PokéTopia] Impossible de charger restrictions.json de donjon", e);
        }
    }

    public static boolean blockBreak() { return cfg.blockBreak; }
    public static boolean blockPlace() { return cfg.blockPlace; }
    public static boolean blockPvp() { return cfg.blockPvp; }
    public static boolean blockTrade() { return cfg.blockTrade; }
    public static boolean blockPc() { return cfg.blockPc; }
    public static boolean blockHealing() { return cfg.blockHealing; }

    public static boolean isForbiddenCommand(String root) {
        // The lookup is exact, so it matches only roots already normalised the way commandRoot
        // returns them.
        return root != null && forbidden.contains(root);
    }
}
