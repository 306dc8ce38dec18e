package com.synolin.shop;

/** Domain exception carrying a {@link ShopError} code; converted to a ShopErrorPayload by {@link ShopActionHandler}. */
public class ShopException extends RuntimeException {
    private final ShopError error;

    /**
     * Without a detail, the message is the code itself, which the handler then sends as the text.
     */
    public ShopException(ShopError error) {
        super(error.code());
        this.error = error;
    }

    public ShopException(ShopError error, String detail) {
        super(detail);
        this.error = error;
    }

    public ShopError error() { return error; }
}
