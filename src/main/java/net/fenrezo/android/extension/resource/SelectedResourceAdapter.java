/*
 * Shows chosen resources as square tiles, with an add button as the footer view when the list is
 * editable. addResource and removeItem keep that footer only while the count is below maxCount.
 * Tapping the add button shows the limit hint when the list is full, or else opens a selection
 * screen with the current list and maxCount. applyItemParams gives the add button and every item
 * the same square size. Unlike the sibling adapter, the delete button removes the item itself
 * before it tells OnItemRemovedListener.
 */
package net.fenrezo.android.extension.resource;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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
import net.fenrezo.android.extension.R;
import net.fenrezo.android.media.resourceselect.helper.FilePreviewer;
import net.fenrezo.android.media.resourceselect.helper.ResourceSelectLauncher;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;

public class SelectedResourceAdapter extends SimpleRecyclerAdapter {
    /**
     * Static and public, so it is shared by every instance and passed to the launcher as the first
     * count argument.
     */
    public static int maxPick = 5;
    private Activity activity;
    private boolean editable;
    private View addButton;
    private int maxCount = 9;
    /**
     * Built once in the constructor from maxCount and shown as a toast when no room is left.
     */
    private String hintText;
    private OnItemRemovedListener listener;

    /**
     * Defaults to a limit of 9.
     */
    public SelectedResourceAdapter(Activity activity, List<M_Resource> dataList, boolean editable) {
        this(activity, dataList, editable, 9);
    }

    public SelectedResourceAdapter(Activity activity, List<M_Resource> dataList, boolean editable, int maxCount) {
        super(dataList);
        this.activity = activity;
        this.editable = editable;
        this.maxCount = maxCount;
        setLoadMoreEnabled(false);
        hintText = String.format("最多%d个资源", this.maxCount);
        // Without editable no add button is inflated, so addButton stays null.
        if (this.editable) {
            addAddButton();
        }
    }

    @Override
    public void addItem(Object resource) {
        addResource((M_Resource) resource);
    }

    public void addResource(M_Resource resource) {
        super.addItem(resource);
        // With maxCount 9, the add that brings the count to 9 drops the footer.
        if (getDataCount() >= maxCount)
            removeFooterView();
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        // The hasFooterView check stops the same button from being attached twice.
        if (getDataCount() < maxCount && !hasFooterView())
            addFooterView(addButton);

    }

    private void addAddButton() {
        addButton = LayoutInflater.from(activity).inflate(R.layout.resource_image_select, null);
        // Gets the same square size as the items, so the footer lines up with them in the grid.
        applyItemParams(addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact remaining count of zero shows the hint.
                if (maxCount - getDataCount() == 0) {
                    ToastUtils.showToast(activity, hintText);
                } else {
                    // The teacher branch casts activity to XLBaseActivity; other users get the
                    // image-and-video selection. Both pass maxCount and the current list.
                    if (AccountManager.getInstance().isCurrentTeacher()) {
                        ResourceSelectLauncher.startAllSelectWithList((XLBaseActivity) activity, addButton, maxPick, "0", "", 1, maxCount, getDataList());
                    } else {
                        ResourceSelectLauncher.startImageAndVideoSelectWithList(activity, addButton, maxPick, 1, maxCount, getDataList());
                    }
                }
            }
        });
        addFooterView(addButton);
    }

    @Override
    public Class<? extends SimpleViewHolder<? extends M_Resource>> getViewHolderClass(int viewType) {
        return SelectedResourceViewHolder.class;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_resouce_selected;
    }

    public class SelectedResourceViewHolder extends SimpleViewHolder<M_Resource> {
        public TextView nameText;
        public TextView sizeText;
        public ImageView typeIcon;
        public ImageButton deleteButton;


        /**
         * Sizing is set here and not in bind, since the size does not depend on the data.
         */
        public SelectedResourceViewHolder(View v) {
            super(v);
            applyItemParams(v);
            typeIcon = (ImageView) findView(R.id.iv_resource_type);
            typeIcon.setAdjustViewBounds(true);
            deleteButton = (ImageButton) findView(R.id.bt_delete_select);
            sizeText = (TextView) findView(R.id.tv_resource_size);
            nameText = (TextView) findView(R.id.tv_resource_name);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilePreviewer.openResource(getContext(), getData(), v);
                }
            });
        }

        @Override
        protected void bind(Context context, M_Resource data) {
            // The same path or url is used for the file name below and for the type icon.
            String path = ResourceSelectHelper.getPathOrUrl(data);
            // Prefer the stored file name, else derive it from the local path or the url
            String text = !TextUtils.isEmpty(data.getFileName()) ? data.getFileName() : !TextUtils.isEmpty(data.getPath()) ? FileUtils.getFileName(path) : FileUtils.getUrlFileName(path);
            nameText.setText(text);
            sizeText.setText(FileUtils.formatSize(NumberUtils.parseLongSafe(data.getFileSize())));

            String fileType = FileTypes.getFileType(path);
            typeIcon.setImageResource(FileIcons.getSmallIcon(fileType));

            // Editability is set once per adapter, so every row shows the same state.
            deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so the current position is removed even after earlier
                    // rows were deleted.
                    int pos = SelectedResourceViewHolder.this.getItemPosition();
                    // The item is already gone when the listener runs, so the listener gets its
                    // old position and must not remove it again.
                    removeItem(pos);
                    SelectedResourceAdapter.this.notifyDataChanged();
                    if (listener != null) listener.onItemRemoved(pos);
                }
            });
        }
    }

    public void setListener(OnItemRemovedListener listener) {
        this.listener = listener;
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(int position);
    }

    /**
     * Square side is 28% of the screen width; on a 1080 px screen that is 302.4, cut to 302 px.
     * There are 5 dp margins at the sides and 8 dp at top and bottom.
     */
    private void applyItemParams(View v) {
        int size = (int) (ScreenUtils.getScreenWidth() * 0.28f);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
        int marginV = ScreenUtils.dpToPx(8.0f);
        params.setMargins(ScreenUtils.dpToPx(5.0f), marginV, ScreenUtils.dpToPx(5.0f), marginV);
        v.setLayoutParams(params);
    }
}
