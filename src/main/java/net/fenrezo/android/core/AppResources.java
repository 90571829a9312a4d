package net.fenrezo.android.core;

import net.fenrezo.xuelec2.R;

/**
 * core 使用的资源
 */
public class AppResources {

    public static class MipmapRes {
        public static final int avatar_circle_orange = R.mipmap.avatar_circle_orange;
        public static final int gray_xl_video_background = R.mipmap.gray_xl_video_background;
        public static final int gray_video_icon = R.mipmap.gray_video_icon;
    }
}
