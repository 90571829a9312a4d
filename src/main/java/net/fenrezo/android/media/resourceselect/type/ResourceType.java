/*
 * Lists the media kinds a resource selector can be limited to, from single kinds to combined and
 * all.
 */
package net.fenrezo.android.media.resourceselect.type;

import java.io.Serializable;

public enum ResourceType implements Serializable {
    /**
     * 图片
     */
    IMAGE,

    /**
     * 视频
     */
    VIDEO,

    /**
     * 第三方资源
     */
    THIRD_PARTY,

    /**
     * 图片和视频
     */
    IMAGE_AND_VIDEO,

    /**
     * 全部资源类型
     */
    ALL
}
