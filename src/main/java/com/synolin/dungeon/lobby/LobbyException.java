package com.synolin.dungeon.lobby;

/** Refus d'une action de lobby, avec le code renvoyé au menu. */
public class LobbyException extends RuntimeException {

    private final String code;

    public LobbyException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String code() {
        return code;
    }
}
