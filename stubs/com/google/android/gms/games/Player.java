/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games): a player.
 */
package com.google.android.gms.games;

public class Player {
    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
