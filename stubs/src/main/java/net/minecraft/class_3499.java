// Stand-in for the host: StructureTemplate (a box of block states; NBT {size, palette[{Name, Properties}],
// blocks[{pos, state}]}; placed turned about its pivot)
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Registry;

public class class_3499 {
    private class_2382 size = new class_2382(0, 0, 0);
    private final List<Map.Entry<class_2338, class_2680>> blocks = new ArrayList<>();

    /** saveFromWorld: every block of the box (except ignoredBlock), positions relative to start. Entities are not kept. */
    public void method_15174(class_1937 world, class_2338 start, class_2382 size, boolean includeEntities, class_2248 ignoredBlock) {
        if (size.method_10263() < 1 || size.method_10264() < 1 || size.method_10260() < 1) {
            return;
        }
        this.size = size;
        blocks.clear();
        class_2338 end = start.method_10081(size).method_10069(-1, -1, -1);
        for (class_2338 p : class_2338.method_10097(start, end)) {
            class_2680 state = world.method_8320(p);
            if (ignoredBlock == null || !state.method_27852(ignoredBlock)) {
                // Blocks stay in scan order and keep no block entity data, while the game saves
                // full blocks first, then the rest, then block entities with their data.
                blocks.add(Map.entry(p.method_10059(start), state));
            }
        }
    }

    /** place: each block at pos + (local - pivot) turned + pivot, its state turned as well. */
    public boolean method_15172(class_1937 world, class_2338 pos, class_2338 pivot, class_3492 data, class_5819 random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        class_2470 rotation = data.method_15113();
        for (Map.Entry<class_2338, class_2680> e : blocks) {
            class_2338 local = e.getKey().method_10059(pivot).method_10070(rotation).method_10081(pivot);
            // Only rotation applies here and random goes unused, while the game also mirrors, runs
            // the placement's processors and clips to its bounding box.
            world.method_8652(local.method_10081(pos), e.getValue().rotate(rotation), flags);
        }
        return true;
    }

    public class_2487 method_15175(class_2487 nbt) {
        Map<class_2680, Integer> palette = new LinkedHashMap<>();
        class_2499 blockList = new class_2499();
        for (Map.Entry<class_2338, class_2680> e : blocks) {
            int index = palette.computeIfAbsent(e.getValue(), s -> palette.size());
            class_2487 b = new class_2487();
            b.method_10566("pos", ints(e.getKey().method_10263(), e.getKey().method_10264(), e.getKey().method_10260()));
            b.method_10569("state", index);
            blockList.add(b);
        }
        class_2499 paletteList = new class_2499();
        for (class_2680 state : palette.keySet()) {
            class_2487 p = new class_2487();
            p.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
            if (!state.method_28501().isEmpty()) {
                class_2487 props = new class_2487();
                for (class_2769<?> prop : state.method_28501()) {
                    props.method_10582(prop.method_11899(), String.valueOf(state.method_11654(prop)));
                }
                p.method_10566("Properties", props);
            }
            paletteList.add(p);
        }
        // No entities list or DataVersion is written here, though the game's writeNbt adds both.
        nbt.method_10566("size", ints(size.method_10263(), size.method_10264(), size.method_10260()));
        nbt.method_10566("palette", paletteList);
        nbt.method_10566("blocks", blockList);
        return nbt;
    }

    /** readNbt: blocks unknown to the registry read as its default (air); unknown properties keep their default. */
    public void method_15183(Registry<class_2248> lookup, class_2487 nbt) {
        blocks.clear();
        class_2499 s = nbt.method_10554("size", class_2520.INT);
        size = s.size() == 3 ? new class_2382(intAt(s, 0), intAt(s, 1), intAt(s, 2)) : new class_2382(0, 0, 0);
        List<class_2680> palette = new ArrayList<>();
        class_2499 paletteList = nbt.method_10554("palette", class_2520.COMPOUND);
        for (int i = 0; i < paletteList.size(); i++) {
            class_2487 p = paletteList.method_10602(i);
            class_2960 id = class_2960.method_12829(p.method_10558("Name"));
            class_2680 state = lookup.method_10223(id).method_9564();
            class_2487 props = p.method_10562("Properties");
            for (String key : props.method_10541()) {
                try {
                    state = state.withText(key, props.method_10558(key));
                } catch (IllegalArgumentException ignored) {
                    // an unknown property or value keeps the default
                }
            }
            palette.add(state);
        }
        class_2499 blockList = nbt.method_10554("blocks", class_2520.COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            class_2487 b = blockList.method_10602(i);
            class_2499 pos = b.method_10554("pos", class_2520.INT);
            int index = b.method_10550("state");
            if (pos.size() == 3 && index >= 0 && index < palette.size()) {
                blocks.add(Map.entry(new class_2338(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2)), palette.get(index)));
            }
        }
    }

    private static class_2499 ints(int... values) {
        class_2499 list = new class_2499();
        for (int v : values) {
            list.add(new class_2520.Value(class_2520.INT, v));
        }
        return list;
    }

    private static int intAt(class_2499 list, int i) {
        return ((Number) ((class_2520.Value) list.get(i)).value).intValue();
    }
}
