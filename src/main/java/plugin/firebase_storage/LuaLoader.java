/*
 * Exposes Firebase Cloud Storage to Lua as a module table whose eight functions upload, download,
 * inspect, delete and size-check objects under the default app's bucket. init must be called
 * first, because it alone sets storageRef, the root that every other function resolves paths
 * against with child(). Each function other than init reads its arguments from the Lua stack,
 * starts an asynchronous Storage task and returns 0. Results therefore reach Lua only through the
 * LuaCallback taken from the stack, as (true[, payload]) or (false, message), plus progress
 * fractions for loadWithoutMetadata. Failed uploads in saveUsingCloudFunctions and failed
 * size-check metadata requests are retried by listener objects that carry an attempt counter and
 * call back into uploadFile or checkSize.
 */
package plugin.firebase_storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.tpnlibrarybase.LuaCallback;

public class LuaLoader implements JavaFunction {
    /**
     * Taken from the default Firebase app when the loader is constructed; storageRef below is
     * derived from its bucket in init.
     */
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Root reference for all paths. It is null until init runs, so any other module function
     * called before init fails when it calls child() on it.
     */
    private StorageReference storageRef;
    /**
     * Shared limit for both upload retries and size-check retries. Counting starts at 0, and a
     * failure stops the retries only once the incremented counter exceeds 10, so uploadFile can
     * run up to 11 times in total.
     */
    private final int maxUploadAttempts = 10;
    /**
     * Appended to every name passed to saveUsingCloudFunctions, so "save" is stored as
     * "save_temp"; the other functions use names as given.
     */
    private final String filePathSufix = "_temp";
    /**
     * Custom metadata key under which uploadFile records the uploaded byte count as a decimal
     * string.
     */
    private final String metadataFileSizeName = "fileRealSize";

    @Override
    public int invoke(final LuaState L) {
        // Maps each Lua name to a private method; these eight entries are the module's whole Lua
        // surface, and each method fixes which stack positions it reads.
        return L.pushModuleTable(
                new ModuleFunction[]{
                        new ModuleFunction("init", new JavaFunction() {
                            @Override
                            public int invoke(LuaState luaState) {
                                return init(luaState);
                            }
                        }),
                        new ModuleFunction("save", new JavaFunction() {

                            @Override
                            public int invoke(LuaState luaState) {
                                return save(luaState);
                            }
                        }),
                        new ModuleFunction("saveUsingCloudFunctions", new JavaFunction() {

                            @Override
                            public int invoke(LuaState luaState) {
                                return saveUsingCloudFunctions(luaState);
                            }
                        }),
                        new ModuleFunction("load", new JavaFunction() {

                            @Override
                            public int invoke(LuaState luaState) {
                                return load(luaState);
                            }
                        }),
                        new ModuleFunction("loadWithoutMetadata", new JavaFunction() {

                            @Override
                            public int invoke(LuaState luaState) {
                                return loadWithoutMetadata(luaState);
                            }
                        }),
                        new ModuleFunction("loadMetadata", new JavaFunction() {

                            @Override
                            public int invoke(LuaState luaState) {
                                return loadMetadata(luaState);
                            }
                        }),
                        new ModuleFunction("delete", new JavaFunction() {

                            @Override
                            public int invoke(LuaState luaState) {
                                return delete(luaState);
                            }
                        }),
                        new ModuleFunction("check_file_size", new JavaFunction() {

                            @Override
                            public int invoke(LuaState luaState) {
                                return checkFileSize(luaState);
                            }
                        })
                }
        );
    }

    private int init(LuaState L) {
        String bucket = FirebaseApp.getInstance().getOptions().getStorageBucket();
        storageRef = storage.getReferenceFromUrl("gs://" + bucket);
        return 0;
    }

