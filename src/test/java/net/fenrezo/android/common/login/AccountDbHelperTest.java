/*
 * Checks that AccountDbHelper upgrades an account database left at schema version 12 by adding
 * IS_HEAD_MASTER to M__USER while keeping its rows. The test builds that database by hand with
 * greenDAO's DaoMaster, then clears the helper's static instance by reflection so getInstance
 * opens the file afresh.
 */
package net.fenrezo.android.common.login;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;

import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.greendao.dao.DaoMaster;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountDbHelperTest {

    @Test
    public void version12AccountDbGainsIsHeadMasterAndKeepsItsUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // An account database as version 12 left it: M__USER without IS_HEAD_MASTER.
        File file = app.getDatabasePath("account-db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Creates the current schema, which the next line rolls back to the version 12 shape.
        DaoMaster.createAllTables(new StandardDatabase(old), false);
        old.execSQL("ALTER TABLE M__USER DROP COLUMN IS_HEAD_MASTER");
        old.execSQL("INSERT INTO M__USER (USERID, USERNAME, M_LIMIT_RIGHTS) VALUES ('u1', '张三', 0)");
        // The older version number is what makes the helper run its upgrade on open.
        old.setVersion(12);
        old.close();

        Field instance = AccountDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Without this, getInstance could return a helper already opened by an earlier test.
        instance.set(null, null);
        AccountDbHelper helper = AccountDbHelper.getInstance();
        assertEquals("张三", helper.getUserByUserId("u1").getUsername());
        // The added column holds 0 for the row that existed before the upgrade.
        assertEquals(0, helper.getUserByUserId("u1").getIsHeadMaster());
        // Closes the database and clears the instance again so later tests get a fresh helper.
        helper.getDaoSession().getDatabase().close();
        instance.set(null, null);
    }
}
