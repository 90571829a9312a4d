/*
 * Keeps the children linked to a parent account, and which of them is active, in fields mirrored
 * into AccountDbHelper. login and loadChildrenForParent fetch the children from the server and
 * pass them to storeChildren, which wipes the previous session and saves the new list.
 * activateChild then marks one child active with login status 1 and saves it. When a field is
 * null, getCurrentChild and getChildren reload it from the database. Activating a child first
 * saves the previously held one with status 0.
 */
package net.fenrezo.android.common.login;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.login.model.RE_GetChildByParentId;
import net.fenrezo.android.common.login.model.RE_Login;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;

class ChildSessionManager {
    /**
     * Null until activateChild sets it or getCurrentChild loads it; clearSession,
     * deselectCurrentChild and deactivateCurrentChild clear it again.
     */
    private M_Child currentChild;
    private List<M_Child> children;
    /**
     * When false, storeChildren drops every child whose status is false before keeping or saving
     * the list.
     */
    private boolean includeInactive = false;

    void setIncludeInactive(boolean b) {
        includeInactive = b;
    }

    /**
     * Runs on the default executor because both server calls block on getTask().getResult(). Each
     * outcome is posted to the UI thread before the callback runs.
     */
    void login(final String userId, final String password, final String sourceDesc, final HttpCallBack<RE_Login> callBack) {

        XLExecutor.DEFAULT.execute(new Runnable() {
            @Override
            public void run() {
                RE_Login reLogin = LoginApi.api.login(userId, password, "2", sourceDesc).getTask().getResult();
                // A null result or a false state ends the flow with the server's message and error
                // code, or with empty strings when there was no result.
                if (reLogin == null || CollectionUtils2.isFalse(reLogin.getState())) {
                    notifyLoginFailure(reLogin, callBack);
                    return;
                }
                // Only a parent account loads children; any other account succeeds at once with
                // nothing stored.
                if (reLogin.getUser() != null && AccountManager.isParent(reLogin.getUser().getDutyId())) {
                    String lastUserId = reLogin.getUser().getUserid();
                    // The parent's own id is sent as both userId and parentId, together with the
                    // token from the login just made.
                    RE_GetChildByParentId getChildrenRequest = LoginApi.api.getChildByParentId(reLogin.getToken(), lastUserId, lastUserId).getTask().getResult();
                    if (getChildrenRequest != null && !CollectionUtils2.isFalse(getChildrenRequest.getState())) {
                        // An empty child list still counts as a successful login. storeChildren is
                        // not reached, so the children stored earlier stay as they were.
                        if (CollectionUtils2.isEmpty(getChildrenRequest.getChilds())) {
                            notifyLoginSuccess(reLogin, callBack);
                            return;
                        }
                        storeChildren(getChildrenRequest.getChilds(), lastUserId);

                        // The status filter in storeChildren can leave the list empty; then no
                        // child is activated, but login still succeeds.
                        if (!CollectionUtils2.isEmpty(children)) {
                            activateChild(children.get(0), lastUserId);
                        }
                        notifyLoginSuccess(reLogin, callBack);
                    } else {
                        // A failed or missing child lookup fails the whole login with a fixed
                        // message and an empty error code, even though the login call itself
                        // succeeded.
                        dispatchFailure("获取孩子信息失败", "", callBack);
                    }
                } else {
                    notifyLoginSuccess(reLogin, callBack);
                }
            }
        });
    }

