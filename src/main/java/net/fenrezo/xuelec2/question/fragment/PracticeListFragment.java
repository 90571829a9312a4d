/*
 * Shows the user's practice subjects as a list under a header of shortcut entries, and sends each
 * tap to the matching screen or dialog. setupList wires the adapter, the header, error reload and
 * pull-to-refresh; both of those reload the list through initData and rebind the header through
 * setupHeaderClicks. Taps on a subject card go through onItemChildClick. A locked subject shows a
 * tip, a subject without a book opens the book picker, and a subject with a book either opens its
 * lesson list or offers to start practice. Picking a different book saves it on the server and
 * reloads the list, and returning from the lesson list reloads it as well.
 */
package net.fenrezo.xuelec2.question.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NoTitleDialog;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.recycler.RecyclerLoader;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.question.activity.C2QuestionAnswerActivity;
import net.fenrezo.xuelec2.question.adapter.PracticeListAdapter;
import net.fenrezo.xuelec2.question.cover.QuestionTypeIcons;
import net.fenrezo.xuelec2.sys.MainMyActivity;
import net.fenrezo.xuelec2.sys.MyMissionActivity;
import net.fenrezo.xuelec2.sys.PracticeLessonActivity;
import net.fenrezo.xuelec2.sys.model.RE_BookInfo;
import net.fenrezo.xuelec2.sys.model.RE_MyMissionInfo;
import net.fenrezo.xuelec2.sys.model.RE_PracticeListInfo;
import net.fenrezo.xuelec2.view.BookSelectDialog;
import net.fenrezo.xuelec2.view.PracticeHeaderView;
import net.fenrezo.xuelec2.words.activity.IntelligentWordsActivity;
import net.fenrezo.xuelec2.wrongcoach.WrongQuestionActivity;
import net.fenrezo.xuelec2.wrongcoach.WrongQuestionListActivity;

/**
 * The fragment is the click listener for the action bar buttons (onClick) and for the adapter's
 * child views (onItemChildClick), so every tap is dispatched here by view id.
 */
