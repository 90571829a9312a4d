/*
 * Keeps a list of regex patterns fetched from the server and cached in private storage, and uses
 * it to judge whether a URL is allowed. refresh replaces the list in memory and writes it to the
 * cache. isUrlAllowed loads the cache on first use when memory is empty. An empty or missing list
 * allows every non-empty URL.
 */
package net.fenrezo.android.common.permission;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.android.common.ApiService;
import net.fenrezo.android.common.model.RE_UrlWhiteList;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.callback.ReqCallback;
import net.fenrezo.android.core.ui.JsonUtils;

public class UrlWhiteListManager {

    private static final UrlWhiteListManager instance = new UrlWhiteListManager();

    private List<String> whiteList;
    private String cacheKey;
    /**
     * Set when the cache is known to hold nothing, so that loadFromCache stops reading storage. It
     * starts false, so the first check reads the cache.
     */
    private boolean cacheEmpty;

    private UrlWhiteListManager() {
        whiteList = new ArrayList<>();
        cacheKey = "URL_WHITE_LIST";
    }

    public static UrlWhiteListManager getInstance() {
        return instance;
    }

    public void refresh() {
        ApiService.service.getUrlWhiteList().request(new ReqCallback<RE_UrlWhiteList>() {
            @Override
            public void onReqSuccess(RE_UrlWhiteList re_urlWhiteList) {
                handleWhiteList(re_urlWhiteList);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {

            }
        });
    }

    private void handleWhiteList(RE_UrlWhiteList re_urlWhiteList) {
        whiteList.clear();
        // A null or empty wrapper leaves the list empty and saves "", which sets cacheEmpty.
        if (!CollectionUtils2.isEmpty(re_urlWhiteList.wrapper)) {
            whiteList.addAll(re_urlWhiteList.wrapper);
        }
        saveToCache(re_urlWhiteList.wrapper);
    }

    private void saveToCache(List<String> data) {
        String cacheStr = "";
        if (!CollectionUtils2.isEmpty(data)) {
            cacheStr = JsonUtils.toJson(data);
            cacheEmpty = false;
        } else {
            cacheEmpty = true;
        }
        CacheUtils.put(StorageLocation.Private, cacheKey, cacheStr);
    }

    private void loadFromCache() {
        if (CollectionUtils2.isEmpty(whiteList) && !cacheEmpty) {
            String cached = CacheUtils.get(StorageLocation.Private, cacheKey);
            cacheEmpty = TextUtils.isEmpty(cached);
            if (!cacheEmpty) {
                // Replaces the list object with the parsed JSON list rather than filling the old
                // one.
                whiteList = JsonUtils.parseList(cached, String.class);
            }
        }
    }

    public boolean isUrlAllowed(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        loadFromCache();

        if (CollectionUtils2.isEmpty(whiteList)) {
            return true;
        }

        for (String pattern : whiteList) {
            if (matchesPattern(url, pattern)) {
                return true;
            }
        }

        return false;
    }

    private boolean matchesPattern(String url, String pattern) {
        boolean result = false;
        try {
            Pattern whiteListPattern = Pattern.compile(pattern);
            Matcher matcher = whiteListPattern.matcher(url);
            result = matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
