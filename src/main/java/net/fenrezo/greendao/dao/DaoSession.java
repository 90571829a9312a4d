/*
 * Builds one ready DAO per entity from the configs a DaoMaster registered. Each config is cloned
 * before its identity scope is set, so every session keeps its own entity cache while sharing the
 * table metadata. The DAOs are then created with this session and registered under their entity
 * classes, so generic session calls by entity class reach the right DAO. clear empties all seven
 * caches at once, and the getters hand out the same DAO instances for the session's whole life.
 */
package net.fenrezo.greendao.dao;

import java.util.Map;

import net.fenrezo.greendao.entity.FileBlockInfoTable;
import net.fenrezo.android.common.compress.info.FileUploadedInfo;
import net.fenrezo.greendao.entity.LocalFiles;
import net.fenrezo.greendao.entity.LocateTagWords;
import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.login.model.XLLogin;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity for a session.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; their identity scopes hold this session's cached
     * entities.
     */
    private final DaoConfig fileBlockInfoTableDaoConfig;
    private final DaoConfig fileUploadedInfoTableDaoConfig;
    private final DaoConfig localFilesDaoConfig;
    private final DaoConfig locateTagWordsDaoConfig;
    private final DaoConfig m_ChildDaoConfig;
    private final DaoConfig m_UserDaoConfig;
    private final DaoConfig xLLoginDaoConfig;

    /**
     * Built once in the constructor and never replaced, so every caller of a getter shares the
     * same DAO and cache.
     */
    private final FileBlockInfoTableDao fileBlockInfoTableDao;
    private final FileUploadedInfoTableDao fileUploadedInfoTableDao;
    private final LocalFilesDao localFilesDao;
    private final LocateTagWordsDao locateTagWordsDao;
    private final M_ChildDao m_ChildDao;
    private final M_UserDao m_UserDao;
    private final XLLoginDao xLLoginDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the master's shared config; the get
        // returns null, and the clone call then throws, if DaoMaster did not register this DAO
        // class.
        fileBlockInfoTableDaoConfig = daoConfigMap.get(FileBlockInfoTableDao.class).clone();
        fileBlockInfoTableDaoConfig.initIdentityScope(type);

        fileUploadedInfoTableDaoConfig = daoConfigMap.get(FileUploadedInfoTableDao.class).clone();
        fileUploadedInfoTableDaoConfig.initIdentityScope(type);

        localFilesDaoConfig = daoConfigMap.get(LocalFilesDao.class).clone();
        localFilesDaoConfig.initIdentityScope(type);

        locateTagWordsDaoConfig = daoConfigMap.get(LocateTagWordsDao.class).clone();
        locateTagWordsDaoConfig.initIdentityScope(type);

        m_ChildDaoConfig = daoConfigMap.get(M_ChildDao.class).clone();
        m_ChildDaoConfig.initIdentityScope(type);

        m_UserDaoConfig = daoConfigMap.get(M_UserDao.class).clone();
        m_UserDaoConfig.initIdentityScope(type);

        xLLoginDaoConfig = daoConfigMap.get(XLLoginDao.class).clone();
        xLLoginDaoConfig.initIdentityScope(type);

        // Every config has its identity scope set before any DAO is built from it, and each DAO
        // receives this session as its owner.
        fileBlockInfoTableDao = new FileBlockInfoTableDao(fileBlockInfoTableDaoConfig, this);
        fileUploadedInfoTableDao = new FileUploadedInfoTableDao(fileUploadedInfoTableDaoConfig, this);
        localFilesDao = new LocalFilesDao(localFilesDaoConfig, this);
        locateTagWordsDao = new LocateTagWordsDao(locateTagWordsDaoConfig, this);
        m_ChildDao = new M_ChildDao(m_ChildDaoConfig, this);
        m_UserDao = new M_UserDao(m_UserDaoConfig, this);
        xLLoginDao = new XLLoginDao(xLLoginDaoConfig, this);

        registerDao(FileBlockInfoTable.class, fileBlockInfoTableDao);
        // The entity class FileUploadedInfo is paired with FileUploadedInfoTableDao, so
        // session-level calls made with that class go to that DAO even though the two names
        // differ.
        registerDao(FileUploadedInfo.class, fileUploadedInfoTableDao);
        registerDao(LocalFiles.class, localFilesDao);
        registerDao(LocateTagWords.class, locateTagWordsDao);
        registerDao(M_Child.class, m_ChildDao);
        registerDao(M_User.class, m_UserDao);
        registerDao(XLLogin.class, xLLoginDao);
    }

    /**
     * Empties only the cached entities of this session; database rows are untouched, and later
     * loads build fresh objects from the database.
     */
    public void clear() {
        fileBlockInfoTableDaoConfig.clearIdentityScope();
        fileUploadedInfoTableDaoConfig.clearIdentityScope();
        localFilesDaoConfig.clearIdentityScope();
        locateTagWordsDaoConfig.clearIdentityScope();
        m_ChildDaoConfig.clearIdentityScope();
        m_UserDaoConfig.clearIdentityScope();
        xLLoginDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor; callers must use the same session to
     * share its cache.
     */
    public FileBlockInfoTableDao getFileBlockInfoTableDao() {
        return fileBlockInfoTableDao;
    }

    public FileUploadedInfoTableDao getFileUploadedInfoTableDao() {
        return fileUploadedInfoTableDao;
    }

    public LocalFilesDao getLocalFilesDao() {
        return localFilesDao;
    }

    public LocateTagWordsDao getLocateTagWordsDao() {
        return locateTagWordsDao;
    }

    public M_ChildDao getM_ChildDao() {
        return m_ChildDao;
    }

    public M_UserDao getM_UserDao() {
        return m_UserDao;
    }

    public XLLoginDao getXLLoginDao() {
        return xLLoginDao;
    }

}
