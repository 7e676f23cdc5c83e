/*
 * Stand-in for Cloud Storage for Firebase's FileDownloadTask: writes an object of the in-memory
 * FirebaseStorage to a local file in 256 KiB parts, reporting progress after each.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private static final int PART_SIZE = 256 * 1024;

    private final StorageReference reference;
    private final File destinationFile;

    FileDownloadTask(StorageReference reference, File destinationFile) {
        this.reference = reference;
        this.destinationFile = destinationFile;
    }

    /**
     * Runs on the main looper and writes the whole file on that thread, where the real task does
     * its download and file work on a background thread.
     */
    @Override
    void run() {
        FirebaseStorage.StoredObject object = reference.stored();
        if (object == null) {
            complete(null, StorageException.notFound());
            return;
        }
        byte[] bytes = object.bytes;
        long transferred = 0;
        try (FileOutputStream out = new FileOutputStream(destinationFile)) {
            while (transferred < bytes.length) {
                int length = (int) Math.min(PART_SIZE, bytes.length - transferred);
                out.write(bytes, (int) transferred, length);
                transferred += length;
                progress(new TaskSnapshot(transferred, bytes.length));
            }
        } catch (IOException e) {
            complete(null, new StorageException(e.getMessage(), 0));
            return;
        }
        complete(new TaskSnapshot(transferred, bytes.length), null);
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
