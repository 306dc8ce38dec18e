/*
 * Keeps shop categories, items and audit rows in three SQLite tables on a connection it shares
 * with the faction store, and creates those tables in the constructor. Every public method is
 * synchronized on this instance, so calls on one store run one at a time. The two multi-statement
 * writes, deleteCategory and reorderCategories, run inside factionStore.inTransaction. New
 * categories and items get their position computed inside the INSERT itself. Rows come back as
 * records through readCategory and readItem, with prices carried as decimal text through priceText
 * and priceOf.
 */
package com.synolin.shop.store.sqlite;

import com.synolin.faction.store.FactionStore;
import com.synolin.faction.store.StoreException;
import com.synolin.shop.model.ShopCategory;
import com.synolin.shop.model.ShopItem;
import com.synolin.shop.store.ShopStore;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * SQLite shop store on the faction database's connection. Its tables are created here if absent.
 * Multi-statement writes run in the faction store's inTransaction, which owns the auto-commit
 * switch of the shared connection. Prices are decimal TEXT (NULL = not offered), times epoch ms.
 */
public final class SqliteShopStore implements ShopStore {

    /**
     * Borrowed from the caller and never closed here; the faction store's transactions act on this
     * same connection.
     */
    private final Connection conn;
    /**
     * Used only for its inTransaction, which wraps the multi-statement writes below.
     */
    private final FactionStore factionStore;

    public SqliteShopStore(Connection conn, FactionStore factionStore) {
        this.conn = conn;
        this.factionStore = factionStore;
        // IF NOT EXISTS lets the constructor run again on an existing database. On a failure it
        // throws StoreException and returns no store, though tables created before the failure
        // remain.
        try (Statement st = conn.createStatement()) {
            st.execute("""
                    CREATE TABLE IF NOT EXISTS shop_categories(
                        id TEXT PRIMARY KEY,
                        name TEXT NOT NULL,
                        image_url TEXT NOT NULL DEFAULT '',
                        position INTEGER NOT NULL,
                        created_at BIGINT NOT NULL,
                        updated_at BIGINT NOT NULL)""");
            // Prices are nullable TEXT so amounts of any size fit without overflow; NULL marks a
            // side of the offer that is not made.
            st.execute("""
                    CREATE TABLE IF NOT EXISTS shop_items(
                        id TEXT PRIMARY KEY,
                        category_id TEXT NOT NULL REFERENCES shop_categories(id) ON DELETE CASCADE,
                        item_id TEXT NOT NULL,
                        display_name TEXT,
                        buy_price TEXT,
                        sell_price TEXT,
                        position INTEGER NOT NULL,
                        created_at BIGINT NOT NULL,
                        updated_at BIGINT NOT NULL)""");
            // Serves the per-category MAX(position) subqueries and ordering by position within a
            // category.
            st.execute("CREATE INDEX IF NOT EXISTS idx_shop_items_category ON shop_items(category_id, position)");
            // Only written by this class: writeAudit inserts rows, and nothing here reads, updates
            // or deletes them.
            st.execute("""
                    CREATE TABLE IF NOT EXISTS shop_audit_log(
                        id TEXT PRIMARY KEY,
                        created_at BIGINT NOT NULL,
                        actor_uuid TEXT NOT NULL,
                        actor_name TEXT NOT NULL,
                        action_type TEXT NOT NULL,
                        target_id TEXT,
                        details_json TEXT)""");
            st.execute("CREATE INDEX IF NOT EXISTS idx_shop_audit_created ON shop_audit_log(created_at DESC)");
        } catch (SQLException e) {
            throw new StoreException("shop schema failed", e);
        }
    }

    // ─── Categories ─────────────────────────────────────────────────────────

    @Override
    public synchronized UUID createCategory(String name, String imageUrl, long now) {
        // The id is generated in Java so it can be returned without reading the row back; if the
        // insert fails the method throws and no id is returned.
        UUID id = UUID.randomUUID();
        // The position is computed in the same statement. With no categories, COALESCE gives -1 +
        // 1 = 0. With positions 0, 1 and 4 it gives 5, so gaps left by deletes are kept, not
        // filled.
        try (PreparedStatement ps = conn.prepareStatement("""
                INSERT INTO shop_categories(id, name, image_url, position, created_at, updated_at)
                VALUES(?, ?, ?, (SELECT COALESCE(MAX(position), -1) + 1 FROM shop_categories), ?, ?)""")) {
            ps.setString(1, id.toString());
            ps.setString(2, name);
            // The column is NOT NULL, so a missing image is stored as the empty string.
            ps.setString(3, imageUrl == null ? "" : imageUrl);
            ps.setLong(4, now);
            ps.setLong(5, now);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("createCategory failed", e);
        }
        return id;
    }

