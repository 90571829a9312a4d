/*
 * Holds a block-check reply as a list of file-key and exist-flag pairs, and isBlockExist reads one
 * block's flag from it.
 */
package net.fenrezo.android.common.upload.model;

import android.text.TextUtils;

import java.util.List;

import net.fenrezo.android.core.http.RequestMarker;

public class Re_BlockBatchCheck implements RequestMarker {
    public List<BlockBatchCheckModel> data;

    public static class BlockBatchCheckModel {
        public String fileKey;
        public boolean exist;
    }

    /**
     * Scans in order and stops at the first equal fileKey, so a key with no match gives false.
     * Requires data to be non-null, since its size is read directly.
     */
    public boolean isBlockExist(String blockUrl) {
        boolean blockExist = false;
        for (int i = 0; i < data.size(); i++) {
            BlockBatchCheckModel blockBatch = data.get(i);
            if (TextUtils.equals(blockUrl, blockBatch.fileKey)) {
                blockExist = blockBatch.exist;
                break;
            }
        }
        return blockExist;
    }

}
