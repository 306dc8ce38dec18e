// Stand-in for the host: net.minecraft.class_2556 (MessageType)
package net.minecraft;

public final class class_2556 {
    private class_2556() {
    }

    /** How a chat message is shown: the sender's name. */
    public record class_7602(class_2561 name) {
    }
}
