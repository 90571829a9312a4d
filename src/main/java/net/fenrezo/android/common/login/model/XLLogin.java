/*
 * Login record stored with greenDAO: login id, user id, password, token, current-account flag,
 * login status, password type and last login time. The user profile is a to-one relation keyed by
 * userId and loaded lazily through the DaoSession set by __setDaoSession. Until a session is
 * attached, delete, refresh and update throw DaoException, and so does any getUser call that needs
 * a reload. setIsLogin and isLogin map the status field to CURRENT and NOT_CURRENT.
 */
package net.fenrezo.android.common.login.model;

import java.io.Serializable;

import net.fenrezo.greendao.dao.XLLoginDao;
import net.fenrezo.greendao.dao.DaoSession;

import org.greenrobot.greendao.DaoException;

/**
 * 登录所需要的用户信息
 */
@SuppressWarnings("unused")
public class XLLogin implements Serializable {

    private static final long serialVersionUID = 2124910642333940226L;

    public static final int CURRENT = 1; //表示当前最新账号
    public static final int NOT_CURRENT =0;

    private String loginUserId;//登陆Id
    private String userId;//基标识
    private String password;//用户密码
    private String token;//token
    private int status;//当前用户是否为最新账户
    private int loginStatus;//登陆状态：1为未注册完成；2为老师没有设置账号
    private int passwordType;//密码类型 //1密码合格
    private long lastLoginTime;//上次登陆时间

    //userId字段作为外键 连接到 M_User的userid
    private M_User user;//用户信息

    public XLLogin(String loginUserId, String userId, String password, String token, int status, int loginStatus,
            int passwordType, long lastLoginTime) {
        this.loginUserId = loginUserId;
        this.userId = userId;
        this.password = password;
        this.token = token;
        this.status = status;
        this.loginStatus = loginStatus;
        this.passwordType = passwordType;
        this.lastLoginTime = lastLoginTime;
    }

    public XLLogin() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsLogin(boolean isLogin){
        // True stores CURRENT (1) and false stores NOT_CURRENT (0); isLogin reads true only for 1,
        // so any other stored status also counts as not logged in.
        this.status = isLogin ? CURRENT : NOT_CURRENT;
    }

    public boolean isLogin(){
        return this.status == CURRENT;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public int getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(int passwordType) {
        this.passwordType = passwordType;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    /**
     * Records which userId the cached user was loaded for. Like the session fields below it is
     * transient, so a deserialized copy starts unresolved and detached.
     */
    private transient String user__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public M_User getUser() {
        String __key = this.userId;
        // The test is by reference, so a new String equal to the old id still triggers a reload; a
        // first call or a changed userId does as well.
        if (user__resolvedKey == null || user__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock and only the two assignments are synchronized, so
            // user and its resolved key are set together here and in setUser.
            M_User userNew = daoSession.getM_UserDao().load(__key);
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(M_User user) {
        synchronized (this) {
            this.user = user;
            // The userid of the given profile, or null, becomes the resolved key, so when it is
            // not null the next getUser returns this object without a DAO lookup.
            userId = user == null ? null : user.getUserid();
            user__resolvedKey = userId;
        }
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient XLLoginDao myDao;

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity, clearing both the session used by getUser and the DAO
        // used by delete, refresh and update.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getXLLoginDao() : null;
    }

    public String getUserIcon() {
        // Goes through getUser, so it throws DaoException when a reload is needed and no session
        // is attached; it returns an empty string when no profile loads.
        M_User user = getUser();
        return user == null ? "": user.getUserhead();
    }
}
