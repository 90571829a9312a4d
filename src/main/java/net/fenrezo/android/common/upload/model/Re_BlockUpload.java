/*
 * Holds only the status flag and error code returned for one uploaded block.
 */
package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.RequestMarker;

/**
 * 断点续传文件块提交结果
 */

public class Re_BlockUpload implements RequestMarker {

    /**
     * status : true
     * error : 0
     */

    public boolean status;
    public int error;


}
