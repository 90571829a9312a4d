/*
 * WebView client that, while HTTP DNS is on, fetches CSS and image requests itself through an IP
 * from HttpDnsHelper. Both shouldInterceptRequest overloads filter by scheme and extension, swap
 * the host for the IP, send the original host in the Host header and, for HTTPS, check the
 * certificate against that host through verifyAgainstHost. With no IP the original URL is fetched
 * instead, and returning null lets the WebView load the resource itself.
 */
package net.fenrezo.android.core.http.dns;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.msdk.dns.Logger;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpDnsWebViewClient extends WebViewClient {
    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (!HttpDnsHelper.enabled) {
            return super.shouldInterceptRequest(view, request);
        }
        WebResourceResponse webResourceResponse = null;
        // Only GET requests are intercepted; any other request gets null and loads normally.
        if (request != null && request.getUrl() != null && request.getMethod().equalsIgnoreCase("get")) {
            String scheme = request.getUrl().getScheme().trim();
            String url = request.getUrl().toString();
            Logger.d("url a: " + url);

            // ".css" may appear anywhere in the URL, so a stylesheet with a query string matches,
            // while images match only by a .png, .jpg or .gif suffix.
            if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) && (url.contains(".css") || url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif"))) {
                try {
                    URL httpUrl = new URL(url);
                    // This connection to the original URL is kept when HTTP DNS returns no IP.
                    URLConnection connection = httpUrl.openConnection();
                    String ips = HttpDnsHelper.getFirstIp(httpUrl.getHost());
                    if (null != ips) {
                        Logger.d("HttpDns ips are: " + ips + " for host: " + httpUrl.getHost());
                        // 产生新的URL以及设置HOST
                        // 一个域名对应多个ip的话，取第一个
                        String anIp = ips;
                        if (ips.contains(";")) {
                            anIp = ips.substring(0, ips.indexOf(";"));
                        }
                        String newUrl = url.replaceFirst(httpUrl.getHost(), anIp);
                        Logger.d("newUrl a is: " + newUrl);
                        connection = new URL(newUrl).openConnection();
                        // The Host header keeps the original name so the server still sees which
                        // site is asked for.
                        connection.setRequestProperty("Host", httpUrl.getHost());
                        verifyAgainstHost(connection, httpUrl.getHost());
                    }
                    Logger.d("ContentType a: " + connection.getContentType());
                    // Every intercepted resource, images included, is returned as text/css with
                    // UTF-8, and the WebView reads the body from the connection's stream.
                    webResourceResponse = new WebResourceResponse("text/css", "UTF-8", connection.getInputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return webResourceResponse;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (!HttpDnsHelper.enabled) {
            return super.shouldInterceptRequest(view, url);
        }
        WebResourceResponse webResourceResponse = null;
        String scheme = null;
        // A URL without a scheme is skipped and gets null.
        if (!TextUtils.isEmpty(url) && Uri.parse(url).getScheme() != null) {
            scheme = Uri.parse(url).getScheme().trim();
            Logger.d("url b: " + url);

            if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) && (url.contains(".css") || url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif"))) {
                try {
                    URL httpUrl = new URL(url);
                    URLConnection connection = httpUrl.openConnection();
                    String ips = HttpDnsHelper.getFirstIp(httpUrl.getHost());
                    if (null != ips) {
                        Logger.d("HttpDns ips are: " + ips + " for host: " + httpUrl.getHost());
                        // 一个域名对应多个ip的话，取第一个
                        String anIp = ips;
                        if (ips.contains(";")) {
                            anIp = ips.substring(0, ips.indexOf(";"));
                        }
                        String newUrl = url.replaceFirst(httpUrl.getHost(), anIp);
                        Logger.d("newUrl b is: " + newUrl);
                        // 产生新的URL以及设置HOST
                        connection = new URL(newUrl).openConnection();
                        connection.setRequestProperty("Host", httpUrl.getHost());
                        verifyAgainstHost(connection, httpUrl.getHost());
                    }
                    Logger.d("ContentType b: " + connection.getContentType());
                    webResourceResponse = new WebResourceResponse("text/css", "UTF-8", connection.getInputStream());

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return webResourceResponse;
    }

    /**
     * The URL host is now an IP, so HTTPS connections get a verifier that checks the certificate
     * against the original host with the platform default verifier; plain HTTP connections are
     * left as they are.
     */
    private static void verifyAgainstHost(URLConnection connection, final String host) {
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            });
        }
    }
}
