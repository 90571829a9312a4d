/*
 * Central access point for the signed-in account: it caches the current M_User and the active
 * XLLogin in memory, loads each lazily from AccountDbHelper on first read, and writes every change
 * straight back through AccountDbHelper. Roles come from comparing the user's dutyId with fixed
 * strings. For parent accounts most getters answer with the selected child's data, kept in
 * ChildSessionManager, instead of the parent's own. Login, user-info refresh, child switching and
 * logout go through LoginApi calls, and signing out is done by flipping the login row's status and
 * then dropping the cached fields.
 */
package net.fenrezo.android.common.login;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.model2.UserHeadUpdateEvent;
import net.fenrezo.android.common.bus.RxBus;
import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.login.model.RE_GetUserInfo;
import net.fenrezo.android.common.login.model.RE_Login;
import net.fenrezo.android.common.login.model.XLLogin;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;

public class AccountManager {
    /**
     * Created eagerly when the class loads and never reset, so the locked branch in getInstance
     * does not run.
     */
    private static volatile AccountManager instance = new AccountManager();
    /**
     * Cached signed-in user; null means not loaded yet, and getCurrentUser then queries the
     * database again.
     */
    private M_User currentUser;
    /**
     * Child state for parent accounts; getters that mix it with the user's own data check
     * isCurrentParent first.
     */
    private ChildSessionManager repository;
    /**
     * Cached active login; null means it is reloaded from the active-login query on the next read.
     */
    private XLLogin loginInfo;

