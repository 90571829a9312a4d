package net.fenrezo.android.common.model;

/**
 * A user as a web page passes it to the app (JSON).
 */
public class JS_UserInfo {
    public String userId;
    public String userName;
    public String userIconUrl;
}
