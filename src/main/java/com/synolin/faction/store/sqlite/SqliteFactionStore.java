/*
 * Stores factions, their ranks and rank permissions, members, invitations, audit entries, bank
 * balances and home locations in a SQLite database over a single JDBC connection. Instances come
 * only from open or openInMemory, which apply the schema before returning the store. Each public
 * method that runs a statement is synchronized on the instance, reads rows into the model records,
 * and rethrows SQLException as the unchecked StoreException. inTransaction groups several calls
 * into one commit or rollback; faction creation and rank reordering both use it. Every lookup that
 * returns a Rank runs a second query to load that rank's permission rows.
 */
package com.synolin.faction.store.sqlite;

import com.synolin.faction.model.AuditEntry;
import com.synolin.faction.model.Faction;
import com.synolin.faction.model.FactionHome;
import com.synolin.faction.model.Invitation;
import com.synolin.faction.model.Member;
import com.synolin.faction.model.Membership;
import com.synolin.faction.model.Permission;
import com.synolin.faction.model.Rank;
import com.synolin.faction.store.FactionStore;
import com.synolin.faction.store.StoreException;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * SQLite-backed implementation of {@link FactionStore}.
 *
 * <p>Transactions: when {@link #inTransaction} is called, auto-commit is flipped
 * off around the lambda.
 */
public final class SqliteFactionStore implements FactionStore, AutoCloseable {

    /**
     * One connection is shared by every method. Every method that runs a statement is synchronized,
     * so another thread's statement waits for a transaction in inTransaction to end instead of
     * joining it.
     */
    private final Connection conn;

    /**
     * Private, so every instance is built by a factory that has already applied the schema to the
     * connection.
     */
    private SqliteFactionStore(Connection conn) {
        this.conn = conn;
    }

    public static SqliteFactionStore open(Path dbFile) {
        try {
            // A bare file name has no parent, so this step is skipped and the file is created in
            // the working directory.
            if (dbFile.getParent() != null) Files.createDirectories(dbFile.getParent());
            // Windows separators are turned into forward slashes for the JDBC URL, so C:\data\f.db
            // becomes jdbc:sqlite:C:/data/f.db.
            String url = "jdbc:sqlite:" + dbFile.toAbsolutePath().toString().replace('\\', '/');
            Connection c = DriverManager.getConnection(url);
            // If applying the schema fails, the connection just opened is closed before the error
            // is rethrown, so a failed open holds no file handle.
            try {
                c.setAutoCommit(true);
                SqliteSchema.apply(c);
            } catch (Exception e) {
                try { c.close(); } catch (SQLException ignored) {}
                throw e;
            }
            return new SqliteFactionStore(c);
        } catch (Exception e) {
            // Any failure here is wrapped in an unchecked StoreException that names the path:
            // directory creation, connecting, or schema setup.
            throw new StoreException("Failed to open SQLite store at " + dbFile, e);
        }
    }

    /**
     * Each such connection gets its own private SQLite database, which exists only while the
     * connection is open. Closing the store discards all of its data.
     */
    public static SqliteFactionStore openInMemory() {
        try {
            // No directory or path handling is needed for the in-memory URL. The schema is still
            // applied, so the same queries work as they do on a file store.
            Connection c = DriverManager.getConnection("jdbc:sqlite::memory:");
            c.setAutoCommit(true);
            SqliteSchema.apply(c);
            return new SqliteFactionStore(c);
        } catch (Exception e) {
            throw new StoreException("Failed to open in-memory SQLite store", e);
        }
    }

    @Override
    public void close() {
        // Close errors are ignored, so calling close more than once, or on a connection already
        // closed, does not throw.
        try { conn.close(); } catch (SQLException ignored) {}
    }

    /**
     * Statements a caller runs on the returned connection do not take this instance's lock. While
     * inTransaction is running, they also join its open transaction.
     */
    public Connection connection() { return conn; }

    // ─── Transaction handling ───────────────────────────────────────────────

    @Override
    public synchronized <T> T inTransaction(java.util.function.Function<FactionStore, T> work) {
        try {
            // Auto-commit is turned off for the duration of the work, so every statement the
            // lambda runs on this connection joins one transaction. The method is synchronized, so
            // a second thread's transaction on this instance waits for this one to finish.
            // A nested call joins the enclosing transaction, which commits or rolls back once.
            if (!conn.getAutoCommit()) return work.apply(this);
            // Reached only at the outermost level. From here until the finally block, statements
            // stay uncommitted until commit or rollback.
            conn.setAutoCommit(false);
            try {
                // The work receives this same store, so calls made on it through the FactionStore
                // interface reuse the connection and the monitor already held.
                T result = work.apply(this);
                conn.commit();
                return result;
            } catch (RuntimeException e) {
                // Only unchecked exceptions can escape a Function, so this branch catches
                // StoreException from nested calls and rolls back every row they wrote. The
                // original exception is then rethrown.
                try { conn.rollback(); } catch (SQLException ignored) {}
                throw e;
            } finally {
                // Auto-commit is restored whether the work succeeded or failed. Later single calls
                // then commit on their own, and the next inTransaction is again treated as
                // outermost.
                try { conn.setAutoCommit(true); } catch (SQLException ignored) {}
            }
        } catch (SQLException e) {
            // Reached when reading or switching the auto-commit flag, or the commit itself, throws
            // a checked SQLException.
            throw new StoreException("Transaction failed", e);
        }
    }

    // ─── Factions ───────────────────────────────────────────────────────────

    @Override
    public synchronized Optional<Faction> findFactionById(UUID id) {
        // The three finders pass fixed column conditions. Only the value is bound as a parameter.
        return findFaction("id = ?", id.toString());
    }

    @Override
    public synchronized Optional<Faction> findFactionByNameLower(String nameLower) {
        return findFaction("name_lower = ?", nameLower);
    }

    @Override
    public synchronized Optional<Faction> findFactionByTag(String tag) {
        return findFaction("tag = ?", tag);
    }

    /**
     * whereClause is pasted into the SQL text, so it must be a fixed condition with exactly one
     * placeholder. If several rows match, only the first returned row is used.
     */
    private Optional<Faction> findFaction(String whereClause, String arg) {
        String sql = "SELECT id,name,name_lower,tag,description,motd,logo_url,member_cap,created_at FROM factions WHERE " + whereClause;
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, arg);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return Optional.empty();
                return Optional.of(readFaction(rs));
            }
        } catch (SQLException e) {
            throw new StoreException("findFaction failed", e);
        }
    }

    private Faction readFaction(ResultSet rs) throws SQLException {
        // getInt returns 0 for SQL NULL, so getObject is checked first. This keeps an unset cap as
        // null rather than a cap of 0.
        Integer cap = rs.getObject("member_cap") == null ? null : rs.getInt("member_cap");
        return new Faction(
                UUID.fromString(rs.getString("id")),
                rs.getString("name"),
                rs.getString("name_lower"),
                rs.getString("tag"),
                rs.getString("description"),
                rs.getString("motd"),
                rs.getString("logo_url"),
                cap,
                rs.getLong("created_at"));
    }

    @Override
    public synchronized List<Faction> listFactions(int page, int pageSize) {
        List<Faction> out = new ArrayList<>();
        // Sorted by the lowercased name, which gives a stable alphabetical order for paging.
        String sql = "SELECT id,name,name_lower,tag,description,motd,logo_url,member_cap,created_at FROM factions ORDER BY name_lower LIMIT ? OFFSET ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, pageSize);
            // A negative page is treated as page 0. With page 2 and pageSize 10 the query skips 20
            // rows and returns rows 21 to 30.
            ps.setInt(2, Math.max(0, page) * pageSize);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(readFaction(rs));
            }
        } catch (SQLException e) {
            throw new StoreException("listFactions failed", e);
        }
        return out;
    }

    @Override
    public synchronized int countFactions() {
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM factions")) {
            // COUNT(*) always yields one row. The zero fallback only covers an empty result set.
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException e) {
            throw new StoreException("countFactions failed", e);
        }
    }

    @Override
    public synchronized Membership insertFactionWithSeedAndCreator(String name, String tag,
                                                                   UUID creatorUuid, String creatorName, long nowMillis) {
        // The instance monitor is already held. Java locks are reentrant, so inTransaction can
        // take it again, and every insert below commits or rolls back together.
        return inTransaction(s -> {
            UUID factionId = UUID.randomUUID();
            // Locale.ROOT makes the lowercase form independent of the default locale of the
            // machine.
            String nameLower = name.toLowerCase(Locale.ROOT);
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO factions(id, name, name_lower, tag, description, motd, logo_url, member_cap, created_at) VALUES(?,?,?,?,NULL,NULL,NULL,NULL,?)")) {
                ps.setString(1, factionId.toString());
                ps.setString(2, name);
                ps.setString(3, nameLower);
                ps.setString(4, tag);
                ps.setLong(5, nowMillis);
                ps.executeUpdate();
            } catch (SQLException e) {
                // The driver message is included, so a rejected insert, such as a constraint
                // failure, shows its cause in the StoreException text.
                throw new StoreException("insertFaction failed: " + e.getMessage(), e);
            }
            // Seed the four default ranks at positions 0 to 3.
            UUID leaderId = insertRankRow(factionId, 0, "Leader", true);
            UUID officerId = insertRankRow(factionId, 1, "Officier", false);
            UUID memberRankId = insertRankRow(factionId, 2, "Membre", false);
            UUID visitorId = insertRankRow(factionId, 3, "Visiteur", false);
            // The Leader rank gets no permission rows. Its returned Rank below has an empty
            // permission set to match.
            seedDefaultRankPermissions(officerId, memberRankId, visitorId);
            insertMember(creatorUuid, factionId, leaderId, creatorName, nowMillis);
            // The result is built from values already in hand instead of being read back. Columns
            // left NULL in the insert are null here too.
            Faction faction = new Faction(factionId, name, nameLower, tag, null, null, null, null, nowMillis);
            Rank leaderRank = new Rank(leaderId, factionId, 0, "Leader", true, Set.of());
            Member member = new Member(creatorUuid, factionId, leaderId, creatorName, nowMillis);
            return new Membership(faction, leaderRank, member);
        });
    }

    /**
     * These strings are stored as given. They only show up when read back if Permission.fromId
     * recognizes them, because loadPermissions drops unknown ids.
     */
    private void seedDefaultRankPermissions(UUID officerId, UUID memberId, UUID visitorId) {
        insertRankPerms(officerId, List.of("invite", "kick", "claim.build", "claim.break", "claim.container",
                "claim.interact", "claim.redstone", "claim.manage", "bank.deposit", "bank.use",
                "faction.set_home"));
        insertRankPerms(memberId, List.of("claim.build", "claim.break", "claim.container",
                "claim.interact", "claim.redstone", "bank.deposit"));
        insertRankPerms(visitorId, List.of("claim.container", "claim.interact"));
    }

    private void insertRankPerms(UUID rankId, List<String> perms) {
        // An empty batch is skipped entirely rather than prepared and run.
        if (perms.isEmpty()) return;
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO faction_rank_permissions(rank_id, permission) VALUES(?, ?)")) {
            // Every permission is added to one batch and sent with a single executeBatch call.
            for (String p : perms) {
                ps.setString(1, rankId.toString());
                ps.setString(2, p);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw new StoreException("seedDefaultRankPermissions failed", e);
        }
    }

    /**
     * is_leader is stored as 1 or 0. readRankRow treats only 1 as leader.
     */
    private UUID insertRankRow(UUID factionId, int position, String name, boolean isLeader) {
        UUID rankId = UUID.randomUUID();
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO faction_ranks(id, faction_id, position, name, is_leader) VALUES(?,?,?,?,?)")) {
            ps.setString(1, rankId.toString());
            ps.setString(2, factionId.toString());
            ps.setInt(3, position);
            ps.setString(4, name);
            ps.setInt(5, isLeader ? 1 : 0);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("insertRank failed: " + e.getMessage(), e);
        }
        return rankId;
    }

    // ─── Bank ───────────────────────────────────────────────────────────────

    @Override
    public synchronized java.math.BigInteger getBankBalance(UUID factionId) {
        // The balance is kept as decimal text and parsed into BigInteger, so it is not limited to
        // the range of a SQL integer.
        try (PreparedStatement ps = conn.prepareStatement("SELECT bank_balance FROM factions WHERE id = ?")) {
            ps.setString(1, factionId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // A faction id with no row reads as a zero balance, not as an error.
                if (!rs.next()) return java.math.BigInteger.ZERO;
                String s = rs.getString(1);
                return s == null ? java.math.BigInteger.ZERO : new java.math.BigInteger(s);
            }
        } catch (SQLException | NumberFormatException e) {
            // Text in the column that is not a valid integer raises NumberFormatException, which
            // is wrapped the same way as a SQL error.
            throw new StoreException("getBankBalance failed", e);
        }
    }

    @Override
    public synchronized boolean adjustBankBalance(UUID factionId, java.math.BigInteger delta) {
        // Read-then-write under the instance lock; refuses to go negative.
        java.math.BigInteger current = getBankBalance(factionId);
        // With a balance of 100, a delta of -150 gives -50 and is refused with no write. A delta
        // of -100 gives 0 and is accepted.
        java.math.BigInteger next = current.add(delta);
        if (next.signum() < 0) return false;
        try (PreparedStatement ps = conn.prepareStatement("UPDATE factions SET bank_balance = ? WHERE id = ?")) {
            // The new total is written back as its decimal string, the same format getBankBalance
            // parses.
            ps.setString(1, next.toString());
            ps.setString(2, factionId.toString());
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            throw new StoreException("adjustBankBalance failed", e);
        }
    }

    @Override
    public synchronized void updateFactionInfo(UUID factionId, String description, String motd, String logoUrl, Integer memberCap) {
        // All four fields are overwritten at once. A null argument clears that column instead of
        // leaving it unchanged.
        try (PreparedStatement ps = conn.prepareStatement(
                "UPDATE factions SET description = ?, motd = ?, logo_url = ?, member_cap = ? WHERE id = ?")) {
            ps.setString(1, description);
            ps.setString(2, motd);
            ps.setString(3, logoUrl);
            // An explicit INTEGER NULL is bound so that readFaction later returns a null cap, not
            // 0.
            if (memberCap == null) ps.setNull(4, Types.INTEGER);
            else ps.setInt(4, memberCap);
            ps.setString(5, factionId.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("updateFactionInfo failed", e);
        }
    }

    @Override
    public synchronized void renameFaction(UUID factionId, String newName, String newNameLower) {
        // The lowercase name comes from the caller. Unlike faction creation, this method does not
        // derive it.
        try (PreparedStatement ps = conn.prepareStatement(
                "UPDATE factions SET name = ?, name_lower = ? WHERE id = ?")) {
            ps.setString(1, newName);
            ps.setString(2, newNameLower);
            ps.setString(3, factionId.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("renameFaction failed", e);
        }
    }

    @Override
    public synchronized void retagFaction(UUID factionId, String newTag) {
        // Runs through exec, which binds each string argument in order.
        exec("UPDATE factions SET tag = ? WHERE id = ?", newTag, factionId.toString());
    }

    @Override
    public synchronized void deleteFaction(UUID factionId) {
        // Only the factions row is deleted here. What happens to rows in other tables depends on
        // the schema.
        exec("DELETE FROM factions WHERE id = ?", factionId.toString());
    }

    // ─── Ranks ──────────────────────────────────────────────────────────────

    @Override
    public synchronized List<Rank> listRanks(UUID factionId) {
        // Ranks come back in ascending position order, so the Leader at position 0 comes first.
        // Each row costs one more query for its permissions.
        List<Rank> out = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id, faction_id, position, name, is_leader FROM faction_ranks WHERE faction_id = ? ORDER BY position")) {
            ps.setString(1, factionId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(readRankRow(rs));
            }
        } catch (SQLException e) {
            throw new StoreException("listRanks failed", e);
        }
        return out;
    }

    /**
     * At most one row can match a given rank id. Its permissions are loaded through readRankRow.
     */
    @Override
    public synchronized Optional<Rank> findRank(UUID rankId) {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id, faction_id, position, name, is_leader FROM faction_ranks WHERE id = ?")) {
            ps.setString(1, rankId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? Optional.of(readRankRow(rs)) : Optional.empty();
            }
        } catch (SQLException e) {
            throw new StoreException("findRank failed", e);
        }
    }

    @Override
    public synchronized Optional<Rank> findRankByName(UUID factionId, String rankName) {
        // Matches on faction and the exact stored name. If several rows match, only the first is
        // returned.
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id, faction_id, position, name, is_leader FROM faction_ranks WHERE faction_id = ? AND name = ?")) {
            ps.setString(1, factionId.toString());
            ps.setString(2, rankName);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? Optional.of(readRankRow(rs)) : Optional.empty();
            }
        } catch (SQLException e) {
            throw new StoreException("findRankByName failed", e);
        }
    }

    /**
     * Called while a ResultSet is still open. It runs a second statement on the same connection to
     * fill in the permission set.
     */
    private Rank readRankRow(ResultSet rs) throws SQLException {
        UUID rankId = UUID.fromString(rs.getString("id"));
        return new Rank(
                rankId,
                UUID.fromString(rs.getString("faction_id")),
                rs.getInt("position"),
                rs.getString("name"),
                rs.getInt("is_leader") == 1,
                loadPermissions(rankId));
    }

    /**
     * SQLException is not wrapped here. Each caller's own catch wraps it with that caller's
     * message.
     */
    private Set<Permission> loadPermissions(UUID rankId) throws SQLException {
        EnumSet<Permission> set = EnumSet.noneOf(Permission.class);
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT permission FROM faction_rank_permissions WHERE rank_id = ?")) {
            ps.setString(1, rankId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) Permission.fromId(rs.getString(1)).ifPresent(set::add);
            }
        }
        return set;
    }

    /**
     * Ranks added this way are never leaders. The row is inserted first, then setRankPermissions
     * writes its permission rows.
     */
    @Override
    public synchronized UUID insertRank(UUID factionId, int position, String name, Set<Permission> perms) {
        UUID rankId = insertRankRow(factionId, position, name, false);
        setRankPermissions(rankId, perms);
        return rankId;
    }

    @Override
    public synchronized void renameRank(UUID rankId, String newName) {
        // The is_leader = 0 filter leaves the leader rank's name unchanged without reporting an
        // error.
        try (PreparedStatement ps = conn.prepareStatement(
                "UPDATE faction_ranks SET name = ? WHERE id = ? AND is_leader = 0")) {
            ps.setString(1, newName);
            ps.setString(2, rankId.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("renameRank failed", e);
        }
    }

    /**
     * The new set fully replaces the old one. Running this with an empty set leaves the rank with
     * no permissions.
     */
    @Override
    public synchronized void setRankPermissions(UUID rankId, Set<Permission> perms) {
        // Replace: delete all + insert all.
        try (PreparedStatement del = conn.prepareStatement(
                "DELETE FROM faction_rank_permissions WHERE rank_id = ?")) {
            del.setString(1, rankId.toString());
            del.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("clear permissions failed", e);
        }
        // Skipping the insert for an empty set keeps the delete above as the only change.
        if (perms.isEmpty()) return;
        try (PreparedStatement ins = conn.prepareStatement(
                "INSERT INTO faction_rank_permissions(rank_id, permission) VALUES(?,?)")) {
            for (Permission p : perms) {
                ins.setString(1, rankId.toString());
                ins.setString(2, p.id());
                ins.addBatch();
            }
            ins.executeBatch();
        } catch (SQLException e) {
            throw new StoreException("insert permissions failed", e);
        }
    }

    @Override
    public synchronized void reorderRanks(UUID factionId, List<UUID> orderedRankIdsExceptLeader) {
        // Both phases run in one transaction, so a failure in phase 2 also undoes the moves made
        // in phase 1.
        inTransaction(s -> {
            // Phase 1: move all non-leader positions out of the way.
            try (PreparedStatement neg = conn.prepareStatement(
                    "UPDATE faction_ranks SET position = -position - 1000 WHERE faction_id = ? AND is_leader = 0")) {
                neg.setString(1, factionId.toString());
                neg.executeUpdate();
            } catch (SQLException e) {
                throw new StoreException("reorder phase 1 failed", e);
            }
            // Phase 2: assign new positions starting at 1 (Leader stays at 0).
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE faction_ranks SET position = ? WHERE id = ? AND faction_id = ?")) {
                int pos = 1;
                for (UUID id : orderedRankIdsExceptLeader) {
                    // Positions follow list order starting at 1. With ids [a, b, c], a gets 1, b
                    // gets 2 and c gets 3.
                    ps.setInt(1, pos++);
                    ps.setString(2, id.toString());
                    ps.setString(3, factionId.toString());
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                throw new StoreException("reorder phase 2 failed", e);
            }
            return null;
        });
    }

    /**
     * The count and the delete run under the same monitor, so no other call on this store can
     * assign the rank between them.
     */
    @Override
    public synchronized void deleteRank(UUID rankId) {
        // Refuse if any member still holds this rank.
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT COUNT(*) FROM faction_members WHERE rank_id = ?")) {
            ps.setString(1, rankId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next() && rs.getInt(1) > 0) {
                    // StoreException is not an SQLException, so it passes the catch below and
                    // reaches the caller with the message rank_not_empty.
                    throw new StoreException("rank_not_empty");
                }
            }
        } catch (SQLException e) {
            throw new StoreException("deleteRank count failed", e);
        }
        try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM faction_ranks WHERE id = ? AND is_leader = 0")) {
            ps.setString(1, rankId.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("deleteRank failed", e);
        }
    }

    // ─── Membership ─────────────────────────────────────────────────────────

    @Override
    public synchronized Optional<Membership> findMembership(UUID playerUuid) {
        // Aliases keep the faction and rank columns apart from the member's own columns in one
        // row. Inner joins mean a member whose faction or rank row is missing is reported as not
        // found.
        String sql = """
                SELECT m.player_uuid, m.faction_id, m.rank_id, m.player_name, m.joined_at,
                       f.name AS f_name, f.name_lower AS f_name_lower, f.tag AS f_tag,
                       f.description AS f_desc, f.motd AS f_motd, f.logo_url AS f_logo,
                       f.member_cap AS f_cap, f.created_at AS f_created,
                       r.position AS r_pos, r.name AS r_name, r.is_leader AS r_is_leader
                FROM faction_members m
                JOIN factions f ON f.id = m.faction_id
                JOIN faction_ranks r ON r.id = m.rank_id
                WHERE m.player_uuid = ?
                """;
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return Optional.empty();
                UUID fid = UUID.fromString(rs.getString("faction_id"));
                UUID rid = UUID.fromString(rs.getString("rank_id"));
                // Same NULL check as readFaction, so an unset cap stays null.
                Integer cap = rs.getObject("f_cap") == null ? null : rs.getInt("f_cap");
                Faction f = new Faction(fid, rs.getString("f_name"),
                        rs.getString("f_name_lower"), rs.getString("f_tag"),
                        rs.getString("f_desc"), rs.getString("f_motd"), rs.getString("f_logo"),
                        cap, rs.getLong("f_created"));
                Rank r = new Rank(rid, fid, rs.getInt("r_pos"), rs.getString("r_name"),
                        rs.getInt("r_is_leader") == 1, loadPermissions(rid));
                Member m = new Member(playerUuid, fid, rid, rs.getString("player_name"), rs.getLong("joined_at"));
                return Optional.of(new Membership(f, r, m));
            }
        } catch (SQLException e) {
            throw new StoreException("findMembership failed", e);
        }
    }

    @Override
    public synchronized List<Member> listMembers(UUID factionId) {
        List<Member> out = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT player_uuid, faction_id, rank_id, player_name, joined_at FROM faction_members WHERE faction_id = ?")) {
            ps.setString(1, factionId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(new Member(
                            UUID.fromString(rs.getString("player_uuid")),
                            UUID.fromString(rs.getString("faction_id")),
                            UUID.fromString(rs.getString("rank_id")),
                            rs.getString("player_name"),
                            rs.getLong("joined_at")));
                }
            }
        } catch (SQLException e) {
            throw new StoreException("listMembers failed", e);
        }
        return out;
    }

    @Override
    public synchronized void insertMember(UUID playerUuid, UUID factionId, UUID rankId, String playerName, long nowMillis) {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO faction_members(player_uuid, faction_id, rank_id, player_name, joined_at) VALUES(?,?,?,?,?)")) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, factionId.toString());
            ps.setString(3, rankId.toString());
            ps.setString(4, playerName);
            ps.setLong(5, nowMillis);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("insertMember failed", e);
        }
    }

    @Override
    public synchronized void updateMemberRank(UUID playerUuid, UUID newRankId) {
        // Only the rank id is changed. Whether the new rank belongs to the member's faction is not
        // checked here.
        exec("UPDATE faction_members SET rank_id = ? WHERE player_uuid = ?",
                newRankId.toString(), playerUuid.toString());
    }

    @Override
    public synchronized void updateMemberName(UUID playerUuid, String newName) {
        exec("UPDATE faction_members SET player_name = ? WHERE player_uuid = ?",
                newName, playerUuid.toString());
    }

    @Override
    public synchronized void deleteMember(UUID playerUuid) {
        exec("DELETE FROM faction_members WHERE player_uuid = ?", playerUuid.toString());
    }

    // ─── Invitations ────────────────────────────────────────────────────────

    @Override
    public synchronized UUID insertInvitation(UUID factionId, UUID targetUuid, UUID inviterUuid, long nowMillis, long expiresAt) {
        // The id is generated here and returned so the caller can delete this invitation later.
        UUID id = UUID.randomUUID();
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO faction_invitations(id, faction_id, target_uuid, inviter_uuid, created_at, expires_at) VALUES(?,?,?,?,?,?)")) {
            ps.setString(1, id.toString());
            ps.setString(2, factionId.toString());
            ps.setString(3, targetUuid.toString());
            ps.setString(4, inviterUuid.toString());
            ps.setLong(5, nowMillis);
            ps.setLong(6, expiresAt);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("insertInvitation failed: " + e.getMessage(), e);
        }
        return id;
    }

    @Override
    public synchronized void deleteInvitation(UUID invitationId) {
        exec("DELETE FROM faction_invitations WHERE id = ?", invitationId.toString());
    }

    @Override
    public synchronized int sweepExpiredInvitations(long nowMillis) {
        try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM faction_invitations WHERE expires_at < ?")) {
            ps.setLong(1, nowMillis);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("sweep failed", e);
        }
    }

    @Override
    public synchronized List<Invitation> listInvitationsForPlayer(UUID playerUuid) {
        return listInvitationsWhere("target_uuid = ?", playerUuid.toString());
    }

    @Override
    public synchronized List<Invitation> listInvitationsForFaction(UUID factionId) {
        return listInvitationsWhere("faction_id = ?", factionId.toString());
    }

    @Override
    public synchronized Optional<Invitation> findInvitation(UUID factionId, UUID targetUuid) {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id, faction_id, target_uuid, inviter_uuid, created_at, expires_at FROM faction_invitations WHERE faction_id = ? AND target_uuid = ?")) {
            ps.setString(1, factionId.toString());
            ps.setString(2, targetUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? Optional.of(readInvitation(rs)) : Optional.empty();
            }
        } catch (SQLException e) {
            throw new StoreException("findInvitation failed", e);
        }
    }

    /**
     * where is pasted into the SQL text. The callers pass only fixed conditions with one
     * placeholder. Results come newest first.
     */
    private List<Invitation> listInvitationsWhere(String where, String arg) {
        List<Invitation> out = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id, faction_id, target_uuid, inviter_uuid, created_at, expires_at FROM faction_invitations WHERE "
                        + where + " ORDER BY created_at DESC")) {
            ps.setString(1, arg);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(readInvitation(rs));
            }
        } catch (SQLException e) {
            throw new StoreException("listInvitations failed", e);
        }
        return out;
    }

    private Invitation readInvitation(ResultSet rs) throws SQLException {
        return new Invitation(
                UUID.fromString(rs.getString("id")),
                UUID.fromString(rs.getString("faction_id")),
                UUID.fromString(rs.getString("target_uuid")),
                UUID.fromString(rs.getString("inviter_uuid")),
                rs.getLong("created_at"),
                rs.getLong("expires_at"));
    }

    // ─── Audit ──────────────────────────────────────────────────────────────

    @Override
    public synchronized void insertAuditEntry(UUID factionId, long createdAt, UUID actorUuid, String actorName,
                                              String actionType, UUID targetUuid, String targetName, String detailsJson) {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO faction_audit_log(id, faction_id, created_at, actor_uuid, actor_name, action_type, target_uuid, target_name, details_json) VALUES(?,?,?,?,?,?,?,?,?)")) {
            ps.setString(1, UUID.randomUUID().toString());
            ps.setString(2, factionId.toString());
            ps.setLong(3, createdAt);
            ps.setString(4, actorUuid.toString());
            ps.setString(5, actorName);
            ps.setString(6, actionType);
            ps.setString(7, targetUuid == null ? null : targetUuid.toString());
            ps.setString(8, targetName);
            ps.setString(9, detailsJson);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("insertAuditEntry failed", e);
        }
    }

    @Override
    public synchronized List<AuditEntry> listAuditEntries(UUID factionId, int page, int pageSize) {
        List<AuditEntry> out = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id, faction_id, created_at, actor_uuid, actor_name, action_type, target_uuid, target_name, details_json FROM faction_audit_log WHERE faction_id = ? ORDER BY created_at DESC LIMIT ? OFFSET ?")) {
            ps.setString(1, factionId.toString());
            ps.setInt(2, pageSize);
            ps.setInt(3, Math.max(0, page) * pageSize);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // target_uuid may be NULL, so it is read as text and only parsed when present.
                    String tUuid = rs.getString("target_uuid");
                    out.add(new AuditEntry(
                            UUID.fromString(rs.getString("id")),
                            UUID.fromString(rs.getString("faction_id")),
                            rs.getLong("created_at"),
                            UUID.fromString(rs.getString("actor_uuid")),
                            rs.getString("actor_name"),
                            rs.getString("action_type"),
                            tUuid == null ? null : UUID.fromString(tUuid),
                            rs.getString("target_name"),
                            rs.getString("details_json")));
                }
            }
        } catch (SQLException e) {
            throw new StoreException("listAuditEntries failed", e);
        }
        return out;
    }

    @Override
    public synchronized int countAuditEntries(UUID factionId) {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT COUNT(*) FROM faction_audit_log WHERE faction_id = ?")) {
            ps.setString(1, factionId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always yields one row. The zero fallback only covers an empty result
                // set.
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            throw new StoreException("countAuditEntries failed", e);
        }
    }

    @Override
    public synchronized int purgeOldAuditEntries(UUID factionId, int keepLastN) {
        // The inner query selects the ids of the newest keepLastN entries, and every other entry
        // of the faction is deleted. With 120 entries and keepLastN 100, the 20 oldest go and 20
        // is returned. With keepLastN 0 the faction's whole log is deleted. SQLite reads a
        // negative LIMIT as no limit, so a negative keepLastN deletes nothing.
        try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM faction_audit_log WHERE faction_id = ? AND id NOT IN (" +
                        "  SELECT id FROM faction_audit_log WHERE faction_id = ? ORDER BY created_at DESC LIMIT ?" +
                        ")")) {
            ps.setString(1, factionId.toString());
            ps.setString(2, factionId.toString());
            ps.setInt(3, keepLastN);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("purgeOldAuditEntries failed", e);
        }
    }

    // ─── Home ───────────────────────────────────────────────────────────────

    @Override
    public synchronized Optional<FactionHome> getHome(UUID factionId) {
        // set_at is written by setHome but not read back here. A faction without a row has no
        // home.
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT world, x, y, z, yaw, pitch FROM faction_homes WHERE faction_id = ?")) {
            ps.setString(1, factionId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return Optional.empty();
                return Optional.of(new FactionHome(
                        rs.getString("world"),
                        rs.getDouble("x"),
                        rs.getDouble("y"),
                        rs.getDouble("z"),
                        rs.getFloat("yaw"),
                        rs.getFloat("pitch")));
            }
        } catch (SQLException e) {
            throw new StoreException("getHome failed", e);
        }
    }

    @Override
    public synchronized void setHome(UUID factionId, FactionHome home, long setAt) {
        // Upsert keyed on faction_id: SQLite's ON CONFLICT clause replaces the
        // existing row in one statement.
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO faction_homes(faction_id, world, x, y, z, yaw, pitch, set_at)\n"
                        + "VALUES(?,?,?,?,?,?,?,?)\n"
                        + "ON CONFLICT(faction_id) DO UPDATE SET\n"
                        + "  world = excluded.world, x = excluded.x, y = excluded.y, z = excluded.z,\n"
                        + "  yaw   = excluded.yaw,   pitch = excluded.pitch, set_at = excluded.set_at\n")) {
            // Parameters follow the column order of the INSERT. The excluded values in the update
            // part refer to these same bound values.
            ps.setString(1, factionId.toString());
            ps.setString(2, home.world());
            ps.setDouble(3, home.x());
            ps.setDouble(4, home.y());
            ps.setDouble(5, home.z());
            ps.setFloat(6, home.yaw());
            ps.setFloat(7, home.pitch());
            ps.setLong(8, setAt);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("setHome failed", e);
        }
    }

    @Override
    public synchronized void deleteHome(UUID factionId) {
        // Deleting a faction that has no home changes nothing and does not throw.
        try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM faction_homes WHERE faction_id = ?")) {
            ps.setString(1, factionId.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("deleteHome failed", e);
        }
    }

    // ─── helpers ────────────────────────────────────────────────────────────

    /** Execute an UPDATE/DELETE whose parameters are all strings. */
    private void exec(String sql, String... args) {
        // Arguments are bound to placeholders 1, 2, ... in the order given, so their count must
        // match the placeholders in sql.
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setString(i + 1, args[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            // The SQL text is included in the message, because this helper is shared by many
            // operations.
            throw new StoreException("exec failed: " + sql, e);
        }
    }
}
