package net.fenrezo.android.media.image;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the preview gallery: its url, its thumbnail url and the screen rect of the
 * thumbnail it opens from (null until known).
 */
public class ThumbViewInfo implements Parcelable {

    private String url;
    private String thumbUrl;
    private Rect thumbRect;

    public ThumbViewInfo() {
    }

    public ThumbViewInfo(String url, String thumbUrl) {
        this(url, thumbUrl, null);
    }

    public ThumbViewInfo(String url, String thumbUrl, Rect thumbRect) {
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.thumbRect = thumbRect;
    }

    protected ThumbViewInfo(Parcel in) {
        url = in.readString();
        thumbUrl = in.readString();
        thumbRect = in.readParcelable(Rect.class.getClassLoader());
    }

    public String getUrl() {
        return url;
    }

    public Rect getThumbRect() {
        return thumbRect;
    }

    public void setThumbRect(Rect thumbRect) {
        this.thumbRect = thumbRect;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumbUrl);
        dest.writeParcelable(thumbRect, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThumbViewInfo> CREATOR = new Creator<ThumbViewInfo>() {
        @Override
        public ThumbViewInfo createFromParcel(Parcel in) {
            return new ThumbViewInfo(in);
        }

        @Override
        public ThumbViewInfo[] newArray(int size) {
            return new ThumbViewInfo[size];
        }
    };
}
