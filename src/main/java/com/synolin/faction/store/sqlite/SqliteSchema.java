/*
 * Brings a SQLite database up to the latest schema by reading the highest recorded version and
 * running each missing migration step in ascending order. apply is the only entry point.
 * readVersion creates the version table on first use, so a fresh database reports 0 and receives
 * every step. Each applyVn ends by inserting its own number into schema_version, so later calls
 * skip it. Steps 5 to 7 also seed rank rows and permissions for factions that already exist, with
 * seedPerms batching the V5 permission inserts.
 */
package com.synolin.faction.store.sqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Applique les migrations versionnées sur la base SQLite. Idempotent : sûr à
 * rappeler à chaque démarrage, n'exécute que les migrations manquantes.
 */
public final class SqliteSchema {

    private SqliteSchema() {}

    /**
     * The version is read once and compared against every step, so a database at version 4 runs
     * applyV5, applyV6 and applyV7 in that order, and one at 7 runs nothing. A new step needs its
     * own applyVn and a new line after the last one.
     */
    public static void apply(Connection c) throws Exception {
        try (Statement st = c.createStatement()) {
            st.execute("PRAGMA foreign_keys = ON");
        }
        int current = readVersion(c);
        if (current < 1) applyV1(c);
        if (current < 2) applyV2(c);
        if (current < 3) applyV3(c);
        if (current < 4) applyV4(c);
        if (current < 5) applyV5(c);
        if (current < 6) applyV6(c);
        if (current < 7) applyV7(c);
    }

