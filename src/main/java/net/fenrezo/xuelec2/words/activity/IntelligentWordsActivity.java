/*
 * Drives the word-study home screen. When the views are ready it merges an authority check with a
 * book-list request, selects the first book, then loads that book's review statistics into
 * reviewStat. Those statistics feed the word total and the music URL list handed to every study
 * screen. Feature buttons pass through checkAuthority and checkBookSelected, then open a review
 * prompt, open a unit picker that fills once getExerciseUnits answers, or start another activity.
 * Book switches, EventBus events and returns for REQUEST_REFRESH all end in loadReviewStat or
 * setReviewStat, so the statistics follow currentBook.
 */
package net.fenrezo.xuelec2.words.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.router.XLBaseEventSwipeBackActivity;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.XLCallMergerV2;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.http.callback.MergeCallback;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.helper.WordDialogs;
import net.fenrezo.xuelec2.words.holder.CountHolder;
import net.fenrezo.xuelec2.words.holder.ReviewStatEntry;
import net.fenrezo.xuelec2.words.model.RE_InAuthority;
import net.fenrezo.xuelec2.words.model.RE_ReviewStat;
import net.fenrezo.xuelec2.words.model.RE_SentenceQues;
import net.fenrezo.xuelec2.words.model.RE_UnitList;
import net.fenrezo.xuelec2.words.model.RE_WordsBookInfo;
import net.fenrezo.xuelec2.words.view.SubjectSelectDialog;

import org.greenrobot.eventbus.Subscribe;

/**
 * 智能背单词主页
 */
public class IntelligentWordsActivity extends XLBaseEventSwipeBackActivity {
    /**
     * Created in initData. showLoadingProgress and every callback dereference it, so it must exist
     * before any load starts.
     */
    private WordDialogs loadingHelper;
    private TextView bookTitleView;
    private ImageView bookArrow;
    private TextView totalCountView;

    /**
     * Filled only by applyBookList, which clears it first so a reload never duplicates entries.
     * The book selector dialog shows this list.
     */
    private List<RE_WordsBookInfo.WrapperBean> bookList = new ArrayList<>();
    /**
     * Starts as an empty bean rather than null, so reads such as currentBook.bookId do not throw
     * before the book list arrives. applyBookList replaces it with the first book, and the book
     * selector replaces it with the chosen one.
     */
    private RE_WordsBookInfo.WrapperBean currentBook = new RE_WordsBookInfo.WrapperBean();
    /**
     * Statistics for currentBook. It is null until loadReviewStat succeeds and again after any
     * stat request fails; while null, startTest refuses to continue and collectMusicUrls returns
     * an empty list.
     */
    private RE_ReviewStat.WrapperBean reviewStat = null;
    /**
     * Set only from the merged authority response and false when that response is missing. It
     * gates every feature routed through checkAuthority.
     */
    private boolean hasAuthority;

    /**
     * Request code used by startReviewMode. MemoryRecordActivity is started with the literal 1,
     * which equals this value, so returning from either screen reloads the statistics in
     * onActivityResult.
     */
    private static final int REQUEST_REFRESH = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, IntelligentWordsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        bookTitleView = (TextView) findView(R.id.a71);
        bookArrow = (ImageView) findView(R.id.nz);

        findClickableView(R.id.o3);
        findClickableView(R.id.o4);
        findClickableView(R.id.o0);
        findClickableView(R.id.o1);
        findClickableView(R.id.o7);
        findClickableView(R.id.o5);
        findClickableView(R.id.o2);
        findClickableView(R.id.o6);
        findClickableView(R.id.n7);
        findClickableView(R.id.n6);
        findClickableView(R.id.n5);

        bookTitleView.setOnClickListener(this);

