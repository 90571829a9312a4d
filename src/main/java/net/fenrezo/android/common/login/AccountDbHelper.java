/*
 * Opens the encrypted account database through a greenDAO OpenHelper and runs queries over three
 * tables: users, children and logins. The current user, child and login are all found through the
 * login row whose Status equals 1, so changing that flag is what changes who counts as signed in.
 * Schema upgrades add columns in place rather than rebuilding tables. All reads and writes go
 * through the one DaoSession built in the constructor, while checkStorageSpace separately warns
 * the user when the filesystem holding the database file runs low.
 */
package net.fenrezo.android.common.login;

import android.os.StatFs;
import android.view.View;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteFullException;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.login.model.XLLogin;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.NotificationUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.core.ui.Logger2;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.greendao.dao.DaoMaster;
import net.fenrezo.greendao.dao.DaoSession;
import net.fenrezo.greendao.dao.M_ChildDao;
import net.fenrezo.greendao.dao.M_UserDao;
import net.fenrezo.greendao.dao.XLLoginDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class AccountDbHelper {

    /**
     * Database file name given to the OpenHelper; a different name would open a separate, empty
     * database.
     */
    private final static String DB_NAME = "account-db";
    private static final String EMPTY_STRING = "";
    /**
     * Created lazily by getInstance, and the constructor opens the database, so the first call
     * does disk work.
     */
    private static AccountDbHelper instance;
    private DaoMaster.OpenHelper dbHelper;
    private DaoSession daoSession;

    private AccountDbHelper() {
        dbHelper = new DaoMaster.OpenHelper(AppContext.getApplication(), DB_NAME) {
            @Override
            public void onCreate(Database db) {
                super.onCreate(db);
                Logger2.debugMessage("onCreate AccountDB");
            }

            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                super.onUpgrade(db, oldVersion, newVersion);

                // Upgrade steps add up: each block runs when the installed version is at or below
                // its threshold, so going from 9 to 13 skips this block and runs the three below
                // in order.
                if (oldVersion <= 8 && newVersion > oldVersion) {
                    // Each ALTER has its own try, so one failing statement, such as a column that
                    // already exists, is only logged and the later columns are still added.
                    try {
                        // Added columns are nullable, so rows written before the upgrade read back
                        // null for the new fields.
                        db.execSQL("ALTER TABLE " + M_ChildDao.TABLENAME + " ADD " + M_ChildDao.Properties.AreaName.columnName + " TEXT");

                    } catch (Exception e) {
                        Logger2.verboseThrowable(e);
                    }

                    try {
                        db.execSQL("ALTER TABLE " + M_UserDao.TABLENAME + " ADD " + M_UserDao.Properties.AreaName.columnName + " TEXT");

                    } catch (Exception e) {
                        Logger2.verboseThrowable(e);
                    }
                }

                if (oldVersion <= 10 && newVersion > oldVersion) {

                    try {
                        db.execSQL("ALTER TABLE " + M_UserDao.TABLENAME + " ADD " + M_UserDao.Properties.LimitModules.columnName + " TEXT");

                    } catch (Exception e) {
                        Logger2.verboseThrowable(e);
                    }

                }

                if (oldVersion <= 11 && newVersion > oldVersion) {

                    try {
                        db.execSQL("ALTER TABLE " + M_UserDao.TABLENAME + " ADD " + M_UserDao.Properties.IsManager.columnName + " TEXT");

                    } catch (Exception e) {
                        Logger2.verboseThrowable(e);
                    }

                }

                if (oldVersion <= 12 && newVersion > oldVersion) {
                    try {
                        // IsHeadMaster is added as INTEGER, unlike the TEXT columns above;
                        // AccountManager.isHeadMaster compares it against 1.
                        db.execSQL("ALTER TABLE " + M_UserDao.TABLENAME + " ADD " + M_UserDao.Properties.IsHeadMaster.columnName + " INTEGER");

                    } catch (Exception e) {
                        Logger2.verboseThrowable(e);
                    }
                }
            }

        };
        // The session is built once on the encrypted writable database, and every DAO returned
        // below comes from this session.
        daoSession = new DaoMaster(dbHelper.getEncryptedWritableDb("YOUR_DB_PASSWORD")).newSession();
    }

    /**
     * The null check is repeated inside the class lock so that two threads which both saw null do
     * not each build a helper and open the database twice.
     */
    public static AccountDbHelper getInstance() {
        if (instance == null) {
            synchronized (AccountDbHelper.class) {
                if (instance == null) {
                    instance = new AccountDbHelper();
                }
            }
        }
        return instance;
    }

    public DaoMaster.OpenHelper getDbHelper() {
        return dbHelper;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    private M_UserDao getUserDao() {
        return getDaoSession().getM_UserDao();
    }

    private M_ChildDao getChildDao() {
        return getDaoSession().getM_ChildDao();
    }

    private XLLoginDao getLoginDao() {
        return getDaoSession().getXLLoginDao();
    }

    public M_User getUserByUserId(String userId) {
        QueryBuilder<M_User> qb = getUserDao().queryBuilder();
        // unique() gives null when no row matches and throws when more than one does, so Userid
        // must identify a single row.
        qb.where(M_UserDao.Properties.Userid.eq(userId));
        return qb.unique();
    }

    public M_User getCurrentUser() {
        QueryBuilder<M_User> qb = getUserDao().queryBuilder();
        // Joins logins whose UserId equals the user's primary key and keeps only the login with
        // Status 1, so the result is the user of the active session, or null when nobody is signed
        // in.
        qb.join(XLLogin.class, XLLoginDao.Properties.UserId)
                .where(XLLoginDao.Properties.Status.eq(1));
        return qb.unique();
    }

    public M_Child getCurrentChild() {
        QueryBuilder<M_Child> qb = getChildDao().queryBuilder();
        // A child is current only if its own LoginStatus is 1 and it belongs to the user of the
        // active login; two children flagged 1 for that user would make unique() throw.
        qb.where(M_ChildDao.Properties.LoginStatus.eq(1));
        qb.join(M_ChildDao.Properties.UserId, XLLogin.class, XLLoginDao.Properties.UserId)
                .where(XLLoginDao.Properties.Status.eq(1));
        return qb.unique();
    }

    public List<M_Child> getLoggedChildren() {
        QueryBuilder<M_Child> childKs = getChildDao().queryBuilder();
        // This join matches the child's UserId against XLLogin's primary key rather than
        // XLLoginDao.Properties.UserId as getCurrentChild does, and it returns every matching
        // child, not only the selected one.
        childKs.join(M_ChildDao.Properties.UserId, XLLogin.class)
                .where(XLLoginDao.Properties.Status.eq(1));
        return childKs.list();
    }

    public XLLogin getLoginByUserId(String userId) {
        QueryBuilder<XLLogin> qb = getLoginDao().queryBuilder();
        qb.where(XLLoginDao.Properties.LoginUserId.eq(userId));
        return qb.unique();
    }

    public List<XLLogin> getAllLogins() {
        QueryBuilder<XLLogin> qb = getLoginDao().queryBuilder();
        // No status filter is applied, so deactivated logins with Status 0 are listed too, as long
        // as they kept a password, newest LoginTime first.
        return qb.where(XLLoginDao.Properties.Password.isNotNull())
                .orderDesc(XLLoginDao.Properties.LoginTime).list();
    }

    public XLLogin getCurrentLogin() {
        QueryBuilder<XLLogin> qb = getLoginDao().queryBuilder();
        qb.where(XLLoginDao.Properties.Status.eq(1));
        return qb.unique();
    }

    public void saveEntity(Object user) {
        try {
            // insertOrReplace upserts by primary key, so saving an entity read earlier overwrites
            // its existing row.
            getDaoSession().insertOrReplace(user);
        } catch (SQLiteFullException e) {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(AppContext.getApplication(), EMPTY_STRING);
                }
            });
            Logger2.verboseThrowable(e);
        }
    }

    public void saveChildren(List<M_Child> children) {
        try {
            // All children are written in one transaction, so a failure part way rolls back the
            // whole batch.
            getChildDao().insertOrReplaceInTx(children);
        } catch (SQLiteFullException e) {
            XLExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(AppContext.getApplication(), EMPTY_STRING);
                }
            });
            Logger2.verboseThrowable(e);
        }
    }

    public void deleteEntity(Object user) {
        // Nothing is caught here, unlike the save methods, so database errors reach the caller.
        getDaoSession().delete(user);
    }

    public void deleteLoginByKey(String key) {
        // The argument is the XLLogin primary key; AccountManager.deleteLogin passes the login
        // user name.
        getDaoSession().getXLLoginDao().deleteByKey(key);
    }

    void deleteAllChildren() {
        try {
            // Every error is logged and swallowed, so callers cannot tell whether the table was
            // emptied.
            getDaoSession().getM_ChildDao().deleteAll();
        } catch (Exception e) {
            Logger2.debugError("AccountDB", e);
        }
    }

    /**
     * 剩余存储空间不足时提示用户
     */
    public void checkStorageSpace(final XLBaseActivity activity) {
        try {
            // The raw SQLCipher database is fetched only to read its file path, so that StatFs
            // measures the filesystem that actually holds the database.
            SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) dbHelper.getEncryptedWritableDb("YOUR_DB_PASSWORD").getRawDatabase();

            String absolutePath = sqLiteDatabase.getPath();
            int E_LOW_STORAGE_SIZE = 10; // 最低剩余存储空间要求10M
            StatFs statfs = new StatFs(absolutePath);
            long blockSize = statfs.getBlockSize();
            long availableBlocks = statfs.getAvailableBlocks();
            // Multiplied in long so large volumes do not overflow; for example 3,000 free blocks
            // of 4,096 bytes gives 12,288,000 bytes, above the 10 × 1024 × 1024 = 10,485,760-byte
            // threshold, so no popup is shown.
            long availSize = availableBlocks * blockSize;
            if (availSize < E_LOW_STORAGE_SIZE * 1024 * 1024) {
                // Posting to the decor view runs the popup on the UI thread whichever thread
                // called this method, and waits until the view is attached if it is not yet.
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertPopup.AlertBuilder(activity, activity.getContentView())
                                .setTitle(EMPTY_STRING)
                                .setContent(EMPTY_STRING)
                                .setNegativeText(EMPTY_STRING)
                                .setPositiveText(EMPTY_STRING)
                                .setButtonListener(new AlertPopup.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(View view, boolean isPositive) {
                                        // Only the positive button acts, opening system settings
                                        // through NotificationUtil; the negative one does nothing
                                        // here.
                                        if (isPositive) {
                                            NotificationUtil.openSettings(activity);
                                        }
                                    }
                                })
                                .build()
                                .show();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, from opening the database to reading StatFs, is only logged, so the
            // check then simply shows nothing.
            Logger2.verboseThrowable(e);
        }

    }

}
