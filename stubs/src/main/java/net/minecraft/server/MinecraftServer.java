// Stand-in for the host: MinecraftServer (players, user cache, commands, worlds per key, a task queue)
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Path worldDir;
    private final Thread thread = Thread.currentThread();
    private final class_3324 playerManager = new class_3324(this);
    private final class_3312 userCache = new class_3312();
    private final class_2170 commandManager = new class_2170();
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    /** A server whose save folder is {@code worldDir}, on the calling thread, with its overworld. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        addWorld(class_1937.field_25179);
    }

    /** Creates the world of this key (a dimension) if it is not there yet. */
    public class_3218 addWorld(class_5321<class_1937> key) {
        return worlds.computeIfAbsent(key, k -> new class_3218(this, k));
    }

    public Collection<class_3218> worlds() {
        return worlds.values();
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3312 method_3793() {
        return userCache;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    /** The console's command source: level 4, in the overworld. */
    public class_2168 method_3739() {
        return new class_2168(this, null, "server", 4, false);
    }

    public Path method_27050(class_5218 path) {
        return worldDir.resolve(path.method_27423()).normalize();
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    public boolean method_3806() {
        return running;
    }

    public void stop() {
        running = false;
    }

    /** Queues the task; it runs on the server thread at the next {@link #runTasks()}. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** One server tick: queued tasks, then every world's entities. */
    public void tick() {
        runTasks();
        for (class_3218 world : worlds.values()) {
            world.tickEntities();
        }
    }
}
