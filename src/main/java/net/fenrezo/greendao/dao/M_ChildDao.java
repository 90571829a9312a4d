/*
 * Maps M_Child objects to rows of the M__CHILD table, keyed by the text studentId. createTable and
 * dropTable build the SQL, the two bindValues methods write one entity into a prepared statement
 * of either statement type, and readKey and both readEntity methods rebuild values from a cursor
 * row starting at a given column offset. Column order is shared by Properties, the CREATE
 * statement, the bind indexes (one higher) and the cursor offsets, so a column change must be made
 * in all of them together. The key always comes from the entity itself, never from the SQLite row
 * id.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import net.fenrezo.android.common.login.model.M_Child;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "M__CHILD".
 */
public class M_ChildDao extends AbstractDao<M_Child, String> {

    public static final String TABLENAME = "M__CHILD";

    /**
     * Properties of entity M_Child.
     */
    public static class Properties {
        /**
         * The first number is the column ordinal used as the cursor offset; the boolean marks the
         * primary key, and only StudentId sets it, which is why the DAO's key type is String.
         */
        public final static Property StudentId = new Property(0, String.class, "studentId", true, "STUDENT_ID");
        public final static Property StudentName = new Property(1, String.class, "studentName", false, "STUDENT_NAME");
        public final static Property StudentHead = new Property(2, String.class, "studentHead", false, "STUDENT_HEAD");
        public final static Property SchoolId = new Property(3, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property SchoolName = new Property(4, String.class, "schoolName", false, "SCHOOL_NAME");
        public final static Property ClassId = new Property(5, String.class, "classId", false, "CLASS_ID");
        public final static Property ClassName = new Property(6, String.class, "className", false, "CLASS_NAME");
        public final static Property GradeNum = new Property(7, String.class, "gradeNum", false, "GRADE_NUM");
        public final static Property AreaName = new Property(8, String.class, "areaName", false, "AREA_NAME");
        public final static Property Status = new Property(9, String.class, "status", false, "STATUS");
        public final static Property UserId = new Property(10, String.class, "userId", false, "USER_ID");
        /**
         * LoginStatus is a primitive int, so it is bound without a null check and its column is
         * declared NOT NULL.
         */
        public final static Property LoginStatus = new Property(11, int.class, "loginStatus", false, "LOGIN_STATUS");
    }

    /**
     * The DAO built this way has no session; DaoSession uses the two-argument constructor below.
     */
    public M_ChildDao(DaoConfig config) {
        super(config);
    }

    public M_ChildDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is kept as is, and its columns are not compared
        // with the ones listed here.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"M__CHILD\" (" + //
                "\"STUDENT_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: studentId
                "\"STUDENT_NAME\" TEXT," + // 1: studentName
                "\"STUDENT_HEAD\" TEXT," + // 2: studentHead
                "\"SCHOOL_ID\" TEXT," + // 3: schoolId
                "\"SCHOOL_NAME\" TEXT," + // 4: schoolName
                "\"CLASS_ID\" TEXT," + // 5: classId
                "\"CLASS_NAME\" TEXT," + // 6: className
                "\"GRADE_NUM\" TEXT," + // 7: gradeNum
                "\"AREA_NAME\" TEXT," + // 8: areaName
                "\"STATUS\" TEXT," + // 9: status
                "\"USER_ID\" TEXT," + // 10: userId
                "\"LOGIN_STATUS\" INTEGER NOT NULL );"); // 11: loginStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that does not exist raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"M__CHILD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, M_Child entity) {
        // The statement is reused for many entities, and a null field skips its bind; clearing
        // first makes that parameter NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // Each bind index is the Properties ordinal plus one, because statement parameters start
        // at 1; for example studentId, ordinal 0, goes to parameter 1 and userId, ordinal 10, to
        // parameter 11.
        String studentId = entity.getStudentId();
        // A null studentId leaves parameter 1 NULL, and the PRIMARY KEY NOT NULL column then makes
        // the write fail.
        if (studentId != null) {
            stmt.bindString(1, studentId);
        }

        String studentName = entity.getStudentName();
        if (studentName != null) {
            stmt.bindString(2, studentName);
        }

        String studentHead = entity.getStudentHead();
        if (studentHead != null) {
            stmt.bindString(3, studentHead);
        }

        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(4, schoolId);
        }

        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(5, schoolName);
        }

        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(6, classId);
        }

        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(7, className);
        }

        String gradeNum = entity.getGradeNum();
        if (gradeNum != null) {
            stmt.bindString(8, gradeNum);
        }

        String areaName = entity.getAreaName();
        if (areaName != null) {
            stmt.bindString(9, areaName);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(11, userId);
        }
        // loginStatus, ordinal 11, is bound last at parameter 12, widened from int to long.
        stmt.bindLong(12, entity.getLoginStatus());
    }

    /**
     * Same bindings as the DatabaseStatement form, for the platform SQLiteStatement; the two
     * methods must bind the same indexes or the two statement paths would write different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, M_Child entity) {
        stmt.clearBindings();

        String studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindString(1, studentId);
        }

        String studentName = entity.getStudentName();
        if (studentName != null) {
            stmt.bindString(2, studentName);
        }

        String studentHead = entity.getStudentHead();
        if (studentHead != null) {
            stmt.bindString(3, studentHead);
        }

        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(4, schoolId);
        }

        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(5, schoolName);
        }

        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(6, classId);
        }

        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(7, className);
        }

        String gradeNum = entity.getGradeNum();
        if (gradeNum != null) {
            stmt.bindString(8, gradeNum);
        }

        String areaName = entity.getAreaName();
        if (areaName != null) {
            stmt.bindString(9, areaName);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(11, userId);
        }
        stmt.bindLong(12, entity.getLoginStatus());
    }

    /**
     * offset is where this entity's first column sits in the cursor row, so the key column is
     * offset plus its ordinal 0; it is nonzero when other columns come first in the row.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than a string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public M_Child readEntity(Cursor cursor, int offset) {
        // Each text column is checked for NULL and yields null instead of a string; loginStatus is
        // read directly because its column is NOT NULL.
        M_Child entity = new M_Child( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // studentId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // studentName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // studentHead
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // schoolId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // schoolName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // classId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // className
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // gradeNum
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // areaName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userId
            cursor.getInt(offset + 11) // loginStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, M_Child entity, int offset) {
        // Refills an existing object in place, in the same column order as the constructor call
        // above; for example the column at offset plus 10 becomes userId.
        entity.setStudentId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStudentName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStudentHead(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSchoolId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSchoolName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClassId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClassName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGradeNum(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAreaName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // loginStatus is read with getInt and no NULL check, matching its NOT NULL column.
        entity.setLoginStatus(cursor.getInt(offset + 11));
    }

    @Override
    protected final String updateKeyAfterInsert(M_Child entity, long rowId) {
        // The SQLite rowId is ignored: the key is the studentId already set on the entity, so an
        // insert leaves the key unchanged.
        return entity.getStudentId();
    }

    @Override
    public String getKey(M_Child entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getStudentId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(M_Child entity) {
        // Unlike getKey this calls the entity directly, so the entity passed in must not be null.
        return entity.getStudentId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
