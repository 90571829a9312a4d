package com.tencent.msdk.dns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for Tencent HTTPDNS MSDKDnsResolver (no registry serves it): resolves a host name with
 * the system resolver (InetAddress) instead of the vendor's HTTP DNS service.
 */
public class MSDKDnsResolver {
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /**
     * The host's addresses joined with ';', or "" when it does not resolve.
     */
    public String getAddrByName(String host) {
        StringBuilder ips = new StringBuilder();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (ips.length() > 0) {
                    ips.append(';');
                }
                ips.append(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            Logger.d("resolve failed for " + host + ": " + e.getMessage());
        }
        return ips.toString();
    }
}
