/*
 * Stores faction claims and claim balances in SQLite through one shared JDBC connection. Every
 * method is synchronized on the instance, so calls through one store run one at a time. Balances
 * live in faction_claim_balances keyed by faction_id, and claims live in faction_claims looked up
 * by world and chunk coordinates. UUIDs are stored as their toString text. SQL errors are rethrown
 * as StoreException. Nothing here ties a consumed unit to an inserted claim: consumeOne,
 * insertClaim and refundOne are separate statements with no transaction in this class.
 */
package com.synolin.faction.store.sqlite;

import com.synolin.faction.model.Claim;
import com.synolin.faction.model.ClaimBalance;
import com.synolin.faction.store.ClaimStore;
import com.synolin.faction.store.StoreException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public final class SqliteClaimStore implements ClaimStore {

    /**
     * Shared by every method; it is not closed here.
     */
    private final Connection conn;

    public SqliteClaimStore(Connection conn) {
        this.conn = conn;
    }

    @Override
    public synchronized ClaimBalance getBalance(UUID factionId) {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT available, total_purchased FROM faction_claim_balances WHERE faction_id = ?")) {
            ps.setString(1, factionId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // A faction with no balance row reads as zero rather than failing.
                if (!rs.next()) return ClaimBalance.empty(factionId);
                return new ClaimBalance(factionId, rs.getInt("available"), rs.getInt("total_purchased"));
            }
        } catch (SQLException e) {
            throw new StoreException("getBalance failed", e);
        }
    }

    @Override
    public synchronized void creditPurchase(UUID factionId, int amount) {
        // A zero or negative amount returns before any SQL, so it neither creates a row nor lowers
        // a balance.
        if (amount <= 0) return;
        // The upsert creates the row as (amount, amount) on the first purchase and later adds to
        // both columns, e.g. (2,5) credited 3 becomes (5,8).
        try (PreparedStatement ps = conn.prepareStatement(
                """
                INSERT INTO faction_claim_balances(faction_id, available, total_purchased)
                VALUES(?, ?, ?)
                ON CONFLICT(faction_id) DO UPDATE SET
                    available = available + excluded.available,
                    total_purchased = total_purchased + excluded.total_purchased
                """)) {
            ps.setString(1, factionId.toString());
            ps.setInt(2, amount);
            ps.setInt(3, amount);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("creditPurchase failed", e);
        }
    }

    @Override
    public synchronized boolean consumeOne(UUID factionId) {
        try (PreparedStatement ps = conn.prepareStatement(
                "UPDATE faction_claim_balances SET available = available - 1 WHERE faction_id = ? AND available > 0")) {
            ps.setString(1, factionId.toString());
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new StoreException("consumeOne failed", e);
        }
    }

    @Override
    public synchronized void refundOne(UUID factionId) {
        // A missing row is created as (1,0); an existing one gains one available while
        // total_purchased stays put, e.g. (0,5) becomes (1,5).
        try (PreparedStatement ps = conn.prepareStatement(
                """
                INSERT INTO faction_claim_balances(faction_id, available, total_purchased)
                VALUES(?, 1, 0)
                ON CONFLICT(faction_id) DO UPDATE SET available = available + 1
                """)) {
            ps.setString(1, factionId.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("refundOne failed", e);
        }
    }

    @Override
    public synchronized void insertClaim(Claim c) {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO faction_claims(faction_id, world, chunk_x, chunk_z, claimed_at, claimed_by) VALUES(?,?,?,?,?,?)")) {
            ps.setString(1, c.factionId().toString());
            ps.setString(2, c.world());
            ps.setInt(3, c.chunkX());
            ps.setInt(4, c.chunkZ());
            ps.setLong(5, c.claimedAt());
            ps.setString(6, c.claimedBy().toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            // Unlike the other methods, this adds the driver's message to the StoreException text.
            throw new StoreException("insertClaim failed: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void deleteClaim(String world, int chunkX, int chunkZ) {
        // Matches on chunk coordinates only, whatever the owning faction; an unclaimed chunk
        // changes no rows and raises nothing.
        try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM faction_claims WHERE world = ? AND chunk_x = ? AND chunk_z = ?")) {
            ps.setString(1, world);
            ps.setInt(2, chunkX);
            ps.setInt(3, chunkZ);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("deleteClaim failed", e);
        }
    }

    @Override
    public synchronized Optional<UUID> ownerOf(String world, int chunkX, int chunkZ) {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT faction_id FROM faction_claims WHERE world = ? AND chunk_x = ? AND chunk_z = ?")) {
            ps.setString(1, world);
            ps.setInt(2, chunkX);
            ps.setInt(3, chunkZ);
            try (ResultSet rs = ps.executeQuery()) {
                // Reads only the first matching row; an unclaimed chunk gives empty.
                if (!rs.next()) return Optional.empty();
                return Optional.of(UUID.fromString(rs.getString(1)));
            }
        } catch (SQLException e) {
            throw new StoreException("ownerOf failed", e);
        }
    }

    @Override
    public synchronized List<Claim> listClaims(UUID factionId) {
        List<Claim> out = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT world, chunk_x, chunk_z, claimed_at, claimed_by FROM faction_claims WHERE faction_id = ? ORDER BY claimed_at")) {
            ps.setString(1, factionId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(new Claim(
                            factionId,
                            rs.getString("world"),
                            rs.getInt("chunk_x"),
                            rs.getInt("chunk_z"),
                            rs.getLong("claimed_at"),
                            UUID.fromString(rs.getString("claimed_by"))
                    ));
                }
            }
        } catch (SQLException e) {
            throw new StoreException("listClaims failed", e);
        }
        return out;
    }

    @Override
    public synchronized List<Claim> listAllClaims() {
        List<Claim> out = new ArrayList<>();
        // A plain Statement is enough because there are no parameters. With no ORDER BY, rows come
        // back in whatever order SQLite returns them. The try closes both the statement and the
        // result set.
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(
                     "SELECT faction_id, world, chunk_x, chunk_z, claimed_at, claimed_by FROM faction_claims")) {
            while (rs.next()) {
                out.add(new Claim(
                        UUID.fromString(rs.getString("faction_id")),
                        rs.getString("world"),
                        rs.getInt("chunk_x"),
                        rs.getInt("chunk_z"),
                        rs.getLong("claimed_at"),
                        UUID.fromString(rs.getString("claimed_by"))
                ));
            }
        } catch (SQLException e) {
            throw new StoreException("listAllClaims failed", e);
        }
        return out;
    }

    @Override
    public synchronized int countClaims(UUID factionId) {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT COUNT(*) FROM faction_claims WHERE faction_id = ?")) {
            ps.setString(1, factionId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always returns one row, so the 0 fallback is only a guard.
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            throw new StoreException("countClaims failed", e);
        }
    }
}
