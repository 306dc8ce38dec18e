// Stand-in for the host: com.cobblemon.mod.common.api.moves.MoveTemplate
package com.cobblemon.mod.common.api.moves;

/** A move as a kind ("tackle"); create() gives the learned instance. */
public class MoveTemplate {
    private final String name;

    public MoveTemplate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Move create() {
        return new Move(this);
    }
}
