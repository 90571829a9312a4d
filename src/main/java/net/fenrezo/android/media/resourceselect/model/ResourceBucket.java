/*
 * Named group of M_Resource entries filled through addItem, which can be sorted by modification
 * time and searched by path.
 */
package net.fenrezo.android.media.resourceselect.model;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.media.resourceselect.util.ResourceSelectHelper;

public class ResourceBucket implements Serializable {
    private static final long serialVersionUID = -6930574978158998742L;
    /**
     * Neither addItem nor sortList updates this, so whoever fills the bucket must set it.
     */
    public int count = 0;
    public String bucketName;
    private final List<M_Resource> mResList = new ArrayList<>();

    @NonNull
    public List<M_Resource> getResList() {
        return mResList;
    }

    /**
     * 按时间降序排列
     */
    public void sortList() {
        Collections.sort(mResList, new Comparator<M_Resource>() {
            @Override
            public int compare(M_Resource lhs, M_Resource rhs) {
                // Compares the dates instead of subtracting them, which avoids long overflow. For
                // example, lhs 300 and rhs 100 gives -1, so 300 sorts first.
                return rhs.modifyDate == lhs.modifyDate ? 0 : (rhs.modifyDate > lhs.modifyDate ? 1 : -1);
            }
        });
    }

    public boolean contains(String path) {
        return ResourceSelectHelper.containsPath(mResList, path);
    }

    /**
     * @param type 为 1 或 2 时使用固定的文件类型, 否则从文件名判断类型
     */
    public M_Resource addItem(String mediaIdStr, String itemResPath, long modifyDate, int type) {
        M_Resource res = new M_Resource();
        // The id string goes through NumberUtils.parseRoundedInt before it is stored.
        int mediaId = NumberUtils.parseRoundedInt(mediaIdStr);
        res.setMediaId(mediaId);

        File file = new File(itemResPath);
        res.setPath(file);

        if (type == 1) {
            res.setFileType("6");
        } else if (type == 2) {
            res.setFileType("4");
        } else {
            res.setFileType(FileTypes.getFileType(itemResPath));
        }
        // The item is appended unsorted; call sortList afterwards to restore newest-first order.
        res.modifyDate = modifyDate;
        mResList.add(res);

        return res;
    }
}
