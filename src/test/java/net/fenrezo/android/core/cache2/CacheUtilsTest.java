/*
 * Saves plain objects through CacheUtils and reads them back in three ways: synchronously,
 * asynchronously with a callback, and after an expiry time. The first and last tests run for both
 * the Private and Cache storage locations. Book has only public fields, and the round trip must
 * keep them, including the list. The async test spins the main looper until the callback arrives
 * or five seconds pass.
 */
package net.fenrezo.android.core.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.ui.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    /**
     * A plain holder; name and units are all the round trip checks.
     */
    public static class Book {
        public String name;
        public List<String> units;
    }

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesAnObjectAndReadsItBackFromFileAndDiskCache() {
        Book book = new Book();
        book.name = "英语";
        book.units = Arrays.asList("U1", "U2");

        // The same key in both locations; each must give the object back on its own.
        for (StorageLocation location : new StorageLocation[]{StorageLocation.Private, StorageLocation.Cache}) {
            CacheUtils.saveObject(location, "book/1", book);
            Book read = CacheUtils.getObject(location, "book/1", Book.class);
            assertEquals("英语", read.name);
            assertEquals(Arrays.asList("U1", "U2"), read.units);
        }
    }

    @Test
    public void asyncReadTakesTheTypeFromTheCallbackAndAnswersOnTheMainThread() throws Exception {
        Book book = new Book();
        book.name = "数学";
        CacheUtils.saveObject(StorageLocation.Cache, "member/getInfo7", book);
        // got[0] holds the data and got[1] whether the callback ran on the main looper; an array
        // lets the anonymous callback write them.
        final Object[] got = new Object[2];

        // No Class is passed here, so the Book type can only come from the callback's type
        // argument.
        CacheUtils.getObjectAsync(StorageLocation.Cache, "member/getInfo7", new CacheStore.DataCallback<Book>() {
            @Override
            public void onGetData(Book data) {
                got[0] = data;
                got[1] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        // Idles the main looper between sleeps so a result posted to it gets delivered. After 5 s
        // the loop gives up and got[0] stays null, which fails below.
        long end = System.currentTimeMillis() + 5000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals("数学", ((Book) got[0]).name);
        assertEquals(true, got[1]);
    }

    @Test
    public void expiredEntriesAreNotReturned() {
        for (StorageLocation location : new StorageLocation[]{StorageLocation.Private, StorageLocation.Cache}) {
            // Expire times are absolute epoch milliseconds: one second ago has expired, one minute
            // ahead has not.
            new CacheRequest(location).setKey("old").setValue("v").setExpireTime(System.currentTimeMillis() - 1000).save();
            new CacheRequest(location).setKey("new").setValue("v").setExpireTime(System.currentTimeMillis() + 60000).save();
            // An expired entry reads as null, as if it were absent.
            assertNull(CacheUtils.getString(location, "old"));
            assertEquals("v", CacheUtils.getString(location, "new"));
        }
    }
}
