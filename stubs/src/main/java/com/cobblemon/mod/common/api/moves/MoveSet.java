// Stand-in for the host: com.cobblemon.mod.common.api.moves.MoveSet
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The four move slots of a Pokémon. */
public class MoveSet {
    private final Move[] slots = new Move[4];

    public void clear() {
        Arrays.fill(slots, null);
    }

    public void setMove(int index, Move move) {
        slots[index] = move;
    }

    /** The filled slots in order. */
    public List<Move> getMoves() {
        List<Move> out = new ArrayList<>();
        for (Move m : slots) {
            if (m != null) out.add(m);
        }
        return out;
    }
}
