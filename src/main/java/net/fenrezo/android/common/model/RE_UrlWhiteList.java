package net.fenrezo.android.common.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

/**
 * whiteList: the url prefixes that web pages may open.
 */
public class RE_UrlWhiteList extends RE_Result {
    public List<String> wrapper;
}
