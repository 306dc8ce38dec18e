/*
 * Counts the player's inventory items that match a registry-resolved item. On consume, it removes
 * up to the required amount, going through the slots in index order. The id is resolved on every
 * call, so an unparsable or unregistered id is never met and consumes nothing.
 */
package com.synolin.grade.config;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Pré-requis « posséder {@code amount} exemplaires de {@code item} ». Si
 * {@code consumeOnRankup} est vrai, les exemplaires sont retirés de
 * l'inventaire au passage effectif de grade.
 */
public record ItemRequirement(String itemId, int amount, boolean consumeOnRankup)
        implements Requirement {

    @Override
    public RequirementProgress evaluate(class_3222 player) {
        class_1792 item = resolve(itemId);
        // An unresolved id counts as 0 and uses the raw id as its label. Met stays false even when
        // amount is 0 or negative.
        int current = item == null ? 0 : count(player, item);
        String label = item == null ? itemId : item.method_7848().getString();
        return new RequirementProgress("item", label, itemId,
            current, amount, item != null && current >= amount);
    }

    @Override
    public void consume(class_3222 player) {
        // The count is not checked again here; if the player holds fewer than amount, every
        // matching item is removed.
        if (!consumeOnRankup) return;
        class_1792 item = resolve(itemId);
        if (item == null) return;
        remove(player, item, amount);
    }

    private static class_1792 resolve(String id) {
        // An id that does not parse gives a null identifier, which becomes a null item rather than
        // an exception.
        class_2960 identifier = class_2960.method_12829(id);
        if (identifier == null) return null;
        return class_7923.field_41178.method_17966(identifier).orElse(null);
    }

    private static int count(class_3222 player, class_1792 item) {
        int total = 0;
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (!stack.method_7960() && stack.method_7909() == item) total += stack.method_7947();
        }
        return total;
    }

    private static void remove(class_3222 player, class_1792 item, int quantity) {
        int remaining = quantity;
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439() && remaining > 0; i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960() || stack.method_7909() != item) continue;
            // Takes the lesser of what remains and the stack size. For example, amount 10 over
            // stacks of 4 and 64 takes 4 and then 6.
            int take = Math.min(remaining, stack.method_7947());
            stack.method_7934(take);
            // An emptied stack is replaced by the empty-stack constant in its slot.
            if (stack.method_7960()) inv.method_5447(i, class_1799.field_8037);
            remaining -= take;
        }
        // Synchronises the player's inventory container once, after all removals.
        player.field_7498.method_7623();
    }
}
