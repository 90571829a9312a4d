/*
 * Displays one M_Resource as either a media thumbnail or a file row, chosen by the file type that
 * FileTypes derives from the resource's path or URL. setResource stores the resource and display
 * mode, then binds. Types "6" and "4" take the thumbnail branch and all others take the file
 * branch, and each branch hides the other branch's container. showBigIcon decides whether the file
 * row shows a large type icon or a small icon beside the size. It is only applied at the next
 * bind. getResource exposes the bound resource to ImagePreviewHelper.
 */
package net.fenrezo.android.ui.widget.resource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.android.common.file.FileIcons;
import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.common.tools.ResourceUtils;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.core.image.option.ImageOption;
import net.fenrezo.android.media.image.ImagePreviewHelper;
import net.fenrezo.android.ui.R;

public class CircleResourceView extends FrameLayout implements ImagePreviewHelper.ResourceProvider {

    ImageView thumbnailView;
    ImageView playIconView;
    FrameLayout videoContainer;

    TextView fileNameView;
    ImageView fileTypeIconView;
    TextView fileSizeView;
    View fileContainer;

    /**
     * Stays null until setResource runs. Binding dereferences it, so bindResource must not be
     * called first.
     */
    M_Resource resource;
    /**
     * Only value 1 has an effect: for audio resources it loads the full URL instead of the small
     * one.
     */
    int displayMode;

    /**
     * Read by bindFileView, so changing it does not redraw until the resource is bound again.
     */
    private boolean showBigIcon;

    public CircleResourceView(Context context) {
        super(context);
        initViews();
    }

    public CircleResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CircleResourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The name's layout weight changes only when the flag actually flips. The cast assumes the
     * name view sits in a LinearLayout.
     */
    public void setShowBigIcon(boolean showBigIcon) {
        if (this.showBigIcon != showBigIcon) {
            //FileName TextView宽度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fileNameView.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Weight 1 lets the name fill the row next to the size. Weight 0 keeps it at its
            // natural width when the big icon is shown.
            params.weight = showBigIcon ? 0f : 1f;
            fileNameView.setLayoutParams(params);
        }
        this.showBigIcon = showBigIcon;
    }

    /**
     * Called by every constructor, so all view fields are set before any bind.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.resource_item_view, this);
        thumbnailView = (ImageView) findViewById(R.id.iv_video);
        playIconView = (ImageView) findViewById(R.id.iv_video_play);
        videoContainer = (FrameLayout) findViewById(R.id.fl_video_container);

        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileTypeIconView = (ImageView) findViewById(R.id.iv_file_type_big);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);
        fileContainer = findViewById(R.id.rl_file_container);
    }

    private boolean isMediaType(String fileType) {
        // Exactly these two type values route to the thumbnail layout in bindResource.
        return "6".equals(fileType) || "4".equals(fileType);
    }

    private String getType() {
        // The type comes from the available path or URL, not from any stored type field.
        return FileTypes.getFileType(resource.getAvailablePathOrUrl());
    }

    public void bindResource() {
        String fileType = getType();
        if (isMediaType(fileType)) {
            bindMediaView(fileType);
        } else {
            bindFileView(fileType);
        }
    }

    private void bindFileView(String fileType) {
        videoContainer.setVisibility(GONE);
        fileContainer.setVisibility(VISIBLE);
        // With the big icon off, the large type icon is hidden and the small icon is drawn beside
        // the size further below.
        if (!showBigIcon) {
            fileTypeIconView.setVisibility(GONE);
        } else {
            fileTypeIconView.setVisibility(VISIBLE);
            fileTypeIconView.setImageResource(FileIcons.getMediumIcon(fileType));
        }
        //name
        String displayName = resource.getDecodedFileName();
        fileNameView.setText(displayName);

        //file size
        long fileSize = NumberUtils.parseLongSafe(resource.getFileSize());
        // Any negative parsed size is shown as the fixed "unknown" label instead of a formatted
        // size.
        String displaySize = fileSize < 0 ? "未知" : FileUtils.formatSize(fileSize);
        fileSizeView.setText(displaySize);

        // Only one of the two icons is shown. With the big icon on, drawables on the size text are
        // cleared so they do not linger from a previous bind.
        if (!showBigIcon) {
            fileSizeView.setCompoundDrawablesWithIntrinsicBounds(FileIcons.getSmallIcon(fileType), 0, 0, 0);
        } else {
            fileSizeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void bindMediaView(String fileType) {
        //media
        videoContainer.setVisibility(VISIBLE);
        fileContainer.setVisibility(GONE);

        // Thumbnails are center-cropped without a cross-fade. The placeholder chosen below also
        // sets the resize width to that drawable's intrinsic width.
        ImageOption option = new ImageOption();
        option.setEffect(ImageOption.Effect.Default);
        option.setCrossFade(false);
        option.setCenterCrop(true);

        // Type "6" gets the image placeholder and no play icon. Type "4" gets the video
        // placeholder and shows the play overlay.
        if ("6".equals(fileType)) {
            option.setResId(R.mipmap.ic_default_image);
            option.setResizeWidth(getResources().getDrawable(R.mipmap.ic_default_image).getIntrinsicWidth());
            playIconView.setVisibility(GONE);
        } else if ("4".equals(fileType)) {
            option.setResId(R.mipmap.ic_default_video);
            option.setResizeWidth(getResources().getDrawable(R.mipmap.ic_default_video).getIntrinsicWidth());
            playIconView.setVisibility(VISIBLE);
        }

        String url = resource.getSmallUrl();
        // Display mode 1 with an audio resource loads the full URL. Every other case loads the
        // small URL.
        if (displayMode == 1 && ResourceUtils.isAudio(resource)) {
            url = resource.getUrl();
        }
        ImageLoader.load(getContext(), thumbnailView, url, option);
    }

    public M_Resource getResource() {
        return resource;
    }

    /**
     * Replaces the resource and binds immediately, so both view branches reflect the new data at
     * once.
     */
    public void setResource(M_Resource resource, int displayMode) {
        this.resource = resource;
        this.displayMode = displayMode;
        bindResource();
    }
}
