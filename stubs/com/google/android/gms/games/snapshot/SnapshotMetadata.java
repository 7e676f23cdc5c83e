/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games.snapshot): a saved game's
 * unique name and the metadata its commits set.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Unlike Play Games, where this is an interface with getters for description, played time,
 * progress and modified time, here only the unique name has a getter.
 */
public class SnapshotMetadata {
    private final String uniqueName;
    private String description;
    private long playedTime = -1;
    private long progressValue = -1;
    private Bitmap coverImage;
    private long lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    /** This metadata after a commit with the change, made now. */
    public SnapshotMetadata changed(SnapshotMetadataChange change) {
        SnapshotMetadata metadata = new SnapshotMetadata(uniqueName);
        metadata.description = change.getDescription() != null ? change.getDescription() : description;
        metadata.playedTime = change.getPlayedTimeMillis() != null ? change.getPlayedTimeMillis() : playedTime;
        metadata.progressValue = change.getProgressValue() != null ? change.getProgressValue() : progressValue;
        metadata.coverImage = change.getCoverImage() != null ? change.getCoverImage() : coverImage;
        metadata.lastModifiedTimestamp = System.currentTimeMillis();
        return metadata;
    }

    @Override
    public String toString() {
        return uniqueName + ": '" + description + "', played " + playedTime + " ms, progress " + progressValue
                + (coverImage != null ? ", cover " + coverImage.getWidth() + "x" + coverImage.getHeight() : "")
                + ", modified " + lastModifiedTimestamp;
    }
}
