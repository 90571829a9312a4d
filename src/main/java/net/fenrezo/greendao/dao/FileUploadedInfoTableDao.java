/*
 * Maps FileUploadedInfo objects to a two-column text table keyed by FILE_MD5, holding getFileMd5
 * and getServerFileKey. bindValues writes them into bind slots 1 and 2, and readKey and the two
 * readEntity methods read them back from the cursor starting at a given offset. Because the key is
 * the md5 string itself, getKey, hasKey and updateKeyAfterInsert read getFileMd5 rather than a row
 * id. attachEntity gives each entity the DaoSession stored by the two-argument constructor.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.fenrezo.android.common.compress.info.FileUploadedInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_UPLOADED_INFO_TABLE".
*/
public class FileUploadedInfoTableDao extends AbstractDao<FileUploadedInfo, String> {

    public static final String TABLENAME = "FILE_UPLOADED_INFO_TABLE";

    /**
     * Properties of entity FileUploadedInfo.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make FILE_MD5 the primary key; ordinals line up with cursor
         * offsets, and bind indices are ordinal plus one.
         */
        public final static Property fileMd5 = new Property(0, String.class, "fileMd5", true, "FILE_MD5");
        public final static Property serverFileKey = new Property(1, String.class, "serverFileKey", false, "SERVER_FILE_KEY");
    }

    /**
     * Null when built with the one-argument constructor, in which case attachEntity passes null
     * on.
     */
    private DaoSession daoSession;


    public FileUploadedInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public FileUploadedInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_UPLOADED_INFO_TABLE\" (" + //
                "\"FILE_MD5\" TEXT PRIMARY KEY NOT NULL ," + // 0: fileMd5
                "\"SERVER_FILE_KEY\" TEXT);"); // 1: serverFileKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_UPLOADED_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FileUploadedInfo entity) {
        // Bindings are cleared so that a null md5 or server key leaves its slot NULL rather than
        // holding a value bound earlier on the same statement.
        stmt.clearBindings();
 
        String fileMd5 = entity.getFileMd5();
        // A null primary key is left unbound, so the NOT NULL constraint on FILE_MD5 rejects the
        // insert.
        if (fileMd5 != null) {
            stmt.bindString(1, fileMd5);
        }
 
        String serverFileKey = entity.getServerFileKey();
        if (serverFileKey != null) {
            stmt.bindString(2, serverFileKey);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileUploadedInfo entity) {
        stmt.clearBindings();
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(1, fileMd5);
        }
 
        String serverFileKey = entity.getServerFileKey();
        if (serverFileKey != null) {
            stmt.bindString(2, serverFileKey);
        }
    }

    @Override
    protected final void attachEntity(FileUploadedInfo entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FileUploadedInfo readEntity(Cursor cursor, int offset) {
        // Example: with offset 2, FILE_MD5 is read from cursor column 2 and SERVER_FILE_KEY from
        // column 3; a NULL column becomes a null field.
        FileUploadedInfo entity = new FileUploadedInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileMd5
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // serverFileKey
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileUploadedInfo entity, int offset) {
        entity.setFileMd5(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setServerFileKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(FileUploadedInfo entity, long rowId) {
        // rowId is unused because the key is the md5 text, which the entity already holds.
        return entity.getFileMd5();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FileUploadedInfo entity) {
        if(entity != null) {
            return entity.getFileMd5();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FileUploadedInfo entity) {
        return entity.getFileMd5() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
