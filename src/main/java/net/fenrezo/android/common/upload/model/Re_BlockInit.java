/*
 * Holds the status flag, error code, savetoken and host returned when a resumable upload is
 * initialised.
 */
package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.RequestMarker;

/**
 * 断点续传初始化结果
 */

public class Re_BlockInit implements RequestMarker {

    /**
     * status : true
     * error : 0
     * savetoken : <token>
     */

    public boolean status;
    public int error;
    public String savetoken;
    public String host;


}
