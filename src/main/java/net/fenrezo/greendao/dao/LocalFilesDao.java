/*
 * Maps LocalFiles entities to a four-column table: two text columns, with FILEURL as the primary
 * key, and two integer columns that may not be NULL. bindValues fills slots 1 to 4 from getPath,
 * getName, getSize and getModifiedTime. The readEntity methods read the same four columns back at
 * a cursor offset, either into the constructor or into the matching setters. The key is the path
 * string, so getKey, hasKey and updateKeyAfterInsert use getPath and ignore row ids. attachEntity
 * hands each entity the DaoSession from the two-argument constructor.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.fenrezo.greendao.entity.LocalFiles;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCAL_FILES".
*/
public class LocalFilesDao extends AbstractDao<LocalFiles, String> {

    public static final String TABLENAME = "LOCAL_FILES";

    /**
     * Properties of entity LocalFiles.
     */
    public static class Properties {
        public final static Property fileUrl = new Property(0, String.class, "path", true, "FILEURL");
        public final static Property filePath = new Property(1, String.class, "name", false, "FILEPATH");
        /**
         * long.class marks a primitive, so TOTALSIZE and DOWNLOADSIZE are created NOT NULL and
         * bound without a null check.
         */
        public final static Property totalSize = new Property(2, long.class, "size", false, "TOTALSIZE");
        public final static Property downloadSize = new Property(3, long.class, "modifiedTime", false, "DOWNLOADSIZE");
    }

    private DaoSession daoSession;


    public LocalFilesDao(DaoConfig config) {
        super(config);
    }
    
    public LocalFilesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so the call has no effect on a table that already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_FILES\" (" + //
                "\"FILEURL\" TEXT PRIMARY KEY NOT NULL ," + // 0: fileUrl
                "\"FILEPATH\" TEXT," + // 1: filePath
                "\"TOTALSIZE\" INTEGER NOT NULL ," + // 2: totalSize
                "\"DOWNLOADSIZE\" INTEGER NOT NULL );"); // 3: downloadSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_FILES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalFiles entity) {
        // Cleared first so an unset text slot reads as NULL instead of a value left from an
        // earlier bind.
        stmt.clearBindings();
 
        String fileUrl = entity.getPath();
        if (fileUrl != null) {
            stmt.bindString(1, fileUrl);
        }
 
        String filePath = entity.getName();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
        // The long fields are primitives and cannot be null, so slots 3 and 4 are always bound,
        // matching their NOT NULL columns.
        stmt.bindLong(3, entity.getSize());
        stmt.bindLong(4, entity.getModifiedTime());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalFiles entity) {
        stmt.clearBindings();
 
        String fileUrl = entity.getPath();
        if (fileUrl != null) {
            stmt.bindString(1, fileUrl);
        }
 
        String filePath = entity.getName();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
        stmt.bindLong(3, entity.getSize());
        stmt.bindLong(4, entity.getModifiedTime());
    }

    @Override
    protected final void attachEntity(LocalFiles entity) {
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
    public LocalFiles readEntity(Cursor cursor, int offset) {
        // Example: with offset 5, the four fields come from cursor columns 5 to 8. Only the text
        // columns are checked for NULL; the long columns are read with getLong directly.
        LocalFiles entity = new LocalFiles( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileUrl
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filePath
            cursor.getLong(offset + 2), // totalSize
            cursor.getLong(offset + 3) // downloadSize
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocalFiles entity, int offset) {
        // Fills an existing instance in place, using the same column order as the constructor form
        // above.
        entity.setPath(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSize(cursor.getLong(offset + 2));
        entity.setModifiedTime(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(LocalFiles entity, long rowId) {
        // The primary key is the path text already on the entity, so rowId plays no part.
        return entity.getPath();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LocalFiles entity) {
        if(entity != null) {
            return entity.getPath();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LocalFiles entity) {
        // Requires a non-null entity, since it calls getPath without the null check that getKey
        // has.
        return entity.getPath() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
