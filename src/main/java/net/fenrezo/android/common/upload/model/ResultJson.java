package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.RequestMarker;

/**
 * Answer of the upload server to a file or block post.
 */
public class ResultJson implements RequestMarker {
    public boolean status;
    public int error;
    public String fileKey;
    public String extParam;
}
