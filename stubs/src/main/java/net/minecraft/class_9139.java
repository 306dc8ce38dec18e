// Stand-in for the host: net.minecraft.class_9139 (PacketCodec)
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** Writes a value into a buffer and reads it back. */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    // of(encoder taking the value first, decoder)
    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(value, buf);
            }
        };
    }

    // unit: writes nothing, always decodes to the given value, refuses to encode any other value.
    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return value;
            }

            @Override
            public void encode(B buf, V other) {
                if (!other.equals(value)) {
                    throw new IllegalStateException("this codec only writes " + value + ", not " + other);
                }
            }
        };
    }
}
