// Stand-in for the host: net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

/** Client side of the play payloads: S2C receivers, and C2S sends through the wire to the integrated server. */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                        PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().isRegistered(type)) {
            throw new IllegalArgumentException("receiver for " + type.id() + ", a payload not registered S2C");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean hasReceiver(class_8710.class_9154<?> type) {
        return RECEIVERS.containsKey(type.id());
    }

    /** Sends to the server as the client's current player. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        class_746 self = client.field_1724;
        if (self == null) {
            throw new IllegalStateException("no current player on the client");
        }
        // Encodes and decodes in place instead of writing to a connection, so only a player of the
        // client's integrated server gets it, and a send with no such player is dropped; Fabric
        // sends over the client's connection.
        class_8710 decoded = PayloadTypeRegistry.playC2S().transfer(payload, self.method_7334().getName());
        class_3222 serverPlayer = client.method_1576().method_3760().method_14602(self.method_5667());
        if (serverPlayer != null) {
            ServerPlayNetworking.deliver(serverPlayer, decoded);
        }
    }

    /**
     * Stand-in plumbing: a payload sent to {@code player} reaches the client receivers only when that
     * player is the client's current player.
     */
    @SuppressWarnings("unchecked")
    public static void deliver(class_3222 player, class_8710 payload) {
        class_310 client = class_310.method_1551();
        class_746 self = client.field_1724;
        PlayPayloadHandler<class_8710> handler =
                (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (self != null && handler != null && self.method_5667().equals(player.method_5667())) {
            handler.receive(payload, new Context(client, self));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Lacks the response sender that Fabric's context also supplies.
     */
    public record Context(class_310 client, class_746 player) {
    }
}
