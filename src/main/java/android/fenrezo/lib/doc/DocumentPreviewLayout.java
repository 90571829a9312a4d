/*
 * Plain FrameLayout subclass whose three constructors only pass their arguments on to the matching
 * FrameLayout constructors. It adds no behaviour of its own, so children and layout work exactly
 * as in FrameLayout.
 */
package android.fenrezo.lib.doc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DocumentPreviewLayout extends FrameLayout {
    public DocumentPreviewLayout(@NonNull Context context) {
        super(context);
    }

    public DocumentPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
