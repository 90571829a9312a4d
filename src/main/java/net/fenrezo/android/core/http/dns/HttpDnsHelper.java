/*
 * Holds the global HTTP DNS switch and wraps the MSDK DNS resolver, cutting its answer down to one
 * IP for the resolver and the web view client.
 */
package net.fenrezo.android.core.http.dns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.msdk.dns.MSDKDnsResolver;

public class HttpDnsHelper {

    public static boolean enabled = false;

    public static void init(Context context, boolean enableDns) {
        MSDKDnsResolver.getInstance().init(context);
        enabled = enableDns;
    }


    static String getFirstIp(String hostname) {
        String firstIp = null;
        String addrByName = MSDKDnsResolver.getInstance().getAddrByName(hostname);
        if (!TextUtils.isEmpty(addrByName)) {
            String[] ips = addrByName.split(";");
            if (ips.length > 0) {
                firstIp = ips[0];
            }
        }
        return firstIp;
    }
}
