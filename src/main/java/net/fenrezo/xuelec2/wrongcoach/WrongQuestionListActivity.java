/*
 * Lists the subjects that have wrong questions to coach, fetched from the server and shown as one
 * card view per subject below an animated wave header. onViewsReady sends the request, and both
 * onRetry and a RESULT_OK return for REQUEST_CODE call it again to reload. bindSubjects reuses the
 * card views already in the container across reloads. The wave view is colored once in initData,
 * and its drawing is stopped and its surface released in onDestroy.
 */
package net.fenrezo.xuelec2.wrongcoach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.wrongcoach.model.RE_CorrectSubject;
import net.fenrezo.xuelec2.wrongcoach.view.ItemWrongCoachView;
import net.fenrezo.xuelec2.wrongcoach.view.MultiWaveView;

public class WrongQuestionListActivity extends XLBaseActivity implements LoadingIndicatorView.RetryListener {

    /**
     * Request code checked in onActivityResult; a page started with it must return RESULT_OK for
     * the list to reload.
     */
    public static final int REQUEST_CODE = 3330;

    private MultiWaveView waveView;
    private LoadingIndicatorView loadingView;
    private LinearLayout cardContainer;

    /**
     * Starts the list with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WrongQuestionListActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bi);
        setStatusBarColor(ContextCompat.getColor(this, R.color.dz));
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        waveView = (MultiWaveView) findView(R.id.a8q);
        // configureWave does nothing when the view or context is null.
        configureWave(this, waveView);

        loadingView = (LoadingIndicatorView) findView(R.id.rj);
        cardContainer = (LinearLayout) findView(R.id.pa);

        // Registers this activity so onRetry reloads the list.
        loadingView.setRetryListener(this, findView(R.id.y_));
    }

    @Override
    public void onViewsReady() {
        loadingView.showLoading();

        ApiService.api.getCorrectSubjects()
                .execute(this, new HttpCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        handleSubjects((RE_CorrectSubject) result);
                    }

                    public void handleSubjects(RE_CorrectSubject result) {
                        // A null wrapper counts as failure; an empty one is a valid answer and
                        // shows the empty state after leaving the loading state.
                        if (result.wrapper == null) {
                            onReqFailed("", "");
                            return;
                        }

                        loadingView.showSuccess();

                        if (CollectionUtils2.isEmpty(result.wrapper)) {
                            loadingView.showEmpty();
                        } else {
                            bindSubjects(result.wrapper);
                        }

                    }

                    @Override
                    public void onReqFailed(String errorCode, String errorMessage) {
                        // Shows the generic error view; the code and message are not displayed.
                        loadingView.showError();
                    }
                });
    }

    private void bindSubjects(List<RE_CorrectSubject.WrapperDTO> list) {
        int itemNum = CollectionUtils2.sizeOf(list);
        // existing item views are reused; only missing ones are added, surplus ones hidden
        int viewNum = itemNum - cardContainer.getChildCount();
        // With 5 subjects and 3 cards present, viewNum is 2 and two cards are added; with 2
        // subjects and 5 cards it is -3, the loop does not run, and cards 2 to 4 are hidden below.
        for (int i = 0; i < viewNum; i++) {
            cardContainer.addView(new ItemWrongCoachView(cardContainer.getContext()));
        }
        int containerChildCount = cardContainer.getChildCount();
        for (int i = 0; i < containerChildCount; i++) {
            // Every child is cast to ItemWrongCoachView, so any other view type added to this
            // container would throw ClassCastException here.
            ItemWrongCoachView view = (ItemWrongCoachView) cardContainer.getChildAt(i);
            if (i >= itemNum) {
                view.setVisibility(View.GONE);
            } else {
                view.bindSubject(list.get(i));
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.z8) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onRetry() {
        onViewsReady();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the base class; a non-OK result for this code is
        // ignored.
        if (requestCode == REQUEST_CODE) {
            // reload the list when the opened page reports a change
            if(resultCode == RESULT_OK) {
                onViewsReady();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Drawing is stopped before the surface is released, and both happen before the base class
        // is destroyed.
        waveView.stopDrawing();
        waveView.releaseSurface();
        super.onDestroy();
    }

    /**
     * Applies the resource color plus four fixed ARGB colors to the wave view; returns without
     * change when either argument is null.
     */
    private static void configureWave(Context context, MultiWaveView targets) {
        if (targets == null || context == null) {
            return;
        }

        targets.setColor(ContextCompat.getColor(context, R.color.dz),
                0x336074D2,
                0x405F74D2,
                0x33596ED0,
                0x887285E4);
    }

}
