/*
 * Maps XLLogin objects to rows of XLLOGIN, whose key is the second column rather than the first.
 * Besides binding and reading rows like the other DAOs, it keeps the DaoSession it was built with
 * and passes it to each entity in attachEntity. Column order is shared by Properties, the CREATE
 * statement, the bind indexes (one higher) and the cursor offsets, so a column change must be made
 * in all four places together. The key always comes from the entity, never from the SQLite row id.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.fenrezo.android.common.login.model.XLLogin;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "XLLOGIN".
 * The key is userId: M_User and M_Child join on it (M_User.userid, M_Child.userId).
 */
public class XLLoginDao extends AbstractDao<XLLogin, String> {

    public static final String TABLENAME = "XLLOGIN";

    /**
     * Properties of entity XLLogin.
     */
    public static class Properties {
        public final static Property LoginUserId = new Property(0, String.class, "loginUserId", false, "LOGIN_USER_ID");
        /**
         * UserId is the only property flagged as the key, so key reads use ordinal 1, not 0.
         */
        public final static Property UserId = new Property(1, String.class, "userId", true, "USER_ID");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Token = new Property(3, String.class, "token", false, "TOKEN");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property LoginStatus = new Property(5, int.class, "loginStatus", false, "LOGIN_STATUS");
        public final static Property PasswordType = new Property(6, int.class, "passwordType", false, "PASSWORD_TYPE");
        /**
         * The constant is named LoginTime, but the Java property is lastLoginTime and the column
         * is LAST_LOGIN_TIME.
         */
        public final static Property LoginTime = new Property(7, long.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attached entities receive null.
     */
    private DaoSession daoSession;

    public XLLoginDao(DaoConfig config) {
        super(config);
    }

    public XLLoginDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // STATUS, LOGIN_STATUS, PASSWORD_TYPE and LAST_LOGIN_TIME are NOT NULL because their Java
        // values are primitives that are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"XLLOGIN\" (" + //
                "\"LOGIN_USER_ID\" TEXT," + // 0: loginUserId
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL," + // 1: userId
                "\"PASSWORD\" TEXT," + // 2: password
                "\"TOKEN\" TEXT," + // 3: token
                "\"STATUS\" INTEGER NOT NULL," + // 4: status
                "\"LOGIN_STATUS\" INTEGER NOT NULL," + // 5: loginStatus
                "\"PASSWORD_TYPE\" INTEGER NOT NULL," + // 6: passwordType
                "\"LAST_LOGIN_TIME\" INTEGER NOT NULL );"); // 7: lastLoginTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"XLLOGIN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, XLLogin entity) {
        // Null text fields skip their bind, so clearing first keeps the previous entity's value
        // from staying in that parameter.
        stmt.clearBindings();

        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(1, loginUserId);
        }

        // userId, ordinal 1, goes to parameter 2; a null one leaves the NOT NULL key column NULL
        // and the write fails.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }
        // The four primitive fields are bound without checks at parameters 5 to 8; the three ints
        // are widened to long and lastLoginTime is already a long.
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getLoginStatus());
        stmt.bindLong(7, entity.getPasswordType());
        stmt.bindLong(8, entity.getLastLoginTime());
    }

    /**
     * Must bind exactly as the DatabaseStatement form does, so both statement paths write the same
     * columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, XLLogin entity) {
        stmt.clearBindings();

        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(1, loginUserId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getLoginStatus());
        stmt.bindLong(7, entity.getPasswordType());
        stmt.bindLong(8, entity.getLastLoginTime());
    }

    @Override
    protected final void attachEntity(XLLogin entity) {
        // After the base step, the entity is handed this DAO's session through its __setDaoSession
        // method.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read at offset plus 1 because userId is the second column; offset plus 0
        // would return loginUserId instead.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    public XLLogin readEntity(Cursor cursor, int offset) {
        // NULL text columns become null; the NOT NULL integer columns are read directly, and
        // lastLoginTime uses getLong so its full 64-bit value is kept.
        XLLogin entity = new XLLogin( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // loginUserId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // token
            cursor.getInt(offset + 4), // status
            cursor.getInt(offset + 5), // loginStatus
            cursor.getInt(offset + 6), // passwordType
            cursor.getLong(offset + 7) // lastLoginTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, XLLogin entity, int offset) {
        // Refreshes an existing object in place in the same column order; for example the column
        // at offset plus 7 becomes lastLoginTime.
        entity.setLoginUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setLoginStatus(cursor.getInt(offset + 5));
        entity.setPasswordType(cursor.getInt(offset + 6));
        entity.setLastLoginTime(cursor.getLong(offset + 7));
    }

    @Override
    protected final String updateKeyAfterInsert(XLLogin entity, long rowId) {
        // The SQLite rowId is ignored because the key is the text userId already set on the
        // entity.
        return entity.getUserId();
    }

    @Override
    public String getKey(XLLogin entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(XLLogin entity) {
        // Unlike getKey this calls the entity directly, so the entity passed in must not be null.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
