/*
 * Holds the version number that menu payloads and snapshots must carry.
 */
package com.synolin.champions;

public final class ChampionsProtocol {
    public static final int VERSION = 1;

    private ChampionsProtocol() {
    }
}
