package com.synolin.faction.chat;

import com.synolin.SynolinMod;
import com.synolin.faction.FactionModule;
import com.synolin.faction.model.Faction;
import com.synolin.faction.model.Member;
import com.synolin.faction.model.Membership;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Chat de guilde opt-in.
 *
 * <p>Tant qu'un joueur est en mode guilde :
 *   - Ses messages sont interceptés et n'atteignent pas le chat public.
 *   - Ils sont routés vers les membres de sa faction actuellement en ligne
 *     SEULEMENT (les membres hors ligne ne reçoivent rien).
 *
 * <p>State en mémoire seulement : un redémarrage remet tout le monde en mode
 * public.
 */
public final class GuildChatService {

    /**
     * Shared by the chat hook, toggle, setMode and the disconnect and stop hooks, so it uses a
     * concurrent set. It holds UUIDs, not player objects, and an entry stays until one of those
     * paths removes it.
     */
    private static final Set<UUID> playersInGuildMode = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Compteur de diagnostic : combien d'événements ALLOW_CHAT_MESSAGE ont passé jusqu'ici. */
    private static final AtomicInteger EVENT_SEEN_COUNT = new AtomicInteger();

    private GuildChatService() {}

    public static void register() {
        // Trois hooks complémentaires :
        //   - ALLOW_CHAT_MESSAGE — annule le broadcast public
        //   - DISCONNECT clear le state du joueur quand il quitte
        //   - SERVER_STOPPING vide tout le state
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // Only the flag is checked here. Faction membership is checked later in routeToGuild,
            // which also clears the flag if membership is gone.
            boolean inMode = playersInGuildMode.contains(sender.method_5667());
            int seen = EVENT_SEEN_COUNT.incrementAndGet();
            // Logs events 1 to 10, then only #100, #200 and so on, so the log stays bounded on a
            // busy server.
            if (seen <= 10 || seen % 100 == 0) {
                SynolinMod.LOGGER.info("[PokéTopia][chat] ALLOW_CHAT_MESSAGE #{} from {} (guildMode={})",
                        seen, sender.method_7334().getName(), inMode);
            }
            if (!inMode) return true; // chat public normal
            // If method_44862 gives null or an empty string, the text falls back to method_46291,
            // so a message is never routed blank for that reason alone.
            String content = message.method_44862();
            if (content == null || content.isEmpty()) {
                content = message.method_46291().getString();
            }
            // If routing throws, the handler returns true and the message goes to public chat
            // instead of being lost.
            try {
                routeToGuild(sender, content);
            } catch (Throwable t) {
                SynolinMod.LOGGER.error("[PokéTopia][chat] routeToGuild failed for {}", sender.method_7334().getName(), t);
                return true;
            }
            return false; // annule du point de vue public
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                playersInGuildMode.remove(handler.field_14140.method_5667()));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> playersInGuildMode.clear());
    }

    public static boolean isInGuildMode(UUID uuid) {
        return playersInGuildMode.contains(uuid);
    }

    /** Toggle l'état. Retourne la nouvelle valeur (true = mode guilde actif). */
    public static boolean toggle(UUID uuid) {
        if (playersInGuildMode.contains(uuid)) {
            playersInGuildMode.remove(uuid);
            return false;
        }
        playersInGuildMode.add(uuid);
        return true;
    }

    public static void setMode(UUID uuid, boolean on) {
        if (on) playersInGuildMode.add(uuid); else playersInGuildMode.remove(uuid);
    }

    public static void routeToGuild(class_3222 sender, String content) {
        MinecraftServer server = sender.method_5682();
        // With no server, nothing is sent and the flag is kept. The caller still returns false, so
        // the message is dropped.
        if (server == null) return;

        Membership ms = FactionModule.findMembership(sender.method_5667()).orElse(null);
        if (ms == null) {
            // Sécurité : joueur en mode guilde mais plus dans une faction → on
            // l'avise et on retire l'état ; ce message-ci n'est pas diffusé.
            playersInGuildMode.remove(sender.method_5667());
            sender.method_7353(class_2561.method_43470("§c[PokéTopia] Tu n'es plus dans une guilde — chat repassé en public."), false);
            return;
        }

        Faction f = ms.faction();
        // A null or blank tag falls back to the faction name in the prefix.
        String tag = f.tag() == null || f.tag().isBlank() ? f.name() : f.tag();
        class_2561 formatted = class_2561.method_43470("§a[" + tag + "] §b<" + sender.method_7334().getName() + ">§f " + content);

        List<Member> members = FactionModule.store().listMembers(f.id());
        int delivered = 0;
        boolean senderReached = false;
        for (Member m : members) {
            // Members who are not online resolve to null and are skipped, so delivered counts
            // online recipients only.
            class_3222 p = server.method_3760().method_14602(m.playerUuid());
            if (p == null) continue;
            p.method_7353(formatted, false);
            // The sender is matched by UUID. If the sender is among the members, they are counted
            // in delivered and not sent the message a second time below.
            if (p.method_5667().equals(sender.method_5667())) senderReached = true;
            delivered++;
        }
        // Garantie que l'expéditeur voit toujours son propre message : un
        // envoi de plus s'il n'a pas été atteint dans la boucle.
        if (!senderReached) {
            sender.method_7353(formatted, false);
        }
        SynolinMod.LOGGER.info("[PokéTopia][chat] routeToGuild from {} → faction={} ({} members, {} online delivered)",
                sender.method_7334().getName(), f.name(), members.size(), delivered);
    }
}
