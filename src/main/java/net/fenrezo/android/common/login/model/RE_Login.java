/*
 * Login response extending RE_Result that carries a token, the user profile, a list of limit
 * module codes, and two int codes. NOT_FINISH_REGISTER and TEACHER_NOT_HAVE_ACCOUNT line up with
 * the loginStatus values 1 and 2 noted in XLLogin, and PWD_TYPE_QUALIFIED lines up with
 * passwordType. Two of the constants share the value 1, but they belong to different fields.
 */
package net.fenrezo.android.common.login.model;

import java.util.ArrayList;

import net.fenrezo.android.core.http.RE_Result;

public class RE_Login extends RE_Result {

    public static final int NOT_FINISH_REGISTER = 1;
    public static final int PWD_TYPE_QUALIFIED = 1;//密码合格
    public static final int TEACHER_NOT_HAVE_ACCOUNT = 2;

    private int passwordType;
    private String token;
    private M_User user;
    private int loginStatus;
    private ArrayList<String> limitModules;


    public int getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(int passwordType) {
        this.passwordType = passwordType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public M_User getUser() {
        return user;
    }

    public void setUser(M_User user) {
        this.user = user;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int status) {
        this.loginStatus = status;
    }

    public ArrayList<String> getLimitModules() {
        return limitModules;
    }

    public void setLimitModules(ArrayList<String> limitModules) {
        this.limitModules = limitModules;
    }
}
