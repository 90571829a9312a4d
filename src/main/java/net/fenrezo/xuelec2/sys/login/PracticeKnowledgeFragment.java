/*
 * Requests one lesson's tags and practice questions and decides between empty, content and error
 * states. Each request sends the lesson id, the selected class id, the app type from AppDataStore
 * and the child user id. initData switches the list to its loading view and then calls loadData.
 * Load-more calls loadData directly, and picking another class calls initData. On success, the
 * tags fill a flow layout in the adapter header and the questions replace the adapter items.
 */
package net.fenrezo.xuelec2.sys.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import net.fenrezo.android.common.base.AppDataStore;
import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.CustomPopup;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.ui.StatusView;
import net.fenrezo.android.extension.resource.SimpleAdapter;
import net.fenrezo.android.extension.resource.ViewHolder;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.WhiteCloseWebViewActivity;
import net.fenrezo.android.ui.widget.custom.XLFlowLayout;
import net.fenrezo.xuelec2.R;
import net.fenrezo.xuelec2.common.ApiService;
import net.fenrezo.xuelec2.question.adapter.PracticeQuestionAdapter;
import net.fenrezo.xuelec2.question.view.ClassSelectorView;
import net.fenrezo.xuelec2.sys.model.M_ClassInfo;
import net.fenrezo.xuelec2.sys.model.RE_PracticeKnowledgePoint;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Shows one lesson's knowledge tags and practice questions in a list header. The list can be
 * filtered by class. Load-more is delivered through onLoadMore(), which only re-requests data.
 */
public class PracticeKnowledgeFragment extends XLBaseFragment implements OnLoadMoreListener {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String ARG_LESSON_ID = "ARGS_LESSON_ID";
    private View tagContainer;
    private View questionContainer;
    private XLRecyclerView recyclerView;
    private ClassSelectorView classSelector;
    private View headerView;//列表容器
    private PracticeQuestionAdapter adapter;//题目列表
    private XLFlowLayout flowLayout;//标签容器
    private String lessonId;
    /**
     * An empty string means no class filter; it matches the id of the all-classes entry that
     * setClasses inserts. It must stay non-null because the picker calls equals on it.
     */
    private String selectedClassId = "";
    /**
     * setClasses changes this list in place by inserting at index 0, so the list passed in must be
     * modifiable.
     */
    private List<M_ClassInfo> classes;
    /**
     * Set once the all-classes entry has been inserted.
     */
    private boolean hasAllOption;

