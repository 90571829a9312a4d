/*
 * Shows a book's memory record by loading exercise stats for a book id and type, adding one
 * clickable word view per record to a flow layout, and filling in the book name and totals.
 * Tapping a word binds that record to a shared detail dialog and shows it. The review button opens
 * SmartWordPrepareActivity for a result only when the last load reported words to review.
 * Returning from that activity reloads the whole page through initData.
 */
package net.fenrezo.xuelec2.words.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.ui.widget.FlowLayoutV2;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.words.activity.SmartWordPrepareActivity;
import net.fenrezo.xuelec2.words.model.RE_MemoryRecord;
import net.fenrezo.xuelec2.words.view.MemoryRecordDialog;
import net.fenrezo.xuelec2.words.view.MemoryRecordWordView;

public class MemoryRecordFragment extends XLBaseFragment {

    /**
     * Request code matched in onActivityResult to reload the page after a review session.
     */
    private static final int REQUEST_REVIEW = 1;
    private static final String ARG_TYPE = "PARAM_TYPE";
    private static final String ARG_BOOK_ID = "PARAM_BOOKID";
    private static final String ARG_MUSIC = "PARAM_MUSIC";

    private FlowLayoutV2 wordFlow;
    private TextView bookNameView;
    private TextView statsView;
    private LoadingIndicatorView loading;
    private ImageView reviewButton;

    private int type;
    private String bookId;
    /**
     * String list passed in under ARG_MUSIC and forwarded unchanged to the review activity.
     */
    private ArrayList<String> wordList;
    /**
     * Review total from the last successful load; it stays 0 before any load, so until then the
     * review button only shows a snackbar.
     */
    private int reviewCount;
    private MemoryRecordDialog detailDialog;

    /**
     * Packs the book id, type and string list under the same keys that onHandleArguments reads
     * back.
     */
    public static MemoryRecordFragment newInstance(String bookId, int type, ArrayList<String> musicId) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_BOOK_ID, bookId);
        args.putStringArrayList(ARG_MUSIC, musicId);

        MemoryRecordFragment fragment = new MemoryRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onHandleArguments(@Nullable Bundle savedInstanceState) {
        type = savedInstanceState.getInt(ARG_TYPE);
        bookId = savedInstanceState.getString(ARG_BOOK_ID);
        wordList = savedInstanceState.getStringArrayList(ARG_MUSIC);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e3;
    }

    @Override
    protected void initViews() {
        wordFlow = (FlowLayoutV2) findView(R.id.hu);
        bookNameView = (TextView) findView(R.id.a35);
        statsView = (TextView) findView(R.id.a36);
        loading = (LoadingIndicatorView) findView(R.id.k8);
        reviewButton = (ImageView) findView(R.id.mc);
        // One dialog per view build, rebound to whichever word is tapped.
        detailDialog = new MemoryRecordDialog(getContext());

        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reviewCount > 0) {
                    SmartWordPrepareActivity.startForResult(MemoryRecordFragment.this, type, bookId, wordList, REQUEST_REVIEW);
                } else {
                    ToastUtils.createSnackbar("没有单词需要复习");
                }
            }
        });
    }

    @Override
    public void initData() {
        // Existing word views are removed first so a reload after review does not duplicate them.
        wordFlow.removeAllViews();
        loading.showLoading();

        ApiService.api.getExerciseStat(bookId, type).execute(this, new HttpCallBack<RE_MemoryRecord>() {
            @Override
            public void onReqSuccess(final RE_MemoryRecord record) {

                // Copy of the word list that stays empty when the response has no wrapper, so the
                // empty check below covers both cases.
                List<RE_MemoryRecord.WrapperBean.WordListBean> data = new ArrayList<>();
                if (record.wrapper != null) {

                    data.addAll(record.wrapper.wordList);

                    for (int i = 0; i < data.size(); i++) {
                        MemoryRecordWordView wordView = new MemoryRecordWordView(getContext());
                        // Final copy of the loop index for the click listener, which reads the
                        // same item from record.wrapper.wordList when tapped.
                        final int position = i;
                        wordView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                detailDialog.bindData(record.wrapper.wordList.get(position));
                                detailDialog.show();
                            }
                        });
                        wordView.setData(data.get(i));

                        wordFlow.addView(wordView);
                    }

                    // A null or empty book name is shown as blank text.
                    bookNameView.setText(TextUtils.isEmpty(record.wrapper.bookName) ? "" : record.wrapper.bookName);
                    statsView.setText(Html.fromHtml(String.format("",
                            "color = '#FF7070'", record.wrapper.totalNewWord, "color = '#FF7070'", record.wrapper.totalReviewWord)));
                    reviewCount = record.wrapper.totalReviewWord;
                }

                // No words leads to the empty state with the review button hidden; otherwise the
                // button is shown along with the loaded content.
                if (CollectionUtils2.isEmpty(data)) {
                    loading.showEmpty();
                    reviewButton.setVisibility(View.GONE);
                } else {
                    reviewButton.setVisibility(View.VISIBLE);
                    loading.showSuccess();
                }
            }

            @Override
            public void onReqFailed(String errorMsg, String requestUrl) {
                // On failure the page falls back to the empty state with no review button and a
                // blank book name.
                loading.showEmpty();
                reviewButton.setVisibility(View.GONE);
                bookNameView.setText("");
            }
        });
    }

    @Override
    public boolean onEvent(String event, Object data) {
        // No events are handled here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REVIEW:
                initData();
                break;
            default:
                break;
        }
    }
}
