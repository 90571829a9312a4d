/*
 * Tests buying a book against a StubServer. Each test starts with a fresh server and the seed user
 * logged in through execute with an Outcome callback. One test goes from the book list to the pay
 * screen and checks that a payment attempt leaves the order unpaid and the screen open. The other
 * creates an order through the API, marks it paid on the server and checks that the purchase
 * record lists it.
 */
package net.fenrezo.xuelec2.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import net.fenrezo.android.common.base.HttpCommonParams;
import net.fenrezo.android.common.login.AccountDbHelper;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xuelec2.AppHost;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.pay.activity.C2PayActivity;
import net.fenrezo.xuelec2.question.activity.C2BuyRecordActivity;
import net.fenrezo.xuelec2.sys.model.RE_LoginBean;
import net.fenrezo.xuelec2.question.activity.MyBooksActivity;
import net.fenrezo.xuelec2.question.model.Re_OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** Buying a book against the stand-in server, whose billing never pays. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private StubServer server;

    /** What a call delivered to its callback. */
    private static class Outcome<T> implements HttpCallBack<T> {
        /**
         * Left null when the call fails, so code that reads it after a failure gets null.
         */
        T result;
        /**
         * Volatile because the callback sets it and the waiting lambda reads it, possibly on
         * different threads.
         */
        volatile boolean done;

        @Override
        public void onReqSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onReqFailed(String message, String errorCode) {
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        AppHost.pointAt(server);
        HttpEngine.getInstance().setParamsProvider(new HttpCommonParams());
        // Clears the account singletons before the login result below is saved into this test's
        // database.
        AppHost.restart();
        Outcome<RE_LoginBean> login = new Outcome<>();
        ApiService.api.login("13800000001", "xl123456", 1, 1).execute(null, login);
        AppHost.waitUntil(() -> login.done);
        // waitUntil only checks done, so login.result is null here if the login failed.
        AccountManager.getInstance().saveLoginResult(login.result, "13800000001", "xl123456");
    }

    @After
    public void tearDown() throws Exception {
        // Closes the account database before the engine and the screens are reset; the server
        // stops last.
        AppHost.restart();
        HttpEngine.getInstance().setParamsProvider(null);
        AppHost.reset();
        server.stop();
    }


    @Test
    public void bookListOpensPayScreenAndAlipayEndsUnpaid() throws Exception {
        MyBooksActivity books = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MyBooksActivity.class));
        XLRecyclerView list = books.findViewById(R.id.kn);
        RecyclerView rv = list.getRecyclerView();
        // The list fills asynchronously; three rows are expected from the server's seed books.
        AppHost.waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        // Bought books first; the one left to buy (g2) is last.
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(2);
        assertTrue(AppHost.texts(row.itemView).contains("数学 七年级下册"));
        row.itemView.findViewById(R.id.my_book_buy).performClick();
        // The order id is read only once the pay screen has been requested, when the test expects
        // the new order to be the server's first.
        AppHost.waitUntil(() -> shadowOf(books).peekNextStartedActivity() != null);
        String orderId = server.orders.orderIds().get(0);

        C2PayActivity pay = AppHost.next(books);
        assertTrue(AppHost.texts(pay.getWindow().getDecorView()).contains("需要支付¥30.00"));
        // CustomToast uses the plain system toast on this maker's phones, which Robolectric records.
        ShadowBuild.setManufacturer("Xiaomi");
        pay.findViewById(R.id.a3q).performClick();
        AppHost.waitUntil(() -> "支付失败,请检查支付宝是否安装".equals(ShadowToast.getTextOfLatestToast()));

        // The pay request carried the new order's id and the server kept its status at "0". The
        // screen did not finish or return -1, which is Activity.RESULT_OK.
        assertEquals(orderId, server.lastRequest("order/aliPay").param("orderId"));
        assertEquals("0", server.orders.payStatus(orderId));
        assertFalse(pay.isFinishing());
        assertNotEquals(-1, shadowOf(pay).getResultCode());
    }

    @Test
    public void buyRecordListsTheServersPaidOrders() throws Exception {
        Outcome<Re_OrderInfo> order = new Outcome<>();
        // Creates the order directly through the API for book g2; its id comes back in
        // wrapper.payCode.
        ApiService.api.createOrder("g2", "30.00", "7").execute(null, order);
        AppHost.waitUntil(() -> order.done);
        String orderId = order.result.wrapper.payCode;
        // The order is marked paid before the record screen loads, so the list fetch already sees
        // it as paid; markPaid returns true when it changed the order.
        assertTrue(server.orders.markPaid(orderId, 2));

        C2BuyRecordActivity record = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), C2BuyRecordActivity.class));
        RecyclerView rv = ((XLRecyclerView) record.findViewById(R.id.a9k)).getRecyclerView();
        // Waits on the order number row because the list loads asynchronously, and texts skips
        // hidden views.
        AppHost.waitUntil(() -> AppHost.texts(rv).contains("订单号：" + orderId));
        List<String> texts = AppHost.texts(rv);
        assertTrue(texts.contains("数学 七年级下册"));
        assertTrue(texts.contains("支    付：微信支付"));
    }
}
