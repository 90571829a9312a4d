/*
 * Stores M_User objects as rows of the SQLite table M__USER, with greenDAO's AbstractDao driving
 * each insert, update and query. createTable and dropTable manage the schema. On a write,
 * bindValues copies the object's 31 fields into statement parameters 1 to 31. On a read, readKey
 * and the readEntity methods take the same fields back from cursor columns offset+0 to offset+30.
 * The module list goes through one shared StringListConverter in both directions, and the text
 * userid is the primary key. The Property ordinals, the column order in createTable, the bind
 * indexes and the cursor offsets must all stay in step, so adding or moving a field means editing
 * all four.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.greendao.converter.StringListConverter;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * The entity type is M_User and the key type is String, because the key is the userid text rather
 * than a numeric rowid.
 */
public class M_UserDao extends org.greenrobot.greendao.AbstractDao<M_User, String> {

    /**
     * createTable and dropTable repeat this table name as a literal, so a rename has to change
     * those literals too.
     */
    public static final String TABLENAME = "M__USER";

    /**
     * Properties of entity M_User.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The Property arguments are the ordinal, the Java type, the field name, the primary-key
         * flag and the column name. The ordinal is the column's offset in a cursor and one less
         * than its bind index, so AreaCode (ordinal 0) is read at offset+0 and bound at index 1.
         */
        public final static Property AreaCode = new Property(0, String.class, "areaCode", false, "AREA_CODE");
        /**
         * Userid is the only property flagged as primary key, which matches PRIMARY KEY in
         * createTable and the offset+1 used by readKey.
         */
        public final static Property Userid = new Property(1, String.class, "userid", true, "USERID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Userhead = new Property(3, String.class, "userhead", false, "USERHEAD");
        public final static Property DutyId = new Property(4, String.class, "dutyId", false, "DUTY_ID");
        public final static Property Dutyname = new Property(5, String.class, "dutyname", false, "DUTYNAME");
        public final static Property PositionId = new Property(6, String.class, "positionId", false, "POSITION_ID");
        public final static Property PositionName = new Property(7, String.class, "positionName", false, "POSITION_NAME");
        public final static Property Relativeid = new Property(8, String.class, "relativeid", false, "RELATIVEID");
        public final static Property Relativename = new Property(9, String.class, "relativename", false, "RELATIVENAME");
        public final static Property ClassName = new Property(10, String.class, "className", false, "CLASS_NAME");
        public final static Property Status = new Property(11, String.class, "status", false, "STATUS");
        public final static Property IsHaveValidChild = new Property(12, String.class, "isHaveValidChild", false, "IS_HAVE_VALID_CHILD");
        public final static Property Birthday = new Property(13, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Sex = new Property(14, String.class, "sex", false, "SEX");
        public final static Property Signature = new Property(15, String.class, "signature", false, "SIGNATURE");
        public final static Property Mobile = new Property(16, String.class, "mobile", false, "MOBILE");
        public final static Property AreaName = new Property(17, String.class, "areaName", false, "AREA_NAME");
        public final static Property Email = new Property(18, String.class, "email", false, "EMAIL");
        public final static Property EmailStatus = new Property(19, String.class, "emailStatus", false, "EMAIL_STATUS");
        public final static Property SchoolId = new Property(20, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property SchoolName = new Property(21, String.class, "schoolName", false, "SCHOOL_NAME");
        public final static Property ClassId = new Property(22, String.class, "classId", false, "CLASS_ID");
        public final static Property GradeNum = new Property(23, String.class, "gradeNum", false, "GRADE_NUM");
        public final static Property LoginId = new Property(24, String.class, "loginId", false, "LOGIN_ID");
        public final static Property IsBindChild = new Property(25, String.class, "isBindChild", false, "IS_BIND_CHILD");
        public final static Property IsCountryUser = new Property(26, String.class, "isCountryUser", false, "IS_COUNTRY_USER");
        public final static Property IsManager = new Property(27, String.class, "isManager", false, "IS_MANAGER");
        /**
         * The type here is the primitive int, so the column is declared INTEGER NOT NULL and is
         * read with getInt without a null check.
         */
        public final static Property IsHeadMaster = new Property(28, int.class, "isHeadMaster", false, "IS_HEAD_MASTER");
        /**
         * The entity holds this field as a List of strings, but it is declared String.class
         * because it is stored as one text value produced by limitModulesConverter.
         */
        public final static Property LimitModules = new Property(29, String.class, "limitModules", false, "LIMIT_MODULES");
        /**
         * This is a primitive int like IsHeadMaster. It is the last ordinal, so it is bound at
         * index 31 and read at offset+30.
         */
        public final static Property MLimitRights = new Property(30, int.class, "mLimitRights", false, "M_LIMIT_RIGHTS");
    }

    /**
     * One converter instance serves all four binding and reading methods: joinToString turns the
     * list into column text on write, and splitToList turns the text back into a list on read.
     */
    private final StringListConverter limitModulesConverter = new StringListConverter();

    /**
     * Builds the DAO from its table configuration only, without a DaoSession.
     */
    public M_UserDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    /**
     * Same as above, but also passes the DaoSession that the base class keeps for this DAO.
     */
    public M_UserDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes a no-op when the table already exists. With
        // false, SQLite raises an error if the table is present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The columns are declared in Property ordinal order, and each trailing comment gives the
        // ordinal and field. USERID is TEXT PRIMARY KEY NOT NULL, so SQLite rejects a row whose
        // userid was left unbound. IS_HEAD_MASTER and M_LIMIT_RIGHTS are NOT NULL, which holds
        // because bindValues always binds them with bindLong.
        db.execSQL("CREATE TABLE " + constraint + "\"M__USER\" (" +
                "\"AREA_CODE\" TEXT," + // 0: areaCode
                "\"USERID\" TEXT PRIMARY KEY NOT NULL ," + // 1: userid
                "\"USERNAME\" TEXT," + // 2: username
                "\"USERHEAD\" TEXT," + // 3: userhead
                "\"DUTY_ID\" TEXT," + // 4: dutyId
                "\"DUTYNAME\" TEXT," + // 5: dutyname
                "\"POSITION_ID\" TEXT," + // 6: positionId
                "\"POSITION_NAME\" TEXT," + // 7: positionName
                "\"RELATIVEID\" TEXT," + // 8: relativeid
                "\"RELATIVENAME\" TEXT," + // 9: relativename
                "\"CLASS_NAME\" TEXT," + // 10: className
                "\"STATUS\" TEXT," + // 11: status
                "\"IS_HAVE_VALID_CHILD\" TEXT," + // 12: isHaveValidChild
                "\"BIRTHDAY\" TEXT," + // 13: birthday
                "\"SEX\" TEXT," + // 14: sex
                "\"SIGNATURE\" TEXT," + // 15: signature
                "\"MOBILE\" TEXT," + // 16: mobile
                "\"AREA_NAME\" TEXT," + // 17: areaName
                "\"EMAIL\" TEXT," + // 18: email
                "\"EMAIL_STATUS\" TEXT," + // 19: emailStatus
                "\"SCHOOL_ID\" TEXT," + // 20: schoolId
                "\"SCHOOL_NAME\" TEXT," + // 21: schoolName
                "\"CLASS_ID\" TEXT," + // 22: classId
                "\"GRADE_NUM\" TEXT," + // 23: gradeNum
                "\"LOGIN_ID\" TEXT," + // 24: loginId
                "\"IS_BIND_CHILD\" TEXT," + // 25: isBindChild
                "\"IS_COUNTRY_USER\" TEXT," + // 26: isCountryUser
                "\"IS_MANAGER\" TEXT," + // 27: isManager
                "\"IS_HEAD_MASTER\" INTEGER NOT NULL ," + // 28: isHeadMaster
                "\"LIMIT_MODULES\" TEXT," + // 29: limitModules
                "\"M_LIMIT_RIGHTS\" INTEGER NOT NULL );"); // 30: mLimitRights
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does nothing. Without it, SQLite
        // reports an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"M__USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, M_User entity) {
        // Statements can be reused from one entity to the next, and null fields below are skipped
        // instead of bound. Without this reset, a skipped index would keep the previous entity's
        // value: if entity A had mobile "x" and entity B has a null mobile, B's row would get "x".
        // After clearing, every skipped parameter is written as NULL.
        stmt.clearBindings();

        // SQLite parameters are 1-based, so each bind index is the Property ordinal plus one:
        // areaCode, ordinal 0, goes to index 1.
        String areaCode = entity.getAreaCode();
        if (areaCode != null) {
            stmt.bindString(1, areaCode);
        }

        // A null userid is left unbound and becomes NULL, which the NOT NULL primary key makes
        // SQLite reject.
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }

        String userhead = entity.getUserhead();
        if (userhead != null) {
            stmt.bindString(4, userhead);
        }

        String dutyId = entity.getDutyId();
        if (dutyId != null) {
            stmt.bindString(5, dutyId);
        }

        String dutyname = entity.getDutyname();
        if (dutyname != null) {
            stmt.bindString(6, dutyname);
        }

        String positionId = entity.getPositionId();
        if (positionId != null) {
            stmt.bindString(7, positionId);
        }

        String positionName = entity.getPositionName();
        if (positionName != null) {
            stmt.bindString(8, positionName);
        }

        String relativeid = entity.getRelativeid();
        if (relativeid != null) {
            stmt.bindString(9, relativeid);
        }

        String relativename = entity.getRelativename();
        if (relativename != null) {
            stmt.bindString(10, relativename);
        }

        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(11, className);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(12, status);
        }