    /**
     * Creating schema_version here means the MAX query never fails on a new file. On an empty
     * table MAX yields NULL, which getInt reads as 0, so both branches give version 0 for a fresh
     * database.
     */
    private static int readVersion(Connection c) throws Exception {
        try (Statement st = c.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS schema_version (version INTEGER PRIMARY KEY)");
            try (ResultSet rs = st.executeQuery("SELECT MAX(version) FROM schema_version")) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /**
     * Base schema. faction_members is keyed by player_uuid, so a player can appear in at most one
     * faction. Its rank_id uses RESTRICT, so a rank still held by a member cannot be deleted.
     */
    private static void applyV1(Connection c) throws Exception {
        try (Statement st = c.createStatement()) {
            st.execute("""
                CREATE TABLE factions (
                    id          TEXT PRIMARY KEY,
                    name        TEXT NOT NULL,
                    name_lower  TEXT NOT NULL UNIQUE,
                    tag         TEXT NOT NULL UNIQUE,
                    description TEXT,
                    motd        TEXT,
                    member_cap  INTEGER,
                    created_at  BIGINT NOT NULL
                )""");

            // Position and name are each unique within a faction; this is why applyV5 must shift
            // positions through negative values instead of incrementing them in place.
            st.execute("""
                CREATE TABLE faction_ranks (
                    id          TEXT PRIMARY KEY,
                    faction_id  TEXT NOT NULL REFERENCES factions(id) ON DELETE CASCADE,
                    position    INTEGER NOT NULL,
                    name        TEXT NOT NULL,
                    is_leader   INTEGER NOT NULL DEFAULT 0,
                    UNIQUE (faction_id, position),
                    UNIQUE (faction_id, name)
                )""");

            st.execute("""
                CREATE TABLE faction_rank_permissions (
                    rank_id     TEXT NOT NULL REFERENCES faction_ranks(id) ON DELETE CASCADE,
                    permission  TEXT NOT NULL,
                    PRIMARY KEY (rank_id, permission)
                )""");

            st.execute("""
                CREATE TABLE faction_members (
                    player_uuid TEXT PRIMARY KEY,
                    faction_id  TEXT NOT NULL REFERENCES factions(id) ON DELETE CASCADE,
                    rank_id     TEXT NOT NULL REFERENCES faction_ranks(id) ON DELETE RESTRICT,
                    player_name TEXT NOT NULL,
                    joined_at   BIGINT NOT NULL
                )""");
            st.execute("CREATE INDEX idx_members_faction ON faction_members(faction_id)");

            // The unique pair allows one invitation per faction for a given target. The two
            // indexes below support lookups by target and by expiry time.
            st.execute("""
                CREATE TABLE faction_invitations (
                    id           TEXT PRIMARY KEY,
                    faction_id   TEXT NOT NULL REFERENCES factions(id) ON DELETE CASCADE,
                    target_uuid  TEXT NOT NULL,
                    inviter_uuid TEXT NOT NULL,
                    created_at   BIGINT NOT NULL,
                    expires_at   BIGINT NOT NULL,
                    UNIQUE (faction_id, target_uuid)
                )""");
            st.execute("CREATE INDEX idx_invitations_target  ON faction_invitations(target_uuid)");
            st.execute("CREATE INDEX idx_invitations_expires ON faction_invitations(expires_at)");

            st.execute("""
                CREATE TABLE faction_audit_log (
                    id             TEXT PRIMARY KEY,
                    faction_id     TEXT NOT NULL REFERENCES factions(id) ON DELETE CASCADE,
                    created_at     BIGINT NOT NULL,
                    actor_uuid     TEXT NOT NULL,
                    actor_name     TEXT NOT NULL,
                    action_type    TEXT NOT NULL,
                    target_uuid    TEXT,
                    target_name    TEXT,
                    details_json   TEXT
                )""");
            // The descending time column in this index matches reading one faction's log newest
            // first.
            st.execute("CREATE INDEX idx_audit_faction_time ON faction_audit_log(faction_id, created_at DESC)");

            st.execute("INSERT INTO schema_version(version) VALUES (1)");
        }
    }

    private static void applyV2(Connection c) throws Exception {
        try (Statement st = c.createStatement()) {
            // Rows that already exist get NULL in the added column.
            st.execute("ALTER TABLE factions ADD COLUMN logo_url TEXT");
            st.execute("INSERT INTO schema_version(version) VALUES (2)");
        }
    }

    private static void applyV3(Connection c) throws Exception {
        try (Statement st = c.createStatement()) {
            // Keyed by faction_id, so each faction has at most one balance row.
            st.execute("""
                CREATE TABLE faction_claim_balances (
                    faction_id      TEXT PRIMARY KEY REFERENCES factions(id) ON DELETE CASCADE,
                    available       INTEGER NOT NULL DEFAULT 0,
                    total_purchased INTEGER NOT NULL DEFAULT 0
                )""");
            // The primary key on world and chunk coordinates means a chunk can be claimed by at
            // most one faction.
            st.execute("""
                CREATE TABLE faction_claims (
                    faction_id  TEXT NOT NULL REFERENCES factions(id) ON DELETE CASCADE,
                    world       TEXT NOT NULL,
                    chunk_x     INTEGER NOT NULL,
                    chunk_z     INTEGER NOT NULL,
                    claimed_at  BIGINT NOT NULL,
                    claimed_by  TEXT NOT NULL,
                    PRIMARY KEY (world, chunk_x, chunk_z)
                )""");
            st.execute("CREATE INDEX idx_claims_faction ON faction_claims(faction_id)");
            st.execute("INSERT INTO schema_version(version) VALUES (3)");
        }
    }

    private static void applyV4(Connection c) throws Exception {
        try (Statement st = c.createStatement()) {
            // The NOT NULL column needs a default for ALTER TABLE to succeed, and every existing
            // faction receives the text '0'.
            st.execute("ALTER TABLE factions ADD COLUMN bank_balance TEXT NOT NULL DEFAULT '0'");
            st.execute("INSERT INTO schema_version(version) VALUES (4)");
        }
    }

    /**
     * Restructuration des grades :
     *  - les grades existants (hors Chef) sont décalés d'une position vers le bas
     *    (via une position négative temporaire, classement conservé) ;
     *  - on crée un grade Officier et un grade Visiteur.
     * Idempotent via la version du schéma (appliqué une seule fois).
     */
    private static void applyV5(Connection c) throws Exception {
        // Ids are collected into a list first, so the updates and inserts below run only after the
        // cursor over factions is closed.
        List<String> factionIds = new ArrayList<>();
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT id FROM factions")) {
            while (rs.next()) factionIds.add(rs.getString(1));
        }

        // Shifting in two passes avoids breaking UNIQUE(faction_id, position) midway. For example,
        // non-leader ranks at 1 and 2 become -1001 and -1002, then (1001 - 1000) + 1 = 2 and 3.
        // This keeps their order and frees position 1.
        for (String fid : factionIds) {
            // 1. repousser les grades existants (non-leader) sous l'Officier
            try (PreparedStatement neg = c.prepareStatement(
                    "UPDATE faction_ranks SET position = -position - 1000 "
                    + "WHERE faction_id = ? AND is_leader = 0");
                 PreparedStatement pos = c.prepareStatement(
                    "UPDATE faction_ranks SET position = (-position - 1000) + 1 "
                    + "WHERE faction_id = ? AND position < 0")) {
                // neg must run before pos; the second update only touches rows that the first made
                // negative.
                neg.setString(1, fid); neg.executeUpdate();
                pos.setString(1, fid); pos.executeUpdate();
            }

            // 2. renommer l'ancien grade "Member" en "Membre"
            try (PreparedStatement rn = c.prepareStatement(
                    "UPDATE faction_ranks SET name = 'Membre' "
                    + "WHERE faction_id = ? AND name = 'Member'")) {
                rn.setString(1, fid); rn.executeUpdate();
            }

            // The ids are kept so that the permission seeding at the end of this iteration can
            // reference the two new ranks.
            String officerId = UUID.randomUUID().toString();
            String visitorId = UUID.randomUUID().toString();

            // 3. grade Officier en position 1 (juste sous le Chef)
            try (PreparedStatement ins = c.prepareStatement(
                    "INSERT INTO faction_ranks(id, faction_id, position, name, is_leader) "
                    + "VALUES(?,?,?,?,0)")) {
                // Position 1 is free here only because the shift above moved every non-leader rank
                // up by one.
                ins.setString(1, officerId); ins.setString(2, fid);
                ins.setInt(3, 1); ins.setString(4, "Officier");
                ins.executeUpdate();
            }

            // 4. grade Visiteur en dernière position
            int visitorPos;
            // Because the Officier row was just inserted, MAX is never NULL at this point. For
            // ranks at 0, 1, 2 and 3, the Visiteur rank is placed at 4.
            try (PreparedStatement q = c.prepareStatement(
                    "SELECT COALESCE(MAX(position), 0) + 1 FROM faction_ranks WHERE faction_id = ?")) {
                q.setString(1, fid);
                try (ResultSet r = q.executeQuery()) { r.next(); visitorPos = r.getInt(1); }
            }
            try (PreparedStatement ins = c.prepareStatement(
                    "INSERT INTO faction_ranks(id, faction_id, position, name, is_leader) "
                    + "VALUES(?,?,?,?,0)")) {
                ins.setString(1, visitorId); ins.setString(2, fid);
                ins.setInt(3, visitorPos); ins.setString(4, "Visiteur");
                ins.executeUpdate();
            }

            // 5. permissions par défaut
            seedPerms(c, officerId, List.of("invite", "kick",
                    "claim.build", "claim.break", "claim.container", "claim.interact",
                    "claim.redstone", "claim.manage", "bank.deposit", "bank.use"));
            seedPerms(c, visitorId, List.of("claim.container", "claim.interact"));
        }

        // The version row is written only after every faction has been processed.
        try (Statement st = c.createStatement()) {
            st.execute("INSERT INTO schema_version(version) VALUES (5)");
        }
    }

    private static void applyV6(Connection c) throws Exception {
        try (Statement st = c.createStatement()) {
            // faction_id is the primary key, so each faction stores at most one home.
            st.execute("""
                CREATE TABLE faction_homes (
                    faction_id TEXT PRIMARY KEY REFERENCES factions(id) ON DELETE CASCADE,
                    world      TEXT NOT NULL,
                    x          REAL NOT NULL,
                    y          REAL NOT NULL,
                    z          REAL NOT NULL,
                    yaw        REAL NOT NULL DEFAULT 0,
                    pitch      REAL NOT NULL DEFAULT 0,
                    set_at     BIGINT NOT NULL
                )""");
        }
        // accorde par défaut la définition de home aux Officiers existants
        try (PreparedStatement ins = c.prepareStatement(
                "INSERT OR IGNORE INTO faction_rank_permissions(rank_id, permission) "
                + "SELECT id, 'faction.set_home' FROM faction_ranks WHERE name = 'Officier'")) {
            // The grant matches ranks by the name Officier across all factions, so a renamed
            // Officier rank is skipped. INSERT OR IGNORE relies on the (rank_id, permission)
            // primary key to skip pairs that already exist.
            ins.executeUpdate();
        }
        try (Statement st = c.createStatement()) {
            st.execute("INSERT INTO schema_version(version) VALUES (6)");
        }
    }

    private static void applyV7(Connection c) throws Exception {
        try (Statement st = c.createStatement()) {
            // The composite key lets one player be a coop member of several factions, but only
            // once per faction.
            st.execute("""
                CREATE TABLE faction_coop (
                    player_uuid TEXT NOT NULL,
                    faction_id  TEXT NOT NULL REFERENCES factions(id) ON DELETE CASCADE,
                    added_by    TEXT NOT NULL,
                    joined_at   BIGINT NOT NULL,
                    PRIMARY KEY (player_uuid, faction_id)
                )""");
            st.execute("CREATE INDEX idx_faction_coop_player ON faction_coop(player_uuid)");
            st.execute("CREATE INDEX idx_faction_coop_faction ON faction_coop(faction_id)");
        }
        // L'Officier existant gagne le droit d'inviter en coopération par défaut
        // (les factions déjà créées avant cette migration récupèrent la perm).
        try (PreparedStatement ins = c.prepareStatement(
                "INSERT OR IGNORE INTO faction_rank_permissions(rank_id, permission) "
                + "SELECT id, 'coop.invite' FROM faction_ranks WHERE name = 'Officier'")) {
            // This uses the same name-based, duplicate-ignoring grant as applyV6, applied to the
            // coop.invite permission.
            ins.executeUpdate();
        }
        try (Statement st = c.createStatement()) {
            st.execute("INSERT INTO schema_version(version) VALUES (7)");
        }
    }

    /**
     * All pairs go into one batch on a plain INSERT, so any pair already present would violate the
     * primary key. In applyV5 this cannot happen because both rank ids were freshly generated.
     */
    private static void seedPerms(Connection c, String rankId, List<String> perms) throws Exception {
        try (PreparedStatement ins = c.prepareStatement(
                "INSERT INTO faction_rank_permissions(rank_id, permission) VALUES(?, ?)")) {
            for (String p : perms) {
                ins.setString(1, rankId); ins.setString(2, p); ins.addBatch();
            }
            ins.executeBatch();
        }
    }
}
