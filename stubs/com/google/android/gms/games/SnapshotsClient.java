/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games): the player's saved games,
 * kept in memory by unique name. open hands out a copy of the saved game (or a new, empty one
 * when it may create it) and holds that name open until commitAndClose stores its contents and
 * metadata, discardAndClose drops them, or delete removes the saved game; opening a name that is
 * held fails. There is one device, so no conflict arises and the resolution policy never has to
 * choose.
 * Every call fails without a signed-in player.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

    private static final Map<String, Snapshot> saved = new HashMap<String, Snapshot>();
    private static final Set<String> opened = new HashSet<String>();

    private final Context context;

    SnapshotsClient(Activity activity) {
        context = activity.getApplicationContext();
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        if (!GamesSignInClient.isSignedIn(context))
            return Tasks.forException(GamesSignInClient.signInRequired());
        Snapshot stored = saved.get(fileName);
        if (stored == null && !createIfNotFound)
            return Tasks.forException(new IllegalStateException("26570: Snapshot not found: " + fileName));
        if (!opened.add(fileName))
            return Tasks.forException(new IllegalStateException("Snapshot already open: " + fileName));
        Snapshot snapshot = stored == null
                ? new Snapshot(new SnapshotMetadata(fileName), new byte[0])
                : new Snapshot(stored.getMetadata(), stored.getSnapshotContents().readFully());
        return Tasks.forResult(new DataOrConflict<Snapshot>(snapshot));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        if (!GamesSignInClient.isSignedIn(context))
            return Tasks.forException(GamesSignInClient.signInRequired());
        SnapshotMetadata metadata = snapshot.getMetadata().changed(metadataChange);
        byte[] contents = snapshot.getSnapshotContents().readFully();
        saved.put(metadata.getUniqueName(), new Snapshot(metadata, contents));
        opened.remove(metadata.getUniqueName());
        Log.i(GamesSignInClient.TAG, "commitAndClose " + metadata + ", " + contents.length + " bytes");
        return Tasks.forResult(metadata);
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        if (!GamesSignInClient.isSignedIn(context))
            return Tasks.forException(GamesSignInClient.signInRequired());
        if (saved.remove(metadata.getUniqueName()) == null)
            return Tasks.forException(new IllegalStateException("26570: Snapshot not found: " + metadata.getUniqueName()));
        opened.remove(metadata.getUniqueName());
        return Tasks.forResult(metadata.getUniqueName());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        opened.remove(snapshot.getMetadata().getUniqueName());
        return Tasks.forResult(null);
    }

    /** The opened saved game; there are never conflicts here. */
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
