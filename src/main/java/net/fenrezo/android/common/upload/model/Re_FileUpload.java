/*
 * Holds the reply of a whole-file upload, namely a status flag, an error code, the stored file key
 * and extra parameters as a raw string.
 */
package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.RequestMarker;

public class Re_FileUpload implements RequestMarker {

    /**
     * status : true
     * error : 0
     * fileKey : 1e90f47fef1551b3c32de2834f35d142
     * extParam : {"bt":1,"fsize":1582583,"sz":"1920x1133"}
     */

    public boolean status;
    public int error;
    public String fileKey;
    public String extParam;
}
