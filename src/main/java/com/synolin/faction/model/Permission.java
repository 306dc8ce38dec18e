/*
 * Faction permissions, each carrying a dotted string id used for storage; fromId maps an id back
 * to its constant.
 */
package com.synolin.faction.model;

import java.util.Optional;

public enum Permission {
    INVITE("invite"),
    KICK("kick"),
    RANK_ASSIGN("rank.assign"),
    RANK_MANAGE("rank.manage"),
    GUILD_EDIT("guild.edit"),
    CLAIM_BUILD("claim.build"),
    CLAIM_BREAK("claim.break"),
    CLAIM_CONTAINER("claim.container"),
    CLAIM_INTERACT("claim.interact"),
    CLAIM_REDSTONE("claim.redstone"),
    CLAIM_MANAGE("claim.manage"),
    BANK_DEPOSIT("bank.deposit"),
    BANK_WITHDRAW("bank.withdraw"),
    BANK_USE("bank.use"),
    FACTION_SET_HOME("faction.set_home"),
    COOP_INVITE("coop.invite");

    private final String id;
    Permission(String id) { this.id = id; }
    public String id() { return id; }

    /**
     * Scans every constant in declaration order and needs an exact, case-sensitive match, e.g.
     * "claim.build" gives CLAIM_BUILD but "Claim.Build" gives empty; a null id also gives empty,
     * because equals(null) is false.
     */
    public static Optional<Permission> fromId(String id) {
        for (Permission p : values()) if (p.id.equals(id)) return Optional.of(p);
        return Optional.empty();
    }
}
