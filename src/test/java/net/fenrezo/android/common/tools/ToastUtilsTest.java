package net.fenrezo.android.common.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.fenrezo.ui.basic.toast.CustomToast;

import net.fenrezo.android.common.R;
import net.fenrezo.android.core.ui.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void errorToastShowsServerMessageOrDefaultTexts() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // CustomToast uses the plain system toast on this maker's phones, which Robolectric records.
        ShadowBuild.setManufacturer("Xiaomi");

        ToastUtils.showErrorToast("余额不足", "1001");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // The server sent a code but no message: the generic error text.
        ToastUtils.showErrorToast("", "1001");
        assertEquals(app.getString(R.string.notify_toast_error), ShadowToast.getTextOfLatestToast());
        // No code at all: the request never got an answer.
        ToastUtils.showErrorToast("余额不足", "");
        assertEquals(app.getString(R.string.notify_network_error), ShadowToast.getTextOfLatestToast());

        CustomToast toast = ToastUtils.createSnackbarOrDefault(null, "创建订单失败，请重试");
        assertEquals("创建订单失败，请重试", ShadowToast.getTextOfLatestToast());
        toast.cancel();
    }
}
