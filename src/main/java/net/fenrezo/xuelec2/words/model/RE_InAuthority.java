/*
 * Result whose whole payload, in wrapper, is one boolean.
 */
package net.fenrezo.xuelec2.words.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 校验是否拥有权限的返回类
 */

public class RE_InAuthority extends RE_Result {
    public boolean wrapper;
}
