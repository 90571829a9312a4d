/*
 * Checks that a string written through AppPreferences is stored where a freshly initialised
 * AppSharedPreferences reads it, and that removePref deletes the key. After removal the getter
 * hands back the caller's default instead.
 */
package net.fenrezo.android.common.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void keepsAValueForANewStoreInstanceAndRemovesIt() {
        AppSharedPreferences.init(RuntimeEnvironment.getApplication());
        AppPreferences.setStringPref("LAST_BOOK_ID", "book-7");

        // A new store over the same preferences file sees the value.
        AppSharedPreferences.init(RuntimeEnvironment.getApplication());
        AppSharedPreferences store = AppSharedPreferences.getInstance();
        assertEquals("book-7", store.getString("LAST_BOOK_ID", null));
        assertTrue(store.hasKey("LAST_BOOK_ID"));

        // The removal is seen through the store obtained before it, not only through
        // AppPreferences.
        AppPreferences.removePref("LAST_BOOK_ID");
        assertFalse(store.hasKey("LAST_BOOK_ID"));
        assertEquals("none", AppPreferences.getStringPref("LAST_BOOK_ID", "none"));
    }
}
