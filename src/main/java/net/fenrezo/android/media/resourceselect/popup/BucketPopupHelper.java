/*
 * Builds a CustomPopup anchored to a view that lists resource buckets in a vertical RecyclerView.
 * All setup happens in the view-created callback: a tap on the content background dismisses the
 * popup, an optional bottom margin is applied to the list, and a BucketAdapter fed with bucketList
 * and type forwards row clicks. A row click dismisses the popup first and then hands the bucket to
 * the caller's listener.
 */
package net.fenrezo.android.media.resourceselect.popup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

import net.fenrezo.android.common.tools.CustomPopup;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.R;
import net.fenrezo.android.media.resourceselect.adapter.BucketAdapter;
import net.fenrezo.android.media.resourceselect.model.ResourceBucket;

public class BucketPopupHelper {

    /**
     * Returns the built popup. A bottomMargin of zero or less leaves the layout's own margin
     * unchanged, and listener may be null.
     */
    public static CustomPopup showBucketPopup(View anchorView, final int bottomMargin,
                                              final List<ResourceBucket> bucketList,
                                              final int type,
                                              final OnBucketSelectedListener listener) {
        return new CustomPopup.PopupBuilder(anchorView)
                .setLayoutRes(R.layout.bucket_list_popup_window)
                .setViewListener(new CustomPopup.ViewCreatedListener() {
                    @Override
                    public void onViewCreated(View contentView, final PopupWindow popupWindow) {
                        Context context = ViewUtils.getViewContext(contentView);

                        // Taps that miss the list land on the content root and close the popup.
                        contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });

                        RecyclerView popWindowRecycler =
                                (RecyclerView) contentView.findViewById(R.id.rv_bucketPopWindow_content);
                        if (bottomMargin > 0) {
                            // Assumes the list's layout params are margin params; the params
                            // object is changed in place.
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popWindowRecycler.getLayoutParams();
                            lp.bottomMargin = bottomMargin;
                        }
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        popWindowRecycler.setLayoutManager(layoutManager);

                        BucketAdapter adapter = new BucketAdapter(context, bucketList, type);
                        adapter.setListener(new BucketAdapter.OnBucketClickListener() {
                            @Override
                            public void onBucketClick(int position, ResourceBucket bucket) {
                                // Dismissing before notifying means the listener runs while the
                                // popup is already closing.
                                popupWindow.dismiss();

                                if (listener != null) {
                                    listener.onBucketSelected(bucket);
                                }
                            }
                        });

                        popWindowRecycler.setAdapter(adapter);
                    }
                })
                .build();
    }

    /**
     * Receives the bucket chosen by a row click in the popup.
     */
    public interface OnBucketSelectedListener {
        void onBucketSelected(ResourceBucket bucket);
    }
}
