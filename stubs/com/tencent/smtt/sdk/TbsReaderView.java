package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for Tencent TBS TbsReaderView (no registry serves it), the vendor's document renderer.
 * There is no renderer here: preOpen reports that no file type can be opened, so callers take
 * their cannot-open path.
 */
public class TbsReaderView extends FrameLayout {
    private final ReaderCallback callback;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    public boolean preOpen(String fileExtension, boolean downloadIfMissing) {
        return false;
    }

    public void openFile(Bundle bundle) {
    }

    public void onStop() {
    }
}
