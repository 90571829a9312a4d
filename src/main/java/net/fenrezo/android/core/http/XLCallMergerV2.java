/*
 * Runs a set of calls together and reports once, after every one of them has answered. execute
 * starts each member call with its own callback, which stores an RE_Result in results under that
 * call. On each reply notifyIfComplete checks whether results holds an entry for every call; when
 * it does, it fires the merged callback with success or with the first failure found. The set is
 * read when execute runs, a merger may be executed only once, and cancel forwards to every member
 * call.
 */
package net.fenrezo.android.core.http;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;

import okhttp3.Request;

import net.fenrezo.android.core.http.callback.DownloadCallback;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.http.callback.MergeCallback;
import net.fenrezo.android.core.http.callback.ResponseCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 合并多个请求，全部返回后统一回调
 */
public class XLCallMergerV2 implements XLCall<Map<XLCall, RE_Result>> {

    /**
     * A HashSet, so adding the same call twice keeps one entry; the completion check compares
     * against this set's size.
     */
    private final Set<XLCall> calls = new HashSet<>();
    /**
     * Filled by member callbacks, one entry per call that has answered, and cleared at the start
     * of execute.
     */
    private final Map<XLCall, RE_Result> results = new HashMap<>();

    private volatile boolean executed;
    private volatile boolean canceled;
    /**
     * Set once every member call has answered; after that cancel returns without doing anything.
     */
    private volatile boolean finished;

    @SafeVarargs
    public XLCallMergerV2(XLCall<? extends RE_Result>... calls) {
        setCalls(calls);
    }

    public XLCallMergerV2 add(XLCall<? extends RE_Result> call) {
        calls.add(call);
        return this;
    }

    @SafeVarargs
    public final XLCallMergerV2 add(XLCall<? extends RE_Result>... calls) {
        for (XLCall<? extends RE_Result> call : calls) {
            add(call);
        }
        return this;
    }

    /**
     * Maps the merged outcome onto MergeCallback: success passes the full result map, failure
     * passes the results map too, dropping the error message and code.
     */
    public XLCallMergerV2 subscribe(LifecycleOwner lifecycleOwner, final MergeCallback callback) {
        execute(lifecycleOwner, new HttpCallBack<Map<XLCall, RE_Result>>() {
            @Override
            public void onReqSuccess(Map<XLCall, RE_Result> result) {
                callback.onSucceeded(result);
            }

            @Override
            public void onReqFailed(String errorMsg, String errorCode) {
                callback.onFailed(results);
            }
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    public final XLCallMergerV2 setCalls(XLCall<? extends RE_Result>... calls) {
        this.calls.clear();
        if (calls == null || calls.length <= 0) {
            return this;
        }
        for (XLCall<? extends RE_Result> call : calls) {
            add(call);
        }
        return this;
    }

    /**
     * Returns the first entry whose isSuccess is false in HashMap iteration order, so with several
     * failures which one is reported is not fixed; null means every call succeeded.
     */
    private RE_Result firstFailure() {
        for (RE_Result result : results.values()) {
            if (!result.isSuccess()) {
                return result;
            }
        }
        return null;
    }

    @Deprecated
    @Override
    public XLCall<Map<XLCall, RE_Result>> executeSimple(final ResponseCallback<Map<XLCall, RE_Result>> callback) {
        return enqueue(new HttpCallBack<Map<XLCall, RE_Result>>() {
            @Override
            public void onReqSuccess(Map<XLCall, RE_Result> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onReqFailed(String errorMsg, String errorCode) {
                callback.onFailure(errorMsg);
            }
        });
    }

    @Deprecated
    @Override
    public XLCall<Map<XLCall, RE_Result>> enqueue(HttpCallBack<Map<XLCall, RE_Result>> callback) {
        return execute(null, callback);
    }

    @Override
    public XLCall<Map<XLCall, RE_Result>> execute(LifecycleOwner lifecycleOwner, final HttpCallBack<Map<XLCall, RE_Result>> callback) {
        // A merger runs only once; a second execute throws, so each round needs a new instance.
        if (executed) {
            throw new RuntimeException("Already executed, Please create a new XLCallMergerV2.");
        }
        executed = true;
        results.clear();
        for (final XLCall call : calls) {
            call.execute(lifecycleOwner, new HttpCallBack<RE_Result>() {
                @Override
                public void onReqSuccess(RE_Result result) {
                    results.put(call, result);
                    notifyIfComplete(callback);
                }

                @Override
                public void onReqFailed(String errorMsg, String errorCode) {
                    // A failure is turned into an RE_Result so it counts toward completion just
                    // like a success.
                    RE_Result result = new RE_Result("0", errorMsg, errorCode);
                    results.put(call, result);
                    notifyIfComplete(callback);
                }
            });
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    private void notifyIfComplete(@NonNull HttpCallBack<Map<XLCall, RE_Result>> callback) {
        // Example: with three calls the first two replies return here, and the third makes the
        // sizes equal so the merged callback fires. With no calls no member reply ever arrives, so
        // the merged callback is never invoked.
        if (results.size() != calls.size()) {
            return;
        }
        finished = true;
        RE_Result firstError = firstFailure();
        if (firstError == null) {
            callback.onReqSuccess(results);
        } else {
            callback.onReqFailed(firstError.getMessage(), firstError.getErrorCode());
        }
    }

    /**
     * A merger has no single CallTask to return, so this always throws.
     */
    @Deprecated
    @Override
    public CallTask<Map<XLCall, RE_Result>> getTask() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public void subscribe(DownloadCallback<Map<XLCall, RE_Result>> callBack) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        // Checked once without the lock for a quick return and again inside it, so only one caller
        // sets canceled and goes on to cancel the members.
        if (canceled || finished) {
            return;
        }
        synchronized (this) {
            if (canceled || finished) {
                return;
            }
            canceled = true;
        }
        // Member calls are cancelled outside the lock, one by one.
        for (XLCall call : calls) {
            call.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Deprecated
    @Override
    public Request getResponse() {
        throw new UnsupportedOperationException();
    }
}
