/*
 * Holds the settings for loading one image: a placeholder resource, resize and thumbnail sizes,
 * where to load from, and a single visual effect with its parameters. Int settings that start at
 * NO_VALUE count as unset until a setter is called. Each compound setter, setRoundedCorners and
 * setWatermark, switches the effect and stores that effect's parameters in one call. Because there
 * is only one effect field, a later setEffect replaces whatever effect an earlier compound setter
 * chose, so the order of calls matters.
 */
package net.fenrezo.android.core.image.option;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import net.fenrezo.android.core.image.ImageTools;
import net.fenrezo.android.core.image.transform.RoundedTransformation;

public class ImageOption {

    /**
     * Sentinel for an unset int setting. resId, both resize sizes, thumbnailSize, watermarkRes,
     * borderColor and borderWidth start at -1, but colorRes starts at the int default 0.
     */
    public static final int NO_VALUE = -1;
    private int resId = NO_VALUE;
    private boolean enabled;
    private int resizeWidth = NO_VALUE;
    private int resizeHeight = NO_VALUE;
    private int thumbnailSize = NO_VALUE;
    private boolean centerCrop;

    /**
     * Default until setLoadSource is called; ImageOptionProvider switches only the local option to
     * Local.
     */
    private LoadSource loadSource = LoadSource.Default;

    /**
     * Only one effect is held at a time, so combining a watermark with a color filter needs the
     * separate WaterMarkColorFilter constant.
     */
    private Effect effect = Effect.Default;

    /**
     * Defaults to 10 and has no single setter; only setRoundedCorners changes it, together with
     * cornerType.
     */
    private int cornerRadius = 10;
    /**
     * Stored through setColorRes; ImageOptionProvider passes a packed color value such as
     * Color.GRAY here.
     */
    private @ColorRes
    int colorRes;
    private RoundedTransformation.CornerType cornerType = RoundedTransformation.CornerType.ALL;

    /**
     * On by default; ImageOptionProvider turns it off for its local and no-fade options.
     */
    private boolean crossFade = true;
    /**
     * Only setWatermark stores a resource here; it is drawn as the watermark.
     */
    private @DrawableRes
    int watermarkRes = NO_VALUE;
    private int borderColor = NO_VALUE;
    private int borderWidth = NO_VALUE;
    /**
     * Changed only by setWatermark, so an option that never calls it keeps ImageTools.CENTER.
     */
    private int watermarkPosition = ImageTools.CENTER;

    public ImageOption() {
    }

    public ImageOption(@DrawableRes int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getResizeWidth() {
        return resizeWidth;
    }

    public void setResizeWidth(int resizeWidth) {
        this.resizeWidth = resizeWidth;
    }

    public int getResizeHeight() {
        return resizeHeight;
    }

    public void setResizeHeight(int resizeHeight) {
        this.resizeHeight = resizeHeight;
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }


    public void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public LoadSource getLoadSource() {
        return loadSource;
    }

    public void setLoadSource(LoadSource loadSource) {
        this.loadSource = loadSource;
    }


    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }


    public int getCornerRadius() {
        return cornerRadius;
    }

    public RoundedTransformation.CornerType getCornerType() {
        return cornerType;
    }

    public boolean getCrossFade() {
        return crossFade;
    }

    public void setCrossFade(boolean crossFade) {
        this.crossFade = crossFade;
    }

    public
    @DrawableRes
    int getWatermarkRes() {
        return watermarkRes;
    }


    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }


    public int getWatermarkPosition() {
        return watermarkPosition;
    }

    public boolean getCenterCrop() {
        return centerCrop;
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    /**
     * Sets the effect to Round and the corner settings together. For example, ImageOptionProvider
     * passes CornerType.TOP with dpToPx(8.0F), which replaces the default ALL and 10.
     */
    public void setRoundedCorners(RoundedTransformation.CornerType cornerType, int cornerRadius) {
        setEffect(Effect.Round);
        this.cornerType = cornerType;
        this.cornerRadius = cornerRadius;
    }

    /**
     * Switches the effect to WaterMark, so a combined effect such as WaterMarkColorFilter has to
     * be set after this call. The given position replaces the default ImageTools.CENTER.
     */
    public void setWatermark(@DrawableRes int watermarkRes, int watermarkPosition) {
        setEffect(Effect.WaterMark);
        this.watermarkRes = watermarkRes;
        this.watermarkPosition = watermarkPosition;
    }



    /**
     * Load origin choices; Default is the initial value of loadSource.
     */
    public enum LoadSource{
        Wifi,Local,Default

    }
    /**
     * Default is the initial effect, and setRoundedCorners and setWatermark select Round and
     * WaterMark respectively.
     */
    public enum Effect {
        Round, Circle, WaterMark, ColorFilter, WaterMarkColorFilter, Default
    }
}
