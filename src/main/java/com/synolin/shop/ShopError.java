package com.synolin.shop;

/** Error codes issued by shop actions. String form sent to client via {@link com.synolin.network.ShopErrorPayload}. */
public enum ShopError {
    /**
     * Clients receive these code strings, not the constant names, so changing a string changes
     * what clients see.
     */
    NO_PERMISSION("no_permission"),
    NOT_FOUND("not_found"),
    INVALID_ACTION("invalid_action"),
    INSUFFICIENT_FUNDS("insufficient_funds"),
    NOT_ENOUGH_ITEMS("not_enough_items"),
    INVALID_PRICE("invalid_price"),
    INVALID_NAME("invalid_name"),
    INVALID_ITEM_ID("invalid_item_id"),
    CONFIRM_REQUIRED("confirm_required"),
    INTERNAL("internal");

    private final String code;
    ShopError(String code) { this.code = code; }
    public String code() { return code; }
}
