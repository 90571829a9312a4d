/*
 * Shows a grid of chosen resources, with an optional add button kept as the footer view. Adding or
 * removing items and updateAddButton compare the item count with maxCount: the footer is dropped
 * once the count reaches it and added back when it falls below. Tapping the add button opens a
 * selection screen seeded with the current list. Each row is a ResourceViewHolder that shows a
 * name, a size and either a thumbnail or a type icon. Its delete button does not remove anything
 * itself: it only reports the position to OnItemRemovedListener, so the listener has to call
 * removeItem.
 */
package net.fenrezo.android.extension.resource;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.file.FileIcons;
import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.common.tools.ScreenUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.R;
import net.fenrezo.android.media.resourceselect.helper.FilePreviewer;
import net.fenrezo.android.media.resourceselect.helper.ResourceSelectLauncher;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;

public class ResourceSelectAdapter extends SimpleRecyclerAdapter {
    /**
     * Static and public, so the value is shared by every instance and by any code that changes it;
     * it is passed to the launcher in pickResources.
     */
    public static int maxPick = 5;
    private Activity activity;
    private boolean showAddButton;
    private boolean editable;
    private View addButton;
    /**
     * Upper bound for the footer logic and the hint text; overwritten by every constructor, which
     * pass 9 unless told otherwise.
     */
    private int maxCount = 9;
    private String maxHintText;
    /**
     * 0 means no custom background; any other value is applied when a holder is created, not when
     * it is bound.
     */
    private int itemBackgroundColor = 0;
    private OnItemRemovedListener listener;
    private ViewGroup.MarginLayoutParams addButtonParams;

    /**
     * Uses showAddButton for editable too, so a list with an add button also shows delete buttons.
     */
    public ResourceSelectAdapter(Activity activity, List<M_Resource> dataList, boolean showAddButton) {
        this(activity, dataList, showAddButton, showAddButton, 9);
    }

    public ResourceSelectAdapter(Activity activity, List<M_Resource> dataList, boolean showAddButton, boolean editable) {
        this(activity, dataList, showAddButton, editable, 9);
    }

    public ResourceSelectAdapter(Activity activity, List<M_Resource> dataList, boolean showAddButton, boolean editable, int maxCount) {
        super(dataList);
        this.activity = activity;
        this.editable = editable;
        this.showAddButton = showAddButton;
        this.maxCount = maxCount;
        // Must be built before addAddButton runs, because addAddButton applies these params to the
        // inflated button.
        addButtonParams = new ViewGroup.MarginLayoutParams(ScreenUtils.dpToPx(104.0f), ScreenUtils.dpToPx(80.0f));
        setLoadMoreEnabled(false);
        // Formatted after maxCount is assigned, so the hint shows the constructor's limit and not
        // the field default.
        maxHintText = String.format("最多%d个资源", this.maxCount);
        if (this.showAddButton) {
            addAddButton();
        }
    }


    @Override
    public void addItem(Object resource) {
        addResource((M_Resource) resource);
    }

    public void addResource(M_Resource resource) {
        super.addItem(resource);
        notifyDataChanged();
        // Uses >= rather than ==, so with maxCount 9 the ninth add drops the footer.
        if (getDataCount() >= maxCount) {
            removeFooterView();
        }
    }

    @Override
    public void addAll(Collection list) {
        // Appends straight to the backing list and skips super.addItem, so a large collection can
        // push the count past maxCount; the footer is still removed.
        getDataList().addAll(list);
        notifyDataChanged();
        if (getDataCount() >= maxCount) {
            removeFooterView();
        }
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        notifyDataChanged();
        // The hasFooterView check stops a second add button from being attached, and showAddButton
        // keeps a list built without one from gaining it.
        if (showAddButton && getDataCount() < maxCount && !hasFooterView()) {
            addFooterView(addButton);
        }
    }

    @Override
    public void updateAddButton() {
        super.updateAddButton();
        // Runs the same footer check as removeItem after the base update, so calling this after
        // outside changes to the list restores the button when there is room.
        if (showAddButton && getDataCount() < maxCount && !hasFooterView()) {
            addFooterView(addButton);
        }
    }