    private AccountManager() {
        repository = new ChildSessionManager();
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * TextUtils.equals accepts a null dutyId; the checks below get the same by calling equals on
     * the constant.
     */
    public static boolean isEducationStaff(String dutyId) {
        return TextUtils.equals(dutyId, "EDUCATION_MANAGER")
                || TextUtils.equals(dutyId, "EDUCATION_STAFF");
    }


    public static boolean isParent(String dutyId) {
        return "PARENT".equals(dutyId);
    }

    public static boolean isStudent(String dutyId) {
        return "STUDENT".equals(dutyId);
    }

    public static boolean isTeacher(String dutyId) {
        return "TEACHER".equals(dutyId);
    }

    public static boolean isEducationManager(String dutyId) {
        return "EDUCATION_MANAGER".equals(dutyId);
    }

    public void login(String loginUserId, String password, String type, HttpCallBack<RE_Login> callback) {
        repository.login(loginUserId, password, type, callback);
    }

    /**
     * Only parents can switch; for any other role nothing happens and the callback is never
     * invoked.
     */
    public void switchChild(XLBaseActivity activity, String userId, LoginResultCallback callback) {
        if (isCurrentParent()) {
            repository.loadChildrenForParent(activity, getUserId(), userId, callback);
        }
    }

    public void switchDefaultChild(XLBaseActivity activity, LoginResultCallback callback) {
        switchChild(activity, "", callback);
    }

    /**
     * A null callback is passed, so nobody is told the result of the reload.
     */
    public void resetChild(XLBaseActivity activity) {
        if (isCurrentParent()) {
            switchDefaultChild(activity, null);
        }
    }

    public List<M_Child> getChildren() {
        return repository.getChildren();
    }

    public int getChildCount() {
        return repository.getChildCount();
    }

    public void clearChildren() {
        repository.deselectCurrentChild();
    }

    /**
     * Tries to make this user's first child active; when there is none, IsHaveValidChild is set to
     * "0" and written to the database so the flag outlasts the in-memory cache.
     */
    public boolean checkHasValidChild() {
        boolean hasChild = repository.activateFirstChild(getUserId());
        if (!hasChild) {
            M_User currentUser = getCurrentUser();
            if (currentUser != null) {
                currentUser.setIsHaveValidChild("0");
                // 持久化
                setCurrentUser(currentUser);
            }
        }
        return hasChild;
    }

    public M_Child getCurrentChild() {
        return repository.getCurrentChild();
    }

    public void setCurrentChild(M_Child child) {
        repository.switchChild(child, getUserId());
    }

    /**
     * isCurrentStudent can only be true with a cached user, because getDutyId falls back to a
     * blank id without one, so getCurrentUser() is not null in that branch; other roles take the
     * current child's grade or a blank one.
     */
    public String getGradeNum() {
        boolean currentStudent = isCurrentStudent();
        return currentStudent ? getCurrentUser().getGradeNum()
                : getInstance().getCurrentChild() == null ? "" : getInstance().getCurrentChild().getGradeNum();
    }

    public String getAreaName() {
        if (isCurrentParent()) {
            return repository.getCurrentAreaName();
        }
        return getCurrentUser() == null ? "" : getCurrentUser().getAreaName();
    }

    public M_Child getChildById(String userId) {
        return repository.findChildByStudentId(userId);
    }

    /**
     * Order matters: a blank password for the same login id is replaced by the stored one, and
     * that lookup must run before clearLoginInfo drops the cached login.
     */
    public void saveLoginResult(RE_Login data, String loginUserId, String password) {
        if (TextUtils.isEmpty(password) && AccountManager.getInstance().getLoginInfo() != null) {
            if (CollectionUtils2.isEqual(loginUserId, AccountManager.getInstance().getLoginInfo().getLoginUserId())) {
                password = AccountManager.getInstance().getPassword();
            }
        }
        // Deactivates the previous login first; if data or its user is null the method stops after
        // this, so no login is left active and isLoggedIn turns false unless another row still has
        // Status 1.
        clearLoginInfo();
        if (data != null) {
            M_User user = data.getUser();
            if (user != null) {
                setCurrentUser(user);
                saveLoginInfo(new XLLogin(loginUserId, user.getUserid(), password, data.getToken(), 1, data.getLoginStatus(), data.getPasswordType(), System.currentTimeMillis()));
                // The limited-module list from the login reply is stored in LoginSyncCache
                // alongside the new login.
                LoginSyncCache.getInstance().saveValue("KEY_LIMIT_MODULES", data.getLimitModules());
            }
        }
    }

    /**
     * The cache is updated even when saveEntity caught a full-disk error, so the in-memory login
     * is what the rest of the app sees.
     */
    public void saveLoginInfo(XLLogin loginInfo) {
        AccountDbHelper.getInstance().saveEntity(loginInfo);
        this.loginInfo = loginInfo;
    }

    public XLLogin getLoginInfo() {
        // Because null also marks not loaded, this runs the query on every call while no active
        // login exists.
        if (loginInfo == null) {
            loginInfo = AccountDbHelper.getInstance().getCurrentLogin();
        }
        return loginInfo;
    }

    public XLLogin getLoginInfoByUserId(String userId) {
        return AccountDbHelper.getInstance().getLoginByUserId(userId);
    }

    public List<XLLogin> getAllLogins() {
        return AccountDbHelper.getInstance().getAllLogins();
    }

    /**
     * The user name is used directly as the XLLogin key, and its sync cache entries are cleared
     * first.
     */
    public void deleteLogin(String username) {
        LoginSyncCache.getInstance().clearAll(username);
        AccountDbHelper.getInstance().deleteLoginByKey(username);
    }

    /**
     * The row is kept with status 0 rather than deleted, so a login with a saved password still
     * appears in getAllLogins.
     */
    private void clearLoginInfo() {
        XLLogin loginInfo = getLoginInfo();
        if (loginInfo != null) {
            loginInfo.setStatus(0);
            AccountDbHelper.getInstance().saveEntity(loginInfo);
            this.loginInfo = null;
        }
    }

    /**
     * Every setter below goes through here, so each change is persisted immediately.
     */
    public void setCurrentUser(M_User user) {
        this.currentUser = user;
        saveCurrentUser();
    }

    public void saveCurrentUser() {
        AccountDbHelper.getInstance().saveEntity(currentUser);
    }

    public M_User getCurrentUser() {
        if (currentUser == null) {
            currentUser = AccountDbHelper.getInstance().getCurrentUser();
        }
        return currentUser;
    }

    /**
     * Only drops the cached object; the row stays, and getCurrentUser would find it again while
     * its login still has Status 1, which is why clearSession deactivates the login right after.
     */
    private void clearCurrentUser() {
        currentUser = null;
    }

    public void setUserHead(String headUrl) {
        M_User user = getCurrentUser();
        if (user != null) {
            user.setUserhead(headUrl);
            setCurrentUser(user);
        }
    }

    public void setPassword(String password) {
        XLLogin xlLogin = getLoginInfo();
        if (xlLogin != null) {
            xlLogin.setPassword(password);
            saveLoginInfo(xlLogin);
        }
    }


    /**
     * A parent with no selected child falls back to the parent's own id; other roles always get
     * their own id.
     */
    public String getDisplayUserId() {
        if (isCurrentParent()) {
            return TextUtils.isEmpty(getChildUserId()) ? getUserId() : getChildUserId();
        } else {
            return getUserId();
        }
    }

    public String getDisplayName() {
        if (isCurrentParent()) {
            return TextUtils.isEmpty(getChildUsername()) ? getUsername() : getChildUsername();
        } else {
            return getUsername();
        }
    }

    public String getToken() {
        return getLoginInfo() == null ? "" : getLoginInfo().getToken();
    }

    public String getUserHead() {
        return getCurrentUser() == null ? "" : getCurrentUser().getUserhead();
    }

    public String getUserId() {
        return getCurrentUser() == null ? "" : getCurrentUser().getUserid();
    }

    public String getPassword() {
        return getLoginInfo() == null ? "" : getLoginInfo().getPassword();
    }

    public String getUsername() {
        return getCurrentUser() == null ? "" : getCurrentUser().getUsername();
    }

    public void setUsername(String username) {
        M_User user = getCurrentUser();
        if (user != null) {
            user.setUsername(username);
            setCurrentUser(user);
        }
    }

    public boolean isLoggedIn() {
        return getLoginInfo() != null;
    }

    /**
     * A null or blank id never matches, even when no user is cached.
     */
    public boolean isCurrentUser(String userId) {
        return !TextUtils.isEmpty(userId) && userId.equals(getUserId());
    }

    public String getChildUsername() {
        return repository.getCurrentStudentName();
    }

    /**
     * Other roles always get a blank id, even if the repository still holds a selected child.
     */
    public String getChildUserId() {
        return isCurrentParent() && repository != null ? repository.getCurrentStudentId() : "";
    }

    public String getChildSchoolId() {
        return repository.getCurrentSchoolId();
    }

    public String getChildSchoolName() {
        return repository.getCurrentSchoolName();
    }

    public String getChildUserHead() {
        return repository.getCurrentStudentHead();
    }

    public String getDisplaySchoolId() {
        if (isCurrentParent()) {
            return getChildSchoolId();
        } else {
            return getSchoolId();
        }
    }

    public String getDisplayAvatar() {
        if (getInstance().isCurrentParent()) {
            return getChildUserHead();
        } else {
            return getUserHead();
        }
    }

    public void setChildAvatar(String head) {
        repository.updateStudentHead(head);
    }

    /**
     * 更新头像
     */
    public void updateUserHead(String headUrl) {
        if (!TextUtils.isEmpty(headUrl)) {
            // Compares with the avatar currently shown, the child's for parents, so an unchanged
            // URL posts no event and writes nothing.
            boolean sameHead = CollectionUtils2.isSameText(headUrl, isCurrentParent() ? getChildUserHead() : getUserHead());
            if (!sameHead) {
                RxBus.getInstance().post(new UserHeadUpdateEvent());
                if (isCurrentParent()) {
                    setChildAvatar(headUrl);
                } else {
                    setUserHead(headUrl);
                }
            }
        }
    }

    public String getChildUserIdOrSelf() {
        return isCurrentParent() ? getChildUserId() : getUserId();
    }

    public void clearChildCache() {
        repository.deactivateCurrentChild();
    }

    public void logout() {
        clearSession(buildLogoutCall(null));
    }

    /**
     * Same local sign-out as logout, but the given login id is passed to the logout request, where
     * logout passes null.
     */
    public void logoutRemote(String loginId) {
        clearSession(buildLogoutCall(loginId));
    }

    private XLCall buildLogoutCall(String loginId) {
        return LoginApi.api.logout(loginId);
    }

    public boolean isEducationAdmin() {
        return isCurrentEducationManager() || isSchoolManager();
    }

    public boolean isEducationManagerOrStaff() {
        return isCurrentEducationManager() || isCurrentEducationStaff();
    }

    public boolean isCurrentEducationStaff() {
        return "EDUCATION_STAFF".equals(getDutyId());
    }


    public boolean isCurrentEducationManager() {
        return isEducationManager(getDutyId());
    }

    public boolean isSchoolManager() {
        return "SCHOOL_MANAGER".equals(getDutyId());
    }

    public boolean isSchoolManagerOrTeacher() {
        return getInstance().isSchoolManager() || getInstance().isCurrentTeacher();
    }

    public boolean isCurrentParent() {
        return isParent(getDutyId());
    }

    public boolean isCurrentStudent() {
        return isStudent(getDutyId());
    }

    public boolean isCurrentTeacher() {
        return isTeacher(getDutyId());
    }

    public boolean isHeadMaster() {
        // IsHeadMaster is an integer column; only the value 1 counts.
        return getCurrentUser() != null && getCurrentUser().getIsHeadMaster() == 1;
    }

    public boolean isManager() {
        return "1".equals(getIsManager());
    }

    public String getDutyId() {
        return getCurrentUser() == null ? "" : getCurrentUser().getDutyId();
    }

    public String getPositionId() {
        return getCurrentUser() == null ? "" : getCurrentUser().getPositionId();
    }


    public String getSchoolId() {

        // Parents get the selected child's school from the repository; others get their own, or a
        // blank id when no user is cached.
        return isCurrentParent() ? repository.getCurrentSchoolId() : getCurrentUser() == null ? "" : getCurrentUser().getSchoolId();
    }

    public String getClassId() {
        return isCurrentParent() ? repository.getCurrentClassId() : getCurrentUser() == null ? "" : getCurrentUser().getClassId();

    }

    public String getClassName() {
        return isCurrentParent() ? repository.getCurrentClassName() : getCurrentUser() == null ? "" : getCurrentUser().getClassName();


    }

    public String getSchoolName() {
        return isCurrentParent() ? repository.getCurrentSchoolName() : getCurrentUser() == null ? "" : getCurrentUser().getSchoolName();
    }

    public String getRelativeName() {
        return getCurrentUser() == null ? "" : getCurrentUser().getRelativename();
    }

    public String getIsManager() {
        return getCurrentUser() == null ? "" : getCurrentUser().getIsManager();
    }

    public void setAutoSync(boolean isAutoSync) {
        // Auto sync is mapped onto whether the repository includes inactive children.
        repository.setIncludeInactive(isAutoSync);
    }

    public void refreshUserInfo() {
        fetchUserInfo(null);
    }

    public void fetchUserInfo(UserInfoCallback callback) {
        XLCall call = LoginApi.api.getUserInfo();
        // The callback doubles as lifecycle owner when it implements LifecycleOwner; otherwise
        // null is passed and the request is tied to no lifecycle.
        call.execute(callback instanceof LifecycleOwner ? (LifecycleOwner) callback : null, new HttpCallBack<RE_GetUserInfo>() {
            @Override
            public void onReqSuccess(RE_GetUserInfo result) {
                sync(result);
            }

            @Override
            public void onReqFailed(String errorMsg, String failCode) {

            }

            public void sync(RE_GetUserInfo result) {
                M_User currentUser = getCurrentUser();
                M_User user = result.getUser();
                if (currentUser != null && user != null) {
                    // The reply is applied only if it is for the user still cached, so a reply
                    // arriving after an account switch is dropped and the callback is never
                    // called.
                    if (TextUtils.equals(currentUser.getUserid(), user.getUserid())) {
                        // Only the fields below are copied; others such as GradeNum, SchoolName,
                        // IsManager and LimitModules keep their stored values.
                        currentUser.setAreaName(user.getAreaName());
                        currentUser.setAreaCode(user.getAreaCode());
                        currentUser.setUsername(user.getUsername());
                        currentUser.setUserhead(user.getUserhead());
                        currentUser.setDutyId(user.getDutyId());
                        currentUser.setDutyname(user.getDutyname());
                        currentUser.setPositionId(user.getPositionId());
                        currentUser.setPositionName(user.getPositionName());
                        currentUser.setRelativename(user.getRelativename());
                        currentUser.setRelativeid(user.getRelativeid());
                        currentUser.setStatus(user.getStatus());
                        currentUser.setSex(user.getSex());
                        currentUser.setClassName(user.getClassName());
                        currentUser.setClassId(user.getClassId());
                        currentUser.setSchoolId(user.getSchoolId());
                        currentUser.setIsHeadMaster(user.getIsHeadMaster());
                        setCurrentUser(currentUser);
                        if (callback != null) {
                            callback.onUserLoaded(currentUser);
                        }
                    }
                }
            }
        });
    }

    public void switchChildAccount(XLBaseFragment ctx, String childId, SwitchChildCallback callback) {
        XLCall call = LoginApi.api.switchCurrentKid(childId);
        call.execute(ctx, new HttpCallBack<RE_Result>() {
            @Override
            public void onReqSuccess(RE_Result result) {
                // The reply body is not inspected; any successful request is reported as true.
                applySwitchResult(result);
            }

            public void applySwitchResult(RE_Result result) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onReqFailed(String errorMsg, String failCode) {
                // Shows the server's error text, or a default retry message, then reports false.
                ToastUtils.createSnackbarOrDefault(errorMsg, "切换孩子出错，请重试");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Order matters: the token check runs before clearLoginInfo and the parent check before
     * clearCurrentUser, because both read state that the last two calls remove.
     */
    public void clearSession(@Nullable XLCall runCallRemote) {
        // 本地的重头来
        if (runCallRemote != null && !TextUtils.isEmpty(getToken())) {
            // Executed with no lifecycle owner and no callback, so its outcome is not observed and
            // local sign-out goes ahead either way.
            runCallRemote.execute(null, null);
        }
        if (AccountManager.getInstance().isCurrentParent()) {
            repository.clearSession();
        }
        clearCurrentUser();
        clearLoginInfo();
    }


    public interface SwitchChildCallback {
        void onResult(boolean success);
    }

    public interface UserInfoCallback {
        void onUserLoaded(M_User user);
    }

    public interface LoginResultCallback {
        void onResult(boolean valid, String prompt, String path);
    }
}
