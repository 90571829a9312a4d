/*
 * Persists a file's block list through GreenDaoManager as JSON, keyed by the file's path and size,
 * so a different size gives a different entry. saveBlocks writes the record. loadBlocks parses it
 * back, or returns null when the record is missing or blank. deleteBlocks removes the record.
 */
package net.fenrezo.android.common.upload;

import android.text.TextUtils;

import java.util.List;

import net.fenrezo.android.common.upload.model.BlockInfoModel;
import net.fenrezo.android.core.ui.JsonUtils;
import net.fenrezo.greendao.GreenDaoManager;
import net.fenrezo.greendao.entity.FileBlockInfoTable;

public class UploadBlockCache {

    public static void saveBlocks(String path, long size, List<BlockInfoModel> blocks) {
        FileBlockInfoTable info = new FileBlockInfoTable();
        info.fileName = buildKey(path, size);
        // The key goes in the fileName column and the JSON block list in filePath.
        info.filePath = JsonUtils.toJson(blocks);
        GreenDaoManager.getInstance().save(info);
    }

    public static void deleteBlocks(String path, long size) {
        FileBlockInfoTable info = new FileBlockInfoTable();
        info.fileName = buildKey(path, size);
        GreenDaoManager.getInstance().delete(info);
    }

    public static List<BlockInfoModel> loadBlocks(String path, long size) {
        FileBlockInfoTable info = GreenDaoManager.getInstance().findByKey(FileBlockInfoTable.class, buildKey(path, size));
        if (info != null && !TextUtils.isEmpty(info.filePath)) {
            List<BlockInfoModel> resultList = JsonUtils.parseList(info.filePath, BlockInfoModel.class);
            return resultList;
        }
        return null;
    }

    private static String buildKey(String path, long size) {
        // For example, /sdcard/a.mp4 with size 1024 gives /sdcard/a.mp4_1024.
        return String.format("%s_%d", path, size);
    }

}
