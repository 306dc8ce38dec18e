/*
 * Reads the factions config from a JSON file through private DTO classes that map snake_case keys
 * onto the records. If the file does not exist, it creates the parent directories, writes the
 * defaults, and returns them without reading the file back. When the file exists, fromDto merges
 * each field with the defaults, so missing or out-of-range values fall back individually rather
 * than failing the whole load.
 */
package com.synolin.faction.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Loads the factions config as a nested JSON structure, writing the defaults if the file is missing. */
public final class FactionsConfigLoader {

    /**
     * Pretty printing keeps the generated default file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private FactionsConfigLoader() {}

    public static FactionsConfig loadOrCreate(Path file) {
        try {
            // Only a missing file triggers creation; an existing but malformed file goes through
            // the read path instead.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                FactionsConfig def = FactionsConfig.defaults();
                try (Writer w = Files.newBufferedWriter(file)) {
                    GSON.toJson(toDto(def), w);
                }
                return def;
            }
            try (Reader r = Files.newBufferedReader(file)) {
                return fromDto(GSON.fromJson(r, Dto.class));
            }
        } catch (IOException e) {
            // Any I/O failure, whether writing the defaults or reading the file, is rethrown
            // unchecked with the path included.
            throw new IllegalStateException("Failed to load factions config: " + file, e);
        }
    }

    private static Dto toDto(FactionsConfig c) {
        Dto d = new Dto();
        d.defaultMemberCap = c.defaultMemberCap();
        d.invitationTtlSeconds = c.invitationTtlSeconds();
        d.auditRetention = c.auditRetention();
        d.inviteSweepIntervalSeconds = c.inviteSweepIntervalSeconds();
        d.nameRegex = c.nameRegex();
        d.tagRegex = c.tagRegex();
        d.claims = ClaimsDto.from(c.claims());
        return d;
    }

    /**
     * A null DTO, which is what Gson returns for an empty document, yields the defaults unchanged.
     */
    private static FactionsConfig fromDto(Dto d) {
        FactionsConfig def = FactionsConfig.defaults();
        if (d == null) return def;
        // Gson leaves absent keys at 0 or null, so every number must be positive to be kept. For
        // example, "audit_retention": 0 or -5 becomes 1000, while 50 stays 50. Regex fields fall
        // back only when null, so an empty string is kept as is.
        return new FactionsConfig(
                d.defaultMemberCap > 0 ? d.defaultMemberCap : def.defaultMemberCap(),
                d.invitationTtlSeconds > 0 ? d.invitationTtlSeconds : def.invitationTtlSeconds(),
                d.auditRetention > 0 ? d.auditRetention : def.auditRetention(),
                d.inviteSweepIntervalSeconds > 0 ? d.inviteSweepIntervalSeconds : def.inviteSweepIntervalSeconds(),
                d.nameRegex != null ? d.nameRegex : def.nameRegex(),
                d.tagRegex != null ? d.tagRegex : def.tagRegex(),
                d.claims != null ? d.claims.to(def.claims()) : def.claims());
    }

    private static class Dto {
        @SerializedName("default_member_cap") int defaultMemberCap;
        @SerializedName("invitation_ttl_seconds") int invitationTtlSeconds;
        @SerializedName("audit_retention") int auditRetention;
        @SerializedName("invite_sweep_interval_seconds") int inviteSweepIntervalSeconds;
        @SerializedName("name_regex") String nameRegex;
        @SerializedName("tag_regex") String tagRegex;
        @SerializedName("claims") ClaimsDto claims;
    }

    private static class ClaimsDto {
        @SerializedName("enabled_worlds") List<String> enabledWorlds;
        @SerializedName("base_price") long basePrice;
        @SerializedName("price_factor") double priceFactor;
        @SerializedName("max_price") long maxPrice;
        @SerializedName("max_claims_per_faction") int maxClaimsPerFaction;
        @SerializedName("visitor_permissions") List<String> visitorPermissions;

        /**
         * Copies the record values across for writing; the list fields are assigned by reference,
         * not copied.
         */
        static ClaimsDto from(FactionsConfig.ClaimsConfig c) {
            ClaimsDto d = new ClaimsDto();
            d.enabledWorlds = c.enabledWorlds();
            d.basePrice = c.basePrice();
            d.priceFactor = c.priceFactor();
            d.maxPrice = c.maxPrice();
            d.maxClaimsPerFaction = c.maxClaimsPerFaction();
            d.visitorPermissions = c.visitorPermissions();
            return d;
        }

        /**
         * The prices and factor fall back when zero or negative, but max_claims_per_faction falls
         * back only when exactly 0. So -1 is kept, while a missing key becomes 1000.
         */
        FactionsConfig.ClaimsConfig to(FactionsConfig.ClaimsConfig def) {
            return new FactionsConfig.ClaimsConfig(
                    enabledWorlds != null ? enabledWorlds : def.enabledWorlds(),
                    basePrice > 0 ? basePrice : def.basePrice(),
                    priceFactor > 0 ? priceFactor : def.priceFactor(),
                    maxPrice > 0 ? maxPrice : def.maxPrice(),
                    maxClaimsPerFaction != 0 ? maxClaimsPerFaction : def.maxClaimsPerFaction(),
                    visitorPermissions != null ? visitorPermissions : def.visitorPermissions());
        }
    }
}
