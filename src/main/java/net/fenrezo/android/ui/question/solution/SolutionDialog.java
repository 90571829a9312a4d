/*
 * Shows a ViewQuestionSolution in a themed dialog that closes on a touch outside, and hands it the
 * video URL and text given to the constructor once onCreate runs. The view's clicks come back
 * through SolutionClickListener: a video tap starts playback, the two answer buttons dismiss the
 * dialog and report false or true to an optional SolutionResultListener, and close only dismisses.
 */
package net.fenrezo.android.ui.question.solution;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import net.fenrezo.android.ui.R;

public class SolutionDialog extends Dialog implements ViewQuestionSolution.SolutionClickListener{

    private String content;
    private String videoUrl;
    private ViewQuestionSolution solutionView;

    private SolutionResultListener listener;

    /**
     * Goes through the themed constructor so the window uses R.style.SolutionDialog; the stored
     * values are read only later, in initView.
     */
    public SolutionDialog(String videoUrl, String content, Context context) {
        this(context, R.style.SolutionDialog);
        this.videoUrl = videoUrl;
        this.content = content;
    }

    public SolutionDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The layout has to be set before initView, whose findViewById would otherwise find no
        // view.
        setContentView(R.layout.dialog_solution);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        solutionView = (ViewQuestionSolution) findViewById(R.id.frameLayout_magicWork_solution);
        solutionView.show(videoUrl, content);
        solutionView.setClickListener(this);
    }

    public void setListener(SolutionResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoClick() {
        solutionView.playVideo();
    }

    @Override
    public void onPositiveClick() {
        // Dismisses first, then reports false; nothing is reported when no listener was set.
        dismiss();
        if (listener != null) {
            listener.onSolutionResult(false);
        }
    }

    @Override
    public void onNegativeClick() {
        // Reports true after dismissing, again only when a listener is set.
        dismiss();
        if (listener != null) {
            listener.onSolutionResult(true);
        }
    }

    @Override
    public void onCloseClick() {
        dismiss();
    }

    public interface SolutionResultListener {

        void onSolutionResult(boolean result);
    }
}
