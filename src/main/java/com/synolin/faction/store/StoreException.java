package com.synolin.faction.store;

/**
 * Unchecked failure of a store (SQL error, constraint, or a business code such as "rank_not_empty").
 */
public class StoreException extends RuntimeException {

    public StoreException(String message) {
        super(message);
    }

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
