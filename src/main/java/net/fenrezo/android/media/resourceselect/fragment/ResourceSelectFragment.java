/*
 * Base grid fragment for choosing media from device folders, hosted by an activity that must
 * implement ResourceSelectListener and that owns the overall selection and its limits. After the
 * views and adapter are set up, initData asks for storage permission and, only when it is granted
 * and the fragment is still attached, loads folder buckets for the current mode, builds the folder
 * popup and shows the first bucket. restoreSelectedResources marks the items of that first bucket
 * that the listener already holds and copies them into selectedResources. The item action
 * callbacks do nothing here; subclasses such as the image fragment override them.
 */
package net.fenrezo.android.media.resourceselect.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseFragment;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.CustomPopup;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.resourceselect.adapter.ResourceAdapter;
import net.fenrezo.android.media.resourceselect.loader.BucketLoader;
import net.fenrezo.android.media.resourceselect.model.ResourceBucket;
import net.fenrezo.android.media.resourceselect.popup.BucketPopupHelper;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ResourceSelectFragment extends XLBaseFragment
        implements LoadingIndicatorView.RetryListener, ResourceAdapter.ResourceActionListener {
    /**
     * Event name whose payload, an M_Resource, onEvent inserts at the top of the current list.
     */
    public static final String ACTION_INSERT_RESOURCE_NAME = "ACTION_INSERT_RESOURCE";

    /**
     * Host activity and listener are the same object, set in onAttach and cleared in onDetach, so
     * both are null while the fragment is detached.
     */
    protected FragmentActivity activity;
    public ResourceSelectListener listener;
    protected XRecyclerView recyclerView;
    protected TextView bucketText, previewText;
    protected LoadingIndicatorView loadingView;
    protected View bottomView;
    protected CustomPopup bucketPopup;
    protected List<ResourceBucket> buckets;
    public List<M_Resource> resources;
    public ResourceAdapter adapter;
    /**
     * Set by subclass factories such as ImageSelectFragment.newInstance.
     */
    public String keyword = "";
    /**
     * Items this fragment itself has selected, kept apart from the listener's list, which can also
     * hold items added elsewhere, such as a captured photo.
     */
    protected ArrayList<M_Resource> selectedResources = new ArrayList<>();
    /**
     * Passed to the adapter, the bucket loader and the popup; subclasses set it in resetMode.
     */
    protected int mode = 1;
    /**
     * Read only in initViews, so setBottomVisible has effect only if called before initViews runs.
     */
    protected boolean bottomVisible = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode is chosen here, ahead of the view and data setup that read it.
        resetMode();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_resource_select;
    }

    protected void resetMode() {
        mode = 1;
    }

    public void setBottomVisible(boolean bottomVisible) {
        this.bottomVisible = bottomVisible;
    }

    protected void initAdapter() {
        // Builds the adapter from the current resources and mode, with this fragment receiving its
        // item callbacks.
        adapter = new ResourceAdapter(activity, resources, mode);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // If storage permission is denied, no buckets are loaded and the grid keeps the adapter
        // built in initViews.
        PermissionRequester.requestStorage(activity.getWindow().getDecorView(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                // The callback can arrive after onDetach has cleared activity, in which case it
                // does nothing.
                if (result && activity != null) {
                    buckets = BucketLoader.loadBuckets(activity, mode);
                    setupBucketPopup();
                }
            }
        });
    }

    private void setupBucketPopup() {
        // The popup is given the bottom bar and the tab height dimension in pixels; choosing a
        // bucket swaps the adapter's data and the label.
        bucketPopup = BucketPopupHelper.showBucketPopup(bottomView, getResources().getDimensionPixelSize(R.dimen.resourceSelect_tabHeight),
                buckets, mode, new BucketPopupHelper.OnBucketSelectedListener() {
                    @Override
                    public void onBucketSelected(ResourceBucket bucket) {
                        // Only the adapter and label change here; the resources field keeps
                        // pointing at the first bucket's list.
                        adapter.setResources(bucket.getResList());
                        bucketText.setText(bucket.bucketName);
                    }
                });

        // A null or empty bucket list leaves resources, the adapter and the label untouched.
        ResourceBucket firstBucket = CollectionUtils2.isEmpty(buckets) ? null : buckets.get(0);
        if (firstBucket != null) {
            resources = firstBucket.getResList();
            // Runs before setResources so the restored isSelected flags are already set when the
            // adapter receives the list.
            restoreSelectedResources();
            adapter.setResources(resources);
            bucketText.setText(firstBucket.bucketName);
        }
    }

    @Override
    protected void initViews() {
        bottomView = findClickableView(R.id.rv_bottom_resource_select);
        bucketText = (TextView) findClickableView(R.id.tv_bucket_choose);
        previewText = (TextView) findClickableView(R.id.tv_preview);
        recyclerView = (XRecyclerView) findView(R.id.rv_list_resource_select);
        loadingView = (LoadingIndicatorView) findView(R.id.load_more_view);
        loadingView.setupHooks(this, bottomView, recyclerView);

        // Four columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        ViewUtils.disableItemAnimator(recyclerView);
        ViewUtils.setBackgroundCompat(bucketText, R.drawable.selector_transparent_gray);

        bottomView.setVisibility(bottomVisible ? View.VISIBLE : View.GONE);
        // Pull-to-refresh is off; the list changes only through bucket selection or insert events.
        recyclerView.setPullRefreshEnabled(false);

        initAdapter();
    }

    @Override
    public boolean onEvent(String eventName, Object data) {
        // Inserts only once a bucket has been loaded; the payload must be an M_Resource or the
        // cast throws ClassCastException. Returns false in every case.
        if (CollectionUtils2.isEqual(eventName, ACTION_INSERT_RESOURCE_NAME) && resources != null) {
            resources.add(0, (M_Resource) data);
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public void onPreviewClick(ResourceAdapter.ResourceViewHolder holder) {

    }

    @Override
    public void onItemClick(ResourceAdapter.ResourceViewHolder holder, int position, M_Resource resource) {

    }

    @Override
    public void onSelectToggle(ResourceAdapter.ResourceViewHolder holder, int position, M_Resource resource) {

    }

    protected void restoreSelectedResources() {
        previewText.setEnabled(selectedResources.size() > 0);

        final ArrayList<M_Resource> selected = listener.getSelectedResources();
        // Nothing is restored when the listener holds no selection. Otherwise each item whose path
        // or URL matches a held entry is flagged and appended; with no scheduler set, the stream
        // runs synchronously on the calling thread.
        if (selected.size() > 0) {
            Observable.from(resources)
                    .filter(new Func1<M_Resource, Boolean>() {
                        @Override
                        public Boolean call(M_Resource res) {
                            return ResourceSelectHelper.containsPath(selected, res.getAvailablePathOrUrl());
                        }
                    })
                    .subscribe(new Action1<M_Resource>() {
                        @Override
                        public void call(M_Resource res) {
                            res.isSelected = true;
                            selectedResources.add(res);
                        }
                    });
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The folder chooser opens only after setupBucketPopup has created the popup.
        if (id == R.id.tv_bucket_choose && bucketPopup != null) {
            bucketPopup.showFullscreen();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ResourceSelectListener and be a FragmentActivity; otherwise
        // attaching fails with an exception.
        if (context instanceof ResourceSelectListener) {
            listener = (ResourceSelectListener) context;
            activity = (FragmentActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
        listener = null;
    }

    /**
     * Host contract holding the shared selection and the counts and limits that subclasses check
     * before accepting a selection.
     */
    public interface ResourceSelectListener {
        void onCountChanged(int selectedCount, int maxCount);

        /**
         * Replaces the host's selection, e.g. with the merged list built after a camera capture.
         */
        void setSelectedResources(ArrayList<M_Resource> resources);

        ArrayList<M_Resource> getSelectedResources();

        ArrayList<M_Resource> getPendingResources();

        int getSelectedCount();

        int getSelectedImageCount();

        int getVideoCount();

        int getMaxCount();

        int getMaxImageCount();

        int getMaxVideoCount();
    }
}
