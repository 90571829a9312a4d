/*
 * Tile view for one attached file resource: it shows the decoded file name, a formatted size, and
 * either a preview image or a type icon, and it opens the file on tap. bindResource takes the path
 * or URL, derives a file type from it, and chooses what to show from whether the resource has a
 * small URL and what that type is. RequireView builds one tile per resource this way.
 */
package net.fenrezo.xuelec2.wrongcoach.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.android.common.file.FileIcons;
import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.file.FileUtils;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.media.resourceselect.helper.FilePreviewer;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;
import net.fenrezo.xuelec2.R;

public class HomeWorkItemResourceView extends FrameLayout {

    private FrameLayout previewContainer;
    private ImageView thumbnail;
    private TextView sizeText;
    private TextView nameText;
    private ImageView previewImage;
    private ImageView playIcon;

    public HomeWorkItemResourceView(Context context) {
        super(context);
        initView();
    }

    public HomeWorkItemResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeWorkItemResourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor ends here, so the child views are looked up once from layout c9 and
     * bindResource can rely on them being set.
     */
    private void initView() {
        View view = inflate(getContext(), R.layout.c9, this);
        previewContainer = (FrameLayout) view.findViewById(R.id.hq);
        thumbnail = (ImageView) view.findViewById(R.id.m0);
        thumbnail.setAdjustViewBounds(true);
        sizeText = (TextView) view.findViewById(R.id.a2b);
        nameText = (TextView) view.findViewById(R.id.a2a);
        previewImage = (ImageView) view.findViewById(R.id.lz);
        playIcon = (ImageView) view.findViewById(R.id.ly);
    }

    public void bindResource(final M_Resource resource) {

        String url = ResourceSelectHelper.getPathOrUrl(resource);
        nameText.setText(resource.getDecodedFileName());
        // The size string goes through parseLongSafe before formatting, so a size that cannot be
        // parsed does not throw here.
        sizeText.setText(FileUtils.formatSize(NumberUtils.parseLongSafe(resource.getFileSize())));

        String fileType = FileTypes.getFileType(url);
        // Without a small URL no preview is loaded at all: the preview container is hidden and
        // only the small icon for the file type is shown.
        if (TextUtils.isEmpty(resource.getSmallUrl())) {
            //没有smallUrl 根据类型显示
            previewContainer.setVisibility(GONE);
            thumbnail.setImageResource(FileIcons.getSmallIcon(fileType));
        } else {
            //有smallUrl 按原逻辑显示
            if (fileType.equals("6")) {
                previewContainer.setVisibility(VISIBLE);
                playIcon.setVisibility(GONE);
                ImageLoader.load(previewImage, resource.getSmallUrl());
            } else if (fileType.equals("4")) {
                previewContainer.setVisibility(VISIBLE);
                playIcon.setVisibility(VISIBLE);
                ImageLoader.load(previewImage, resource.getSmallUrl());
            } else {
                previewContainer.setVisibility(GONE);
                thumbnail.setImageResource(FileIcons.getSmallIcon(fileType));
            }
        }

        // The listener is replaced on each bind and captures this resource, so a tap opens the
        // most recently bound file.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FilePreviewer.openResource(getContext(), resource, v);
            }
        });
    }
}