    @Override
    public synchronized Optional<ShopCategory> findCategory(UUID id) {
        // Ids are matched by their string form, the same form createCategory writes; an unknown id
        // yields Optional.empty().
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id, name, image_url, position FROM shop_categories WHERE id = ?")) {
            ps.setString(1, id.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? Optional.of(readCategory(rs)) : Optional.empty();
            }
        } catch (SQLException e) {
            throw new StoreException("findCategory failed", e);
        }
    }

    @Override
    public synchronized void updateCategory(UUID id, String name, String imageUrl, long now) {
        // COALESCE keeps the stored value for a null argument. An unknown id updates zero rows and
        // raises no error.
        try (PreparedStatement ps = conn.prepareStatement("""
                UPDATE shop_categories
                SET name = COALESCE(?, name), image_url = COALESCE(?, image_url), updated_at = ?
                WHERE id = ?""")) {
            ps.setString(1, name);
            ps.setString(2, imageUrl);
            ps.setLong(3, now);
            ps.setString(4, id.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("updateCategory failed", e);
        }
    }

    @Override
    public synchronized void deleteCategory(UUID id) {
        // The items are deleted explicitly too, so the result does not depend on foreign_keys.
        factionStore.inTransaction(s -> {
            // Deleting a category that does not exist removes nothing and raises no error.
            try (PreparedStatement items = conn.prepareStatement("DELETE FROM shop_items WHERE category_id = ?");
                 PreparedStatement cat = conn.prepareStatement("DELETE FROM shop_categories WHERE id = ?")) {
                items.setString(1, id.toString());
                items.executeUpdate();
                cat.setString(1, id.toString());
                cat.executeUpdate();
            } catch (SQLException e) {
                throw new StoreException("deleteCategory failed", e);
            }
            // The lambda returns a value only to fit inTransaction; the result is discarded.
            return null;
        });
    }

    @Override
    public synchronized void reorderCategories(List<UUID> orderedIds, long now) {
        factionStore.inTransaction(s -> {
            List<UUID> current = new ArrayList<>();
            // The current order is read inside the transaction, so the positions written match the
            // rows that exist.
            for (ShopCategory c : listCategories()) current.add(c.id());
            // Example: with stored order A, B, C, D and orderedIds [C, X, A, C], the result is C,
            // A, B, D. X is dropped as unknown, and the second C is ignored by the set.
            Set<UUID> order = new LinkedHashSet<>();
            for (UUID id : orderedIds) {
                if (current.contains(id)) order.add(id);
            }
            // addAll on a LinkedHashSet skips ids already present, so only unlisted categories are
            // appended, in their current order.
            order.addAll(current);
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE shop_categories SET position = ?, updated_at = ? WHERE id = ?")) {
                // Every category is rewritten, so positions become a dense 0..n-1 with no gaps,
                // including gaps left earlier by deletes.
                int pos = 0;
                for (UUID id : order) {
                    ps.setInt(1, pos++);
                    ps.setLong(2, now);
                    ps.setString(3, id.toString());
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                throw new StoreException("reorderCategories failed", e);
            }
            return null;
        });
    }

    @Override
    public synchronized List<ShopCategory> listCategories() {
        List<ShopCategory> out = new ArrayList<>();
        // created_at decides the order of categories that share a position.
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id, name, image_url, position FROM shop_categories ORDER BY position, created_at");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) out.add(readCategory(rs));
        } catch (SQLException e) {
            throw new StoreException("listCategories failed", e);
        }
        return out;
    }

    // ─── Items ──────────────────────────────────────────────────────────────

    @Override
    public synchronized UUID createItem(UUID categoryId, String itemId, String displayName,
                                        BigInteger buyPrice, BigInteger sellPrice, long now) {
        UUID id = UUID.randomUUID();
        // The position is max+1 within the target category only, so each category numbers its
        // items from 0 on its own.
        try (PreparedStatement ps = conn.prepareStatement("""
                INSERT INTO shop_items(id, category_id, item_id, display_name, buy_price, sell_price,
                                       position, created_at, updated_at)
                VALUES(?, ?, ?, ?, ?, ?,
                       (SELECT COALESCE(MAX(position), -1) + 1 FROM shop_items WHERE category_id = ?), ?, ?)""")) {
            ps.setString(1, id.toString());
            ps.setString(2, categoryId.toString());
            ps.setString(3, itemId);
            // displayName may be null; priceText turns a null price into SQL NULL.
            ps.setString(4, displayName);
            ps.setString(5, priceText(buyPrice));
            ps.setString(6, priceText(sellPrice));
            // categoryId is bound a second time because the subquery has its own placeholder.
            ps.setString(7, categoryId.toString());
            ps.setLong(8, now);
            ps.setLong(9, now);
            ps.executeUpdate();
        } catch (SQLException e) {
            // The SQLite message is appended, so a constraint failure shows in the exception text.
            throw new StoreException("createItem failed: " + e.getMessage(), e);
        }
        return id;
    }

    @Override
    public synchronized Optional<ShopItem> findItem(UUID id) {
        try (PreparedStatement ps = conn.prepareStatement("""
                SELECT id, category_id, item_id, display_name, buy_price, sell_price, position
                FROM shop_items WHERE id = ?""")) {
            ps.setString(1, id.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? Optional.of(readItem(rs)) : Optional.empty();
            }
        } catch (SQLException e) {
            throw new StoreException("findItem failed", e);
        }
    }

    @Override
    public synchronized void updateItem(UUID id, UUID newCategoryId, String displayName,
                                        BigInteger buyPrice, BigInteger sellPrice, long now) {
        // Every right-hand side reads the old row: an item that changes category goes last in the
        // new one, an item that stays keeps its position.
        try (PreparedStatement ps = conn.prepareStatement("""
                UPDATE shop_items SET
                    position = CASE WHEN ? IS NULL OR ? = category_id THEN position
                        ELSE (SELECT COALESCE(MAX(position), -1) + 1 FROM shop_items WHERE category_id = ?) END,
                    category_id = COALESCE(?, category_id),
                    display_name = ?, buy_price = ?, sell_price = ?, updated_at = ?
                WHERE id = ?""")) {
            // cat fills four separate placeholders: two for the stays-put test, one for the new
            // category's maximum and one for the assignment. The IS NULL test is needed because
            // comparing a NULL parameter with = yields NULL, not true, which would take the ELSE
            // branch. Example: an item at position 2 in A moved to B, whose items hold 0..3, gets
            // position 4, and A keeps a gap at 2. Passing A itself, or null, keeps position 2.
            String cat = newCategoryId == null ? null : newCategoryId.toString();
            ps.setString(1, cat);
            ps.setString(2, cat);
            ps.setString(3, cat);
            ps.setString(4, cat);
            ps.setString(5, displayName);
            ps.setString(6, priceText(buyPrice));
            ps.setString(7, priceText(sellPrice));
            ps.setLong(8, now);
            ps.setString(9, id.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            // The SQLite message is appended to the exception text here too.
            throw new StoreException("updateItem failed: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void deleteItem(UUID id) {
        // An unknown id deletes nothing and raises no error, and the remaining items of the
        // category are not renumbered.
        try (PreparedStatement ps = conn.prepareStatement("DELETE FROM shop_items WHERE id = ?")) {
            ps.setString(1, id.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("deleteItem failed", e);
        }
    }

    @Override
    public synchronized List<ShopItem> listItems() {
        List<ShopItem> out = new ArrayList<>();
        // The inner join leaves out any item whose category row is missing. The created_at columns
        // break ties between equal positions.
        try (PreparedStatement ps = conn.prepareStatement("""
                SELECT i.id, i.category_id, i.item_id, i.display_name, i.buy_price, i.sell_price, i.position
                FROM shop_items i JOIN shop_categories c ON c.id = i.category_id
                ORDER BY c.position, c.created_at, i.position, i.created_at""");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) out.add(readItem(rs));
        } catch (SQLException e) {
            throw new StoreException("listItems failed", e);
        }
        return out;
    }

    // ─── Audit ──────────────────────────────────────────────────────────────

    @Override
    public synchronized void writeAudit(UUID actorUuid, String actorName, String action, String targetId,
                                        String detailsJson, long now) {
        try (PreparedStatement ps = conn.prepareStatement("""
                INSERT INTO shop_audit_log(id, created_at, actor_uuid, actor_name, action_type, target_id, details_json)
                VALUES(?, ?, ?, ?, ?, ?, ?)""")) {
            // Each audit row gets a fresh random id. targetId and detailsJson may be null because
            // those columns allow NULL, while actorUuid must not be null since toString is called
            // on it.
            ps.setString(1, UUID.randomUUID().toString());
            ps.setLong(2, now);
            ps.setString(3, actorUuid.toString());
            ps.setString(4, actorName);
            ps.setString(5, action);
            ps.setString(6, targetId);
            ps.setString(7, detailsJson);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new StoreException("writeAudit failed", e);
        }
    }

    // ─── Row mapping ────────────────────────────────────────────────────────

    private static ShopCategory readCategory(ResultSet rs) throws SQLException {
        // Columns are read by name, so every query feeding this must return id, name, image_url
        // and position.
        return new ShopCategory(
                UUID.fromString(rs.getString("id")),
                rs.getString("name"),
                rs.getString("image_url"),
                rs.getInt("position"));
    }

    private static ShopItem readItem(ResultSet rs) throws SQLException {
        // Both listItems and findItem must return these seven column names. A stored price that is
        // not an integer fails in priceOf.
        return new ShopItem(
                UUID.fromString(rs.getString("id")),
                UUID.fromString(rs.getString("category_id")),
                rs.getString("item_id"),
                rs.getString("display_name"),
                priceOf(rs.getString("buy_price")),
                priceOf(rs.getString("sell_price")),
                rs.getInt("position"));
    }

    /**
     * toString gives plain decimal digits with an optional minus sign, which priceOf parses back
     * to the same value.
     */
    private static String priceText(BigInteger price) {
        return price == null ? null : price.toString();
    }

    private static BigInteger priceOf(String text) {
        // new BigInteger throws NumberFormatException on text that is not an integer, and that
        // exception is not wrapped in StoreException.
        return text == null ? null : new BigInteger(text);
    }
}
