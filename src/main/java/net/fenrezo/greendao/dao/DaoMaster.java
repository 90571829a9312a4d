/*
 * Ties the seven DAO classes of the schema together. The static helpers create or drop every table
 * in one pass. The constructor registers each DAO class so the base class builds a DaoConfig for
 * it, and newSession hands those configs to a DaoSession. OpenHelper passes SCHEMA_VERSION to the
 * platform open helper and builds all tables when a database is first created. A DaoMaster must be
 * constructed over an open database before any session can be made.
 */
package net.fenrezo.greendao.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 13): knows all DAOs.
 * AccountDbHelper migrates older account databases (8, 10, 11, 12) up to this version.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the base DaoMaster and to OpenHelper; the platform open helper compares it
     * with the version stored in the file to decide whether an upgrade callback runs.
     */
    public static final int SCHEMA_VERSION = 13;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // A table added to the schema must be listed here, in dropAllTables and in the
        // constructor's registrations, or it is never created or has no config for sessions to
        // copy.
        FileBlockInfoTableDao.createTable(db, ifNotExists);
        FileUploadedInfoTableDao.createTable(db, ifNotExists);
        LocalFilesDao.createTable(db, ifNotExists);
        LocateTagWordsDao.createTable(db, ifNotExists);
        M_ChildDao.createTable(db, ifNotExists);
        M_UserDao.createTable(db, ifNotExists);
        XLLoginDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        FileBlockInfoTableDao.dropTable(db, ifExists);
        FileUploadedInfoTableDao.dropTable(db, ifExists);
        LocalFilesDao.dropTable(db, ifExists);
        LocateTagWordsDao.dropTable(db, ifExists);
        M_ChildDao.dropTable(db, ifExists);
        M_UserDao.dropTable(db, ifExists);
        XLLoginDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the raw platform database in greenDAO's Database adapter so both constructors share
     * the single registration path below.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig that DaoSession later looks up and clones; a DAO
        // missing here leaves that lookup with nothing to clone.
        registerDaoClass(FileBlockInfoTableDao.class);
        registerDaoClass(FileUploadedInfoTableDao.class);
        registerDaoClass(LocalFilesDao.class);
        registerDaoClass(LocateTagWordsDao.class);
        registerDaoClass(M_ChildDao.class);
        registerDaoClass(M_UserDao.class);
        registerDaoClass(XLLoginDao.class);
    }

    /**
     * The Session identity scope caches loaded entities by key, so repeated loads of one key in
     * this session return the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}; upgrades are
     * left to subclasses.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false means a plain CREATE TABLE without IF NOT EXISTS, so it fails if a table
            // already exists; this callback runs only when the database file is new.
            createAllTables(db, false);
        }
    }
}
