/*
 * Shows a paged list of the user's cloud-disk resources for one lesson and lets the user tick them
 * into the host activity's pending selection. The arguments give the type and lesson id; resetMode
 * replaces that id with a saved lesson unit when one exists, and onActivityResult replaces it
 * again when the user picks another lesson. loadCloudResources fetches page-sized batches into the
 * shared static list. appendResources keeps only items that have a URL, and markPendingResources
 * then re-ticks items whose disk id is already in the host's pending list. The host activity must
 * implement ResourceSelectListener, which onAttach enforces and which supplies every count and
 * limit.
 */
package net.fenrezo.android.media.resourceselect.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.config2.AppPreferences;
import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;
import net.fenrezo.android.core.http.callback.HttpCallBack;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.core.ui.JsonUtils;
import net.fenrezo.android.media.CloudResourceApi;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.resourceselect.activity.SelectLessonActivity;
import net.fenrezo.android.media.resourceselect.activity.XLResourceSelectActivity;
import net.fenrezo.android.media.resourceselect.adapter.ImageAdapter;
import net.fenrezo.android.media.resourceselect.adapter.ResourceAdapter;
import net.fenrezo.android.media.resourceselect.helper.FilePreviewer;
import net.fenrezo.android.media.resourceselect.helper.ResourceSelectLauncher;
import net.fenrezo.android.media.resourceselect.model.M_LessonUnit;
import net.fenrezo.android.media.resourceselect.model.RE_GetResources;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class CloudResourceFragment extends ResourceSelectFragment implements ImageAdapter.ImageActionListener {

    /**
     * Number of items requested per page; the page number starts at 1 and grows by one for each
     * load-more.
     */
    private static final int PAGE_SIZE = 30;
    public static final String EXTRA_LESSON = "PARAM_LESSON";
    public static final String EXTRA_CLOUD = "PARAM_CLOUD";
    private TextView currentLessonView;
    private ImageAdapter cloudAdapter;
    private ResourceSelectListener hostListener;
    /**
     * Static, so the loaded items are shared by all instances of this fragment and outlive any one
     * of them; a page-1 load or a lesson change clears it before refilling.
     */
    public static ArrayList<M_Resource> cloudResources = new ArrayList<>();
    private M_LessonUnit lessonUnit;
    /**
     * Items this fragment has ticked; the preview button is enabled only while this list is
     * non-empty.
     */
    private ArrayList<M_Resource> selectedList = new ArrayList<>();
    /**
     * Current page; it is incremented before each load-more and stepped back by one when a later
     * page fails, so the next load-more asks for the same page again.
     */
    private int page = 1;
    private String thirdType;
    private String lessonId;
    private ImageView changeButton;
    /**
     * Request code used to match the lesson picker's result in onActivityResult.
     */
    private final int requestCodeLesson = 100;


    /**
     * The arguments bundle is attached before it is filled, and the later puts are still seen
     * because the fragment holds that same Bundle object.
     */
    public static CloudResourceFragment newInstance(String thirdType, String lessonId) {
        CloudResourceFragment fragment = new CloudResourceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        fragment.keyword = "云盘";
        args.putString("PARAM_THIRD_TYPE", thirdType);
        args.putString("PARAM_THIRD_LESSION_ID", lessonId);
        return fragment;
    }

    @Override
    protected void resetMode() {
        super.resetMode();
        this.mode = 3;
        if (getArguments() != null) {
            thirdType = getArguments().getString("PARAM_THIRD_TYPE");
            lessonId = getArguments().getString("PARAM_THIRD_LESSION_ID");

            // A saved lesson unit takes precedence over the lesson id from the arguments.
            lessonUnit = JsonUtils.parseObject(AppPreferences.getLessonUnit(), M_LessonUnit.class);
            if (lessonUnit != null) {
                lessonId = lessonUnit.lessonId;
            }

        }
    }

    /**
     * Inserts the lesson header at index 0 of the selection layout, above the list, and routes its
     * change button to this fragment's onClick. The title is filled only when a lesson unit is
     * known, so with only an argument lesson id the label keeps its layout text.
     */
    private void initHeader() {
        LinearLayout layout = (LinearLayout) findView(R.id.ll_select_resource);
        View headerView = View.inflate(activity, R.layout.header_cloud_select, null);
        changeButton = (ImageView) headerView.findViewById(R.id.iv_change);
        currentLessonView = (TextView) headerView.findViewById(R.id.tv_current_lesson);
        changeButton.setOnClickListener(this);

        ViewUtils.setBackgroundsCompat(R.drawable.selector_transparent_gray, changeButton, currentLessonView);
        if (lessonUnit != null) {
            updateLessonTitle();
        }
        layout.addView(headerView, 0);

    }

    /**
     * Builds the header before the adapter, binds the adapter to the static list, and makes each
     * load-more bump the page and then fetch it.
     */
    @Override
    protected void initAdapter() {
        initHeader();
        cloudAdapter = new ImageAdapter(activity, cloudResources);
        cloudAdapter.setListener(this);
        recyclerView.setAdapter(cloudAdapter);
        recyclerView.setLoadMoreListener(new XRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                loadCloudResources();
            }
        });
    }

    /**
     * Re-ticks loaded items whose disk id matches an entry in the host's pending list, and adds
     * each newly ticked item to selectedList once. Items already marked are skipped, so calling
     * this after every page adds no duplicates. Example: pending holds disk ids A and C and the
     * loaded list holds A, B and C, so A and C become selected. The preview button state is
     * refreshed even when the pending list is empty.
     */
    protected void markPendingResources() {
        final ArrayList<M_Resource> selected = hostListener.getPendingResources();
        if (selected.size() > 0) {
            Observable.from(cloudResources)
                    .filter(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return isAlreadySelected((M_Resource) o);
                        }

                        public Boolean isAlreadySelected(M_Resource resource) {
                            for (M_Resource r : selected) {
                                if (TextUtils.equals(resource.getDiskId(), r.getDiskId())) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    }).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    markSelected((M_Resource) o);
                }

                public void markSelected(M_Resource m_resource) {
                    if (!m_resource.isSelected) {
                        m_resource.isSelected = true;
                        selectedList.add(m_resource);
                    }
                }
            });
        }
        previewText.setEnabled(selectedList.size() > 0);


    }

    private void updateLessonTitle() {
        currentLessonView.setText(String.format("当前课程：（%s）%s", lessonUnit.subjectName, lessonUnit.lessonName));
    }

    @Override
    public void initData() {
        cloudAdapter.setResources(cloudResources);
        loadCloudResources();
    }

    /**
     * Tapping an item body opens a preview instead of changing the selection.
     */
    @Override
    public void onItemClick(ResourceAdapter.ResourceViewHolder holder, int pos, M_Resource resource) {
        FilePreviewer.openResource(getContext(), resource, recyclerView);
    }

    /**
     * resource.isSelected is read as the new state, so false means the user unticked the item, and
     * it is then removed by disk id from both the host's pending list and selectedList. A tick is
     * undone through the adapter when the total limit is reached, or the image limit for type "6",
     * or the video limit for type "4". The toast names the video limit only when that check is the
     * one hit. Example: with a maximum of 9 and 9 already selected, any type is refused.
     */
    @Override
    public void onSelectToggle(ResourceAdapter.ResourceViewHolder holder, int pos, M_Resource resource) {
        String fileType = FileTypes.getFileType(resource.getAvailablePathOrUrl());
        ArrayList<M_Resource> pendingResources = hostListener.getPendingResources();
        if (!resource.isSelected) {
            ResourceSelectLauncher.removeByDiskId(pendingResources, resource);
            ResourceSelectLauncher.removeByDiskId(selectedList, resource);
        } else {
            if (hostListener.getSelectedCount() >= hostListener.getMaxCount()
                    || ("6".equals(fileType) && hostListener.getSelectedImageCount() >= hostListener.getMaxImageCount())
                    || ("4".equals(fileType) && hostListener.getVideoCount() >= hostListener.getMaxVideoCount())) {
                cloudAdapter.selectResource(holder, resource, false);
                if ("4".equals(fileType) && hostListener.getVideoCount() >= hostListener.getMaxVideoCount()) {
                    ToastUtils.showToast(getContext(), "已达到视频选择数量上限");
                } else {
                    ToastUtils.showToast(getContext(), "已达到资源选择数量上限");
                }
            } else {
                selectedList.add(resource);
                pendingResources.add(resource);
            }
        }
        // The host gets the current count in every branch, including a refused tick.
        hostListener.onCountChanged(hostListener.getSelectedCount(), hostListener.getMaxCount());
    }

    /**
     * 获取云盘资源
     */
    private void loadCloudResources() {
        // A first-page load starts from an empty list and shows the full-screen loading view,
        // while later pages are appended behind the load-more footer.
        if (page == 1 && !CollectionUtils2.isEmpty(cloudResources)) {
            cloudResources.clear();
        }
        if (page == 1) {
            loadingView.showLoading();
            loadingView.setLoadingText("云盘资源加载中...");
        }

        CloudResourceApi.apiInstance.getPageResources(lessonId, thirdType, page, PAGE_SIZE)
                .request(this, new HttpCallBack<RE_GetResources>() {
                    @Override
                    public void onReqSuccess(RE_GetResources result) {
                        loadingView.showSuccess();
                        bottomView.setVisibility(View.GONE);
                        if (activity != null) {
                            ((XLBaseActivity) activity).dismissLoading();
                        }
                        // A non-empty page is filtered and appended, and then pending items are
                        // re-marked. An empty page stops load-more, and on page 1 it also shows
                        // the empty state.
                        if (!CollectionUtils2.isEmpty(result.getResources())) {
                            appendResources(result.getResources());
                            recyclerView.loadMoreComplete();
                            markPendingResources();
                        } else {
                            recyclerView.noMoreLoading();
                            if (page == 1) {
                                loadingView.showEmpty();
                                loadingView.setEmptyIcon(R.mipmap.ic_gray_empty_cloud);
                                loadingView.setEmptyText("您还没有上传任何资源！");
                            }
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {
                        if (activity != null) {
                            ((XLResourceSelectActivity) activity).dismissLoading();
                        }
                        // On page 1 the error view is shown and onRetry reloads that page. On
                        // later pages the counter is stepped back; for example, if page 3 fails,
                        // page becomes 2 and the next scroll requests 3 again.
                        if (page == 1) {
                            loadingView.showError();
                        } else {
                            page -= 1;
                            ToastUtils.showToast(AppContext.getApplication(), "获取云盘信息失败");
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_change) {
            openLessonPicker();
        }
    }

    private void openLessonPicker() {
        SelectLessonActivity.launchForResult(this, requestCodeLesson);
    }

    @Override
    public void onRetry() {
        loadCloudResources();
    }

    /**
     * Any host context that does not implement ResourceSelectListener fails with a
     * RuntimeException at attach time, before any callback can use hostListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResourceSelectListener) {
            hostListener = (ResourceSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A lesson chosen in the picker replaces the lesson id, clears the list and resets to page
        // 1. It also turns load-more back on, since an earlier empty page may have switched it
        // off, and then reloads.
        if (requestCode == requestCodeLesson && resultCode == Activity.RESULT_OK) {
            lessonUnit = (M_LessonUnit)data.getSerializableExtra(EXTRA_LESSON);
            lessonId = lessonUnit.lessonId;
            updateLessonTitle();
            cloudResources.clear();
            page = 1;
            cloudAdapter.setResources(cloudResources);
            recyclerView.setLoadingMoreEnabled(true);
            loadCloudResources();
        }
    }

    /**
     * Drops items with an empty URL, then adds the rest in one batch and refreshes the adapter
     * once.
     */
    private void appendResources(List<M_Resource> resources) {
        Observable.from(resources).filter(new Func1() {
            @Override
            public Object call(Object o) {
                return hasUrl((M_Resource) o);
            }

            public Boolean hasUrl(M_Resource resource) {
                return !TextUtils.isEmpty(resource.getUrl());
            }
        }).toList().subscribe(new Action1() {
            @Override
            public void call(Object resources) {
                addResources((List<M_Resource>) resources);
            }

            public void addResources(List<M_Resource> resources) {
                cloudResources.addAll(resources);
                cloudAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach so the fragment keeps no reference to the activity; the methods that
        // read it assume the fragment is attached.
        hostListener = null;
    }
}
