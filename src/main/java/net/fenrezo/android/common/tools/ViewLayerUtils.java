package net.fenrezo.android.common.tools;

import android.view.View;

public class ViewLayerUtils {

    /**
     * Draws the view in software, which shadow layers and some xfermodes need.
     */
    public static void setSoftwareLayer(View view) {
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
