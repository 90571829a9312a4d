/*
 * Central singleton for HTTP. createService turns an annotated interface into a dynamic proxy
 * whose methods return ApiCallV2 objects, the download overloads create and start a DownloadCall,
 * and execute and post move work onto the main thread. Two lazily built OkHttp clients share
 * HttpDnsResolver and ServerRootInterceptor; only the API client adds the header, network-check
 * and result interceptors. serverRoot is read on each request by the interceptor, so changing it
 * affects calls already created.
 */
package net.fenrezo.android.core.http;

import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import net.fenrezo.android.core.cache2.CacheUtils;
import net.fenrezo.android.core.file.StorageLocation;
import net.fenrezo.android.core.http.callback.DownloadCallback;
import net.fenrezo.android.core.http.callback.ProgressCallback;
import net.fenrezo.android.core.http.callback.ProgressListener;
import net.fenrezo.android.core.http.dns.HttpDnsResolver;
import net.fenrezo.android.core.http.interceptor.HeaderInterceptor;
import net.fenrezo.android.core.http.interceptor.NetworkCheckInterceptor;
import net.fenrezo.android.core.http.interceptor.ResultInterceptor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求入口：由接口生成请求，下载文件，回调在主线程执行
 */
public class HttpEngine {

    private static final String DEFAULT_BASE_URL = "http://server.example/appapi/";

    /**
     * Double-checked locking: volatile makes the fully built instance visible to threads that skip
     * the lock.
     */
    private static volatile HttpEngine instance;

    private volatile String baseUrl = DEFAULT_BASE_URL;
    /**
     * 设置后，所有请求（包括 @BaseUrl、@Host 与下载地址）都改发到这个地址的协议、主机和端口，路径不变
     */
    private volatile String serverRoot;
    private volatile ParamsProvider paramsProvider;
    private final ResultInterceptor resultInterceptor = new ResultInterceptor();
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient apiClient;
    private OkHttpClient downloadClient;

    public static HttpEngine getInstance() {
        if (instance == null) {
            synchronized (HttpEngine.class) {
                if (instance == null) {
                    instance = new HttpEngine();
                }
            }
        }
        return instance;
    }

    public interface ParamsProvider {
        List<RequestParam> getParams();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setServerRoot(String serverRoot) {
        this.serverRoot = serverRoot;
    }

    public void setParamsProvider(ParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    ParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    /**
     * 登录失效等结果的监听
     */
    public void setResultListener(ResultInterceptor.ResultListener listener) {
        resultInterceptor.setListener(listener);
    }

    public ResultInterceptor.ResultListener getResultListener() {
        return resultInterceptor.getListener();
    }

    /**
     * 在主线程执行
     */
    public void execute(Runnable runnable) {
        // Unlike post, this may run the runnable before returning when the caller is already on
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 总是排到主线程稍后执行，回调不会在发起请求的调用中途发生
     */
    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @SuppressWarnings("unchecked")
    public <T> T createService(Class<T> service) {
        // Every call on the proxy creates a new ApiCallV2 from the method and its arguments.
        // Object methods such as toString or hashCode are invoked on the handler itself instead.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return new ApiCallV2<>(HttpEngine.this, method, args);
            }
        });
    }

    public XLCall<File> download(String url, String path, boolean deleteOld, DownloadCallback<File> callback) {
        return download(null, url, path, deleteOld, callback);
    }

    /**
     * The download starts at once; the returned call can be canceled or queried.
     */
    public XLCall<File> download(LifecycleOwner owner, String url, String path, boolean deleteOld, DownloadCallback<File> callback) {
        DownloadCall call = new DownloadCall(this, url, path, deleteOld);
        call.start(owner, callback);
        return call;
    }

    public XLCall<File> download(String url, String path, boolean deleteOld, final ProgressCallback<File> callback) {
        // Wraps the ProgressCallback in a ProgressListener because ProgressCallback is not a
        // DownloadCallback, and DownloadCall posts progress only to ProgressListener instances.
        // Every wrapper method dereferences callback, so it must not be null.
        return download(null, url, path, deleteOld, new ProgressListener<File>() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                callback.onProgress(current, total, done);
            }

            @Override
            public void onSuccess(XLCall<File> call, CallTask<File> task) {
                callback.onSuccess(call, task);
            }

            @Override
            public void onFailure(XLCall<File> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    public void downloadFile(String url, String path, boolean deleteOld, DownloadCallback<File> callback) {
        // Same as download, but the call handle is discarded, so the caller cannot cancel it.
        download(url, path, deleteOld, callback);
    }

    /**
     * 保存 @Cache 接口的成功结果
     */
    void saveCache(String key, Object result) {
        CacheUtils.saveObject(StorageLocation.Cache, key, result);
    }

    /**
     * synchronized so that concurrent first calls build a single client. The client is then
     * reused, and later listener changes reach it through the shared resultInterceptor.
     */
    synchronized OkHttpClient apiClient() {
        if (apiClient == null) {
            apiClient = new OkHttpClient.Builder()
                    .dns(new HttpDnsResolver())
                    .addInterceptor(new ServerRootInterceptor())
                    .addInterceptor(new HeaderInterceptor())
                    .addInterceptor(new NetworkCheckInterceptor())
                    .addInterceptor(resultInterceptor)
                    .build();
        }
        return apiClient;
    }

    synchronized OkHttpClient downloadClient() {
        if (downloadClient == null) {
            // Downloads get only DNS resolution and server-root rewriting; the header,
            // network-check and result interceptors are skipped.
            downloadClient = new OkHttpClient.Builder()
                    .dns(new HttpDnsResolver())
                    .addInterceptor(new ServerRootInterceptor())
                    .build();
        }
        return downloadClient;
    }

    private class ServerRootInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // With no root the request passes unchanged. Otherwise scheme, host and port come from
            // the root, and path, query and fragment are kept. A root without a port takes the
            // scheme's default, for example 443 for https. HttpUrl.get throws
            // IllegalArgumentException for a malformed root.
            String root = serverRoot;
            if (root == null) {
                return chain.proceed(request);
            }
            HttpUrl rootUrl = HttpUrl.get(root);
            HttpUrl url = request.url().newBuilder()
                    .scheme(rootUrl.scheme())
                    .host(rootUrl.host())
                    .port(rootUrl.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }
}
