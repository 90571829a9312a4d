/*
 * Runs greenDAO entity operations through a single shared instance that holds one
 * DaoMaster.OpenHelper. open must come before any other call: the session getters throw a
 * RuntimeException while no helper exists, and close clears the helper so that open can create a
 * new one. Each operation builds a fresh DaoSession from the helper's database inside a lock on
 * the instance. The finders catch every exception, the unopened case included, and return null,
 * while most write methods let exceptions through.
 */
package net.fenrezo.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.lang.reflect.Field;
import java.util.List;

import net.fenrezo.greendao.dao.DaoMaster;
import net.fenrezo.greendao.dao.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class GreenDaoManager implements DbOperator {
    private static GreenDaoManager instance;

    private DaoMaster.OpenHelper openHelper;

    /**
     * Lazily creates the single instance; the static lock keeps two threads from both creating
     * one.
     */
    public static synchronized GreenDaoManager getInstance() {
        if (null == instance) {
            instance = new GreenDaoManager();
        }
        return instance;
    }

    private DaoSession getReadableSession() {
        if (this.openHelper == null) {
            throw new RuntimeException("DaoMaster.OpenHelper is null ,because database is unopened");
        }
        // A new DaoMaster and session on each call, so no session state carries over from one
        // operation to the next.
        return new DaoMaster(openHelper.getReadableDatabase()).newSession();
    }

    private DaoSession getWritableSession() {
        if (this.openHelper == null) {
            throw new RuntimeException("DaoMaster.OpenHelper is null ,because database is unopened");
        }
        return new DaoMaster(openHelper.getWritableDatabase()).newSession();
    }

    @Override
    public void save(Object entity) {
        try {
            synchronized (this) {
                // insertOrReplace, the same as replace, but an SQLiteException here is printed and
                // swallowed instead of reaching the caller.
                getWritableSession().insertOrReplace(entity);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(Object entity) {
        synchronized (this) {
            getWritableSession().delete(entity);
        }

    }

    @Override
    public void update(Object entity) {
        synchronized (this) {
            getWritableSession().update(entity);
        }
    }

    @Override
    public void insert(Object entity) {
        try {
            synchronized (this) {
                getWritableSession().insert(entity);
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteAll(Class<?> entityClass) {
        synchronized (this) {
            getWritableSession().deleteAll(entityClass);
        }
    }

    @Override
    public void replace(Object entity) {
        synchronized (this) {
            getWritableSession().insertOrReplace(entity);
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (openHelper != null) {
                openHelper.close();
            }
            // Clearing the field is what lets the next open build a new helper, possibly for
            // another database name.
            openHelper = null;
        }
    }

    @Override
    public void open(String dbName, Context context) {
        synchronized (this) {
            // While a helper exists this call does nothing, and dbName is ignored.
            if (openHelper == null) {
                openHelper = new DaoMaster.OpenHelper(context.getApplicationContext(), dbName) {
                    @Override
                    public void onUpgrade(Database db, int oldVersion, int newVersion) {
                        super.onUpgrade(db, oldVersion, newVersion);
                        // Runs after the parent upgrade; the true flag creates tables only where
                        // they don't exist yet.
                        DaoMaster.createAllTables(db, true);
                    }
                };
            }
        }
    }

    @Override
    public <T> T findByKey(Class<T> entityClass, Object primaryKey) {
        synchronized (this) {
            T result = null;
            try {
                result = findByKeyOrEntity(entityClass, primaryKey, null);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    private <T> T findByKeyOrEntity(Class<T> entityClass, Object primaryKey, T reference) throws IllegalAccessException, NoSuchFieldException {
        // Groups as (no key and no reference) or no class; a class with a key or a reference
        // passes on to the query.
        if (primaryKey == null && reference == null || entityClass == null)
            return null;
        try {
            AbstractDao<?, ?> dao = this.getReadableSession().getDao(entityClass);
            // Uses the first primary-key property and ignores any others; if there is none, the
            // method falls through to return null.
            for (Property p : dao.getProperties())
                if (p.primaryKey) {
                    Object value = primaryKey;
                    if (primaryKey == null) {
                        String fieldName = p.name;
                        // getField finds only public fields, so the reference's field named p.name
                        // must be public. A missing or inaccessible field is caught below and yields null.
                        Field field = reference.getClass().getField(fieldName);
                        // Reads the reference's key value so that the lookup matches the stored
                        // row by key.
                        value = field.get(reference);
                    }
                    //noinspection unchecked
                    return (T) dao.queryBuilder().where(p.eq(value)).unique();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <T> T findByEntity(T entity) {
        synchronized (this) {
            T result = null;
            try {
                //noinspection unchecked
                result = findByKeyOrEntity(entity == null ? null : (Class<T>) entity.getClass(), null, entity);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    @Override
    public <T> List<T> findByProperty(Class<T> entityClass, String columnName, Object value) {
        synchronized (this) {
            try {
                AbstractDao<?, ?> dao = this.getReadableSession().getDao(entityClass);
                for (Property p : dao.getProperties()) {
                    // Exact, case-sensitive match against p.name. Returns null when nothing matches
                    // or the query fails.
                    if (p.name.equals(columnName)) {
                        //noinspection unchecked
                        return (List<T>) dao.queryBuilder().where(p.eq(value)).list();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public <T> List<T> findByProperties(Class<T> entityClass, Property[] columnName, Object[] value) {
        // Checked before taking the lock, and thrown as SQLiteException; empty arrays pass here,
        // and index 0 then throws inside the try, so the result is null.
        if (columnName.length != value.length) {
            throw new SQLiteException("value name length must eq value length");
        }
        synchronized (this) {
            List<T> result = null;
            try {
                //noinspection unchecked
                QueryBuilder<T> queryBuilder = (QueryBuilder<T>) getReadableSession().getDao(entityClass).queryBuilder();
                WhereCondition firstCondition = columnName[0].eq(value[0]);
                WhereCondition[] subsequentConditions = new WhereCondition[columnName.length - 1];
                for (int i = 1; i < columnName.length; i++) {
                    subsequentConditions[i - 1] = columnName[i].eq(value[i]);
                }
                // greenDAO joins the conditions with AND: three properties give the first
                // condition plus an array of two, and only rows matching all three are listed.
                result = queryBuilder.where(firstCondition, subsequentConditions)
                        .build()
                        .list();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
