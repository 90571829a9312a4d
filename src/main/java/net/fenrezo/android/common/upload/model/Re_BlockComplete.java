/*
 * Holds the reply fields of a finished block upload, namely a status flag, an error code, the
 * resulting file key and extra parameters kept as a plain string.
 */
package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.RequestMarker;

public class Re_BlockComplete implements RequestMarker {

    /**
     * status : true
     * error : 0
     * fileKey : 9d57a8201a4fbfe0e995d367f1fe5175
     * extParam : {"bt":1,"fsize":7936319,"sz":"740x442","eq":"middle","se":0.97}
     */

    public boolean status;
    public int error;
    public String fileKey;
    public String extParam;

}
