// Stand-in for the host: net.minecraft.class_7471 (SignedMessage)
package net.minecraft;

/** A chat message as a player typed it. */
public class class_7471 {
    private final String content;

    public class_7471(String content) {
        this.content = content;
    }

    // getSignedContent
    public String method_44862() {
        return content;
    }

    // getContent
    public class_2561 method_46291() {
        return class_2561.method_43470(content);
    }
}
