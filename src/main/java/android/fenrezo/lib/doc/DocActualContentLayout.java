/*
 * Shows a local document inside a TbsReaderView that fills this frame layout, and hides the
 * reader's menu once it appears. openFile checks the file, prepares a temp folder on external
 * storage, and asks the reader whether it can open the extension. Only then does it register for
 * layout changes and open the file. Each later layout pass walks the reader's view tree. Finding a
 * menu view hides it, fakes a short drag on the content view found earlier, and unregisters the
 * listener.
 */
package android.fenrezo.lib.doc;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class DocActualContentLayout extends FrameLayout implements View.OnLayoutChangeListener, TbsReaderView.ReaderCallback {
    /**
     * Created by initReader in every constructor and kept as the only child, at index 0.
     */
    private TbsReaderView readerView;
    /**
     * Filled in by the menu search: contentView is set once, by the first match, and menuView is
     * the menu that was hidden.
     */
    private View contentView, menuView;

    private static final String tempDirName = "TbsReaderTemp";

    public DocActualContentLayout(@NonNull Context context) {
        super(context);
        initReader(context);
    }

    public DocActualContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initReader(context);
    }

    public DocActualContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReader(context);
    }

    /**
     * Clears any existing children first, so the layout holds just the reader. The layout itself
     * is passed as the reader's callback.
     */
    private void initReader(@NonNull Context context) {
        removeAllViews();
        readerView = new TbsReaderView(context, this);
        addView(readerView, 0);
    }

    public boolean openFile(String fullName) {
        return openFile(new File(fullName));
    }

    /**
     * Returns false for a null, missing or zero-length file without touching the reader; otherwise
     * it returns the result of preOpen. For example, an existing empty file gives false.
     */
    public boolean openFile(File f) {
        boolean result = false;
        // Runs before the file checks, so the temp folder is created even when the file is then
        // rejected; its result is ignored.
        ensureTempDir();
        if (f != null && f.exists() && f.length() > 0) {
            Bundle localBundle = new Bundle();
            localBundle.putString("filePath", f.toString());
            // Same path that ensureTempDir creates.
            localBundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + tempDirName);
            result = readerView.preOpen(getFileExtension(f.toString()), false);
            if (result) {
                //隐藏顶部菜单
                readerView.addOnLayoutChangeListener(this);
                // The listener is registered before opening, so layout passes caused by opening
                // reach onLayoutChange.
                readerView.openFile(localBundle);
            }
        }
        return result;
    }

    private void hideMenu() {
        findMenuView(readerView);
    }

    /**
     * Depth-first walk over the reader's views, matched by class-name substrings. A menu match
     * hides the menu, runs simulateScroll and removes the layout listener, so later layouts stop
     * searching. The break ends only this level's loop; parent levels continue with their
     * remaining children. Any exception is caught and logged.
     */
    private void findMenuView(ViewGroup viewGroup) {
        try {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                // Only the first content view is kept, and continue skips descending into it.
                if (contentView == null && child.getClass().getName().contains("FileReaderContentView")) {
                    contentView = child;
                    continue;
                }
                if (child.getClass().getName().contains("MenuView")) {
                    menuView = child;
                    menuView.setVisibility(View.GONE);
                    simulateScroll();
                    readerView.removeOnLayoutChangeListener(this);
                    break;
                }
                if (child instanceof ViewGroup) {
                    findMenuView((ViewGroup) child);
                }
            }
        } catch (Exception e) {
            Log.e("findMenu", e.getMessage());
        }
    }

    /**
     * Sends ACTION_DOWN at (0,0) and then ACTION_MOVE at (0,-50), a 50-pixel upward drag with no
     * up event. If the menu was reached before any content view, contentView is null and nothing
     * is sent.
     */
    private void simulateScroll() {
        if (contentView != null) {
            MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0);
            contentView.dispatchTouchEvent(ev);
            ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0f, -50f, 0);
            contentView.dispatchTouchEvent(ev);
        }
    }

    /**
     * 获取文件后缀
     */
    private String getFileExtension(String fullName) {
        String result = "";
        if (!TextUtils.isEmpty(fullName)) {
            // Finds the last occurrence of the character with code 46 and returns the text after
            // it. With no match the result stays empty, and a match at the final character also
            // gives an empty result.
            int lastIndexOf = fullName.lastIndexOf(46);
            if (lastIndexOf > -1) {
                result = fullName.substring(lastIndexOf + 1);
            }
        }
        return result;
    }

    /**
     * 文档读取缓存文件夹，不存在就创建
     */
    private boolean ensureTempDir() {
        // mkdir creates only the last folder level. The method returns true when the folder
        // already exists or mkdir succeeds.
        File localFile = new File(Environment.getExternalStorageDirectory() + "/" + tempDirName);
        return !localFile.exists() ? localFile.mkdir() : true;
    }

    /**
     * Reader callbacks are ignored.
     */
    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    /**
     * Stays registered only until the menu is found, so every reader layout pass before that
     * repeats the search.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        hideMenu();
    }

    /**
     * Passes stop to the reader; the reader view stays attached.
     */
    public void stopReader() {
        readerView.onStop();
    }

}
