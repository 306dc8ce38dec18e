// Stand-in for the host: net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
package net.fabricmc.fabric.api.networking.v1;

import java.lang.reflect.RecordComponent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import standin.Output;

/** The payload ids and codecs of one direction of the play phase. */
public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>("S2C");
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>("C2S");

    private final String direction;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    /**
     * Only the play registries exist here; Fabric also provides configuration-phase ones.
     */
    public static PayloadTypeRegistry<class_9129> playS2C() {
        return S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return C2S;
    }

    /**
     * Returns nothing, where Fabric returns the registered payload type.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalArgumentException("payload " + id.id() + " registered twice for " + direction);
        }
    }

    public boolean isRegistered(class_8710.class_9154<?> id) {
        return codecs.containsKey(id.id());
    }

    /**
     * Stand-in plumbing for the wire: encodes the payload with its registered codec into a fresh buffer,
     * prints it as {@code [payload <direction> <player>] <id> <fields>} and returns what the other side's
     * codec decodes from those bytes.
     */
    @SuppressWarnings("unchecked")
    public class_8710 transfer(class_8710 payload, String playerName) {
        B buf = (B) new class_9129();
        class_2960 id = payload.method_56479().id();
        class_9139<B, class_8710> codec = (class_9139<B, class_8710>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered for " + direction);
        }
        codec.encode(buf, payload);
        class_8710 decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("payload " + id + ": codec left " + buf.readableBytes() + " bytes unread");
        }
        Output.line("[payload " + direction + " " + playerName + "] " + id + describe(decoded));
        return decoded;
    }

    private static String describe(class_8710 payload) {
        if (!payload.getClass().isRecord()) {
            return " " + payload;
        }
        StringBuilder out = new StringBuilder();
        for (RecordComponent component : payload.getClass().getRecordComponents()) {
            Object value;
            try {
                value = component.getAccessor().invoke(payload);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            out.append(' ').append(component.getName()).append('=')
                    .append(String.valueOf(value).replace("\r", "\\r").replace("\n", "\\n"));
        }
        return out.toString();
    }
}
