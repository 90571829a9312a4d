/*
 * Shows one page of the image preview. The ThumbViewInfo given to newInstance travels in the
 * fragment arguments; onCreate reads its url, and onViewCreated hands its thumb rect to the
 * ZoomImageView before starting the download. viewReady is set once the views exist and cleared
 * first in onDestroyView, so loader callbacks and the delayed display step skip views already
 * released. The raw-data tag on the image view is false while loading and true once the bitmap is
 * shown, and the activity checks it before opening its long-press menu. show() may be called
 * before the view exists, in which case onViewCreated runs it later.
 */
package net.fenrezo.android.media.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.image.ImageLoadListener;
import net.fenrezo.android.core.image.ImageLoader;
import net.fenrezo.android.media.R;

public class ImagePreviewFragment extends Fragment {

    private static final String ARG_THUMB_VIEW_INFO = "PARAM_THUMB_VIEW_INFO";

    public static ImagePreviewFragment newInstance(ThumbViewInfo viewInfo) {
        Bundle args = new Bundle();
        // The info must be Parcelable to be stored in the arguments bundle, which the fragment
        // keeps when it is recreated.
        args.putParcelable(ARG_THUMB_VIEW_INFO, viewInfo);

        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ZoomImageView imageView;
    private View progressBar;

    private String imageUrl;
    private ThumbViewInfo thumbInfo;

    private boolean pendingShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_preview, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            thumbInfo = arguments.getParcelable(ARG_THUMB_VIEW_INFO);
            imageUrl = thumbInfo.getUrl();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.imagePreview_progressBar);
        imageView = (ZoomImageView) view.findViewById(R.id.imagePreview_image);
        // Prepare for thumb view rect
        imageView.setThumbRect(thumbInfo.getThumbRect());
        // Set before loadImage because every loader callback checks it before touching the views.
        viewReady = true;
        loadImage();

        if (pendingShow) {
            // show()在视图创建前被调用时，在此补充执行
            show();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the views are released, so a pending load callback or the 30 ms runnable
        // finds it false and leaves the nulled fields alone.
        viewReady = false;
        imageView.setImageDrawable(null);
        imageView = null;
        progressBar = null;
        super.onDestroyView();
    }

    private void loadImage() {
        // Marks the page as not ready for the long-press menu until the bitmap is actually set.
        imageView.setTag(R.id.media_zoom_image_raw_data_state, false);
        // With no url, a toast is shown and the zoom-in transition is ended instead of loading.
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtils.showToast(getContext(), "预览失败，图片地址为空");
            dismissImage();
        } else {
            loadImageFromUrl(imageUrl);
        }
    }

    private boolean viewReady;

    private void loadImageFromUrl(String url) {
        // Shown here and hidden again in either loader callback.
        progressBar.setVisibility(View.VISIBLE);
        Context context = getContext();
        ImageLoader.load(context, url, new ImageLoadListener() {
            @Override
            public void onLoadComplete(Drawable drawable, final Bitmap bitmap) {
                if (viewReady) {
                    progressBar.setVisibility(View.GONE);
                    // 延迟30ms后再显示图片
                    XLExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewReady) {
                                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                                // The bitmap passes through BitmapUtils.limitBitmapSize before
                                // display, and requestFit is called only after it is in place.
                                imageView.setImageBitmap(BitmapUtils.limitBitmapSize(bitmap));
                                imageView.requestFit();
                                // Only now does the tag become true, which lets the activity open
                                // its menu for this page.
                                imageView.setTag(R.id.media_zoom_image_raw_data_state, true);
                            }
                        }
                    }, 30);
                }
            }

            @Override
            public void onLoadStart() {
                if (viewReady) {
                    progressBar.setVisibility(View.GONE);
                    dismissImage();
                }
            }
        }, ImageLoader.optionsBuilder().build());
    }

    private void dismissImage() {
        imageView.endTransitionIn();
    }

    /**
     * Starts the zoom-in if the view exists; otherwise it records the request for onViewCreated.
     * The activity calls this right after newInstance, before any view exists.
     */
    public void show() {
        if (imageView != null) {
            imageView.beginTransitionIn();
            pendingShow = false;
        } else {
            pendingShow = true;
        }
    }

    /**
     * Does nothing once the view is gone.
     */
    public void resetZoom() {
        if (imageView != null) {
            imageView.endTransitionIn();
        }
    }

    /**
     * Callers waiting for the transition to end are told OUT either way, with or without a view.
     */
    public void transitionOut(ZoomImageView.ZoomStateListener listener) {
        if (imageView != null) {
            imageView.transitionOut(listener);
        } else if (listener != null) {
            listener.onTransitionEnd(ZoomImageView.ZoomState.OUT);
        }
    }
}