    private void addAddButton() {
        // Inflated with a null parent, so its size comes only from addButtonParams set on the next
        // line.
        addButton = LayoutInflater.from(activity).inflate(R.layout.open_image_select, null);
        addButton.setLayoutParams(addButtonParams);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickResources(addButton);
            }
        });
        addFooterView(addButton);
    }

    /**
     * view is passed on to the launcher and may be null, as the annotation allows.
     */
    public void pickResources(@Nullable View view) {
        // Only an exact remaining count of zero shows the hint; any other value goes on to the
        // launcher.
        if (maxCount - getDataCount() == 0) {
            ToastUtils.showToast(activity, maxHintText);
        } else {
            // The teacher branch casts activity to XLBaseActivity, so this adapter must then be
            // built with an activity of that type.
            if (AccountManager.getInstance().isCurrentTeacher()) {
                ResourceSelectLauncher.startAllSelectWithList((XLBaseActivity) activity, view, maxPick, "0", "", 1, 9, getDataList());
            } else {
                ResourceSelectLauncher.startImageAndVideoSelectWithList(activity, view, maxPick, 1, 9, getDataList());
            }
        }
    }

    @Override
    public Class<? extends SimpleViewHolder<? extends M_Resource>> getViewHolderClass(int viewType) {
        return ResourceViewHolder.class;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_notify_resouce;
    }

    /**
     * Inner class, so it reads the adapter's editable, itemBackgroundColor and listener fields
     * directly.
     */
    public class ResourceViewHolder extends SimpleViewHolder<M_Resource> {


        private TextView nameText;
        private TextView sizeText;
        private ImageView typeIcon;
        private ImageButton deleteButton;
        private ImageView thumbnail;
        private ImageView playIcon;
        private FrameLayout thumbnailContainer;
        private GridLayoutManager.LayoutParams gridParams;
        private FrameLayout.LayoutParams contentParams;
        private View contentView;

        public ResourceViewHolder(View v) {
            super(v);
            thumbnailContainer = (FrameLayout) findView(R.id.fl_resource_thumbnail);
            typeIcon = (ImageView) findView(R.id.iv_resource_type);
            typeIcon.setAdjustViewBounds(true);
            deleteButton = (ImageButton) findView(R.id.bt_delete_select);
            sizeText = (TextView) findView(R.id.tv_resource_size);
            nameText = (TextView) findView(R.id.tv_resource_name);
            thumbnail = (ImageView) findView(R.id.iv_resource_thumbnail);
            playIcon = (ImageView) findView(R.id.iv_video_play);
            // Read once per holder, so setItemBackground has to be called before the first rows
            // are created to affect them.
            if (itemBackgroundColor != 0) {
                findView(R.id.rl_content).setBackgroundResource(itemBackgroundColor);
            }

            // In read-only mode the cast assumes the item's layout params are
            // GridLayoutManager.LayoutParams; other params throw ClassCastException here.
            if (!editable) {
                gridParams = (GridLayoutManager.LayoutParams) (v.getLayoutParams());
                gridParams.setMargins(0, ScreenUtils.dpToPx(5.0f), ScreenUtils.dpToPx(5.0f), 0);
                v.setLayoutParams(gridParams);

                contentView = findView(R.id.rl_content);
                // The same params object is then set on both contentView and thumbnailContainer,
                // so a later change to one also changes the other.
                contentParams = (FrameLayout.LayoutParams) (contentView.getLayoutParams());
                contentParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                contentParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                contentParams.setMargins(0, 0, 0, 0);
                contentView.setLayoutParams(contentParams);
                thumbnailContainer.setLayoutParams(contentParams);
            }
            // The click reads getData() when it fires, so it previews whatever resource the holder
            // is bound to at that moment.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilePreviewer.openResource(getContext(), getData(), v);
                }
            });
        }

        @Override
        protected void bind(Context context, M_Resource data) {
            // One string, a local path or a url, drives both the file-type lookup and the image
            // loading below.
            String path = ResourceSelectHelper.getPathOrUrl(data);

            nameText.setText(data.getDecodedFileName());
            sizeText.setText(FileUtils.formatSize(NumberUtils.parseLongSafe(data.getFileSize())));

            // Type "6" loads the path itself into the thumbnail, type "4" adds the play icon, and
            // any other type hides the thumbnail area and shows a small icon instead.
            String fileType = FileTypes.getFileType(path);
            if (fileType.equals("6")) {
                thumbnailContainer.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
                loadImage(thumbnail, path);
            } else if (fileType.equals("4")) {
                thumbnailContainer.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                // Uses the small url, then the full url, and only if both are empty a thumbnail
                // from the local path; for example, an empty small url with a non-empty url loads
                // the url.
                if (TextUtils.isEmpty(data.getSmallUrl()) && TextUtils.isEmpty(data.getUrl())) {
                    ViewUtils.loadVideoThumbnail(thumbnail, data.getPath());
                } else {
                    loadImage(thumbnail, TextUtils.isEmpty(data.getSmallUrl()) ? data.getUrl() : data.getSmallUrl());
                }
            } else {
                thumbnailContainer.setVisibility(View.GONE);
                typeIcon.setImageResource(FileIcons.getSmallIcon(fileType));
            }

            deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            // A new listener is set on every bind, so a recycled holder never keeps the previous
            // item's handler.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so it stays correct
                    // after earlier rows have been removed.
                    int pos = ResourceViewHolder.this.getItemPosition();
                    if (listener != null) listener.onItemRemoved(pos);
                }
            });
        }
    }

    /**
     * The annotation says color resource, but the value is later passed to setBackgroundResource.
     */
    public void setItemBackground(@ColorRes int bg) {
        this.itemBackgroundColor = bg;
    }

    public void setListener(OnItemRemovedListener listener) {
        this.listener = listener;
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(int position);
    }
}
