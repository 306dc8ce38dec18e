// Stand-in for the host: ServerCommandSource (who runs a command, with which permission level)
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

import standin.Output;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final String name;
    private final int level;
    private final boolean silent;

    public class_2168(MinecraftServer server, class_1297 entity, String name, int level, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.level = level;
        this.silent = silent;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_44023() {
        return entity instanceof class_3222 p ? p : null;
    }

    public boolean method_43737() {
        return entity instanceof class_3222;
    }

    public boolean method_9259(int required) {
        return level >= required;
    }

    public class_2168 method_9217() {
        return new class_2168(server, entity, name, level, true);
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (!silent) {
            // The broadcast flag is ignored here; Minecraft also tells the other operators.
            Output.line("[feedback " + name + "] " + feedback.get().getString());
        }
    }

    public void method_9213(class_2561 error) {
        if (!silent) {
            Output.line("[feedback " + name + "] " + error.getString());
        }
    }
}
