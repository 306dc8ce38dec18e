// Stand-in for the host: net.minecraft.class_4597 (VertexConsumerProvider)
package net.minecraft;

public interface class_4597 {
    /** Immediate: the batching provider; nothing is batched here. */
    class class_4598 implements class_4597 {
    }
}