public class PracticeListFragment extends XLBaseFragment
        implements BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Both request codes are matched in onActivityResult. REQUEST_REFRESH reloads only on
     * RESULT_OK, while REQUEST_MISSION reloads on any result code, including a cancelled return.
     */
    private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_MISSION = 2;

    private XLRecyclerView recyclerView;
    /**
     * Drives loading, binding and error display for the list. It is created in setupList, so
     * initData must not run before initViews.
     */
    private RecyclerLoader listHelper;
    private PracticeListAdapter adapter;
    /**
     * One dialog is reused for every subject. showBookPicker refills its items, listener and title
     * before each show, and switchBook dismisses it.
     */
    private BookSelectDialog bookPicker;
    private PracticeHeaderView headerView;

    public static PracticeListFragment newInstance() {
        return new PracticeListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bt;
    }

    @Override
    protected void initViews() {
        recyclerView = findView(R.id.v1);
        XLActionbarLayout actionbarLayout = findView(R.id.at);
        // Both action bar buttons report to this fragment's onClick, which chooses the target
        // screen by view id.
        actionbarLayout.getTitleLeftImageView().setOnClickListener(this);
        actionbarLayout.getTitleRightTextView().setOnClickListener(this);

        bookPicker = new BookSelectDialog(getContext());

        setupList();
    }

    private void setupList() {
        adapter = new PracticeListAdapter();
        recyclerView.setAdapter(adapter);

        // Retrying after an error and pulling to refresh do the same two things: reload the
        // subject list and rebind the header.
        recyclerView.setErrorReloadListener(new StatusView.ReloadListener() {
            @Override
            public void onReloadFromError() {
                initData();
                setupHeaderClicks();
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
                setupHeaderClicks();
            }
        });
        recyclerView.getRefreshHeader().setPrimaryColors(Color.WHITE);
        headerView = new PracticeHeaderView(getContext());
        // With setHeaderAndEmpty(true) the header stays on screen even when the subject list comes
        // back empty.
        adapter.addHeaderView(headerView);
        adapter.setHeaderAndEmpty(true);

        // The loader is built only after the adapter has its header, and it gets this fragment as
        // its owner.
        listHelper = new RecyclerLoader(recyclerView, adapter, this);

        adapter.setOnItemChildClickListener(this);
    }

    @Override
    public void initData() {
        // On success the wrapper list goes to listHelper.handleData. On failure only the error
        // code, not the message, is passed to showError.
        listHelper.load(ApiService.api.getProductList(), new HttpCallBack<RE_PracticeListInfo>() {
            @Override
            public void onReqSuccess(RE_PracticeListInfo result) {
                listHelper.handleData(result.wrapper, true);
            }

            @Override
            public void onReqFailed(String errorCode, String errorMessage) {
                listHelper.showError(errorCode);
            }
        });
    }

    /**
     * This runs from onResume, refresh and error reload, so the header's click listener is set
     * again on each call. The listener dispatches on the id of the tapped header view.
     */
    private void setupHeaderClicks() {
        headerView.loadData(this, new PracticeHeaderView.WrapperClickListener() {
            @Override
            public void onWrapperClick(View v, RE_MyMissionInfo.WrapperBean data) {
                switch (v.getId()) {
                    case R.id.mm:
                        //智能词汇
                        IntelligentWordsActivity.start(getContext());
                        break;

                    case R.id.a3t:
                        //我的任务
                        MyMissionActivity.start(getContext());
                        break;

                    case R.id.a3u:
                        //诊断启动
                        if (data.hasDiagnosed) {
                            //如果已经诊断过了，则直接进入
                            C2QuestionAnswerActivity.start(getContext(), data.exerciseId, null);
                        } else {
                            showPracticeStartDialog(
                                    data.bookId, data.bookName, data.subjectName, data.exerciseId, true);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public boolean onEvent(String name, Object sender) {
        // Returns false for every event, so no event is handled here.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the ids z8 and za start a screen; a tap on any other view does nothing.
        switch (v.getId()) {
            case R.id.z8:
                //我的
                MainMyActivity.start(getActivity());
                break;
            case R.id.za:
                //错题
                WrongQuestionListActivity.start(getActivity());
                break;
        }
    }

    /**
     * Loads the books for this subject and appType. An empty result shows a snackbar instead of
     * the dialog. Otherwise every book becomes an item, and the one matching the subject's current
     * bookId is marked selected.
     */
    private void showBookPicker(final RE_PracticeListInfo.WrapperBean wrapper) {
        ApiService.api
                .getSubjectBooks(wrapper.subjectId, wrapper.appType)
                .request(this, new HttpCallBack<RE_BookInfo>() {
                    @Override
                    public void onReqSuccess(RE_BookInfo result) {
                        if (CollectionUtils2.isEmpty(result.wrapper)) {
                            ToastUtils.createSnackbar("暂无可用教材");
                        } else {
                            List<BookSelectDialog.BookItem> data = new ArrayList<>();
                            for (int i = 0; i < result.wrapper.size(); i++) {
                                BookSelectDialog.BookItem bookItem = new BookSelectDialog.BookItem();
                                bookItem.bookInfo = result.wrapper.get(i);
                                // The selected flag comes from CollectionUtils2.isEqual, comparing
                                // the subject's current bookId with each returned bookId.
                                bookItem.selected = CollectionUtils2.isEqual(wrapper.bookId, result.wrapper.get(i).bookId);
                                data.add(bookItem);
                            }
                            bookPicker.setData(data, new BookSelectDialog.OnBookSelectedListener() {
                                @Override
                                public void onBookSelected(BookSelectDialog.BookItem book) {
                                    // The listener captures the old bookId and appType from when
                                    // the dialog opened, and switchBook compares the pick against
                                    // them.
                                    switchBook(book, wrapper.bookId, wrapper.appType);
                                }
                            });
                            // A subject with an empty bookId gets the title "设置教材"; one with a
                            // book gets "更换教材".
                            bookPicker.setTitle(TextUtils.isEmpty(wrapper.bookId) ? "设置教材" : "更换教材");
                            bookPicker.show();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorCode, String errorMessage) {
                        ToastUtils.createSnackbarOrDefault(errorCode, "暂无教材");
                    }
                });
    }

    /**
     * Picking the book that is already current only closes the dialog, with no request. Any other
     * pick is sent to setCurrentBook. On success the dialog closes, a snackbar confirms, and the
     * list reloads. On failure the dialog stays open and the error code is shown.
     */
    private void switchBook(final BookSelectDialog.BookItem book, String oldBookId, String appType) {
        if (CollectionUtils2.isSame(book.bookInfo.bookId, oldBookId)) {
            //之前已经选择过了直接取消
            bookPicker.dismiss();
        } else {
            ApiService.api
                    .setCurrentBook(book.bookInfo.bookId, appType)
                    .request(this, new HttpCallBack<RE_Result>() {
                        @Override
                        public void onReqSuccess(RE_Result result) {
                            bookPicker.dismiss();
                            ToastUtils.createActionSnackbar("更换教材成功");
                            initData();
                        }

                        @Override
                        public void onReqFailed(String errorCode, String errorMessage) {
                            ToastUtils.createSnackbar(errorCode);
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupHeaderClicks();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int p) {
        RE_PracticeListInfo.WrapperBean item = this.adapter.getItem(p);
        if (view.getId() == R.id.hy) {

            // A buyStatus equal to QuestionTypeIcons.defaultType means the subject is not opened.
            // The tip is anchored to the tapped view, and no book or lesson logic runs.
            if (item.buyStatus == QuestionTypeIcons.defaultType) {
                //未开通
                showLockedTip(view);

            } else {

                if (TextUtils.isEmpty(item.bookId)) {
                    //没有教材就选择教材
                    showBookPicker(item);

                } else {
                    // A subject with a non-empty LastPrcScore, or one already diagnosed, opens its
                    // lesson list with REQUEST_MISSION, so coming back reloads the list. Any other
                    // subject gets the start dialog with no exerciseId and diagnosis off.
                    if (!CollectionUtils2.isEmpty(item.LastPrcScore) || item.hasDiagnosed) {
                        //打开目录
                        PracticeLessonActivity.startForResult(
                                this, item.bookId, item.subjectName, item.bookName, REQUEST_MISSION);
                    } else {
                        //未开启
                        showPracticeStartDialog(item.bookId, item.bookName, item.subjectName, null, false);
                    }
                }
            }
        } else if (view.getId() == R.id.mn) {
            //更换教材
            showBookPicker(item);

        }
    }

    private void showLockedTip(View v) {
        // The popup is anchored to the tapped card view.
        new AlertPopup.AlertBuilder(getContext(), v)
                .setContent("未开通该科目，请联系老师开通")
                .build().show();
    }

    /**
     * Builds a new dialog on each call, and only the text view a5q starts anything. The arguments
     * map onto the builder as follows: bookId to taskId, bookName to extraTitle, subjectName to
     * groupId, exerciseId to sourceType.
     */
    private void showPracticeStartDialog(final String bookId, final String bookName, final String subjectName,
                                         final String exerciseId, final boolean isDiagnosis) {
        final NoTitleDialog dialog = new NoTitleDialog(getContext());
        dialog.setContentView(R.layout.bn);

        TextView textView = dialog.findViewById(R.id.a5q);
        ViewUtils.setTransparentGrayBackground(textView);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the practice screen starts, with review mode off.
                // showResult ends up holding isDiagnosis: DiagnoseResultActivity reads it to open
                // the exercise after a diagnosis, and the lesson list after a plain start.
                dialog.dismiss();
                WrongQuestionActivity.builderFromFragment(PracticeListFragment.this)
                        .setShowResult(false)
                        .setReviewMode(false)
                        .setTaskId(bookId)
                        .setExtraTitle(bookName)
                        .setGroupId(subjectName)
                        .setSourceType(exerciseId)
                        .setShowResult(isDiagnosis)
                        .start();
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REFRESH:
                if (resultCode == Activity.RESULT_OK) {
                    initData();
                }
                break;

            case REQUEST_MISSION:
                initData();
                break;
        }
    }
}
