package net.fenrezo.android.common.upload.model;

/**
 * One block of a file cut for block upload: where the block was written (empty when it is read
 * from the file itself), its md5 and its index. Kept as JSON in the block cache.
 */
public class BlockInfoModel {
    public String path;
    public String md5;
    public int blockIndex;

    public BlockInfoModel() {
    }

    public BlockInfoModel(String path, String md5, int blockIndex) {
        this.path = path;
        this.md5 = md5;
        this.blockIndex = blockIndex;
    }
}
