// Stand-in for the host: com.cobblemon.mod.common.battles.ShowdownInterpreter
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the battle engine's protocol lines for a battle; HP lines update the named Pokémon's health. */
public class ShowdownInterpreter {
    public static final ShowdownInterpreter INSTANCE = new ShowdownInterpreter();
    // "|-damage|p2a: <name or uuid>|850/1000" or "|-heal|...|40/100" or "|-damage|...|0 fnt"
    private static final Pattern HP_LINE = Pattern.compile("\\|-(?:damage|heal)\\|([^|]+)\\|(\\d+)(?:/(\\d+))?(\\s*fnt)?.*");

    protected ShowdownInterpreter() {
    }

    public void interpret(PokemonBattle battle, String rawMessage) {
        for (String line : rawMessage.split("\n")) {
            Matcher m = HP_LINE.matcher(line);
            if (!m.matches()) continue;
            for (BattleActor actor : battle.getActors()) {
                for (BattlePokemon bp : actor.getPokemonList()) {
                    Pokemon p = bp.getEffectedPokemon();
                    if (!m.group(1).contains(p.getUuid().toString())) continue;
                    int hp = Integer.parseInt(m.group(2));
                    // A value out of another max (the opponent's view: out of 100) is scaled to the real max.
                    if (m.group(3) != null && Integer.parseInt(m.group(3)) > 0) {
                        hp = (int) ((long) hp * p.getMaxHealth() / Integer.parseInt(m.group(3)));
                    }
                    p.setCurrentHealth(m.group(4) != null ? 0 : hp);
                }
            }
        }
    }
}
