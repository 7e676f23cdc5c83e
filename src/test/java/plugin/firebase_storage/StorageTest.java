/*
 * Exercises the Firebase Storage plug-in from Lua: each call passes cb, and wait() returns what it
 * reported. The first test takes files through save, load, metadata, size checks, progress
 * reporting, the cloud-function save and delete. The second checks that a size check on a missing
 * file gives up after eleven logged attempts.
 */
package plugin.firebase_storage;

import static org.junit.Assert.assertEquals;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.love2d.android.GameTestCase;

public class StorageTest extends GameTestCase {
    private void playStorage(String steps) throws Exception {
        playSteps("local st = require 'plugin.firebase_storage' st.init()\n", steps);
    }

    @Test
    public void savedFilesLoadWithTheirMetadataUntilDeleted() throws Exception {
        // check_file_size must pass for the 5 stored bytes and fail for 4. loadWithoutMetadata
        // must report progress that starts below 1 and ends at exactly 1. saveUsingCloudFunctions
        // must store the data under the name with _temp appended. After delete, load gives a plain
        // message, while both metadata loads give a JSON body with status 404.
        playStorage("""
                st.save('saves/slot1', 'hello', cb)
                assert(wait() == true)
                st.load('saves/slot1', cb)
                local ok, data = wait()
                assert(ok and data == 'hello')
                st.loadMetadata('saves/slot1', cb)
                local ok, json = wait()
                assert(ok and json == [[{"checksum":"XUFAKrxLKna5cZ2REBfFkg==","dlcSize":5,"contentType":"application\\/octet-stream"}]], json)
                st.check_file_size('saves/slot1', 'hello', cb)
                assert(wait() == true)
                st.check_file_size('saves/slot1', 'hell', cb)
                local ok, message = wait()
                assert(not ok and message == 'File size is not equals.')
                local big, progress = string.rep('x', 300000), {}
                st.save('saves/big', big, cb)
                wait()
                st.loadWithoutMetadata('saves/big', cb, function(p) progress[#progress + 1] = p end)
                local ok, data = wait()
                assert(ok and data == big and progress[1] < 1 and progress[#progress] == 1)
                st.save('saves/ab', 'hi', cb)
                wait()
                st.loadWithoutMetadata('saves/ab', cb, print)
                local ok, data = wait()
                assert(ok and data == 'hi')
                st.saveUsingCloudFunctions('saves/slot2', 'abc', cb)
                assert(wait() == true)
                st.load('saves/slot2_temp', cb)
                local ok, data = wait()
                assert(ok and data == 'abc')
                st.delete('saves/slot1', cb)
                assert(wait() == true)
                st.load('saves/slot1', cb)
                local ok, message = wait()
                assert(not ok and message == 'Object does not exist at location.', message)
                st.loadMetadata('saves/slot1', cb)
                local ok, json = wait()
                assert(not ok and json:find('"status":404'), json)
                st.loadWithoutMetadata('saves/slot1', cb, print)
                local ok, json = wait()
                assert(not ok and json:find('"status":404'), json)
                """);
        // Reads the stored object directly: its custom fileRealSize metadata holds the byte count
        // as a string, 3 for 'abc'.
        assertEquals("3", FirebaseStorage.getInstance().getReferenceFromUrl("gs://do-not-disturb-5d2c1.appspot.com/saves/slot2_temp")
                .getMetadata().getResult().getCustomMetadata("fileRealSize"));
    }

    @Test
    public void checkFileSizeStopsAfterElevenTriesOnAMissingFile() throws Exception {
        playStorage("""
                st.check_file_size('saves/never', 'abc', cb)
                local ok, message = wait()
                assert(not ok and message == 'Object does not exist at location.', message)
                """);
        // Counts only the retry log lines; exactly eleven attempts must be logged before the
        // failure is passed to cb.
        assertEquals(11, logged("TPFirebaseStorage").stream().filter(msg -> msg.startsWith("Operation failed on attempt")).count());
    }
}
