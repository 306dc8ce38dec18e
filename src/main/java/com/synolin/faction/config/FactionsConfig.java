/*
 * Holds the faction module settings as immutable records, with claim settings nested in their own
 * record, and supplies built-in default values for both.
 */
package com.synolin.faction.config;

import java.util.List;

/** Configurable faction module settings. */
public record FactionsConfig(
        int defaultMemberCap,
        int invitationTtlSeconds,
        int auditRetention,
        int inviteSweepIntervalSeconds,
        String nameRegex,
        String tagRegex,
        ClaimsConfig claims) {

    /**
     * Defaults: 20 members, 300-second invitation TTL, 1000 audit entries, 60-second sweep; names
     * are 3–24 of letters, digits, '_', '-', space; tags are 2–5 uppercase letters.
     */
    public static FactionsConfig defaults() {
        return new FactionsConfig(20, 300, 1000, 60,
                "^[A-Za-z0-9_\\- ]{3,24}$",
                "^[A-Z]{2,5}$",
                ClaimsConfig.defaults());
    }

    /** Claim system configuration. */
    public record ClaimsConfig(
            List<String> enabledWorlds,
            long basePrice,
            double priceFactor,
            long maxPrice,
            int maxClaimsPerFaction,
            List<String> visitorPermissions) {

        /**
         * Claims default to the overworld only, a 500 base price, a 1.05 factor, a 50 000 price
         * cap and 1000 claims.
         */
        public static ClaimsConfig defaults() {
            return new ClaimsConfig(
                    List.of("minecraft:overworld"),
                    500L, 1.05d, 50_000L, 1000,
                    List.of("claim.interact", "claim.container"));
        }
    }
}
