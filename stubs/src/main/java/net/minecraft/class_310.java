// Stand-in for the host: net.minecraft.class_310 (MinecraftClient)
package net.minecraft;

import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.server.MinecraftServer;

/**
 * The client singleton. Its thread is the one that first touched the class (the host's); tasks given to
 * execute are queued and run at the next client tick or frame. The host sets the player and world.
 */
public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();
    /** IS_SYSTEM_MAC */
    public static final boolean field_1703 = System.getProperty("os.name", "").toLowerCase().contains("mac");

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    /** The integrated server this client plays on; set by the host. */
    public MinecraftServer integratedServer;
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    private final class_1041 window = new class_1041(854, 480);
    private final class_4599 bufferBuilders = new class_4599();
    private final class_276 framebuffer = new class_6367(854, 480, true, field_1703);
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private class_310() {
    }

    /** getInstance */
    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** setScreen: the old screen is told it was removed, the new one is sized and initialised. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        field_1755 = screen;
        if (old != null) old.method_25432();
        if (screen != null) screen.init(this, window.method_4486(), window.method_4502());
    }

    /** getServer: the integrated server */
    public MinecraftServer method_1576() {
        return integratedServer;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getBufferBuilders */
    public class_4599 method_22940() {
        return bufferBuilders;
    }

    /** getFramebuffer */
    public class_276 method_1522() {
        return framebuffer;
    }

    /** isOnThread */
    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks (also those they queue). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (Throwable t) {
                System.err.println("[client] error executing task: " + t);
                t.printStackTrace();
            }
        }
    }

    /** One client tick: the queued tasks, then END_CLIENT_TICK. */
    public void tick() {
        runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * One frame: the queued tasks, the world render events (with a player in a world), the HUD callbacks,
     * the battle overlay and the current screen. Returns the geometry of the world pass, then the
     * screen's (under the screen's class and title), then the strings drawn.
     */
    public List<String> renderFrame() {
        runTasks();
        class_332 context = new class_332(this, bufferBuilders.method_23000());
        class_9779 tickCounter = new class_9779() {
        };
        List<String> drawn = new ArrayList<>();
        class_286.drained();
        if (field_1687 != null && field_1724 != null) {
            class_4184 camera = new class_4184(new class_243(
                    field_1724.method_23317(), field_1724.method_23318() + 1.62, field_1724.method_23321()));
            class_4587 matrices = new class_4587();
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext() {
                @Override
                public class_4184 camera() {
                    return camera;
                }

                @Override
                public class_4587 matrixStack() {
                    return matrices;
                }
            });
            // The world pass in world coordinates (its vertices are relative to the camera).
            for (class_9801 buffer : class_286.drained()) {
                drawn.add("world " + buffer.describe(camera.method_19326().field_1352, camera.method_19326().field_1351,
                        camera.method_19326().field_1350));
            }
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        BattleOverlay.INSTANCE.render(context, tickCounter);
        // The HUD's own quads (web overlays) are not listed, only its text; the screen's are, under its name.
        class_286.drained();
        if (field_1755 != null) {
            field_1755.method_25394(context, 0, 0, 1f);
            for (class_9801 buffer : class_286.drained()) {
                drawn.add("screen " + field_1755 + " " + buffer.describe(0, 0, 0));
            }
        }
        context.method_51452();
        drawn.addAll(context.drawn());
        return drawn;
    }
}
