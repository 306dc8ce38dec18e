package com.synolin.util;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Utilitaires pour l'envoi de messages dans le chat Minecraft.
 */
public class ChatUtil {

    /** Envoie un message à tous les joueurs connectés. */
    public static void broadcast(MinecraftServer server, String message) {
        // A null server makes this a silent no-op.
        if (server == null) return;
        server.method_3760().method_43514(class_2561.method_43470(message), false);
    }

    /** Envoie un message privé à un joueur spécifique. */
    public static void sendMessage(class_3222 player, String message) {
        if (player == null) return;
        player.method_7353(class_2561.method_43470(message), false);
    }

    /** Envoie un message de retour de commande à la source (joueur ou console). */
    public static void sendFeedback(class_2168 source, String message) {
        // Unlike the other methods, there is no null guard here, so the source must not be null.
        source.method_9226(() -> class_2561.method_43470(message), false);
    }

    /** Diffuse le résultat d'un raid avec classement des dégâts. */
    public static void broadcastRaidResults(MinecraftServer server,
                                             String speciesDisplay,
                                             List<Map.Entry<UUID, Integer>> leaderboard) {
        if (server == null) return;

        StringBuilder sb = new StringBuilder();
        sb.append("§6[PokéTopia] §eRaid terminé – §b").append(speciesDisplay).append(" §evaincu !\n");
        sb.append("\n§6Top Dégâts :\n");

        String[] medals = {"§6🥇 §f", "§7🥈 §f", "§c🥉 §f"};
        int participation = 0;

        // An empty leaderboard produces only the header lines.
        for (int i = 0; i < leaderboard.size(); i++) {
            UUID id     = leaderboard.get(i).getKey();
            int  damage = leaderboard.get(i).getValue();

            class_3222 player = server.method_3760().method_14602(id);
            // Players not found on the server are shown by the first 8 characters of their UUID
            // followed by "…".
            String name = player != null ? player.method_5477().getString() : id.toString().substring(0, 8) + "…";

            // Medals go by list position, so the leaderboard must already be sorted by damage.
            // Entries from the fourth on are only counted.
            if (i < 3) {
                // "%,d" groups digits using the default locale: 12345 gives "12,345" under an
                // English locale.
                sb.append(medals[i]).append(name)
                  .append(" §7– §e").append(String.format("%,d", damage))
                  .append("\n");
            } else {
                participation++;
            }
        }

        if (participation > 0) {
            sb.append("§7+ ").append(participation).append(" participant(s) récompensé(s)");
        }

        // trim() removes the trailing newline left by the last listed entry.
        broadcast(server, sb.toString().trim());
    }
}
