/*
 * Lists the user's mission exercises through a RecyclerLoader, requesting the whole list on every
 * resume and again on load-more or error reload. Each row shows subject and book, plus unit and
 * goal. Rows whose state is 1 show an image, while other rows show a clickable action text.
 * Tapping that text opens the question-answer screen when the item has been diagnosed, and
 * otherwise opens a dialog whose button starts WrongQuestionActivity with the item's fields.
 */
package net.fenrezo.xuelec2.sys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.tools.NoTitleDialog;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.recycler.BaseRecyclerAdapter;
import net.fenrezo.android.extension.recycler.RecyclerImageHolder;
import net.fenrezo.android.extension.recycler.RecyclerLoader;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.question.activity.C2QuestionAnswerActivity;
import net.fenrezo.xuelec2.sys.model.RE_MyMissionInfo;
import net.fenrezo.xuelec2.wrongcoach.WrongQuestionActivity;

public class MyMissionActivity extends XLBaseSwipeBackActivity implements BaseQuickAdapter.OnItemChildClickListener {

    private XLRecyclerView recyclerView;
    /**
     * Read again by position in onItemChildClick to get the tapped item.
     */
    private BaseRecyclerAdapter adapter;

    private RecyclerLoader loadHelper;

    public static void start(Context mContext) {
        mContext.startActivity(new Intent(mContext, MyMissionActivity.class));
    }

    public static void startForResult(Fragment fragment, int code) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), MyMissionActivity.class), code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        recyclerView = (XLRecyclerView) findView(R.id.v0);

        initAdapter();
    }

    private void initAdapter() {
        adapter = new BaseRecyclerAdapter<RE_MyMissionInfo.WrapperBean, RecyclerImageHolder>(R.layout.cf) {
            @Override
            protected void convert(RecyclerImageHolder helper, RE_MyMissionInfo.WrapperBean item) {
                // The first line joins subject and book with " | ". The second joins the unit and
                // goal names with fixed text.
                helper.setText(R.id.a3c, String.format("%s | %s", item.subjectName, item.bookName));
                helper.setText(R.id.a3b, String.format("%s 做到%s", item.unitName, item.goalName));
                ImageView imageView = (ImageView) helper.getView(R.id.md);
                TextView textView = (TextView) helper.getView(R.id.a3a);
                // State 1 shows the image and makes the text INVISIBLE, keeping its space. Any
                // other state shows the text, removes the image with GONE, and registers the text
                // as a child-click target so onItemChildClick receives its taps.
                if (1 == item.state) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.INVISIBLE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    helper.addOnClickListener(R.id.a3a);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // The loader carries the request lifecycle for this list: load sends it, onDataLoaded
        // fills the adapter, and showError switches to the error view.
        loadHelper = new RecyclerLoader(recyclerView, adapter, this);

        // Load-more sends the same request as the first load, with no page or offset passed.
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                initSwipeBack();
            }
        });
        recyclerView.setErrorReloadListener(new StatusView.ReloadListener() {
            @Override
            public void onReloadFromError() {
                initSwipeBack();
            }
        });

        adapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the request on first display and on every later resume, since initData requests
        // nothing itself.
        initSwipeBack();
    }

    /**
     * Fetches the mission exercise list. On success result.wrapper goes to the loader. On failure
     * the loader shows the error message, and its reload action calls this method again.
     */
    public void initSwipeBack() {
        loadHelper.load(ApiService.api.getMissionExerciseList(), new HttpCallBack<RE_MyMissionInfo>() {
            @Override
            public void onReqSuccess(RE_MyMissionInfo result) {
                handleResult(result);
            }

            @Override
            public void onReqFailed(String errorMessage, String errorCode) {
                loadHelper.showError(errorMessage);
            }

            public void handleResult(RE_MyMissionInfo result) {
                loadHelper.onDataLoaded(result.wrapper);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.z8:
                finish();
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
        // The item comes from the adapter field by position, not from the adapter1 parameter.
        RE_MyMissionInfo.WrapperBean item = (RE_MyMissionInfo.WrapperBean) adapter.getItem(position);
        switch (view.getId()) {
            case R.id.a3a:
                // Only taps on the action text are handled. They are registered only for rows
                // whose state is not 1.
                if (item.hasDiagnosed) {
                    C2QuestionAnswerActivity.start(this, item.exerciseId,null);
                } else {
                    String bookId = item.bookId;
                    String bookName = item.bookName;
                    String subjectName = item.subjectName;
                    String exerciseId = item.exerciseId;
                    showWrongQuestionDialog(bookId, bookName, subjectName, exerciseId);
                }
            default:
                break;
        }
    }

    private void showWrongQuestionDialog(final String bookId, final String bookName, final String subjectName, final String exerciseId) {
        // The dialog's single text view dismisses it and opens WrongQuestionActivity in
        // non-review, non-pretest mode with results shown. It maps bookId to task id, bookName to
        // title, subjectName to group id and exerciseId to source type.
        final NoTitleDialog dialog = new NoTitleDialog(this);
        dialog.setContentView(R.layout.bn);
        TextView textView = (TextView) dialog.findViewById(R.id.a5q);
        ViewUtils.setTransparentGrayBackground(new View[]{textView});
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                WrongQuestionActivity.builderFrom(MyMissionActivity.this)
                        .setReviewMode(false)
                        .setPreTest(false)
                        .setTaskId(bookId)
                        .setExtraTitle(bookName)
                        .setGroupId(subjectName)
                        .setSourceType(exerciseId)
                        .setShowResult(true)
                        .start();
            }
        });
        dialog.show();
    }
}
