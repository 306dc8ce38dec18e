// Stand-in for the host: World (block states and block entities by position, and its entities)
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class class_1937 {
    public static final class_5321<class_1937> field_25179 = key("overworld");
    public static final class_5321<class_1937> NETHER = key("the_nether");

    private final class_5321<class_1937> key;
    public final boolean field_9236;
    private final class_5819 random = class_5819.method_43047();
    private final Map<Long, class_2680> blocks = new HashMap<>();
    private final Map<Long, class_2586> blockEntities = new HashMap<>();
    public final List<class_1297> entities = new ArrayList<>();

    public class_1937(class_5321<class_1937> key, boolean isClient) {
        this.key = key;
        this.field_9236 = isClient;
    }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", path));
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public boolean method_8608() {
        return field_9236;
    }

    /** getServer: none on a client world. */
    public MinecraftServer method_8503() {
        // Always null here, even for a server world, unlike Minecraft's server world.
        return null;
    }

    public class_5819 method_8409() {
        return random;
    }

    /**
     * Fixed for every dimension here, while Minecraft's Nether spans 0 to 256.
     */
    public int method_31607() {
        return -64;
    }

    public int method_31600() {
        return 320;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos.method_10063());
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    /** Where this block stands in the world (for the console's find verb), in position order. */
    public List<class_2338> positionsOf(class_2248 block) {
        List<class_2338> found = new ArrayList<>();
        for (Map.Entry<Long, class_2680> e : blocks.entrySet()) {
            if (e.getValue().method_26204() == block) {
                found.add(class_2338.method_10092(e.getKey()));
            }
        }
        found.sort(java.util.Comparator.comparingLong(class_2338::method_10063));
        return found;
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos.method_10063());
    }

    /** setBlockState: false when nothing changes; a chest gets its block entity, another block loses it. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored, and no neighbour updates or client sync happen here.
        long at = pos.method_10063();
        if (method_8320(pos) == state) {
            return false;
        }
        if (state.method_26215()) {
            blocks.remove(at);
        } else {
            blocks.put(at, state);
        }
        class_2586 be = blockEntities.get(at);
        if (be != null && be.getCachedState().method_26204() != state.method_26204()) {
            blockEntities.remove(at);
            be = null;
        }
        // Only chests get a block entity here; Minecraft gives one to every block-entity block.
        if (be == null && state.method_26204() instanceof class_2281) {
            blockEntities.put(at, new class_2595(pos.method_10062(), state));
        }
        return true;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    public boolean method_8649(class_1297 entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }
}
