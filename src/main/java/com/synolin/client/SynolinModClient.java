package com.synolin.client;

import com.synolin.client.champions.ChampionsClient;
import com.synolin.client.dungeon.DungeonCreateClient;
import com.synolin.client.dungeon.DungeonHudClient;
import com.synolin.client.dungeon.DungeonLobbyClient;
import com.synolin.client.dungeon.DungeonRoomClient;
import com.synolin.client.dungeon.DungeonSelectionRenderer;
import com.synolin.client.dungeon.DungeonShopClient;
import com.synolin.client.dungeon.DungeonWandClient;
import com.synolin.client.faction.ChunkBorderKeybind;
import com.synolin.client.faction.ChunkBorderRenderer;
import com.synolin.client.faction.ClaimChunkOverlay;
import com.synolin.client.faction.FactionClient;
import com.synolin.client.faction.OwnClaimsCache;
import com.synolin.client.nui.Nui;
import com.synolin.client.shop.ShopClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Point d'entrée client. Enregistre :
 *
 * <ul>
 *   <li>Les receivers réseau (raid, drops, XP métier).</li>
 *   <li>Les overlays HUD Raid + XP métier + level-up.</li>
 *   <li>Les menus MCEF (faction, shop, jobs, grades, champions, donjons) — uniquement si MCEF est présent.</li>
 *   <li>Les overlays de claims et bordures de chunk, et les outils de donjon.</li>
 * </ul>
 *
 * <p>MCEF est facultatif : sans lui, tout ce qui concerne les menus N-UI ne
 * s'initialise pas, mais le reste continue de fonctionner. On écrit un
 * avertissement sur la sortie d'erreur pour que le joueur comprenne pourquoi
 * les menus ne s'ouvrent pas.
 */
@Environment(EnvType.CLIENT)
public class SynolinModClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Networking and HUD overlays are registered before the MCEF check and unconditionally.
        // The raid and job XP displays therefore work without MCEF.
        SynolinClientNetworking.register();
        RaidLeaderboardHud.register();
        JobXpOverlayHud.register();
        JobLevelUpHud.register();
        RaidVictoryScreen.register();

        // Detection relies only on a loaded mod with the id "mcef".
        boolean mcefPresent = FabricLoader.getInstance().isModLoaded("mcef");
        if (mcefPresent) {
            // This must run before the menu clients, which register their menus through Nui.
            Nui.init();
            FactionClient.register();
            ShopClient.register();
            JobsClient.register();
            GradeClient.register();
            ChampionsClient.register();
            // Donjons : menus N-UI (lobby, HUD, création, shop, salle).
            DungeonLobbyClient.register();
            DungeonHudClient.register();
            DungeonCreateClient.register();
            DungeonShopClient.register();
            DungeonRoomClient.register();
        } else {
            // The only notice is this line on standard error. Nothing is shown in game.
            System.err.println("[PokéTopia] MCEF introuvable — menus faction/shop/jobs désactivés. "
                + "Installe MCEF (https://modrinth.com/mod/mcef) pour les activer.");
        }

        // Overlay du chunk-claim : ne dépend pas de MCEF, fonctionne toujours.
        ClaimChunkOverlay.register();
        // Cache des claims du joueur local.
        OwnClaimsCache.register();
        // Renderer des bordures de chunk + keybind.
        ChunkBorderRenderer.register();
        // Claim overlays, the claim cache and chunk borders do not need MCEF and always register.
        ChunkBorderKeybind.register();

        // Outil de sélection du donjon (baguette) + rendu de la sélection.
        DungeonWandClient.register();
        // The wand and selection rendering register even without MCEF, unlike the dungeon menus
        // above.
        DungeonSelectionRenderer.register();
    }
}