    private void notifyLoginSuccess(final RE_Login reLogin, final HttpCallBack<RE_Login> callBack) {
        XLExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onReqSuccess(reLogin);
            }
        });
    }


    private void notifyLoginFailure(final RE_Login reLogin, final HttpCallBack<RE_Login> callBack) {

        // Both message and code fall back to empty strings when the login result is null.
        dispatchFailure(reLogin != null ? reLogin.getMessage() : "",
                reLogin != null ? reLogin.getErrorCode() : "",
                callBack);
    }

    private void dispatchFailure(final String message, final String errorCode, final HttpCallBack<RE_Login> callBack) {
        XLExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onReqFailed(message, errorCode);
            }
        });
    }

    /**
     * Does nothing for an empty list or an empty user id; otherwise it overwrites every child's
     * user id with the given one.
     */
    private void assignUserId(List<M_Child> children, String userId) {
        if (CollectionUtils2.isEmpty(children) || TextUtils.isEmpty(userId)) {
            return;
        }

        for (M_Child child : children) {
            child.setUserId(userId);
        }

    }

    /**
     * Unlike login, this runs through call.execute with the activity and reports through
     * LoginResultCallback. A null callback means results are not reported.
     */
    void loadChildrenForParent(XLBaseActivity context,
                               final String userId,
                               final String preferredStudentId,
                               final AccountManager.LoginResultCallback loginResultCallback) {

        XLCall<RE_GetChildByParentId> call = LoginApi.api.getChildrenOfParent(userId);
        call.execute(context, new HttpCallBack<RE_GetChildByParentId>() {
            @Override
            public void onReqSuccess(RE_GetChildByParentId result) {
                onChildrenLoaded(result);
            }

            public void onChildrenLoaded(RE_GetChildByParentId result) {
                if (CollectionUtils2.isEmpty(result.getChilds())) {
                    if (loginResultCallback != null) {
                        loginResultCallback.onResult(false, "该家长无孩子", null);
                    }
                    return;
                }
                // The parent id comes from AccountManager, not from the userId argument used for
                // the request.
                String parentId = AccountManager.getInstance().getUserId();

                storeChildren(result.getChilds(), parentId);

                // The preferred student is looked up in the freshly stored list. If that student
                // is absent or was filtered out, the first remaining child becomes active.
                M_Child studentInfo = findChildByStudentId(preferredStudentId);
                if (studentInfo != null) {
                    activateChild(studentInfo, parentId);
                } else if (!CollectionUtils2.isEmpty(children)) {
                    activateChild(children.get(0), parentId);
                }
                // Success reports the first stored child's student id. If the status filter
                // emptied the list, this reports failure with the same message as the empty case.
                if (loginResultCallback != null && children.size() > 0) {
                    loginResultCallback.onResult(true, null, children.get(0).getStudentId());
                } else if (loginResultCallback != null) {
                    loginResultCallback.onResult(false, "该家长无孩子", null);
                }
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                if (loginResultCallback != null) {
                    loginResultCallback.onResult(false, errorMessage, null);
                }
            }
        });

    }


    String getCurrentGradeNum() {
        // Empty string when there is no active child.
        return getCurrentChild() == null ? "" : getCurrentChild().getGradeNum();
    }

    /**
     * The previous child is saved with status 0 here. Because getCurrentChild filled the field,
     * activateChild deactivates that same object again before saving the new one.
     */
    void switchChild(M_Child studentInfo, String userId) {
        M_Child previousChild = getCurrentChild();
        if (previousChild != null) {
            previousChild.setLoginStatus(0);
            AccountDbHelper.getInstance().saveEntity(previousChild);
        }

        activateChild(studentInfo, userId);
    }


    /**
     * Compares each child's student id with the argument. Returns null when the list is null,
     * empty or has no match.
     */
    M_Child findChildByStudentId(String userId) {
        if (!CollectionUtils2.isEmpty(getChildren())) {
            for (M_Child tempChild : getChildren()) {
                if (tempChild.getStudentId().equals(userId)) {
                    return tempChild;
                }
            }
        }
        return null;
    }

    /**
     * Clears both fields and deletes every stored child from the database.
     */
    void clearSession() {
        children = null;
        currentChild = null;

        AccountDbHelper.getInstance().deleteAllChildren();
    }

    /**
     * Changes the list passed in: user ids are overwritten and, unless includeInactive is set,
     * inactive entries are removed before a copy is kept. For example, with three children of
     * which the second has a false status, two are kept and saved. Clearing first leaves
     * currentChild null, so the following activateChild has no previous child to deactivate.
     */
    private void storeChildren(List<M_Child> children, String userId) {
        clearSession();

        assignUserId(children, userId);

        if (!includeInactive) {
            Iterator<M_Child> it = children.iterator();
            while (it.hasNext()) {
                M_Child tempChild = it.next();
                if (CollectionUtils2.isFalse(tempChild.getStatus())) {
                    it.remove();
                }
            }
        }
        this.children = new ArrayList<>(children);
        AccountDbHelper.getInstance().saveChildren(this.children);
    }

    M_Child getCurrentChild() {
        // Loads the active child from the database on first use and keeps it in the field.
        if (currentChild == null) {
            currentChild = AccountDbHelper.getInstance().getCurrentChild();
        }

        return currentChild;
    }

    List<M_Child> getChildren() {
        if (children == null) {
            // If the database returns null, the field stays null and the next call queries again.
            List<M_Child> loggedChildren = AccountDbHelper.getInstance().getLoggedChildren();
            if (loggedChildren != null) {
                children = new ArrayList<>(loggedChildren);
            }
        }
        return children;
    }

    String getCurrentStudentId() {
        return getCurrentChild() != null ? getCurrentChild().getStudentId() : "";
    }

    /**
     * Uses the first child of the list, loading the list from the database if needed. Returns
     * false when there is no child.
     */
    boolean activateFirstChild(String userId) {
        if (!CollectionUtils2.isEmpty(getChildren())) {
            M_Child studentInfo = getChildren().get(0);
            studentInfo.setUserId(userId);
            activateChild(studentInfo, userId);
            return true;
        }
        return false;
    }

    /**
     * Deactivation checks the field directly, not getCurrentChild, so it runs only when a child is
     * already held in memory.
     */
    private void activateChild(M_Child child, String userId) {
        if (currentChild != null) {
            deactivateCurrentChild();
        }
        child.setUserId(userId);
        child.setLoginStatus(1);
        currentChild = child;
        AccountDbHelper.getInstance().saveEntity(child);
    }

    void deselectCurrentChild() {
        // The lookup fills the field when it was null, so the delete below acts on the same child
        // that is removed from the list.
        M_Child currentChild = getCurrentChild();
        if (!CollectionUtils2.isEmpty(getChildren())) {
            getChildren().remove(currentChild);
        }

        AccountDbHelper.getInstance().deleteEntity(this.currentChild);


        this.currentChild = null;
    }

    /**
     * Expects currentChild to be non-null; activateChild checks this before calling.
     */
    void deactivateCurrentChild() {
        currentChild.setLoginStatus(0);
        AccountDbHelper.getInstance().saveEntity(currentChild);
        currentChild = null;
    }

    /////////////////////////////////////////////////////////////////////////
    // getters
    /////////////////////////////////////////////////////////////////////////

    String getCurrentSchoolId() {
        M_Child currentChild = getCurrentChild();
        return currentChild != null && !TextUtils.isEmpty(currentChild.getSchoolId()) ? currentChild.getSchoolId() : "";
    }

    String getCurrentClassId() {
        M_Child currentChild = getCurrentChild();
        return currentChild != null && !TextUtils.isEmpty(currentChild.getClassId()) ? currentChild.getClassId() : "";
    }

    String getCurrentClassName() {
        M_Child currentChild = getCurrentChild();
        return currentChild != null && !TextUtils.isEmpty(currentChild.getClassName()) ? currentChild.getClassName() : "";
    }

    String getCurrentSchoolName() {
        M_Child currentChild = getCurrentChild();
        return currentChild != null && !TextUtils.isEmpty(currentChild.getSchoolName()) ? currentChild.getSchoolName() : "";
    }

    String getCurrentStudentHead() {
        M_Child currentChild = getCurrentChild();
        return currentChild != null && !TextUtils.isEmpty(currentChild.getStudentHead()) ? currentChild.getStudentHead() : "";
    }

    String getCurrentStudentName() {
        M_Child currentChild = getCurrentChild();
        return currentChild != null && !TextUtils.isEmpty(currentChild.getStudentName()) ? currentChild.getStudentName() : "";
    }

    String getCurrentAreaName() {
        M_Child currentChild = getCurrentChild();
        return currentChild != null && !TextUtils.isEmpty(currentChild.getAreaName()) ? currentChild.getAreaName() : "";
    }

    public int getChildCount() {
        // Returns 0 for a null or empty list.
        return CollectionUtils2.isEmpty(getChildren()) ? 0 : getChildren().size();
    }

    /**
     * Re-activating the same child saves the new head. deactivateCurrentChild first writes it with
     * status 0, then activateChild sets status 1 and saves it again, so it ends up active.
     */
    void updateStudentHead(String headSrc) {
        M_Child currentChild = getCurrentChild();
        if (currentChild != null) {
            currentChild.setStudentHead(headSrc);
            activateChild(currentChild, currentChild.getUserId());
        }
    }
}
