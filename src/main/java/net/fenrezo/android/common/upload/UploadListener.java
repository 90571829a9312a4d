/*
 * Callbacks ResourceUploader uses to report preparation, overall progress, alerts and the final
 * result.
 */
package net.fenrezo.android.common.upload;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;

public interface UploadListener {

    void onPreparing();

    /**
     * @param position      当前上传第几张图片，从1开始
     * @param totalCount    总共上传的图片个数
     */
    void onProgress(float progressRatio, int position, int totalCount,
                    boolean chunked, long uploadedBytes, long totalBytes);

    /**
     * ResourceUploader calls this only with non-empty messages.
     */
    void onAlert(String msg);

    /**
     * 成功上传回调
     */
    void onSuccess(List<M_Resource> resources);

    /**
     * 失败回调
     */
    void onFail();


}
