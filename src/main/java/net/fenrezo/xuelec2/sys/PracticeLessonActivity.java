/*
 * Shows per-unit practice statistics for one book as a refreshable list under a statistics header.
 * initView reads the book id, name and title from the intent. initData fills the title views and
 * builds the adapter, listeners and RecyclerLoader. loadData runs on every resume, on
 * pull-to-refresh and on error reload; it fetches getUnitStat(bookId), flattens the grouped reply
 * into one entity list and hands it to the loader. Child clicks on a row open question answering
 * for an unlocked unit, or the challenge summary.
 */
package net.fenrezo.xuelec2.sys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.recycler.RecyclerLoader;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.question.activity.C2QuestionAnswerActivity;
import net.fenrezo.xuelec2.question.adapter.PracticeLessonAdapter;
import net.fenrezo.xuelec2.sys.model.PracticeLessonEntity;
import net.fenrezo.xuelec2.sys.model.RE_PracticeLessonInfo;
import net.fenrezo.xuelec2.view.PracticeLessonHeaderView;

public class PracticeLessonActivity extends XLBaseSwipeBackActivity implements BaseQuickAdapter.OnItemChildClickListener {

    public static final String EXTRA_BOOK_ID = "PARAM_BOOKID";
    public static final String EXTRA_BOOK_NAME = "PARAM_BOOK_NAME";
    public static final String EXTRA_TITLE = "PARAM_TITLE";

    private String bookId;
    private String bookName;
    private String title;

    private XLRecyclerView recyclerView;
    private RecyclerLoader dataLoader;
    private PracticeLessonAdapter adapter;
    private View headerView;
    private View scrollTopButton;
    /**
     * Running sum of every vertical scroll delta since the listener was attached. Zero means the
     * list is back at its starting position.
     */
    private int scrollOffset;

    public static void start(Context context, String bookId, String title, String bookName) {
        Intent intent = new Intent(context, PracticeLessonActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Sets the same three extras as start. The launch goes through the fragment, so the outcome is
     * delivered to that fragment with requestCode.
     */
    public static void startForResult(Fragment fragment, String bookId, String title, String bookName, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), PracticeLessonActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_TITLE, title);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);
        StatusBarUtil.setTranslucentDefault(this);
    }

    @Override
    protected void initView() {
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        bookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
    }

    @Override
    protected void initData() {
        recyclerView = (XLRecyclerView) findView(R.id.ux);
        XLActionbarLayout actionbarLayout = (XLActionbarLayout) findView(R.id.a96);
        TextView tvBookName = (TextView) findView(R.id.a2t);
        scrollTopButton = findView(R.id.a7q);
        tvBookName.setText(bookName);
        actionbarLayout.setTitle(title);

        initRecyclerView();
    }

    private void initRecyclerView() {
        adapter = new PracticeLessonAdapter();
        // Inflated without a parent so the adapter can own it as its header. The reference is kept
        // so handleLessonInfo can find the statistics view tk inside it.
        headerView = LayoutInflater.from(this).inflate(R.layout.ci, null, false);
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(headerView);
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, scrolling down 120 pixels and back up 120 sums to 0 and hides the
                // button again. INVISIBLE keeps the button's layout space.
                scrollOffset += dy;
                scrollTopButton.setVisibility(scrollOffset == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // Opaque white in ARGB form.
        recyclerView.getRefreshHeader().setPrimaryColors(0xFFFFFFFF);
        recyclerView.setErrorReloadListener(new StatusView.ReloadListener() {
            @Override
            public void onReloadFromError() {
                loadData();
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });

        adapter.setOnItemChildClickListener(this);

        // Built after the adapter and listeners exist. loadData and handleLessonInfo both use
        // dataLoader, so initData must run before the first load.
        dataLoader = new RecyclerLoader(recyclerView, adapter, this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the statistics after returning from question
        // answering or the summary.
        loadData();
    }

    public void loadData() {
        dataLoader.load(ApiService.api.getUnitStat(bookId), new HttpCallBack<RE_PracticeLessonInfo>() {
            @Override
            public void onReqSuccess(RE_PracticeLessonInfo result) {
                handleLessonInfo(result);
            }

            public void handleLessonInfo(RE_PracticeLessonInfo result) {
                List<PracticeLessonEntity> unitScoreDTOsBeans = new ArrayList<>();
                // With a null wrapper the header is left untouched and an empty list still goes to
                // onDataLoaded.
                if (result.wrapper != null) {
                    ((PracticeLessonHeaderView) headerView.findViewById(R.id.tk)).showStatistics(result.wrapper.cTimes,
                            result.wrapper.rate, result.wrapper.cTime, result.wrapper.avgCTime);
                    // Each group emits one entity per unit, and the first unit of a group also
                    // carries itemType 1 plus the group name and id. viewType is 2 for a one-unit
                    // group, 3 for the first unit, 1 for the last, and left at its default for
                    // middle units. For example, a group of three gives 3, default, 1.
                    for (int i = 0; i < result.wrapper.xUnitScoreDTOs.size(); i++) {
                        RE_PracticeLessonInfo.XUnitScoreDTOsBean xUnitScoreDTOsBean = result.wrapper.xUnitScoreDTOs.get(i);
                        for (int j = 0; j < xUnitScoreDTOsBean.unitScoreDTOs.size(); j++) {
                            PracticeLessonEntity entity = new PracticeLessonEntity();
                            if (j == 0) {
                                entity.itemType = 1;
                                entity.punitName = xUnitScoreDTOsBean.punitName;
                                entity.punitId = xUnitScoreDTOsBean.punitId;
                            }
                            entity.unitScoreDTOsBean = xUnitScoreDTOsBean.unitScoreDTOs.get(j);
                            if (xUnitScoreDTOsBean.unitScoreDTOs.size() == 1) {
                                entity.viewType = 2;
                            } else if (j == 0) {
                                entity.viewType = 3;
                            } else if (j == xUnitScoreDTOsBean.unitScoreDTOs.size() - 1) {
                                entity.viewType = 1;
                            }
                            unitScoreDTOsBeans.add(entity);
                        }
                    }
                }
                dataLoader.onDataLoaded(unitScoreDTOsBeans);
            }

            @Override
            public void onReqFailed(String errorMessage, String message) {
                // Puts the loader into its error state, from which the reload listener calls
                // loadData again.
                dataLoader.showError(errorMessage);
            }
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the item from the field adapter, not the parameter. A null item shows a snackbar
        // and stops before any unit data is touched.
        PracticeLessonEntity entity = this.adapter.getItem(position);
        if (entity == null) {
            ToastUtils.createSnackbar("数据异常");
            return;
        }
        switch (view.getId()) {
            case R.id.a2w:
                // A locked unit shows string bw instead of opening questions. Only the unit id is
                // passed to the question screen; its first argument is null.
                if (entity.unitScoreDTOsBean.unlock) {
                    C2QuestionAnswerActivity.start(this, null, entity.unitScoreDTOsBean.unitId);
                } else {
                    ToastUtils.createSnackbar(R.string.bw);
                }
                break;
            case R.id.a2x:
                // Opens regardless of the unit's lock state.
                ChallengeSummaryActivity.start(this, entity.unitScoreDTOsBean.unitId, entity.unitScoreDTOsBean.unitName);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; z8 then also finishes this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.z8:
                finish();
                break;
        }
    }
}
