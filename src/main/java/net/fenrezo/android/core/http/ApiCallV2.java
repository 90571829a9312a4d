/*
 * Turns a reflected interface method and its arguments into an OkHttp POST, sends it
 * asynchronously or on the calling thread, and parses the body into the type argument of the
 * method's return type. buildRequest reads the parameter annotations into form or multipart
 * fields. send then enqueues the call, and its callback routes each response through parse and
 * then deliverResult or deliverFailure. Those two post a runnable that takes the callback once
 * through finish. Each instance runs only once, and cancel, lifecycle destruction and finish all
 * coordinate through the shared volatile flags and the callback field.
 */
package net.fenrezo.android.core.http;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.core.http.annotation.BaseUrl;
import net.fenrezo.android.core.http.annotation.BizType;
import net.fenrezo.android.core.http.annotation.Cache;
import net.fenrezo.android.core.http.annotation.Host;
import net.fenrezo.android.core.http.annotation.Multipart;
import net.fenrezo.android.core.http.annotation.POST;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.core.http.annotation.ParamList;
import net.fenrezo.android.core.http.callback.DownloadCallback;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.http.callback.ProgressCallback;
import net.fenrezo.android.core.http.callback.ResponseCallback;
import net.fenrezo.android.core.http.converter.ObjectToStringConverter;
import net.fenrezo.android.core.http.converter.StringToTypeConverter;
import net.fenrezo.android.core.http.exception.HttpException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 由接口方法生成的 POST 请求：参数来自注解，结果按 XLCall 的类型参数解析
 */
public class ApiCallV2<T> implements XLCall<T> {

    /**
     * Content type used for File and byte[] parts in multipart bodies.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private final HttpEngine engine;
    private final Method method;
    private final Object[] args;
    /**
     * Receives the parsed result before any callback runs, and download subscribers get this task
     * instead of the result.
     */
    private final CallTask<T> task = new CallTask<T>(this);

    /**
     * These flags are read and written from the OkHttp thread, from runnables handed to the engine
     * and from any thread that calls cancel.
     */
    private volatile Call rawCall;
    private volatile boolean executed;
    private volatile boolean canceled;
    private volatile boolean finished;
    private LifecycleOwner lifecycleOwner;
    private HttpCallBack<T> callBack;
    /**
     * Set by buildRequest only when a parameter carries Cache; without it, results are never
     * cached.
     */
    private String cacheKey;

    ApiCallV2(HttpEngine engine, Method method, Object[] args) {
        this.engine = engine;
        this.method = method;
        // A reflection proxy passes null args for a no-argument method, and the empty array keeps
        // args[i] indexing valid.
        this.args = args == null ? new Object[0] : args;
    }

    @Override
    public XLCall<T> execute(final LifecycleOwner lifecycleOwner, HttpCallBack<T> callBack) {
        markExecuted();
        this.callBack = callBack;
        if (lifecycleOwner != null) {
            this.lifecycleOwner = lifecycleOwner;
            // The observer is added later through the engine and skipped if the call has already
            // finished or been canceled, so a fast response leaves no observer behind.
            engine.execute(new Runnable() {
                @Override
                public void run() {
                    if (!finished && !canceled) {
                        lifecycleOwner.getLifecycle().addObserver(ApiCallV2.this);
                    }
                }
            });
        }
        send(null);
        return this;
    }

    @Deprecated
    @Override
    public XLCall<T> executeSimple(final ResponseCallback<T> callback) {
        return execute(null, toHttpCallBack(callback));
    }

    @Deprecated
    @Override
    public XLCall<T> enqueue(HttpCallBack<T> callback) {
        return execute(null, callback);
    }

    /**
     * ProgressCallback 另外收到上传进度 onProgress(总字节, 已写字节)
     */
    @Override
    public XLCall<T> subscribe(final ResponseCallback<T> callback) {
        markExecuted();
        this.callBack = toHttpCallBack(callback);
        // Only a ProgressCallback receives upload progress; any other callback sends with null.
        send(callback instanceof ProgressCallback ? (ProgressCallback<T>) callback : null);
        return this;
    }

    @Override
    public void subscribe(final DownloadCallback<T> callBack) {
        execute(null, new HttpCallBack<T>() {
            @Override
            public void onReqSuccess(T result) {
                // On success the shared task is passed rather than the result. On failure the
                // error code is dropped and the message is wrapped in an HttpException.
                callBack.onSuccess(ApiCallV2.this, task);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                callBack.onFailure(ApiCallV2.this, new HttpException(errorMessage));
            }
        });
    }

