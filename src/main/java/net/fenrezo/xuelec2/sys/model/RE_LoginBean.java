/*
 * Login response that adds a firstLogin flag to the shared RE_Login fields.
 */
package net.fenrezo.xuelec2.sys.model;

import net.fenrezo.android.common.login.model.RE_Login;

public class RE_LoginBean extends RE_Login {

    public boolean firstLogin;
}
