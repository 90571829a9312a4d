/*
 * Shows score statistics for one exercise in a pull-to-refresh list. start passes the exercise id
 * and its sequence number as extras, and initParams reads them. initViews titles the action bar
 * with the sequence number, attaches the adapter and triggers a refresh. Each refresh calls
 * loadSummary, which requests the score summary from the question API and then fills the adapter,
 * shows the empty view or shows an error.
 */
package net.fenrezo.xuelec2.sys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Locale;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.callback.ReqCallBack;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.api.ApiClient;
import net.fenrezo.xuelec2.question.adapter.PracticeStatisticsAdapter;
import net.fenrezo.xuelec2.sys.model.RE_ScoreSummary;

public class PracticeStatisticsActivity extends XLBaseSwipeBackActivity {

    /**
     * These keys are public, so callers can build the intent themselves; start is the shortcut
     * that sets both.
     */
    public static final String EXTRA_EXERCISE_ID = "EXERCISE_ID";
    public static final String EXTRA_EXERCISE_SEQUENCE = "EXERCISE_SEQUENCE";

    public static void start(Context context, String exerciseId, int exerciseSequence) {
        Intent starter = new Intent(context, PracticeStatisticsActivity.class);
        starter.putExtra(EXTRA_EXERCISE_ID, exerciseId);
        starter.putExtra(EXTRA_EXERCISE_SEQUENCE, exerciseSequence);
        context.startActivity(starter);
    }

    private PracticeStatisticsAdapter adapter;
    private String exerciseId;
    private int exerciseSequence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        StatusBarUtil.setColor(this);
    }

    @Override
    protected void initParams() {
        exerciseId = getIntent().getStringExtra(EXTRA_EXERCISE_ID);
        // Without the extra, the sequence defaults to 1 and the title reads as exercise 1. A
        // missing id stays null and is passed to the request unchanged.
        exerciseSequence = getIntent().getIntExtra(EXTRA_EXERCISE_SEQUENCE, 1);
    }

    XLActionbarLayout actionBar;
    XLRecyclerView recyclerView;

    @Override
    protected void initViews() {
        actionBar = (XLActionbarLayout) findViewById(R.id.im);
        recyclerView = (XLRecyclerView) findViewById(R.id.in);
        // Locale.CHINESE fixes how %d is rendered; for sequence 3 the title becomes 练习3数据统计.
        actionBar.setTitle(String.format(Locale.CHINESE, "练习%d数据统计", exerciseSequence));

        adapter = new PracticeStatisticsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadSummary();
            }
        });
        // loadSummary is reached only through the refresh listener, so this call is what starts
        // the first load.
        recyclerView.autoRefresh();
    }

    private void loadSummary() {
        ApiClient.QuestionApi.getScoreSummary(exerciseId)
                .request(this, new ReqCallBack<RE_ScoreSummary>() {
                    @Override
                    public void onReqSuccess(RE_ScoreSummary result) {
                        // The refresh indicator is stopped first in both callbacks, so the list
                        // leaves the loading state whatever the outcome.
                        recyclerView.finishRefresh();
                        // A null or empty wrapper list clears the old rows before the empty view
                        // is shown, so data from an earlier refresh is not left behind.
                        if (CollectionUtils2.isEmpty(result.getWrapper())) {
                            adapter.clearItems();
                            recyclerView.showEmpty();
                        } else {
                            adapter.replaceItems(result.getWrapper());
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {
                        recyclerView.finishRefresh();
                        adapter.clearItems();
                        // An empty error message falls back to a fixed failure text for the error
                        // view, after the rows have been cleared.
                        String message = TextUtils.isEmpty(errorMessage) ? "获取数据失败" : errorMessage;
                        recyclerView.showError(message);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base handler runs first; only this view id closes the screen.
        if (v.getId() == R.id.xl) {
            finish();
        }
    }
}