    public static PracticeKnowledgeFragment newInstance(String lessonId) {
        PracticeKnowledgeFragment fragment = new PracticeKnowledgeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LESSON_ID, lessonId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cq;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lessonId = getArguments().getString(ARG_LESSON_ID);
        }
    }

    @Override
    protected void initViews() {
        classSelector = findClickableView(R.id.f8);
        // The header is inflated without a parent and added as an adapter header, so tags and the
        // question section scroll with the list.
        headerView = View.inflate(getActivity(), R.layout.c4, null);
        headerView.setTag(R.layout.c4);
        flowLayout = (XLFlowLayout) headerView.findViewById(R.id.a9l);
        tagContainer = headerView.findViewById(R.id.gf);
        questionContainer = headerView.findViewById(R.id.gg);

        recyclerView = findView(R.id.rq);
        // Load-more calls onLoadMore(), which reloads the whole lesson rather than fetching a
        // further page.
        recyclerView.setOnLoadMoreListener(this);
        adapter = new PracticeQuestionAdapter();
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        // Retrying from the error view goes through initData, so the loading view appears again.
        recyclerView.setErrorReloadListener(new StatusView.ReloadListener() {
            @Override
            public void onReloadFromError() {
                initData();
            }
        });
    }

    @Override
    public void initData() {
        recyclerView.showLoading();
        loadData();
    }

    /**
     * Every call builds a new callback and sends the current selectedClassId, so a class change
     * takes effect on the next call.
     */
    private void loadData() {
        HttpCallBack callBack = new HttpCallBack<RE_PracticeKnowledgePoint>() {
            @Override
            public void onReqSuccess(RE_PracticeKnowledgePoint result) {
                handleResult(result);
            }

            public void handleResult(RE_PracticeKnowledgePoint result) {
                // Runs on every success, including empty results, before the state is chosen.
                recyclerView.resetLoadMoreOffset();
                if (result == null) {
                    headerView.setVisibility(View.GONE);
                    recyclerView.showEmpty();
                } else {
                    List<RE_PracticeKnowledgePoint.QTagListBean> tags = result.wrapper.tags;
                    List<RE_PracticeKnowledgePoint.QuestionListBean> questionList = result.wrapper.questionList;
                    // The empty state needs both lists to be empty. For example, zero questions
                    // with two tags still shows the header, with the tags visible and the question
                    // section hidden.
                    if (CollectionUtils2.isEmpty(questionList)
                            && CollectionUtils2.isEmpty(tags)) {
                        headerView.setVisibility(View.GONE);
                        recyclerView.showEmpty();
                    } else {
                        headerView.setVisibility(View.VISIBLE);
                        recyclerView.showContent();
                        showTags(tags);
                        showQuestions(questionList);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg, String code) {
                // A failure also hides the class selector, leaving only the error view with its
                // reload action.
                dismissLoading();
                headerView.setVisibility(View.GONE);
                classSelector.setVisibility(View.GONE);
                recyclerView.showError(errorMsg);
            }
        };
        ApiService.api.getKnowledgePoints(lessonId,
                selectedClassId,
                (String) AppDataStore.getInstance().get("GLOBAL_APP_TYPE"),
                AccountManager.getInstance().getChildUserId()).execute(this, callBack);
    }

    /**
     * Both branches clear the adapter, so questions from an earlier load or class never remain.
     */
    private void showQuestions(List<RE_PracticeKnowledgePoint.QuestionListBean> questionList) {
        if (CollectionUtils2.isEmpty(questionList)) {
            questionContainer.setVisibility(View.GONE);
            adapter.clearItems();
        } else {
            questionContainer.setVisibility(View.VISIBLE);
            adapter.clearItems();
            adapter.appendItems(questionList);
        }
    }

    @Override
    public boolean onEvent(String action, Object data) {
        // Returns true for every action.
        return true;
    }

    /**
     * A null or empty list hides the selector. Otherwise an entry with an empty id is put first,
     * so [A, B] becomes [全部班级, A, B] and selecting it clears the filter.
     */
    private void setClasses(List<M_ClassInfo> classes) {
        this.classes = classes;
        if (CollectionUtils2.isEmpty(classes)) {
            classSelector.setVisibility(View.GONE);
        } else {
            classSelector.setVisibility(View.VISIBLE);
            M_ClassInfo item = new M_ClassInfo();
            item.setClassId("");
            item.setClassName("全部班级");
            this.classes.add(0, item);
            hasAllOption = true;
        }
    }

    /**
     * Rebuilds the flow layout from scratch on each load, so tags from an earlier result are
     * removed first.
     */
    private void showTags(List<RE_PracticeKnowledgePoint.QTagListBean> tags) {
        if (CollectionUtils2.isEmpty(tags)) {
            tagContainer.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
        } else {
            tagContainer.setVisibility(View.VISIBLE);
            flowLayout.setVisibility(View.VISIBLE);

            flowLayout.removeAllViews();
            for (RE_PracticeKnowledgePoint.QTagListBean tag : tags) {
                String tName = tag.tName;
                // Tags without a name are skipped entirely, even if they have a URL.
                if (TextUtils.isEmpty(tName)) {
                    continue;
                }
                MagicImageTextView textView = new MagicImageTextView(getActivity());
                textView.setTextSize(12);
                String tUrl = tag.tUrl;
                boolean hasUrl = !TextUtils.isEmpty(tUrl);
                // Tags with a URL get white text on one background and open a web page; the others
                // are gray on another background and do nothing when tapped.
                textView.setTextColor(hasUrl ? Color.WHITE : Color.GRAY);
                textView.setBackgroundResource(hasUrl ? R.drawable.c9 : R.drawable.ch);
                textView.setMagicTextAndAlign(tName);
                textView.setText(tName);
                if (hasUrl) {
                    // The URL is stored on the view and read back in onClick, so each tag opens
                    // its own address.
                    textView.setTag(tUrl);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WhiteCloseWebViewActivity.start(getActivity(), getString(R.string.bv), (String) v.getTag());
                        }
                    });
                }
                flowLayout.addView(textView);
            }
        }
    }

    /**
     * Does nothing when there are no classes.
     */
    private void showClassPicker() {
        if (CollectionUtils2.isEmpty(this.classes)) {
            return;
        }
        // More than five entries caps the popup at five 45dp rows. For example, 8 classes gives
        // 225dp in pixels, while 3 classes gives 0 and falls back to WRAP_CONTENT.
        int height = this.classes.size() > 5 ? 5 * ScreenUtils.dpToPx(45) : 0;
        if (height <= 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        new CustomPopup.PopupBuilder(getActivity(), classSelector)
                .setLayoutRes(R.layout.g7)
                .setWidth(ScreenUtils.dpToPx(160))
                .setHeight(height)
                .setYOffset(ScreenUtils.dpToPx(-8))
                .setViewListener(new CustomPopup.ViewCreatedListener() {
                    @Override
                    public void onViewCreated(View view, final PopupWindow popup) {
                        ListView listView = (ListView) view.findViewById(R.id.tn);
                        // The list adapter shows the shared classes list, including the
                        // all-classes entry at the top.
                        listView.setAdapter(new SimpleAdapter<M_ClassInfo>(getActivity(), classes, R.layout.g8) {
                            @Override
                            public void convert(ViewHolder holder, final M_ClassInfo item) {
                                holder.setText(R.id.tr, item.getClassName())
                                        .setChecked(R.id.tq, selectedClassId.equals(item.getClassId()));
                                holder.setOnClickListener(R.id.tp, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Picking the class that is already selected only closes
                                        // the popup, with no reload.
                                        if (!selectedClassId.equals(item.getClassId())) {
                                            selectedClassId = item.getClassId();
                                            classSelector.setContent(item.getClassName());
                                            // initData shows the loading view and refetches with
                                            // the new class id.
                                            initData();
                                        }
                                        popup.dismiss();
                                    }
                                });
                            }
                        });
                    }
                })
                .build()
                .showAsDropDown();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The selector is registered through findClickableView in initViews, so its taps
            // arrive here.
            case R.id.f8:
                showClassPicker();
                break;
        }
    }

    // Refresh-layout callback: request the data again.
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Uses loadData instead of initData, so the list is not switched to the loading view
        // during a pull.
        loadData();
    }
}
