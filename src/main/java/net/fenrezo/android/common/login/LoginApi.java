/*
 * Declares the login and family endpoints as an interface that HttpEngine turns into a service.
 * Each method is a POST to the given path, with arguments sent as parameters named by @Param, and
 * returns an XLCall for the caller to run.
 */
package net.fenrezo.android.common.login;

import net.fenrezo.android.common.login.model.RE_GetChildByParentId;
import net.fenrezo.android.common.login.model.RE_GetUserInfo;
import net.fenrezo.android.common.login.model.RE_Login;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.annotation.POST;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.core.http.HttpEngine;

public interface LoginApi {

    /**
     * Interface fields are static, so this one service instance is created when LoginApi is first
     * used and is shared by all callers.
     */
    LoginApi api = HttpEngine.getInstance().createService(LoginApi.class);

    @POST(value = "system/login")
    XLCall<RE_Login> login(@Param(value = "userId") String userId,
                      @Param(value = "password") String password,
                      @Param(value = "sourceType") String sourceType,
                      @Param(value = "sourceDesc") String sourceDesc);

    @POST(value = "system/logout")
    XLCall<RE_Result> logout(@Param(value = "identifyingCode") String identifyingCode);

    @POST(value = "member/getChildByParentId")
    XLCall<RE_GetChildByParentId> getChildByParentId(@Param(value = "token") String token,
                                            @Param(value = "userId") String userId,
                                            @Param(value = "parentId") String parentId);

    @POST(value = "member/getUserInfo")
    XLCall<RE_GetUserInfo> getUserInfo();

    @POST(value = "family/switchCurrentKid")
    XLCall<RE_Result> switchCurrentKid(@Param(value = "studentId") String studentId);

    /**
     * Same path as getChildByParentId, but sends only the parent id, with no token or user id.
     */
    @POST(value = "member/getChildByParentId")
    XLCall<RE_GetChildByParentId> getChildrenOfParent(@Param(value = "parentId") String parentId);

}
