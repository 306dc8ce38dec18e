/*
 * Tracks live dungeon instances by slot index and records which slot each player is bound to. Slot
 * numbers are handed out and taken back through a SlotAllocator. Players map to an index rather
 * than to an instance, so every player lookup goes through bySlot.
 */
package com.synolin.dungeon.instance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registre des donjons vivants (actifs) et de l’affectation joueur → donjon.
 */
public final class DungeonInstanceManager {

    private final SlotAllocator allocator = new SlotAllocator();
    private final Map<Integer, DungeonInstance> bySlot = new ConcurrentHashMap<>();
    /**
     * A player holds at most one binding; bindPlayer overwrites any previous one.
     */
    private final Map<UUID, Integer> playerSlot = new ConcurrentHashMap<>();

    public DungeonSlot allocateSlot() { return allocator.allocate(); }

    public void freeSlot(DungeonSlot slot) { allocator.free(slot); }

    public void register(DungeonInstance instance) { bySlot.put(instance.slot().index(), instance); }

    /** Tous les donjons actuellement vivants. */
    public Collection<DungeonInstance> allInstances() { return bySlot.values(); }

    public void bindPlayer(UUID player, DungeonInstance instance) {
        playerSlot.put(player, instance.slot().index());
    }

    public DungeonInstance forPlayer(UUID player) {
        Integer slot = playerSlot.get(player);
        // For example, after bindPlayer(p, inst) with inst in slot 3, this reads 3 and returns
        // bySlot.get(3); an unbound player gives null.
        return slot == null ? null : bySlot.get(slot);
    }

    /** Joueurs actuellement rattachés à ce donjon. */
    public List<UUID> playersIn(DungeonInstance instance) {
        List<UUID> out = new ArrayList<>();
        int slot = instance.slot().index();
        for (Map.Entry<UUID, Integer> e : playerSlot.entrySet()) {
            if (e.getValue() == slot) out.add(e.getKey());
        }
        return out;
    }

    /**
     * Drops the instance, then every player bound to its index, and only then frees the index, so
     * it is reissued after its entries are gone.
     */
    public void release(DungeonInstance instance) {
        bySlot.remove(instance.slot().index());
        playerSlot.values().removeIf(s -> s == instance.slot().index());
        allocator.free(instance.slot());
    }
}
