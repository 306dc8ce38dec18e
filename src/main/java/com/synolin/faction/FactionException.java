/*
 * Unchecked exception carrying a FactionError, so handle can report it by code; without a message,
 * the code doubles as the message.
 */
package com.synolin.faction;

public class FactionException extends RuntimeException {
    private final FactionError error;
    public FactionException(FactionError error) { super(error.code()); this.error = error; }
    public FactionException(FactionError error, String msg) { super(msg); this.error = error; }
    public FactionError error() { return error; }
}
