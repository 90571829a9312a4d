package net.fenrezo.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        // As UploadBlockCache keeps the blocks of a file: key "path_size", blocks as json.
        FileBlockInfoTable info = new FileBlockInfoTable();
        info.fileName = "/sdcard/a.mp4_10";
        info.filePath = "[{\"index\":0}]";
        db.save(info);
        assertEquals(info.filePath, db.findByKey(FileBlockInfoTable.class, "/sdcard/a.mp4_10").filePath);

        FileBlockInfoTable key = new FileBlockInfoTable();
        key.fileName = "/sdcard/a.mp4_10";
        db.delete(key);
        assertNull(db.findByKey(FileBlockInfoTable.class, "/sdcard/a.mp4_10"));
    }

    @Test
    public void findsByEntityAndPropertyThroughTheEntityFieldNames() {
        db.save(new FileBlockInfoTable("a.mp4_10", "[1]"));
        FileBlockInfoTable probe = new FileBlockInfoTable();
        probe.fileName = "a.mp4_10";

        assertEquals("[1]", db.findByEntity(probe).filePath);
        assertEquals(1, db.findByProperty(FileBlockInfoTable.class, "filePath", "[1]").size());
    }

    @Test
    public void insertAddsAndDeleteRemovesByKey() {
        db.insert(new LocateTagWords("字", "zi", 1L));
        assertEquals("zi", db.findByKey(LocateTagWords.class, "字").getPinyin());

        db.delete(new LocateTagWords("字", null, 0L));
        assertNull(db.findByKey(LocateTagWords.class, "字"));
    }
}
