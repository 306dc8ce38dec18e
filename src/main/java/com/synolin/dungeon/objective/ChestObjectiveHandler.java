/*
 * Registers a block-use listener that turns a click on a class_2281 block inside the DUNGEON
 * dimension into a secret-chest pickup. The click is handled only when the player's instance
 * accepts the position through openChest. Rewards then come from the run configuration's chest
 * loot, or from the default chest loot when there is none. The block is then replaced with the
 * default state of class_2246.field_10124, and DungeonObjectives.onProgress refreshes the HUD and
 * may open the boss exit.
 */
package com.synolin.dungeon.objective;

import com.synolin.dungeon.DungeonDimensions;
import com.synolin.dungeon.DungeonModule;
import com.synolin.dungeon.config.DungeonRunConfig;
import com.synolin.dungeon.loot.DungeonLootConfig;
import com.synolin.util.ChatUtil;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

/**
 * Click sur un coffre-secret en dimension donjon : le coffre
 * disparaît, la récompense est donnée, l'objectif « coffres » avance.
 */
public final class ChestObjectiveHandler {

    private ChestObjectiveHandler() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (world.method_8608() || hand != class_1268.field_5808) return class_1269.field_5811;
            if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
            if (!world.method_27983().equals(DungeonDimensions.DUNGEON)) return class_1269.field_5811;

            class_2338 pos = hit.method_17777();
            if (!(world.method_8320(pos).method_26204() instanceof class_2281)) return class_1269.field_5811;

            var inst = DungeonModule.instances().forPlayer(sp.method_5667());
            if (inst == null) return class_1269.field_5811;
            // openChest decides whether this position counts; when it returns false, the method
            // returns before the block is changed, so nothing is given.
            if (!inst.openChest(pos)) return class_1269.field_5811;

            // Récompense : loot de la configuration de run, sinon loot par défaut.
            var rc = inst.runConfig();
            if (rc != null && !rc.chestLoot().isEmpty()) {
                for (DungeonRunConfig.Reward r : rc.chestLoot()) {
                    // Each reward rolls on its own and is given only when the roll times 100 is
                    // below r.chance(). For example, a roll of 0.3 scales to 30, which passes
                    // chance 40 but not chance 25.
                    if (sp.method_59922().method_43058() * 100.0 >= r.chance()) continue;
                    DungeonLootConfig.giveOne(sp, r.item(), r.qty());
                }
            } else {
                DungeonLootConfig.giveChestLoot(sp);
            }
            world.method_8652(pos, class_2246.field_10124.method_9564(), 2);
            ChatUtil.sendMessage(sp, "§a[Donjon] §eSecret trouvé !");
            // Runs last, after openChest has accepted the position, so the refresh and boss-unlock
            // check happen once per accepted chest.
            DungeonObjectives.onProgress(sp.method_5682(), inst);
            return class_1269.field_5812;
        });
    }
}
