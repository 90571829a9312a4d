/*
 * Drives HttpEngine end to end through RedPointApi, RedPointManager and XLCallMergerV2 against an
 * OkHttp MockWebServer on 127.0.0.1. setUp points the engine at the server, supplies userId and
 * token as common params and records ResultListener errors; tearDown clears all three so the
 * shared engine carries nothing into other tests. Answers arrive asynchronously, so tests wait
 * with await, which runs Robolectric's main looper between checks. The tests cover the form and
 * headers, failure codes, cancellation when the owner is destroyed, merged calls, blocking tasks
 * and drawing of RedPointImageView.
 */
package net.fenrezo.android.common.redpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LifecycleOwner;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.RequestParam;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.XLCallMergerV2;
import net.fenrezo.android.core.http.callback.MergeCallback;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.http.interceptor.ResultInterceptor;
import net.fenrezo.android.core.ui.AppContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * HttpEngine driven through RedPointApi and RedPointManager against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPointHttpTest {

    /**
     * A new server for each test, shut down in tearDown.
     */
    private MockWebServer server;
    /**
     * Messages given to ResultListener.onError, which the expired-login test compares.
     */
    private final List<String> listenerErrors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        HttpEngine engine = HttpEngine.getInstance();
        // Call paths are added to this root, giving for example "/appapi/redNode/findRedNodes".
        engine.setServerRoot(server.url("/").toString());
        engine.setParamsProvider(new HttpEngine.ParamsProvider() {
            @Override
            public List<RequestParam> getParams() {
                // These two fields end every form body, after the call's own fields, as in
                // "type=r7&userId=u1&token=t1".
                return Arrays.asList(new RequestParam("userId", "u1"), new RequestParam("token", "t1"));
            }
        });
        engine.setResultListener(new ResultInterceptor.ResultListener() {
            @Override
            public void onError(String message) {
                listenerErrors.add(message);
            }

            @Override
            public void onUsable(String usable) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        HttpEngine.getInstance().setServerRoot(null);
        HttpEngine.getInstance().setParamsProvider(null);
        HttpEngine.getInstance().setResultListener(null);
        server.shutdown();
    }

    /**
     * Polls done for up to about 5 seconds, running the main looper and sleeping 10 ms between
     * checks so callbacks posted there can run. On timeout it returns without failing, leaving the
     * assertions to report; the last idle runs anything posted after the final check.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refreshPostsFormWithCommonParamsAndDeliversParsedNodesOnMainThread() throws Exception {
        // One item with count 3, label "hw" and redId "r7"; state "1" marks success.
        server.enqueue(new MockResponse().setBody("{\"state\":\"1\",\"wrapper\":[{\"count\":3,\"label\":\"hw\",\"redId\":\"r7\"}]}"));
        final List<RE_FindRedNodes.RedNodeItem> received = new ArrayList<>();
        final boolean[] onMain = new boolean[1];
        RedPointManager.getInstance().addObserver(new RedPointObserver() {
            @Override
            public void setRedNodeTypes(String... keys) {
            }

            @Override
            public void onRedNodesChanged(List<RE_FindRedNodes.RedNodeItem> nodes) {
                // Records whether the nodes were delivered on the main thread.
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                received.addAll(nodes);
            }
        });

        RedPointManager.getInstance().refreshRedNodes();
        await(() -> !received.isEmpty());

        // Returns null if no request arrives within 1 second.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/appapi/redNode/findRedNodes", request.getPath());
        // Checked with startsWith because the content type may carry a charset suffix.
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // This call adds no fields of its own, so the body holds only the common params.
        assertEquals("userId=u1&token=t1", request.getBody().readUtf8());
        assertEquals("phone", request.getHeader("platform"));
        // Robolectric reports its device model as "robolectric", which this header carries.
        assertEquals("robolectric", request.getHeader("phoneModel"));
        assertTrue(onMain[0]);
        assertEquals(1, received.size());
        assertEquals("r7", received.get(0).redId);
        assertEquals(3, received.get(0).count);
    }

    @Test
    public void expiredLoginReachesListenerAndFailureCallback() throws Exception {
        // State "-1" with message and errorCode; the message must reach both the listener and
        // onReqFailed.
        server.enqueue(new MockResponse().setBody("{\"state\":\"-1\",\"message\":\"请重新登录\",\"errorCode\":\"401\"}"));
        final String[] failure = new String[2];

        // A null owner ties the call to no lifecycle.
        RedPointApi.api.disableRedNode("r7").request(null, new HttpCallBack<RE_Result>() {
            @Override
            public void onReqSuccess(RE_Result result) {
                failure[0] = "success";
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                failure[0] = errorMessage;
                failure[1] = errorCode;
            }
        });
        // Waits for both, since the listener and the callback are separate paths.
        await(() -> failure[0] != null && !listenerErrors.isEmpty());

        // disableRedNode sends its argument as "type", before the common params.
        assertEquals("type=r7&userId=u1&token=t1", server.takeRequest().getBody().readUtf8());
        // The listener gets the message exactly once.
        assertEquals(Arrays.asList("请重新登录"), listenerErrors);
        assertEquals("请重新登录", failure[0]);
        assertEquals("401", failure[1]);
    }

    @Test
    public void failuresWithoutCodeAndNetworkErrorsAreToldApart() throws Exception {
        // Queued responses are served in order: the first call gets state "0" with no code, the
        // second a 500.
        server.enqueue(new MockResponse().setBody("{\"state\":\"0\",\"message\":\"no\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        final List<String> codes = new ArrayList<>();
        HttpCallBack<RE_Result> callBack = new HttpCallBack<RE_Result>() {
            @Override
            public void onReqSuccess(RE_Result result) {
                codes.add("success");
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                codes.add(errorCode);
            }
        };

        RedPointApi.api.disableRedNode("a").request(null, callBack);
        // Each call is awaited before the next so responses stay matched to calls.
        await(() -> codes.size() == 1);
        RedPointApi.api.disableRedNode("b").request(null, callBack);
        await(() -> codes.size() == 2);

        // A server failure without a code gets the default code; an HTTP error gets none, which
        // callers show as a network error.
        assertEquals(Arrays.asList(HttpCallBack.DEFAULT_ERROR_CODE, ""), codes);
    }

    @Test
    public void destroyingTheOwnerCancelsTheCallAndDropsTheCallback() throws Exception {
        // The 300 ms body delay keeps the call in flight while the activity is destroyed.
        server.enqueue(new MockResponse().setBody("{\"state\":\"1\"}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        final boolean[] called = new boolean[1];

        XLCall<RE_Result> call = RedPointApi.api.disableRedNode("r7")
                .request((LifecycleOwner) controller.get(), new HttpCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result result) {
                        called[0] = true;
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {
                        called[0] = true;
                    }
                });
        // Runs anything the request posted to the main looper before the owner is destroyed.
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
        // Waits past the 300 ms delay, so a response would have arrived had the call not been
        // canceled; the idle that follows would run any posted callback.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        assertTrue(call.isCanceled());
        assertFalse(called[0]);
    }

    @Test
    public void mergerReportsFailureOnceEveryCallHasAnswered() throws Exception {
        // Answers by body rather than queue order, since the two merged calls can arrive in either
        // order.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the second call's body starts with "type=b".
                boolean busy = request.getBody().readUtf8().startsWith("type=b");
                return new MockResponse().setBody(busy ? "{\"state\":\"0\",\"message\":\"busy\"}" : "{\"state\":\"1\"}");
            }
        });
        final List<Map<XLCall, RE_Result>> failed = new ArrayList<>();
        XLCall<RE_Result> first = RedPointApi.api.disableRedNode("a");
        XLCall<RE_Result> second = RedPointApi.api.disableRedNode("b");

        new XLCallMergerV2().add(first, second).subscribe(null, new MergeCallback() {
            @Override
            public void onSucceeded(Map<XLCall, RE_Result> results) {
            }

            @Override
            public void onFailed(Map<XLCall, RE_Result> results) {
                failed.add(results);
            }
        });
        await(() -> !failed.isEmpty());

        // onFailed fires once, with results from both calls, the successful one included.
        assertEquals(1, failed.size());
        assertEquals(2, failed.get(0).size());
        // The results map is keyed by the XLCall instances passed to add.
        assertEquals("busy", failed.get(0).get(second).getMessage());
        assertTrue(failed.get(0).get(first).isSuccess());
    }

    @Test
    public void taskResultRunsTheCallOnTheCallingThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"state\":\"0\",\"message\":\"m\",\"wrapper\":{\"pendingCount\":2}}"));

        // getResult runs on a separate executor thread, bounded here to 5 seconds.
        RE_OaRedNode result = Executors.newSingleThreadExecutor()
                .submit(() -> RedPointApi.api.findOaRedNodes().getTask().getResult())
                .get(5, TimeUnit.SECONDS);

        // The raw result comes back whatever its state, for the caller to check.
        assertEquals("0", result.getState());
        assertEquals("m", result.getMessage());
        // The wrapper is parsed even though the state is "0".
        assertEquals(2, result.wrapper.pendingCount);
        // The socket drops after the request, so no response arrives and getResult gives null.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        assertNull(RedPointApi.api.findOaRedNodes().getTask().getResult());
    }

    @Test
    public void theRedPointIsDrawnOnAnIconWithNoImage() {
        // No image is set; forcing the point means draw must handle a red point with nothing
        // beneath it, and the test passes if drawing does not throw.
        RedPointImageView icon = new RedPointImageView(RuntimeEnvironment.getApplication());
        icon.setForceShowPoint(true);
        // An exact 40 px spec for both sides, matching the layout bounds and the bitmap.
        int size = View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY);
        icon.measure(size, size);
        icon.layout(0, 0, 40, 40);
        icon.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
    }
}
