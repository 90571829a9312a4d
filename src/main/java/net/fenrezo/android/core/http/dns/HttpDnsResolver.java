/*
 * OkHttp Dns that tries HTTP DNS first and falls back to the system resolver. When the shared flag
 * is on and no proxy host is set, the first IP from HttpDnsHelper is turned into addresses. An
 * empty answer or any exception drops through to Dns.SYSTEM.
 */
package net.fenrezo.android.core.http.dns;

import android.net.Proxy;
import android.text.TextUtils;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import net.fenrezo.android.core.ui.Logger2;

public class HttpDnsResolver implements Dns {

    private static final String TAG = "HttpDns";

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        // The HTTP DNS path runs when it is enabled and no system proxy host is set. Otherwise
        // the fallback is used directly.
        if (HttpDnsHelper.enabled && Proxy.getDefaultHost() == null) {
            try {
                String firstIp = HttpDnsHelper.getFirstIp(hostname);
                if (!TextUtils.isEmpty(firstIp)) {
                    // The argument is an IP literal, so getAllByName only parses it and the list
                    // holds that one address.
                    InetAddress[] addresses = InetAddress.getAllByName(firstIp);
                    return Arrays.asList(addresses);
                }
            } catch (Exception e) {
                Logger2.debugError(TAG, e);
            }

            return lookupFallback(hostname);
        } else {
            return lookupFallback(hostname);
        }
    }

    /**
     * Any failure of the system lookup is rethrown as UnknownHostException carrying only the
     * original message.
     */
    private List<InetAddress> lookupFallback(String hostname) throws UnknownHostException {
        try {
            return Dns.SYSTEM.lookup(hostname);
        } catch (Exception e) {
            throw new UnknownHostException(e.getMessage());
        }
    }
}
