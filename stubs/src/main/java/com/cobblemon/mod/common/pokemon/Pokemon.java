// Stand-in for the host: com.cobblemon.mod.common.pokemon.Pokemon
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/** One Pokémon: species, level, form (chosen by its aspects), IVs/EVs, moves, health, held item and party. */
public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private Species species;
    private int level = 1;
    private boolean shiny;
    private Set<String> forcedAspects = new HashSet<>();
    private final IVs ivs = new IVs();
    private final EVs evs = new EVs();
    private final MoveSet moveSet = new MoveSet();
    /** Negative while the Pokémon has never been hurt: full health whatever its max. */
    private int currentHealth = -1;
    private class_1799 heldItem = class_1799.field_8037;
    private PlayerPartyStore party;

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        this.species = species;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(1, Math.min(100, level));
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    /** Nothing draws a Pokémon's size here, so the modifier is not kept. */
    public void setScaleModifier(float scaleModifier) {
    }

    public void setForcedAspects(Set<String> aspects) {
        this.forcedAspects = new HashSet<>(aspects);
    }

    public IVs getIvs() {
        return ivs;
    }

    public EVs getEvs() {
        return evs;
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    /** The first form of the species whose aspects the Pokémon all has, else the standard form. */
    public FormData getForm() {
        for (FormData f : species.getForms()) {
            if (!f.getAspects().isEmpty() && forcedAspects.containsAll(f.getAspects())) return f;
        }
        return species.getStandardForm();
    }

    public List<ElementalType> getTypes() {
        List<ElementalType> types = getForm().getTypes();
        return types.isEmpty() ? species.getStandardForm().getTypes() : types;
    }

    /** Null when the species has no type data. */
    public ElementalType getPrimaryType() {
        List<ElementalType> types = getTypes();
        return types.isEmpty() ? null : types.get(0);
    }

    /** The HP stat: floor((2 × base + IV + EV / 4) × level / 100) + level + 10. */
    public int getHp() {
        int base = getForm().getBaseStats().getOrDefault(Stats.HP, species.getStandardForm().getBaseStats().getOrDefault(Stats.HP, 0));
        return (2 * base + ivs.get(Stats.HP) + evs.get(Stats.HP) / 4) * level / 100 + level + 10;
    }

    public int getMaxHealth() {
        return getHp();
    }

    public int getCurrentHealth() {
        return currentHealth < 0 ? getMaxHealth() : Math.min(currentHealth, getMaxHealth());
    }

    public void setCurrentHealth(int health) {
        currentHealth = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public void heal() {
        currentHealth = getMaxHealth();
    }

    public boolean isFainted() {
        return getCurrentHealth() <= 0;
    }

    public class_1799 heldItem() {
        return heldItem;
    }

    /** The Pokémon takes one of the stack (used up from it when {@code decrement}); returns what it held. */
    public class_1799 swapHeldItem(class_1799 stack, boolean decrement) {
        class_1799 old = heldItem;
        heldItem = stack.method_7972();
        heldItem.method_7939(1);
        if (decrement) {
            stack.method_7934(1);
        }
        return old;
    }

    public boolean isLegendary() {
        return species.getLabels().contains("legendary");
    }

    public boolean isMythical() {
        return species.getLabels().contains("mythical");
    }

    public boolean isUltraBeast() {
        return species.getLabels().contains("ultra_beast");
    }

    /** Set by the party that holds the Pokémon. */
    public void setParty(PlayerPartyStore party) {
        this.party = party;
    }

    /** The player whose party holds the Pokémon, or null. */
    public class_3222 getOwnerPlayer() {
        return party == null ? null : party.getPlayer();
    }
}
