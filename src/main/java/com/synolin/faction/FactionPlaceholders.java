package com.synolin.faction;

import com.synolin.faction.model.Faction;
import com.synolin.faction.model.Membership;

import java.util.UUID;

/**
 * Static accessors for the player's faction membership. Each method takes a UUID
 * (nullable for non-player contexts) and returns the empty string when the
 * UUID is null or the player isn't in a faction.
 */
public final class FactionPlaceholders {

    private FactionPlaceholders() {}

    public static String guildName(UUID uuid) {
        if (uuid == null) return "";
        return FactionModule.findMembership(uuid).map(m -> m.faction().name()).orElse("");
    }

    public static String guildTag(UUID uuid) {
        if (uuid == null) return "";
        return FactionModule.findMembership(uuid)
                .map(m -> {
                    String t = m.faction().tag();
                    // A null or blank tag falls back to the faction name, so a member never gets
                    // an empty tag.
                    return (t == null || t.isBlank()) ? m.faction().name() : t;
                })
                .orElse("");
    }

    public static String guildMotd(UUID uuid) {
        if (uuid == null) return "";
        return FactionModule.findMembership(uuid)
                .map(Membership::faction)
                .map(Faction::motd)
                .orElse("");
    }

    public static String guildRole(UUID uuid) {
        if (uuid == null) return "";
        // This is the rank's name, not its id.
        return FactionModule.findMembership(uuid).map(m -> m.rank().name()).orElse("");
    }
}
