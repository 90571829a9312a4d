/*
 * Builds a fixed table of preset ImageOption objects in the constructor and hands them out through
 * named getters. Each getter returns the same shared instance on every call, so changing a
 * returned option also changes what later callers of that getter receive. The constructor reads
 * pixel sizes through AppUtils.dpToPx and a drawable through AppContext.getApplication(), so the
 * application and its resources must be ready before a provider is created. Presets are stored in
 * a SparseArray keyed by the OPTION_ constants.
 */
package net.fenrezo.android.core.image.option;

import android.graphics.Color;
import android.support.annotation.IntDef;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.core.ui.AppUtils;
import net.fenrezo.android.core.image.ImageTools;
import net.fenrezo.android.core.image.transform.RoundedTransformation;
import net.fenrezo.xuelec2.R;

public class ImageOptionProvider {
    /**
     * The IntDef lets lint check callers of getOption against the ten preset keys 0 to 9;
     * OPTION_DEFAULT is not in this list.
     */
    @IntDef({OPTION_LOCAL,OPTION_ROUND_ALL,OPTION_ROUND_TOP,OPTION_CIRCLE,
            OPTION_NO_FADE,OPTION_VIDEO,OPTION_PREVIEW,OPTION_COLOR_FILTER,
            OPTION_WATERMARK_COLOR_FILTER,OPTION_CIRCLE_AVATAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UsefulOption{}

    public static final int OPTION_LOCAL=0;
    public static final int OPTION_ROUND_ALL=1;
    public static final int OPTION_ROUND_TOP=2;
    public static final int OPTION_CIRCLE=3;
    public static final int OPTION_NO_FADE=4;
    public static final int OPTION_VIDEO=5;
    public static final int OPTION_PREVIEW=6;
    public static final int OPTION_COLOR_FILTER=7;
    public static final int OPTION_WATERMARK_COLOR_FILTER=8;
    public static final int OPTION_CIRCLE_AVATAR=9;
    /**
     * A key far from 0 to 9; the SparseArray holds it as one more entry without reserving the
     * space in between.
     */
    public static final int OPTION_DEFAULT = 3300;

    /**
     * Starts with room for 9 entries, and the constructor adds 11, so the array grows. The
     * constructor appends key 9 before keys 4 to 8, and SparseArray.append falls back to a sorted
     * insert for any key not larger than the last one.
     */
    private SparseArray<ImageOption> options=new SparseArray<>(9);

    public ImageOptionProvider() {
        // Loads from the local source with the fade-in turned off.
        ImageOption localOption = new ImageOption();
        localOption.setLoadSource(ImageOption.LoadSource.Local);
        localOption.setCrossFade(false);
        options.append(OPTION_LOCAL, localOption);

        ImageOption roundOption =new ImageOption();
        // The radius is converted from 5 dp to pixels once, at construction time, using the
        // density that applies then.
        roundOption.setRoundedCorners(RoundedTransformation.CornerType.ALL, AppUtils.dpToPx(5.0F));
        options.append(OPTION_ROUND_ALL, roundOption);

        ImageOption roundTopOption =new ImageOption();
        roundTopOption.setRoundedCorners(RoundedTransformation.CornerType.TOP,AppUtils.dpToPx(8.0F));
        roundTopOption.setEffect(ImageOption.Effect.Round);
        options.append(OPTION_ROUND_TOP, roundTopOption);

        // A circle with a white 1 dp border and the orange circle avatar mipmap as its resource.
        ImageOption circleOption = new ImageOption();
        circleOption.setEffect(ImageOption.Effect.Circle);
        circleOption.setBorderColor(Color.WHITE);
        circleOption.setBorderWidth(AppUtils.dpToPx(1.0F));
        circleOption.setResId(R.mipmap.avatar_circle_orange);
        options.append(OPTION_CIRCLE, circleOption);


        // Uses the same settings as OPTION_CIRCLE but is a separate instance, so changing one
        // preset leaves the other unchanged.
        ImageOption circleAvatarOption = new ImageOption();
        circleAvatarOption.setEffect(ImageOption.Effect.Circle);
        circleAvatarOption.setBorderColor(Color.WHITE);
        circleAvatarOption.setBorderWidth(AppUtils.dpToPx(1.0F));
        circleAvatarOption.setResId(R.mipmap.avatar_circle_orange);
        options.append(OPTION_CIRCLE_AVATAR, circleAvatarOption);

        ImageOption noFadeOption = new ImageOption();
        noFadeOption.setCrossFade(false);
        options.append(OPTION_NO_FADE,noFadeOption);

        // The gray video background is both the resource and the source of the resize width. That
        // width is the drawable's intrinsic width in pixels, and setWatermark then makes WaterMark
        // the effect and centers the video icon.
        ImageOption videoOption =new ImageOption(R.mipmap.gray_xl_video_background);
        videoOption.setResizeWidth(AppContext.getApplication().getResources().getDrawable(R.mipmap.gray_xl_video_background).getIntrinsicWidth());
        videoOption.setWatermark(R.mipmap.gray_video_icon,ImageTools.CENTER);
        options.append(OPTION_VIDEO,videoOption);

        // Turns on center cropping only; every other setting keeps its default.
        ImageOption previewOption =new ImageOption();
        previewOption.setCenterCrop(true);
        options.append(OPTION_PREVIEW,previewOption);

        // Selects a gray color filter, with Color.GRAY stored in the colorRes field.
        ImageOption colorFilterOption = new ImageOption();
        colorFilterOption.setEffect(ImageOption.Effect.ColorFilter);
        colorFilterOption.setColorRes(Color.GRAY);
        options.append(OPTION_COLOR_FILTER,colorFilterOption);

        ImageOption watermarkColorFilterOption =new ImageOption();
        // setWatermark switches the effect to WaterMark, so the combined effect is set afterwards
        watermarkColorFilterOption.setWatermark(R.mipmap.gray_video_icon,ImageTools.CENTER);
        watermarkColorFilterOption.setEffect(ImageOption.Effect.WaterMarkColorFilter);
        watermarkColorFilterOption.setColorRes(Color.GRAY);
        options.append(OPTION_WATERMARK_COLOR_FILTER,watermarkColorFilterOption);

        // A plain new ImageOption holding only the defaults, returned by getDefaultOption.
        options.append(OPTION_DEFAULT,new ImageOption());

    }

    /**
     * Returns null for a key that was never appended; every public getter uses a key that the
     * constructor fills.
     */
    private ImageOption getOption(@UsefulOption int option) {
        return options.get(option);
    }

    public ImageOption getDefaultOption() {
        return getOption(OPTION_DEFAULT);
    }

    public ImageOption getRoundOption() {
        return getOption(OPTION_ROUND_ALL);
    }

    public ImageOption getCircleOption() {
        return getOption(OPTION_CIRCLE);
    }

    public ImageOption getCircleAvatarOption() {
        return getOption(OPTION_CIRCLE_AVATAR);
    }


    public ImageOption getRoundTopOption() {
        return getOption(OPTION_ROUND_TOP);
    }

    public ImageOption getLocalOption() {
        return getOption(OPTION_LOCAL);
    }

    public ImageOption getNoFadeOption() {
        return getOption(OPTION_NO_FADE);
    }

    public ImageOption getVideoOption() {
        return getOption(OPTION_VIDEO);
    }

    public ImageOption getPreviewOption() {
        return getOption(OPTION_PREVIEW);
    }

    public ImageOption getColorFilterOption() {
        return getOption(OPTION_COLOR_FILTER);
    }

    public ImageOption getWatermarkColorFilterOption() {
        return getOption(OPTION_WATERMARK_COLOR_FILTER);
    }
}
