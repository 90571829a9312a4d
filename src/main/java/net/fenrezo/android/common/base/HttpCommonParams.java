/*
 * Supplies the shared parameters attached to HTTP requests, reading the current account afresh
 * each time getParams is called.
 */
package net.fenrezo.android.common.base;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.RequestParam;

public class HttpCommonParams implements HttpEngine.ParamsProvider {

    private static final String KEY_USER_ID    = "userId";
    private static final String KEY_TOKEN      = "token";
    private static final String KEY_STUDENT_ID = "studentId";

    @Override
    public List<RequestParam> getParams() {
        List<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam(KEY_USER_ID, AccountManager.getInstance().getUserId()));
        params.add(new RequestParam(KEY_TOKEN, AccountManager.getInstance().getToken()));
        // studentId, carrying the child's user id, is sent only when the account reports itself as
        // a parent; otherwise the list holds just userId and token.
        if (AccountManager.getInstance().isCurrentParent()) {
            params.add(new RequestParam(KEY_STUDENT_ID, AccountManager.getInstance().getChildUserId()));
        }
        return params;
    }
}
