/*
 * Maps LocateTagWords entities to a three-column table keyed by the REQUEST text, with RESULT as
 * nullable text and STATUS as a required integer. bindValues writes getWord, getPinyin and
 * getTimestamp into bind slots 1 to 3. The readEntity methods take the same columns, in the same
 * order, starting at a cursor offset. Since the word itself is the key, getKey, hasKey and
 * updateKeyAfterInsert all read getWord and the row id is ignored. The DaoSession saved by the
 * two-argument constructor is passed to each entity in attachEntity.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.fenrezo.greendao.entity.LocateTagWords;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCATE_TAG_WORDS".
*/
public class LocateTagWordsDao extends AbstractDao<LocateTagWords, String> {

    public static final String TABLENAME = "LOCATE_TAG_WORDS";

    /**
     * Properties of entity LocateTagWords.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set maps REQUEST; each ordinal equals the column's
         * cursor offset and is one less than its bind index.
         */
        public final static Property request = new Property(0, String.class, "word", true, "REQUEST");
        public final static Property result = new Property(1, String.class, "pinyin", false, "RESULT");
        public final static Property status = new Property(2, long.class, "timestamp", false, "STATUS");
    }

    /**
     * Left null by the one-argument constructor, so attachEntity then hands null to the entity.
     */
    private DaoSession daoSession;


    public LocateTagWordsDao(DaoConfig config) {
        super(config);
    }
    
    public LocateTagWordsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATE_TAG_WORDS\" (" + //
                "\"REQUEST\" TEXT PRIMARY KEY NOT NULL ," + // 0: request
                "\"RESULT\" TEXT," + // 1: result
                "\"STATUS\" INTEGER NOT NULL );"); // 2: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATE_TAG_WORDS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LocateTagWords entity) {
        // Clearing keeps a null word or pinyin from inheriting a value bound to the statement
        // earlier, because unbound slots are NULL.
        stmt.clearBindings();
 
        String request = entity.getWord();
        if (request != null) {
            stmt.bindString(1, request);
        }
 
        String result = entity.getPinyin();
        if (result != null) {
            stmt.bindString(2, result);
        }
        // The timestamp is bound as a primitive long with no null check, which satisfies the NOT
        // NULL STATUS column.
        stmt.bindLong(3, entity.getTimestamp());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocateTagWords entity) {
        stmt.clearBindings();
 
        String request = entity.getWord();
        if (request != null) {
            stmt.bindString(1, request);
        }
 
        String result = entity.getPinyin();
        if (result != null) {
            stmt.bindString(2, result);
        }
        stmt.bindLong(3, entity.getTimestamp());
    }

    @Override
    protected final void attachEntity(LocateTagWords entity) {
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
    public LocateTagWords readEntity(Cursor cursor, int offset) {
        // Example: at offset 0 the constructor gets REQUEST, RESULT and STATUS from columns 0, 1
        // and 2. NULL text becomes null, while STATUS is read with getLong without a NULL check.
        LocateTagWords entity = new LocateTagWords( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // request
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // result
            cursor.getLong(offset + 2) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocateTagWords entity, int offset) {
        entity.setWord(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPinyin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(LocateTagWords entity, long rowId) {
        // The text key is already on the entity, so the SQLite rowId is not needed.
        return entity.getWord();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LocateTagWords entity) {
        if(entity != null) {
            return entity.getWord();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LocateTagWords entity) {
        // entity must be non-null here, since getWord is called without the guard that getKey
        // uses.
        return entity.getWord() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
