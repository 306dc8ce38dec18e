// Stand-in for the host: com.cobblemon.mod.common.client.gui.battle.BattleOverlay
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** The battle HUD: one tile per active slot, side 1 on the left, side 2 on the right. The host fills the sides. */
public class BattleOverlay {
    public static final BattleOverlay INSTANCE = new BattleOverlay();

    public final List<ActiveClientBattlePokemon> side1 = new ArrayList<>();
    public final List<ActiveClientBattlePokemon> side2 = new ArrayList<>();

    public void render(class_332 context, class_9779 tickCounter) {
        for (int i = 0; i < side1.size(); i++) {
            drawTile(context, 0f, side1.get(i), true, i, PokedexEntryProgress.CAUGHT, false, false, false);
        }
        for (int i = 0; i < side2.size(); i++) {
            drawTile(context, 0f, side2.get(i), false, i, PokedexEntryProgress.ENCOUNTERED, true, false, false);
        }
    }

    /** One tile: the Pokémon's name and its HP ("cur/max" when flat, else a percentage). */
    public void drawTile(class_332 context, float partialDelta, ActiveClientBattlePokemon activePokemon,
                         boolean side1, int index, PokedexEntryProgress pokedexProgress,
                         boolean xMirrored, boolean yMirrored, boolean forceShowHp) {
        // This stub draws only the name and HP text on a dark box and ignores partialDelta, the
        // mirroring flags and forceShowHp, while Cobblemon draws a textured tile with a Pokémon
        // portrait and an HP bar.
        ClientBattlePokemon p = activePokemon.getBattlePokemon();
        if (p == null) return;
        class_327 font = class_310.method_1551().field_1772;
        String name = p.getDisplayName() + (pokedexProgress == PokedexEntryProgress.CAUGHT ? " \u25d3" : "");
        float hp = p.getHpValue();
        float max = p.getMaxHp();
        String hpText = p.isHpFlat()
                ? (int) Math.ceil(hp) + "/" + (int) max
                : Math.round(hp * 100f) + "%";
        int x = side1 ? 4 : class_310.method_1551().method_22683().method_4486() - 104;
        int y = 4 + index * 30;
        context.method_25294(x, y, x + 100, y + 26, 0xA0000000);
        context.method_51433(font, name, x + 4, y + 4, 0xFFFFFFFF, true);
        context.method_51433(font, hpText, x + 4, y + 15, 0xFFAAFFAA, true);
    }
}
