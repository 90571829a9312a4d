/*
 * Builds a native-type CustomToast in Robolectric and checks that its text reaches the toast
 * system. It then checks that the toast dimens looked up through the app's R and through
 * ResourceIds resolve to the same padding and a positive corner size.
 */
package android.fenrezo.ui.basic.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.fenrezo.ui.basic.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomToastTest {

    @Test
    public void showsTextAndFindsItsDimensAtTheirNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        // The next assertion holds only if build() also shows the toast.
        CustomToast.with(app).setText("网络不给力").setType(CustomToast.ToastType.nativeToast).build();

        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        // Robolectric's Toast has no view to style, so the dimens that applyStyle reads are
        // looked up here at the same numbers.
        Resources res = app.getResources();
        // The two resource ids must resolve to one pixel value, so both sources name the same
        // dimen.
        assertEquals(res.getDimensionPixelOffset(net.fenrezo.xuelec2.R.dimen.xt_toast_padding),
                res.getDimensionPixelOffset(ResourceIds.Dimens.xt_toast_padding));
        assertTrue(res.getDimensionPixelSize(ResourceIds.Dimens.xt_toast_right_corner) > 0);
    }
}
