/*
 * Checks that UploadHelper.computeFileKeys fills each resource's MD5 from its file and takes the
 * file key from a stored MD5-to-key record. A GreenDao database is opened before each test and
 * closed after it. A resource with a matching record gets that key. A resource with no record gets
 * an MD5 but no key, and one whose file does not exist gets neither.
 */
package net.fenrezo.android.common.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.greendao.GreenDaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {

    @Before
    public void open() {
        AppContext.init(RuntimeEnvironment.getApplication());
        GreenDaoManager.getInstance().open("upload-test-db", RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        GreenDaoManager.getInstance().close();
    }

    /**
     * Writes the text as UTF-8 into a cache file; equal text gives equal bytes and so an equal
     * MD5.
     */
    private static M_Resource resourceWith(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        M_Resource resource = new M_Resource();
        resource.setPath(file);
        return resource;
    }

    @Test
    public void fileKeysComeFromTheRecordsOfEarlierUploads() throws IOException {
        M_Resource uploaded = resourceWith("a.txt", "第一课");
        M_Resource fresh = resourceWith("b.txt", "第二课");
        // gone.txt is never written, so this resource points at a missing file.
        M_Resource missing = new M_Resource();
        missing.setPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.txt"));

        // An earlier upload of the same content was recorded as UploadTask does: md5 -> file key.
        UploadHelper.computeFileKeys(Arrays.asList(uploaded));
        // The record is keyed by the MD5 the first pass computed.
        UploadHelper.getInstance().saveMd5Record(uploaded.getSourceMd5(), "key-1");
        // Cleared so the next pass can only get the key through the record.
        uploaded.setFileKey(null);

        // One call with all three: the missing file must not keep the others from being handled.
        UploadHelper.computeFileKeys(Arrays.asList(uploaded, fresh, missing));
        assertEquals("key-1", uploaded.getFileKey());
        assertNotNull(fresh.getSourceMd5());
        assertNull(fresh.getFileKey());
        assertNull(missing.getSourceMd5());
    }
}
