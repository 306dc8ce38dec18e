package com.synolin.jobs;

import java.util.Optional;

/**
 * The five jobs. The id is the config file suffix, the data key and the leaderboard track, and
 * matches the ids the client HUDs know; it must never be "jobslevel".
 */
public enum JobType {
    DRESSEUR("dresseur", "Dresseur"),
    FERMIER("fermier", "Fermier"),
    MINEUR("mineur", "Mineur"),
    BUCHERON("bucheron", "Bûcheron"),
    PECHEUR("pecheur", "Pêcheur");

    private final String id;
    private final String displayName;

    JobType(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() { return id; }

    public String displayName() { return displayName; }

    /** Exact id match; empty for null, "" or any unknown id. */
    public static Optional<JobType> byId(String id) {
        for (JobType t : values()) {
            if (t.id.equals(id)) return Optional.of(t);
        }
        return Optional.empty();
    }
}