    /**
     * Lua args are the object path, the byte payload and a completion callback. This is a single
     * upload with no metadata and no retry; success reports (true) only, and failure reports
     * (false, message).
     */
    private int save(LuaState L) {
        final String fileName = L.checkString(1);
        final byte[] data = L.checkBytes(2);
        final LuaCallback callback = LuaCallback.fromLua(L, 3);
        StorageReference pathReference = storageRef.child(fileName);

        final UploadTask uploadTask = pathReference.putBytes(data);

        Log.d("TPFirebaseStorage", "Started saving - File: " + fileName);

        uploadTask.addOnFailureListener(new OnOperationFailureListener(callback))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Log.d("TPFirebaseStorage", "Saving succeeded");
                        luaCallback(callback, true);
                    }
                });
        return 0;
    }

    /**
     * Takes the same arguments as save, but the object name gets the "_temp" suffix. uploadFile
     * then attaches the real byte count as metadata, retries failed uploads and reports (true)
     * after the first success.
     */
    private int saveUsingCloudFunctions(LuaState L) {
        final String fileName = L.checkString(1) + filePathSufix;
        final byte[] data = L.checkBytes(2);
        final LuaCallback callback = LuaCallback.fromLua(L, 3);

        Log.d("TPFirebaseStorage", "Started saving - File: " + fileName);
        // Attempt 0 is the first try; the failure listener raises the number on each retry.
        uploadFile(fileName, callback, data, 0);
        return 0;
    }

    /**
     * The array is sized from File.length(), which is 0 for a missing file. If opening or reading
     * fails, the trace is printed and null is returned instead of the bytes.
     */
    private byte[] getFileBytes(String fileUrl) {
        File bytesFile = new File(fileUrl);
        byte[] bytesArray = new byte[(int) bytesFile.length()];

        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(bytesFile))) {
            bis.read(bytesArray, 0, bytesArray.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return bytesArray;
    }

    /**
     * Lua args are the object path and a callback. Fetches only the metadata and reports it as a
     * JSON string with checksum (the MD5 hash), dlcSize and contentType, without downloading the
     * object.
     */
    private int loadMetadata(LuaState L) {
        final String fileName = L.checkString(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 2);
        StorageReference DownloadRef = storageRef.child(fileName);

        DownloadRef.getMetadata()
                .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                    @Override
                    public void onSuccess(StorageMetadata storageMetadata) {
                        JSONObject responseJson = new JSONObject();
                        try {
                            responseJson.put("checksum", storageMetadata.getMd5Hash());
                            responseJson.put("dlcSize", storageMetadata.getSizeBytes());
                            responseJson.put("contentType", storageMetadata.getContentType());

                            luaCallback(callback, true, responseJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            luaCallback(callback, false, e.getLocalizedMessage());
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // The failure is cast to StorageException to read its HTTP code.
                                // The JSON holds that code as status plus the message, and it is
                                // sent even if building it throws, in which case it may lack
                                // fields.
                                StorageException e1 = (StorageException) e;
                                JSONObject responseJson = new JSONObject();
                                try {
                                    responseJson.put("status", e1.getHttpResultCode());
                                    responseJson.put("message", e1.getLocalizedMessage());
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }

                                Log.d("TPFirebaseStorage", "Failed to download metadata " + fileName);
                                luaCallback(callback, false, responseJson.toString());
                            }
                        });

        return 0;
    }

    /**
     * Lua args are the object path, a completion callback and a progress callback. Downloads into
     * a temporary file instead of memory, then reads the file back into one byte array handed to
     * Lua.
     */
    private int loadWithoutMetadata(LuaState L) {
        final String filePath = L.checkString(1);
        // The last path segment, after "tmp", becomes the temp-file prefix, so "saves/slot1.dat"
        // gives "tmpslot1.dat". File.createTempFile needs a prefix of at least three characters.
        String fileNameTemp[] = filePath.split("/");
        String fileName = fileNameTemp[fileNameTemp.length - 1];
        final LuaCallback callback = LuaCallback.fromLua(L, 2);
        final LuaCallback progressCallback = LuaCallback.fromLua(L, 3);
        StorageReference downloadRef = storageRef.child(filePath);
        File bytesFile = null;

        try {
            bytesFile = File.createTempFile("tmp" + fileName, "");
        } catch (IOException e) {
            e.printStackTrace();
            luaCallback(callback, false, "Local File Creation Fail");
            return 0;
        }

        final String fileUrl = bytesFile.getPath();
        // The temp file is removed once the download ends, or else when the process exits.
        bytesFile.deleteOnExit();

        downloadRef.getFile(bytesFile).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Fraction from 0 to 1, so 512 of 2048 bytes gives 0.25. The cast makes this a
                // double division, so a total of 0 yields NaN or Infinity instead of throwing.
                double progress = (double) taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                progressCallback.invokeWithDirectly(progress);
            }
        }).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // The file is read before it is deleted; a null from getFileBytes signals a read
                // failure and becomes the "Local File Read Fail" message.
                byte[] bytes = getFileBytes(fileUrl);
                new File(fileUrl).delete();
                if (bytes == null) {
                    luaCallback(callback, false, "Local File Read Fail");
                } else {
                    luaCallback(callback, true, bytes);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The partial temp file is removed on failure too, before the error is reported.
                new File(fileUrl).delete();
                StorageException e1 = (StorageException) e;
                JSONObject response = new JSONObject();
                try {
                    response.put("status", e1.getHttpResultCode());
                    response.put("message", e1.getLocalizedMessage());

                    luaCallback(callback, false, response.toString());
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    luaCallback(callback, false, "Json Creation Fail");
                }
            }
        });

        return 0;
    }

    /**
     * Lua args are the object path and a callback. Two tasks are chained: metadata first to learn
     * the size, then an in-memory download capped by that size. A failure at either stage reports
     * (false, message).
     */
    private int load(LuaState L) {
        final String fileName = L.checkString(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 2);
        final StorageReference pathReference = storageRef.child(fileName);

        pathReference.getMetadata()
                .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                    @Override
                    public void onSuccess(StorageMetadata storageMetadata) {
                        // The shift doubles the stored size, so a 1500-byte object allows a
                        // download limit of 3000 bytes.
                        long maxLoadBytes = storageMetadata.getSizeBytes() << 1;

                        pathReference.getBytes(maxLoadBytes)
                                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] bytes) {
                                        // Converts the entire payload to text only for this log
                                        // line.
                                        Log.d("TPFirebaseStorage", "Load started - " + new String(bytes));
                                        luaCallback(callback, true, bytes);
                                    }
                                })
                                .addOnFailureListener(new OnOperationFailureListener(callback));
                    }
                })
                .addOnFailureListener(new OnOperationFailureListener(callback));

        return 0;
    }

    /**
     * Lua args are the object path and a callback. Reports (true) once the object is removed,
     * otherwise (false, message).
     */
    private int delete(LuaState L) {
        final String fileName = L.checkString(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 2);
        StorageReference DeleteRef = storageRef.child(fileName);

        Log.d("TPFirebaseStorage", "Deleting Save");

        DeleteRef.delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("TPFirebaseStorage", "File " + fileName + " deleted.");
                        luaCallback(callback, true);
                    }
                })
                .addOnFailureListener(new OnOperationFailureListener(callback));

        return 0;
    }

    /**
     * Compares the remote object's stored size with the expected local size. A match reports
     * (true), and a mismatch reports (false, message) at once without retrying. Only a failed
     * metadata request goes to the retry listener, which carries attempt forward.
     */
    private void checkSize(final long fileSize, final String fileName, final LuaCallback callback, int attempt) {
        StorageReference r = storageRef.child(fileName);

        r.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                long currentFileSize = storageMetadata.getSizeBytes();

                if (currentFileSize == fileSize) {
                    Log.d("TPFirebaseStorage", "Local and remote file size are equals!");
                    luaCallback(callback, true);
                } else {
                    Log.d(
                            "TPFirebaseStorage",
                            String.format("Local file size: %d is not equals to remote file size: %d!", fileSize, currentFileSize)
                    );

                    luaCallback(callback, false, "File size is not equals.");
                }
            }
        }).addOnFailureListener(new OnCheckSizeFailureListener(fileName, callback, fileSize, attempt));
    }

    /**
     * Lua args are the object path, the local bytes and a callback. Only the length of the bytes
     * is used, so a 4096-byte string checks for a remote size of exactly 4096.
     */
    private int checkFileSize(LuaState L) {
        final String fileName = L.checkString(1);
        final byte[] bytes = L.checkBytes(2);
        final long fileSize = bytes.length;
        final LuaCallback callback = LuaCallback.fromLua(L, 3);

        Log.d("TPFirebaseStorage", String.format("Checking remote file %s with local file size: %d", fileName, fileSize));

        checkSize(fileSize, fileName, callback, 0);

        return 0;
    }

    // region helpers

    private void luaCallback(LuaCallback callback, boolean success) {
        // Every result path goes through these overloads; whatever follows the callback argument
        // is exactly what the Lua callback receives.
        callback.invokeWithDirectly(success);
    }

    private void luaCallback(LuaCallback callback, boolean success, byte[] data) {
        callback.invokeWithDirectly(success, data);
    }

    private void luaCallback(LuaCallback callback, boolean success, String message) {
        callback.invokeWithDirectly(success, message);
    }

    private void luaCallback(LuaCallback callback, String error) {
        callback.invokeWithDirectly(error);
    }
    // endregion

    private void uploadFile(final String fileName, final LuaCallback callback, final byte[] data, final int attempt) {
        // Metadata is rebuilt on each attempt and records data.length, such as "2048", so the
        // stored value is the payload size even though the object name carries the suffix.
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setCustomMetadata(metadataFileSizeName, String.valueOf(data.length))
                .build();

        // Every attempt targets the same suffixed path with the same bytes and metadata.
        final UploadTask uploadTask = storageRef.child(fileName).putBytes(data, metadata);

        uploadTask
                .addOnSuccessListener(new OnOperationSuccessListener(callback, attempt))
                .addOnFailureListener(new OnUpdateFailureListener(fileName, callback, data, attempt));
    }

    /**
     * Retry listener for uploadFile. It keeps the bytes and the name so it can start a fresh
     * upload itself; each instance is attached to one task and passes its incremented counter to
     * the next call.
     */
    private class OnUpdateFailureListener implements OnFailureListener {
        int attempt;
        String fileName;
        LuaCallback callback;
        byte[] data;

        OnUpdateFailureListener(String fileName, LuaCallback callback, byte[] data, int attempt) {
            this.fileName = fileName;
            this.data = data;
            this.attempt = attempt;
            this.callback = callback;
        }

        @Override
        public void onFailure(Exception e) {
            Log.d("TPFirebaseStorage", "Operation failed on attempt #" + this.attempt + e.getLocalizedMessage());

            // Trace: the first failure arrives with attempt 0, becomes 1 and retries. A failure
            // that arrives with attempt 10 becomes 11, exceeds the limit and reports (false,
            // message).
            this.attempt++;

            if (this.attempt > maxUploadAttempts) {
                Log.d("TPFirebaseStorage", "Max upload attempt reached: " + this.attempt);
                luaCallback(callback, false, e.getLocalizedMessage());
            } else {
                uploadFile(this.fileName, this.callback, this.data, this.attempt);
            }
        }
    }

    /**
     * Retry listener for checkSize. It holds the expected size and the counter so that a delayed
     * retry can call checkSize with the same inputs.
     */
    private class OnCheckSizeFailureListener implements OnFailureListener {
        LuaCallback callback;
        String fileName;
        long fileSize;
        int attempt;

        OnCheckSizeFailureListener(String fileName, LuaCallback callback, long fileSize, int attempt) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.attempt = attempt;
            this.callback = callback;
        }

        @Override
        public void onFailure(Exception e) {
            Log.d("TPFirebaseStorage", "Operation failed on attempt #" + this.attempt + e.getLocalizedMessage());

            this.attempt++;

            // The limit is checked before the status code, so the final failure is reported with
            // its message whatever the code was.
            if (this.attempt > maxUploadAttempts) {
                Log.d("TPFirebaseStorage", "Max checksize attempt reached: " + this.attempt);
                luaCallback(callback, false, e.getLocalizedMessage());
            } else {
                StorageException e1 = (StorageException) e;
                int statusCode = e1.getHttpResultCode();

                switch (statusCode) {
                    // A 404 is treated as the object not being there yet and is retried after
                    // 100 ms, posted to the main thread so that no thread is blocked while it
                    // waits. Any other status ends the check at once. Up to 10 such waits can occur.
                    case 404:
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // attempt here is the listener's field, already incremented above,
                                // so the next failure continues the same count.
                                checkSize(fileSize, fileName, callback, attempt);
                            }
                        }, 100);
                        break;

                    default:
                        Log.d("TPFirebaseStorage", "onFailure: 404");
                        luaCallback(callback, false, e.getLocalizedMessage());
                        break;
                }
            }
        }
    }

    /**
     * Non-retrying failure handler shared by save, load and delete; it reports (false, message)
     * once.
     */
    private class OnOperationFailureListener implements OnFailureListener {
        LuaCallback callback;

        OnOperationFailureListener(LuaCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Exception e) {
            Log.d("TPFirebaseStorage", "Operation failed" + e.getLocalizedMessage());
            luaCallback(callback, false, e.getLocalizedMessage());
        }
    }

    /**
     * Success handler used only by uploadFile. The attempt number is only logged, and Lua receives
     * just (true), with no sign of how many tries were needed.
     */
    private class OnOperationSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
        int attempt;
        LuaCallback callback;

        OnOperationSuccessListener(LuaCallback callback, int attempt) {
            this.attempt = attempt;
            this.callback = callback;
        }

        @Override
        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
            Log.d("TPFirebaseStorage", "Upload succeeded on attempt #" + this.attempt);
            luaCallback(callback, true);
        }
    }
}
