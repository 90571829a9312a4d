/*
 * Robolectric test of the GreenDaoManager singleton, opened on a test-db database before each test
 * and closed after it. One test saves, loads and deletes UploadBlockCache entries keyed by file
 * path and size. Another looks up FileBlockInfoTable rows by a partly filled entity and by a field
 * name. The last inserts LocateTagWords and removes them by key.
 */
package net.fenrezo.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.List;

import net.fenrezo.android.common.upload.UploadBlockCache;
import net.fenrezo.android.common.upload.model.BlockInfoModel;
import net.fenrezo.greendao.entity.FileBlockInfoTable;
import net.fenrezo.greendao.entity.LocateTagWords;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoManagerTest {

    private final GreenDaoManager db = GreenDaoManager.getInstance();

    @Before
    public void open() {
        db.open("test-db", RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void uploadBlockCacheEntryIsSavedFoundAndDeleted() {
        UploadBlockCache.saveBlocks("/sdcard/a.mp4", 10L,
                Collections.singletonList(new BlockInfoModel("", "md5-0", 0)));
        List<BlockInfoModel> blocks = UploadBlockCache.loadBlocks("/sdcard/a.mp4", 10L);
        assertEquals("md5-0", blocks.get(0).md5);
        // The same path with size 11 finds nothing, so the entry's key combines path and size. A
        // miss returns null rather than an empty list.
        assertNull(UploadBlockCache.loadBlocks("/sdcard/a.mp4", 11L));

        UploadBlockCache.deleteBlocks("/sdcard/a.mp4", 10L);
        assertNull(UploadBlockCache.loadBlocks("/sdcard/a.mp4", 10L));
    }

    @Test
    public void findsByEntityAndPropertyThroughTheEntityFieldNames() {
        // The first constructor argument ends up as fileName and the second as filePath, as the
        // probe and the assertion show.
        db.save(new FileBlockInfoTable("a.mp4_10", "[1]"));
        FileBlockInfoTable probe = new FileBlockInfoTable();
        // Only fileName is set on the probe, yet the saved row comes back with its filePath.
        probe.fileName = "a.mp4_10";

        assertEquals("[1]", db.findByEntity(probe).filePath);
        // The property is named by the entity's Java field name, filePath.
        assertEquals(1, db.findByProperty(FileBlockInfoTable.class, "filePath", "[1]").size());
    }

    @Test
    public void insertAddsAndDeleteRemovesByKey() {
        db.insert(new LocateTagWords("字", "zi", 1L));
        assertEquals("zi", db.findByKey(LocateTagWords.class, "字").getPinyin());

        // The entity passed to delete has other field values but the same key 字, and the row is
        // still removed, so deletion matches by key.
        db.delete(new LocateTagWords("字", null, 0L));
        assertNull(db.findByKey(LocateTagWords.class, "字"));
    }
}