        loadingHelper = new WordDialogs();
        totalCountView = (TextView) findView(R.id.a2g);
        findClickableView(R.id.pi);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // Starts the load chain loadBooks → applyBookList → loadReviewStat.
        loadBooks();
    }

    private void loadBooks() {
        showLoadingProgress();
        // Both calls go through one merger, so authority and book list are applied together in
        // onSucceeded. onFailed only hides the progress, leaving the title, hasAuthority and the
        // stats as they were.
        XLCallMergerV2 merger = new XLCallMergerV2();
        final XLCall authorityCall = ApiService.api.checkInAuthority("030");
        final XLCall bookCall = ApiService.api.getSubjectWordBooks("030", "4");
        merger.add(authorityCall, bookCall)
                .subscribe(this, new MergeCallback() {
                    @Override
                    public void onFailed(@NonNull Map<XLCall, RE_Result> map) {
                        loadingHelper.dismissProgress();
                    }

                    @Override
                    public void onSucceeded(@NonNull Map<XLCall, RE_Result> map) {
                        // Authority is applied before the book list because applyBookList may
                        // start loadReviewStat, which keeps the progress showing until the
                        // statistics arrive.
                        applyAuthority(map.get(authorityCall));
                        applyBookList(map.get(bookCall));
                    }
                });
    }

    private void applyAuthority(RE_Result res) {
        // A null response yields false rather than throwing.
        RE_InAuthority authority = (RE_InAuthority) res;
        hasAuthority = (authority != null && authority.wrapper);
    }

    private void applyBookList(RE_Result res) {
        bookList.clear();
        RE_WordsBookInfo wordsBookInfo = (RE_WordsBookInfo) res;
        if (wordsBookInfo != null && !CollectionUtils2.isEmpty(wordsBookInfo.wrapper)) {
            bookList.addAll(wordsBookInfo.wrapper);
        }
        // Example: a two-book response selects the first book and loads its stats. An empty or
        // missing list disables the title, which checkBookSelected later reads as "no book", and
        // hides the progress because no further request follows.
        if (!CollectionUtils2.isEmpty(bookList)) {
            currentBook = bookList.get(0);
            bookTitleView.setEnabled(true);
            bookTitleView.setText(currentBook.bookName);
            bookArrow.setVisibility(View.VISIBLE);
            loadReviewStat(currentBook.bookId);
        } else {
            loadingHelper.dismissProgress();
            bookTitleView.setEnabled(false);
            bookTitleView.setText("暂无教材，请老师添加");
            bookArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Called after the user picks a different book. The server is told about the new current book
     * first, and only when that succeeds are the book's statistics loaded. The caller has already
     * switched currentBook and the title, so a failure leaves the new book selected with cleared
     * stats (total 0).
     */
    private void loadBookStatus(final String bookId) {
        showLoadingProgress();
        ApiService.api.setCurrentBook(bookId, "4")
                .execute(this, new HttpCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result result) {
                        loadStatus(result);
                    }

                    public void loadStatus(RE_Result result) {
                        loadReviewStat(bookId);
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errCode) {
                        loadingHelper.dismissProgress();
                        ToastUtils.createSnackbarOrDefault(errorMessage, "加载失败");
                        setReviewStat(null);
                    }
                });
    }

    private void showLoadingProgress() {
        loadingHelper.showProgress(this, "加载中...", false, true,null);
    }

    /**
     * The progress stays up until one of the branches dismisses it. A response with a null wrapper
     * is routed to onReqFailed, so both outcomes end in setReviewStat.
     */
    private void loadReviewStat(final String bookId) {
        showLoadingProgress();
        ApiService.api.getReviewStat(bookId)
                .execute(this, new HttpCallBack<RE_ReviewStat>() {
                    @Override
                    public void onReqSuccess(RE_ReviewStat result) {
                        applyReviewStat(result);
                    }

                    public void applyReviewStat(RE_ReviewStat result) {
                        if (result.wrapper == null) {
                            onReqFailed(null, null);
                        } else {
                            loadingHelper.dismissProgress();
                            setReviewStat(result.wrapper);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errCode) {
                        loadingHelper.dismissProgress();
                        ToastUtils.createSnackbarOrDefault(errorMessage, "请求失败");
                        setReviewStat(null);
                    }
                });
    }

    /**
     * Request callbacks and EventBus updates share this one path, which also refreshes the
     * displayed total.
     */
    public void setReviewStat(RE_ReviewStat.WrapperBean reviewStat) {
        this.reviewStat = reviewStat;
        refreshTotalCount();
    }

    /**
     * Sums this book and the other books. For example, thisBook.totalNum 120 and
     * otherBooks.totalNum 30 give "共 150 个单词"; a null stat or a null part counts as 0.
     */
    private void refreshTotalCount() {
        int count = 0;
        if (reviewStat != null) {
            if (reviewStat.thisBook != null) {
                count = reviewStat.thisBook.totalNum;
            }
            if (reviewStat.otherBooks != null) {
                count += reviewStat.otherBooks.totalNum;
            }
        }
        totalCountView.setText(String.format("共 %s 个单词", count));
    }

    /**
     * handlerType and handlerId are passed through unchanged. Callers use 1 with the book id for
     * the whole-book test, or 2 with a unit id.
     */
    private void startSmartPrepare(int wordType, int handlerType, String handlerId) {
        SmartWordPrepareActivity.start(this, wordType, handlerType, handlerId, collectMusicUrls());
    }

    /**
     * Units with status 2 go through the handler-typed start with handlerType 2; any other status
     * uses the overload that takes only the unit id. test is the same type number the picker was
     * opened with.
     */
    private void startUnitTest(RE_UnitList.WrapperBean.UnitsBean unitsBean, int test) {
        if (unitsBean.getStatus() == 2) {
            startSmartPrepare(test, 2, unitsBean.unitId);
        } else {
            SmartWordPrepareActivity.start(this, test, unitsBean.unitId, collectMusicUrls());
        }

    }

    @Subscribe
    public void onWordsTestJumpEvent(CountHolder holder) {
        // Opens the unit chooser for the count carried by the event, anchored at the book title.
        // Unlike startTest, it skips checkAuthority and checkBookSelected.
        loadUnits(bookTitleView, holder.count, new UnitChooser(holder.count));
    }

    @Subscribe
    public void onReviewStatUpdateEvent(ReviewStatEntry holder) {
        // Ignores statistics for any book other than the one now selected, such as a late update
        // arriving after a book switch.
        if (currentBook != null && CollectionUtils2.isEqual(currentBook.bookId, holder.word))
            setReviewStat(holder.stat);
    }

    /**
     * 开始复习模式
     *
     * @param type 1: 记忆   2：默写    3：听写
     */
    private void startReviewMode(int type) {
        // Started for a result so that onActivityResult reloads the statistics when the review
        // screen returns.
        SmartWordPrepareActivity.startForResult(this, type, currentBook.bookId, collectMusicUrls(), REQUEST_REFRESH);
    }

    private ArrayList<String> collectMusicUrls() {
        // Returns a fresh list every time, empty when no stats are loaded, so receivers never get
        // null and never share reviewStat's list.
        ArrayList<String> resultList = new ArrayList<>();
        if (reviewStat != null && !CollectionUtils2.isEmpty(reviewStat.musicUrls)) {
            resultList.addAll(reviewStat.musicUrls);
        }
        return resultList;
    }

    /**
     * 开始测试
     *
     * @param type 1： 记忆  2：默写   3：听写
     */
    private void startTest(View view, int type) {
        // Authority is checked before the book, so a user without authority sees the authority tip
        // even when no book exists.
        if (!checkAuthority(view) || !checkBookSelected(view)) {
            return;
        }
        if (reviewStat == null) {
            ToastUtils.createSnackbar("数据请求失败");
            return;
        }
        // Pending reviews take priority over a new test and are checked in the order memory,
        // dictation, writing. Only the first pending one is offered, declining it starts nothing,
        // and the prompt counts are read from thisBook.
        if (reviewStat.memoryReview) {
            new AlertPopup.AlertBuilder(this, view).setContent(String.format("您有%s个单词记忆需要复习！", reviewStat.thisBook.memoryNum))
                    .setPositiveText("智能复习").setNegativeText("取消")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, boolean isPositive) {
                            if (isPositive) {
                                startReviewMode(1);
                            }
                        }
                    }).build().show();
        } else if (reviewStat.dictationReview) {
            new AlertPopup.AlertBuilder(this, view).setContent(String.format("您有%s个单词听写需要复习！", reviewStat.thisBook.dictationNum))
                    .setPositiveText("智能复习").setNegativeText("取消")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, boolean isPositive) {
                            if (isPositive) {
                                startReviewMode(3);
                            }
                        }
                    }).build().show();
        } else if (reviewStat.writeReview) {
            new AlertPopup.AlertBuilder(this, view).setContent(String.format("您有%s个单词默写需要复习！", reviewStat.thisBook.writeNum))
                    .setPositiveText("智能复习").setNegativeText("取消")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, boolean isPositive) {
                            if (isPositive) {
                                startReviewMode(2);
                            }
                        }
                    }).build().show();
        } else {
            // Reached only when no review is pending; the user picks a unit for the requested test
            // type.
            loadUnits(view, type, new UnitChooser(type));
        }
    }

    /**
     * Receives the outcome of loadUnits. onSuccess gets the non-null wrapper together with the
     * test id the request was made with.
     */
    private interface UnitLoadCallback {
        void onSuccess(View view, int testId, @NonNull RE_UnitList.WrapperBean wrapper);

        void onFailed(String errorMsg);
    }

    /**
     * Shows its unit dialog as soon as it is constructed, before the request returns, and then
     * reacts to the response. If the user closes the dialog in the meantime, the response is
     * ignored.
     */
    private class UnitChooser implements UnitLoadCallback {

        final SubjectSelectDialog dialog;

        UnitChooser(final int type) {
            this.dialog = new SubjectSelectDialog(IntelligentWordsActivity.this, "请选择练习单元", new SubjectSelectDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(Object object, int position) {
                    startUnitTest((RE_UnitList.WrapperBean.UnitsBean) object, type);
                }
            });
            this.dialog.show();
        }

        @Override
        public void onSuccess(View view, final int testId, @NonNull RE_UnitList.WrapperBean wrapper) {
            if (!this.dialog.isShowing()) {
                return;
            }
            // When hasTest is false, the dialog is replaced by a prompt offering a test on the
            // whole book (startSmartPrepare with handlerType 1 and the book id). With exactly one
            // unit, the dialog is skipped and that unit starts at once; otherwise the list is
            // filled for the user to choose from.
            if (wrapper.hasTest) {
                if (wrapper.units.size() == 1) {
                    this.dialog.dismiss();
                    startUnitTest(wrapper.units.get(0), testId);
                } else {
                    this.dialog.setItems(wrapper.units);
                }
            } else {
                this.dialog.dismiss();
                new AlertPopup.AlertBuilder(IntelligentWordsActivity.this, view).setContent("先来摸摸底吧！")
                        .setPositiveText("开始测试").setNegativeText("取消")
                        .setButtonListener(new AlertPopup.ButtonClickListener() {
                            @Override
                            public void onButtonClick(View view, boolean isPositive) {
                                if (isPositive) {
                                    startSmartPrepare(testId, 1, currentBook.bookId);
                                }
                            }
                        }).build().show();
            }
        }

        @Override
        public void onFailed(String errorMsg) {
            // Reports the error only while the dialog is still open, so a picker the user already
            // closed produces no message.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
                ToastUtils.createSnackbarOrDefault(errorMsg, "获取练习单元失败，请重试");
            }
        }
    }

    /**
     * Requests the exercise units for currentBook and testId. A response with a null wrapper is
     * treated as a failure with a null message, so callbacks fall back to their default text. With
     * a null loadCallback the result is not used.
     */
    private void loadUnits(final View view, final int testId, final UnitLoadCallback loadCallback) {
        ApiService.api.getExerciseUnits(currentBook.bookId, testId)
                .execute(this, new HttpCallBack<RE_UnitList>() {
                    @Override
                    public void onReqSuccess(RE_UnitList result) {
                        applyUnits(result);
                    }

                    public void applyUnits(RE_UnitList result) {
                        if (result.wrapper == null) {
                            onReqFailed(null, null);
                        } else if (loadCallback != null) {
                            loadCallback.onSuccess(view, testId, result.wrapper);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errCode) {
                        if (loadCallback != null) {
                            loadCallback.onFailed(errorMessage);
                        }

                    }
                });
    }

    private void showNoBookTip(View view) {
        new AlertPopup.AlertBuilder(this, view).setContent("暂无教材，请老师添加")
                .setPositiveText("知道了").setNegativeText("").build().show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 点击事件处理
        switch (v.getId()) {
            case R.id.a71:
                // Choosing the book that is already selected does nothing. Any other book becomes
                // currentBook, updates the title and goes through loadBookStatus.
                final SubjectSelectDialog selectDialog = new SubjectSelectDialog(this, "请选择教材", new SubjectSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(Object object, int position) {
                        if (object instanceof RE_WordsBookInfo.WrapperBean) {
                            RE_WordsBookInfo.WrapperBean wrapperBean = (RE_WordsBookInfo.WrapperBean) object;
                            if (!wrapperBean.bookId.equals(currentBook.bookId)) {
                                currentBook = wrapperBean;
                                bookTitleView.setText(currentBook.bookName);
                                loadBookStatus(currentBook.bookId);
                            }
                        }
                    }
                });
                selectDialog.show();
                selectDialog.setItems(bookList);
                break;
            case R.id.o0:
                if (!checkAuthority(v) || !checkBookSelected(v)) {
                    return;
                }
                WordBookActivity.start(this, currentBook.bookId);
                break;
            case R.id.o1: //智能听写
                startTest(v, 3);
                break;
            case R.id.o2:
                // This entry requires authority only, not a selected book.
                if (checkAuthority(v)) {
                    SmartSentenceLetterActivity.start(this);
                }
                break;
            case R.id.o3: //智能记忆
                startTest(v, 1);
                break;
            case R.id.o4:
                if (!checkAuthority(v) || !checkBookSelected(v)) {
                    return;
                }
                MemoryRecordActivity.start(this, currentBook.bookId, 1, collectMusicUrls());
                break;
            case R.id.n5:
                // The mode given to showUnitPicker serves both as the testId for getExerciseUnits
                // and as the mode for openQuestions. Mode 8 leads to ParagraphSpeakActivity; the
                // other modes lead to a sentence exercise.
                showUnitPicker(v, 8);
                break;
            case R.id.n6:
                showUnitPicker(v, 6);
                break;
            case R.id.n7:
                showUnitPicker(v, 7);
                break;
            case R.id.o5:
                showUnitPicker(v, 4);
                break;
            case R.id.o6:
                showUnitPicker(v, 5);
                break;
            case R.id.o7://智能默写
                startTest(v, 2);
                break;
            case R.id.pi:
                // Requires a book but not authority; hasAuthority is passed on to the next screen
                // instead.
                if (checkBookSelected(v)) {
                    IntelligentReviewActivity.start(this, currentBook.bookId, currentBook.bookName, hasAuthority);
                }
                break;
            case R.id.z8://返回
                finish();
                break;

        }

    }

    /**
     * Shows the WordDialogs tip anchored at view and returns false when hasAuthority is false.
     */
    private boolean checkAuthority(View view) {
        if (!hasAuthority) {
            WordDialogs.showBuyTip(this, view);
            return false;
        }
        return true;
    }

    private boolean checkBookSelected(View view) {
        // The disabled title set by applyBookList, or a placeholder book without an id, means "no book".
        if (!bookTitleView.isEnabled() || currentBook == null || currentBook.bookId == null) {
            showNoBookTip(view);
            return false;
        }
        return true;
    }

    /**
     * Unlike UnitChooser, this picker never auto-starts a single unit and has no whole-book test
     * branch. setDismissOnSelect(false) keeps it open on selection so openQuestions can reuse it
     * while waiting.
     */
    private void showUnitPicker(final View anchor, final int mode) {
        if (!checkAuthority(anchor) || !checkBookSelected(anchor))
            return;
        final SubjectSelectDialog picker = new SubjectSelectDialog(this, "请选择练习单元");
        picker.setItemSelectListener(new SubjectSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(Object object, int position) {
                RE_UnitList.WrapperBean.UnitsBean unit = (RE_UnitList.WrapperBean.UnitsBean) object;
                openQuestions(mode, unit.unitId, picker);
            }
        }).setDismissOnSelect(false).show();
        // The picker is shown before the load starts, and results are applied only while it is
        // still showing.
        loadUnits(anchor, mode, new UnitLoadCallback() {
            @Override
            public void onSuccess(View view, int testId, @NonNull RE_UnitList.WrapperBean wrapper) {
                if (picker.isShowing()) {
                    picker.setItems(wrapper.units);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                if (picker.isShowing()) {
                    picker.dismiss();
                    ToastUtils.createSnackbarOrDefault(errorMsg, "获取练习单元失败，请重试");
                }
            }
        });
    }

    /**
     * Mode 8 opens ParagraphSpeakActivity for the unit directly, with no request. Other modes call
     * setItems(null) and setPrompt(null) on the picker and keep it open while
     * startSentenceExercise runs. SmartSentenceQuesActivity opens only if the picker is still
     * showing when the questions arrive, so closing it in the meantime drops the result.
     */
    private void openQuestions(final int mode, final String unitId, @NonNull final SubjectSelectDialog dialog) {
        if (mode == 8) {
            dialog.dismiss();
            ParagraphSpeakActivity.start(this, unitId);
        } else {
            dialog.setItems(null).setPrompt(null).show();
            ApiService.api.startSentenceExercise(1, String.valueOf(mode), unitId)
                    .execute(this, new HttpCallBack<RE_SentenceQues>() {
                        @Override
                        public void onReqSuccess(RE_SentenceQues result) {
                            handleQues(result);
                        }

                        public void handleQues(RE_SentenceQues result) {
                            if (!dialog.isShowing())
                                return;
                            // A null wrapper is handled like a request failure.
                            if (result.wrapper == null) {
                                onReqFailed(null, null);
                            } else {
                                dialog.dismiss();
                                SmartSentenceQuesActivity.start(IntelligentWordsActivity.this, mode, unitId, result.wrapper);
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMessage, String errCode) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                ToastUtils.createSnackbarOrDefault(errorMessage, "出题失败，请重试");
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, including a cancel, triggers the reload for REQUEST_REFRESH. The reload
        // uses whichever book is selected when the screen returns.
        switch (requestCode) {
            case REQUEST_REFRESH:
                loadReviewStat(currentBook.bookId);
                break;
        }
    }
}
