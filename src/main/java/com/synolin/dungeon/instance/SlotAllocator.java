package com.synolin.dungeon.instance;

import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Distribue des slots de donjon uniques, recyclés une fois libérés (le plus petit index d’abord).
 */
public final class SlotAllocator {

    private int next = 0;
    private final Queue<Integer> freed = new PriorityQueue<>();

    public synchronized DungeonSlot allocate() {
        // Freed indices are reused smallest first. For example, after freeing 3 and then 1, the
        // next call returns 1. next only grows.
        int index = freed.isEmpty() ? next++ : freed.poll();
        return new DungeonSlot(index);
    }

    public synchronized void free(DungeonSlot slot) {
        freed.add(slot.index());
    }
}
