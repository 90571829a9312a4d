/*
 * Maps FileBlockInfoTable entities to rows of a two-column text table whose primary key is
 * FILE_KEY. Writes go through bindValues, which puts getFileName into bind slot 1 and getFilePath
 * into slot 2. Reads go through readKey and both readEntity forms, which take the same two columns
 * starting at a cursor offset. The key is the stored string itself, so getKey, hasKey and
 * updateKeyAfterInsert all read getFileName and no database row id is used. The DaoSession kept by
 * the two-argument constructor is handed to each entity in attachEntity.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.fenrezo.greendao.entity.FileBlockInfoTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_BLOCK_INFO_TABLE".
*/
public class FileBlockInfoTableDao extends AbstractDao<FileBlockInfoTable, String> {

    public static final String TABLENAME = "FILE_BLOCK_INFO_TABLE";

    /**
     * Properties of entity FileBlockInfoTable.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, which must equal the cursor offset
         * used in readEntity and be one less than the bind index; true marks FILE_KEY as the
         * primary key.
         */
        public final static Property fileKey = new Property(0, String.class, "fileName", true, "FILE_KEY");
        public final static Property blockInfoJson = new Property(1, String.class, "filePath", false, "BLOCK_INFO_JSON");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * the entity.
     */
    private DaoSession daoSession;


    public FileBlockInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public FileBlockInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_BLOCK_INFO_TABLE\" (" + //
                "\"FILE_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: fileKey
                "\"BLOCK_INFO_JSON\" TEXT);"); // 1: blockInfoJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_BLOCK_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FileBlockInfoTable entity) {
        // Clearing first matters if the statement is reused: a null field then leaves its slot as
        // NULL instead of a value bound for an earlier entity.
        stmt.clearBindings();
 
        String fileKey = entity.getFileName();
        if (fileKey != null) {
            stmt.bindString(1, fileKey);
        }
 
        String blockInfoJson = entity.getFilePath();
        if (blockInfoJson != null) {
            stmt.bindString(2, blockInfoJson);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileBlockInfoTable entity) {
        stmt.clearBindings();
 
        String fileKey = entity.getFileName();
        if (fileKey != null) {
            stmt.bindString(1, fileKey);
        }
 
        String blockInfoJson = entity.getFilePath();
        if (blockInfoJson != null) {
            stmt.bindString(2, blockInfoJson);
        }
    }

    @Override
    protected final void attachEntity(FileBlockInfoTable entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; with offset 0, FILE_KEY is
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FileBlockInfoTable readEntity(Cursor cursor, int offset) {
        FileBlockInfoTable entity = new FileBlockInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // blockInfoJson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileBlockInfoTable entity, int offset) {
        entity.setFileName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(FileBlockInfoTable entity, long rowId) {
        // The key is the text primary key, so the SQLite rowId is ignored.
        return entity.getFileName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FileBlockInfoTable entity) {
        if(entity != null) {
            return entity.getFileName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FileBlockInfoTable entity) {
        // Unlike getKey, this dereferences entity, so entity must not be null.
        return entity.getFileName() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
