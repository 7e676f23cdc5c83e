/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games.snapshot): the bytes of an
 * opened saved game, kept in memory until SnapshotsClient.commitAndClose stores them.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() {
        return bytes.clone();
    }
}