    private void send(ProgressCallback<T> progress) {
        Request request;
        try {
            request = buildRequest(progress);
        } catch (Exception e) {
            deliverFailure(e.getMessage(), "");
            return;
        }
        // Stored before enqueue so that cancel can reach the call.
        rawCall = engine.apiClient().newCall(request);
        rawCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call canceled through cancel also arrives here, but finish then returns null
                // and no callback runs.
                deliverFailure(e.getMessage(), "");
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result;
                try {
                    result = parse(response);
                } catch (Exception e) {
                    deliverFailure(e.getMessage(), "");
                    return;
                }
                deliverResult(result);
            }
        });
    }

    /**
     * The wrapper passes only the message on, so error codes are lost. A null callback yields
     * null, while the result is still set on the task and cached.
     */
    private HttpCallBack<T> toHttpCallBack(final ResponseCallback<T> callback) {
        if (callback == null) {
            return null;
        }
        return new HttpCallBack<T>() {
            @Override
            public void onReqSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                callback.onFailure(errorMessage);
            }
        };
    }

    /**
     * Synchronized so that two threads racing to send the same call cannot both pass the check.
     */
    private synchronized void markExecuted() {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
    }

    /**
     * 在当前线程执行，失败时返回 null
     */
    T executeSync() {
        // No callback is involved here. Network or parse errors return null without setting the
        // task, while any parsed result, even a failed RE_Result, is set on the task.
        markExecuted();
        try {
            rawCall = engine.apiClient().newCall(buildRequest(null));
            // execute blocks the current thread until the response arrives.
            T result = parse(rawCall.execute());
            finished = true;
            task.setResult(result);
            // A failed result is returned for the caller to check, but it is not cached.
            if (!(result instanceof RE_Result) || ((RE_Result) result).isSuccess()) {
                saveCache(result);
            }
            return result;
        } catch (Exception e) {
            finished = true;
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private T parse(Response response) throws IOException {
        try {
            if (!response.isSuccessful()) {
                // A 404 becomes an HttpException with the message HTTP 404, which the callers
                // report as a failure; finally still closes the response.
                throw new HttpException("HTTP " + response.code());
            }
            String body = response.body().string();
            // The method must return a parameterized type. For XLCall<String> this gives String,
            // while for XLCall<List<String>> it gives only the raw List and drops the element
            // type.
            Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            if (type instanceof ParameterizedType) {
                type = ((ParameterizedType) type).getRawType();
            }
            return new StringToTypeConverter<T>(type).convert(body);
        } finally {
            response.close();
        }
    }

    private void deliverResult(final T result) {
        // Set before the checks, so null and failed results are also visible on the task.
        task.setResult(result);
        if (result == null) {
            deliverFailure("", HttpCallBack.DEFAULT_ERROR_CODE);
            return;
        }
        // A failed RE_Result is not cached, and an empty error code falls back to the default
        // code.
        if (result instanceof RE_Result && !((RE_Result) result).isSuccess()) {
            RE_Result failure = (RE_Result) result;
            String code = failure.getErrorCode();
            deliverFailure(failure.getMessage(), TextUtils.isEmpty(code) ? HttpCallBack.DEFAULT_ERROR_CODE : code);
            return;
        }
        // Caching runs on the OkHttp thread before the success callback is posted, so it still
        // happens if the call is canceled in between.
        saveCache(result);
        engine.post(new Runnable() {
            @Override
            public void run() {
                HttpCallBack<T> cb = finish();
                if (cb != null) {
                    cb.onReqSuccess(result);
                }
            }
        });
    }

    private void deliverFailure(final String message, final String errorCode) {
        engine.post(new Runnable() {
            @Override
            public void run() {
                HttpCallBack<T> cb = finish();
                if (cb != null) {
                    cb.onReqFailed(message == null ? "" : message, errorCode);
                }
            }
        });
    }

    /**
     * 主线程调用：结束请求并取走回调；已取消则返回 null
     */
    private HttpCallBack<T> finish() {
        // Returns without setting finished, so a canceled call keeps reporting isFinished as
        // false.
        if (canceled) {
            return null;
        }
        finished = true;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            lifecycleOwner = null;
        }
        HttpCallBack<T> cb = callBack;
        callBack = null;
        return cb;
    }

    private void saveCache(T result) {
        if (cacheKey != null && result != null) {
            engine.saveCache(cacheKey, result);
        }
    }

    private Request buildRequest(ProgressCallback<T> progress) {
        POST post = method.getAnnotation(POST.class);
        BaseUrl baseUrlAnno = method.getAnnotation(BaseUrl.class);
        // The BaseUrl annotation wins over the engine default, and a Host parameter overrides both
        // because the loop below runs afterwards.
        String base = baseUrlAnno != null ? baseUrlAnno.value() : engine.getBaseUrl();
        boolean multipart = method.isAnnotationPresent(Multipart.class);
        List<String[]> fields = new ArrayList<>();
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        ObjectToStringConverter converter = new ObjectToStringConverter();

        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            Object value = args[i];
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Param) {
                    String name = ((Param) annotation).value();
                    if (value == null) {
                        continue;
                    }
                    if (multipart && value instanceof File) {
                        File file = (File) value;
                        parts.addFormDataPart(name, file.getName(), RequestBody.create(FILE_TYPE, file));
                    } else if (multipart && value instanceof byte[]) {
                        // Byte-array parts use the field name as their file name.
                        parts.addFormDataPart(name, name, new ByteRequestBody(FILE_TYPE, (byte[]) value));
                    } else {
                        fields.add(new String[]{name, converter.convertToString(value)});
                    }
                } else if (annotation instanceof ParamList) {
                    if (value != null) {
                        // Each list item adds one field under the same name, so a list of two ids
                        // sends two id fields.
                        for (Object item : (List<?>) value) {
                            fields.add(new String[]{((ParamList) annotation).value(), converter.convertToString(item)});
                        }
                    }
                } else if (annotation instanceof Host) {
                    base = (String) value;
                } else if (annotation instanceof Cache) {
                    // The key is the POST path plus the argument as text: a path user/info with
                    // the argument 42 gives user/info42.
                    cacheKey = post.value() + value;
                }
            }
        }
        HttpEngine.ParamsProvider provider = engine.getParamsProvider();
        // Common parameters follow the method's own fields unless the method carries BizType, and
        // entries with null values are skipped.
        if (provider != null && !method.isAnnotationPresent(BizType.class)) {
            List<RequestParam> common = provider.getParams();
            if (common != null) {
                for (RequestParam param : common) {
                    if (param.getValue() != null) {
                        fields.add(new String[]{param.getName(), param.getValue()});
                    }
                }
            }
        }

        // Without the slash, resolving user against a base ending in /api would replace api and
        // give /user; with the slash the result ends in /api/user. A POST path that starts with /
        // still replaces the whole base path.
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        HttpUrl url = HttpUrl.get(base).resolve(post.value());
        RequestBody body;
        if (multipart) {
            for (String[] field : fields) {
                parts.addFormDataPart(field[0], field[1]);
            }
            body = parts.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] field : fields) {
                form.add(field[0], field[1]);
            }
            body = form.build();
        }
        if (progress != null) {
            body = new ProgressRequestBody(body, progress);
        }
        return new Request.Builder().url(url).post(body).build();
    }

    /**
     * 写出请求体时在主线程报告进度
     */
    private class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressCallback<T> progress;

        ProgressRequestBody(RequestBody delegate, ProgressCallback<T> progress) {
            this.delegate = delegate;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // RequestBody uses -1 for an unknown length, so total may be -1.
            final long total = contentLength();
            // A new counting sink is created for each writeTo call, so a retried upload counts
            // from zero again.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long current = written;
                    // One update is posted per write. Writes of 8192, 8192 and 3616 bytes on a
                    // 20000-byte body report 8192, 16384 and 20000, and each update is skipped
                    // once the call is canceled or finished.
                    engine.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled && !finished) {
                                progress.onProgress(total, current);
                            }
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            // Bytes buffered in counting only reach the real sink after this flush.
            counting.flush();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // Cancels first and then drops the observer here, because finish returns early for a
        // canceled call.
        cancel();
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            lifecycleOwner = null;
        }
    }

    @Override
    public void cancel() {
        if (canceled || finished) {
            return;
        }
        canceled = true;
        callBack = null;
        Call call = rawCall;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public Request getResponse() {
        // Before sending, this builds a fresh request, which can also set cacheKey and throws
        // build errors directly.
        return rawCall != null ? rawCall.request() : buildRequest(null);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public CallTask<T> getTask() {
        return task;
    }
}
