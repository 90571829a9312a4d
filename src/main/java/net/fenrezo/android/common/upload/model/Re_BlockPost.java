package net.fenrezo.android.common.upload.model;

/**
 * 断点续传提交结果
 */

public class Re_BlockPost {

    /**
     * status : true
     * error : 0
     */

    public boolean status;
    public int error;
}
