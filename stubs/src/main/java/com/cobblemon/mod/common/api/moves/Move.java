// Stand-in for the host: com.cobblemon.mod.common.api.moves.Move
package com.cobblemon.mod.common.api.moves;

/** A move learned by one Pokémon. */
public class Move {
    private final MoveTemplate template;

    public Move(MoveTemplate template) {
        this.template = template;
    }

    public String getName() {
        return template.getName();
    }
}
