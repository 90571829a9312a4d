/*
 * Parses a batch existence reply into a list of file-key and exist-flag pairs. checkExist answers
 * for one key by scanning the list in order and returning the flag of the first entry whose
 * fileKey equals that key.
 */
package net.fenrezo.android.common.upload.model;

import android.text.TextUtils;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.core.http.RequestMarker;

public class RE_BatchCheckExist implements RequestMarker {

    /**
     * {
     * "data": [
     * {
     * "fileKey": "361bd686999343bd921d73114e34f0ed",
     * "exist": false
     * },
     * {
     * "fileKey": "0264e0f8565b4427886bbafd49fc64d0",
     * "exist": false
     * }
     * ]
     * }
     */

    public List<BatchCheck> data;

    /**
     * Returns false for a null or empty key, an empty list, or a key with no entry. For example,
     * with entries (a, false) and (b, true), checkExist("b") returns true.
     */
    public boolean checkExist(String key) {
        if (TextUtils.isEmpty(key) || CollectionUtils2.isEmpty(data)) {
            return false;
        }
        for (int i = 0; i < data.size(); i++) {
            BatchCheck check = data.get(i);
            if (TextUtils.equals(key, check.fileKey)) {
                return data.get(i).exist;
            }
        }
        return false;
    }

    public static class BatchCheck {
        public String fileKey;
        public boolean exist;
    }
}