        String isHaveValidChild = entity.getIsHaveValidChild();
        if (isHaveValidChild != null) {
            stmt.bindString(13, isHaveValidChild);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(14, birthday);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(15, sex);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(16, signature);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(17, mobile);
        }

        String areaName = entity.getAreaName();
        if (areaName != null) {
            stmt.bindString(18, areaName);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(19, email);
        }

        String emailStatus = entity.getEmailStatus();
        if (emailStatus != null) {
            stmt.bindString(20, emailStatus);
        }

        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(21, schoolId);
        }

        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(22, schoolName);
        }

        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(23, classId);
        }

        String gradeNum = entity.getGradeNum();
        if (gradeNum != null) {
            stmt.bindString(24, gradeNum);
        }

        String loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindString(25, loginId);
        }

        String isBindChild = entity.getIsBindChild();
        if (isBindChild != null) {
            stmt.bindString(26, isBindChild);
        }

        String isCountryUser = entity.getIsCountryUser();
        if (isCountryUser != null) {
            stmt.bindString(27, isCountryUser);
        }

        String isManager = entity.getIsManager();
        if (isManager != null) {
            stmt.bindString(28, isManager);
        }
        // The int is bound on every call because it cannot be null, and bindLong widens it to
        // long. Ordinal 28 maps to index 29.
        stmt.bindLong(29, entity.getIsHeadMaster());

        // A null list leaves index 30 NULL, and readEntity turns NULL back into a null list
        // without calling splitToList. A non-null list, including an empty one, is passed to
        // joinToString, so what an empty list stores depends on the converter.
        List<String> limitModules = entity.getLimitModules();
        if (limitModules != null) {
            stmt.bindString(30, limitModulesConverter.joinToString(limitModules));
        }
        // The final parameter, index 31, takes the last ordinal, 30.
        stmt.bindLong(31, entity.getMLimitRights());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, M_User entity) {
        // This overload binds the same 31 indexes in the same order with the same null skipping as
        // the DatabaseStatement version above. The two must be changed together or the two
        // statement types will write different rows.
        stmt.clearBindings();

        String areaCode = entity.getAreaCode();
        if (areaCode != null) {
            stmt.bindString(1, areaCode);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }

        String userhead = entity.getUserhead();
        if (userhead != null) {
            stmt.bindString(4, userhead);
        }

        String dutyId = entity.getDutyId();
        if (dutyId != null) {
            stmt.bindString(5, dutyId);
        }

        String dutyname = entity.getDutyname();
        if (dutyname != null) {
            stmt.bindString(6, dutyname);
        }

        String positionId = entity.getPositionId();
        if (positionId != null) {
            stmt.bindString(7, positionId);
        }

        String positionName = entity.getPositionName();
        if (positionName != null) {
            stmt.bindString(8, positionName);
        }

        String relativeid = entity.getRelativeid();
        if (relativeid != null) {
            stmt.bindString(9, relativeid);
        }

        String relativename = entity.getRelativename();
        if (relativename != null) {
            stmt.bindString(10, relativename);
        }

        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(11, className);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(12, status);
        }

        String isHaveValidChild = entity.getIsHaveValidChild();
        if (isHaveValidChild != null) {
            stmt.bindString(13, isHaveValidChild);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(14, birthday);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(15, sex);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(16, signature);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(17, mobile);
        }

        String areaName = entity.getAreaName();
        if (areaName != null) {
            stmt.bindString(18, areaName);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(19, email);
        }

        String emailStatus = entity.getEmailStatus();
        if (emailStatus != null) {
            stmt.bindString(20, emailStatus);
        }

        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(21, schoolId);
        }

        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(22, schoolName);
        }

        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(23, classId);
        }

        String gradeNum = entity.getGradeNum();
        if (gradeNum != null) {
            stmt.bindString(24, gradeNum);
        }

        String loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindString(25, loginId);
        }

        String isBindChild = entity.getIsBindChild();
        if (isBindChild != null) {
            stmt.bindString(26, isBindChild);
        }

        String isCountryUser = entity.getIsCountryUser();
        if (isCountryUser != null) {
            stmt.bindString(27, isCountryUser);
        }

        String isManager = entity.getIsManager();
        if (isManager != null) {
            stmt.bindString(28, isManager);
        }
        stmt.bindLong(29, entity.getIsHeadMaster());

        List<String> limitModules = entity.getLimitModules();
        if (limitModules != null) {
            // The list is joined to text with the same converter instance as in the other
            // overload.
            stmt.bindString(30, limitModulesConverter.joinToString(limitModules));
        }
        stmt.bindLong(31, entity.getMLimitRights());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits at offset+1 because userid is ordinal 1, not the first column. Offset is
        // where this entity's columns start in the cursor, so with offset 0 the key comes from
        // column 1 and with offset 31 from column 32.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    public M_User readEntity(Cursor cursor, int offset) {
        // The entity is built through its constructor, with arguments in ordinal order, so the
        // constructor's parameter order must match the Property list. Each text column is checked
        // with isNull so that SQL NULL becomes a Java null. The two int columns are read directly
        // because their NOT NULL columns always hold a value. The module text is split into a list
        // only when it is not NULL.
        M_User entity = new M_User(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // areaCode
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userhead
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dutyId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dutyname
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // positionId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // positionName
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // relativeid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // relativename
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // className
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // status
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // isHaveValidChild
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // birthday
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // sex
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // signature
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mobile
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // areaName
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // email
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // emailStatus
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // schoolId
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // schoolName
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // classId
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // gradeNum
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // loginId
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // isBindChild
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // isCountryUser
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // isManager
                cursor.getInt(offset + 28), // isHeadMaster
                cursor.isNull(offset + 29) ? null : limitModulesConverter.splitToList(cursor.getString(offset + 29)), // limitModules
                cursor.getInt(offset + 30) // mLimitRights
        );
        // Each call returns a new object; nothing is cached here.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, M_User entity, int offset) {
        // This overload overwrites every field of an existing entity from the same offsets as the
        // constructor version, so a NULL column sets the field to null instead of keeping its old
        // value.
        entity.setAreaCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserhead(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDutyId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDutyname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPositionId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPositionName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRelativeid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRelativename(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setClassName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsHaveValidChild(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBirthday(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSex(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSignature(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMobile(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAreaName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setEmail(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setEmailStatus(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSchoolId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSchoolName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setClassId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setGradeNum(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setLoginId(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setIsBindChild(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setIsCountryUser(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setIsManager(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // getInt is used without a null check, matching the NOT NULL IS_HEAD_MASTER column.
        entity.setIsHeadMaster(cursor.getInt(offset + 28));
        // A NULL column yields a null list. Otherwise the stored text is split back into a list by
        // the shared converter.
        entity.setLimitModules(cursor.isNull(offset + 29) ? null : limitModulesConverter.splitToList(cursor.getString(offset + 29)));
        // The last column, offset+30, fills mLimitRights.
        entity.setMLimitRights(cursor.getInt(offset + 30));
    }

    @Override
    protected final String updateKeyAfterInsert(M_User entity, long rowId) {
        // The rowId that SQLite assigns is ignored, because the key is the userid string already
        // set on the entity before the insert.
        return entity.getUserid();
    }

    @Override
    public String getKey(M_User entity) {
        // Returns null for a null entity instead of throwing, and otherwise returns the userid,
        // which may itself be null.
        return entity != null ? entity.getUserid() : null;
    }

    @Override
    public boolean hasKey(M_User entity) {
        // True only when a userid is set, because the userid is the primary key.
        return entity.getUserid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, so the base class treats M_User rows as updatable and not as insert-only.
        return true;
    }

}
