/*
 * Decides which resources still have to be uploaded and keeps the MD5 data that decision relies
 * on. computeFileKeys hashes each local file, stores the hash by path and looks up a saved server
 * key for it. prepareResources then runs on a background task: it hashes files that still have
 * neither a file key nor a disk id, asks the server which hashes it already holds, and calls back
 * with the rest. Hash data lives in three places: the persistent AppDataStore, database records
 * read by loadMd5Record, and an in-memory map on the singleton.
 */
package net.fenrezo.android.common.upload;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.ApiService;
import net.fenrezo.android.common.R;
import net.fenrezo.android.common.base.AppDataStore;
import net.fenrezo.android.common.compress.CompressUtils;
import net.fenrezo.android.common.compress.info.FileUploadedInfo;
import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.security.Md5Utils;
import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.tools.NetworkUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.UrlUtils;
import net.fenrezo.android.common.upload.model.BlockInfoModel;
import net.fenrezo.android.common.upload.model.RE_BatchCheckExist;
import net.fenrezo.android.common.upload.model.Re_BlockBatchCheck;
import net.fenrezo.android.core.ui.AppContext;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.http.callback.ResponseCallback;
import net.fenrezo.greendao.GreenDaoManager;

/**
 * 上传资源
 * 使用compute方法计算key后被忽略的文件，再使用prepareResources检查服务器端是否存在
 * */
public class UploadHelper {
    /**
     * Created eagerly; getInstance returns this one object, so its md5Cache is shared by every
     * caller.
     */
    private static UploadHelper instance = new UploadHelper();

    /**
     * Called once per prepareResources run with the resources that still need uploading, or with
     * null when no resource was eligible for the check.
     */
    public interface UploadCallback {
        void onPrepared(List<M_Resource> needUploadResources);
    }

    /**
     * Maps a file path to its MD5. It is filled only by cacheFileMd5, read by getCachedMd5, and
     * never cleared here.
     */
    private HashMap<String, String> md5Cache = new HashMap<>();

    public static UploadHelper getInstance() {
        return instance;
    }

    /**************************
     * 检查待上传数据
     ****************************/

    /**
     * 批量处理 校验待上传的资源 在服务器是否存在,结果回调是剩下需要上传到服务器的资源列表
     */
    public static void prepareResources(final List<M_Resource> resources, final UploadCallback callback) {

        // Hashing runs in doInBackground and the server check starts from onPostExecute. If
        // hashing throws, onError treats every resource as needing upload.
        new XLTask<SparseArray<String>>() {
            @Override
            protected SparseArray<String> doInBackground() throws Throwable {
                return computeMd5s();
            }

            @Override
            protected void onPostExecute(SparseArray<String> array) {
                checkExistence(array);
            }

            @Override
            protected void onError(Throwable e) {
                // Every index gets an empty hash, so applyBatchCheck with a null response returns
                // the whole input list.
                SparseArray<String> array = new SparseArray<>(resources.size());

                for (int i = 0; i < resources.size(); i++) {
                    array.put(i, "");
                }

                applyBatchCheck(resources, array, null, callback);
            }

            protected SparseArray<String> computeMd5s() {
                // 计算所有文件的md5
                SparseArray<String> array = new SparseArray<>(resources.size());

                for (int i = 0; i < resources.size(); i++) {
                    M_Resource resource = resources.get(i);
                    // Only resources with neither a file key nor a disk id, whose path is
                    // non-empty and exists, get an entry. The array's keys are their indices in
                    // resources, which lets later steps map hashes back to resources.
                    if (TextUtils.isEmpty(resource.getFileKey()) && TextUtils.isEmpty(resource.getDiskId())) {
                        // key为空
                        String path = resource.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);

                            if (file.exists()) {
                                // file exists
                                String md5;
                                // Images use a compressed copy at the compress path, reusing it if
                                // it already exists. If compression gives null or a missing or
                                // empty file, the original file is used. The hash then comes from
                                // the in-memory cache for the final path, and a miss falls through
                                // to hashing below.
                                if (FileTypes.isImage(path)) {
                                    // 图片预处理，并设置cache path
                                    String compressPath = CompressUtils.getCompressPath(path);
                                    file = new File(compressPath);
                                    if (!file.exists()) {
                                        // 压缩
                                        file = BitmapUtils.compressImageFile(path, compressPath);
                                    }
                                    if (file == null || !file.exists() || file.length() == 0) {
                                        // 压缩失败时使用原文件
                                        file = new File(path);
                                    }
                                    path = file.getPath();
                                    // 图片要使用预处理后的文件做md5计算参数
                                    md5 = UploadHelper.getInstance().getCachedMd5(path);
                                } else {
                                    // 音频视频和其他文件，直接计算key
                                    md5 = resource.getSourceMd5();
                                }
                                // Records the file that was actually hashed: its path becomes the
                                // local thumb path and its byte length the fileSize string.
                                resource.setLocalThumbPath(path); // 设置cache path
                                resource.setFileSize("" + file.length());
                                if (TextUtils.isEmpty(md5)) {
                                    md5 = Md5Utils.getFileMd5(file);
                                }
                                resource.setFileMd5(md5);
                                array.put(i, resource.getFileMd5());
                            }
                        }
                    }
                }

                return array;
            }

            protected void checkExistence(final SparseArray<String> array) {
                int size = array.size();

                // With no eligible resources, the callback gets null rather than an empty list,
                // and no request is made.
                if (size == 0) {
                    callback.onPrepared(null);
                    return;
                }

                List<String> checks = new ArrayList<>(size);

                // Hashes are sent in index order, and duplicates are sent as they are.
                for (int i = 0; i < array.size(); i++) {
                    checks.add(array.valueAt(i));
                }

                // 接口校验所有
                ApiService.service.checkExistFiles(checks)
                        .request(new ResponseCallback<RE_BatchCheckExist>() {
                            @Override
                            public void onSuccess(RE_BatchCheckExist response) {
                                // 填充未上传的资源列表
                                applyBatchCheck(resources, array, response, callback);
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                // 检查失败时 按照全部都需要上传处理
                                applyBatchCheck(resources, array, null, callback);
                            }
                        });
            }
        }.execute();
    }

    /**
     * 根据结果过滤已经存在服务器的资源
     */
    private static void applyBatchCheck(List<M_Resource> resources, SparseArray<String> array, RE_BatchCheckExist response, UploadCallback callback) {
        // 标记资源key
        if (response != null && !CollectionUtils2.isEmpty(resources)) {
            // 有接口返回数据
            for (M_Resource res : resources) {
                // This loop covers the whole resource list, not only the indices in array. Each
                // resource whose hash the server reports as existing takes that hash as its file
                // key.
                if (response.checkExist(res.getFileMd5())) {
                    res.setFileKey(res.getFileMd5());
                }
            }
        }

        int size = array.size();

        List<M_Resource> unUploadResources = new ArrayList<>(size);

        // With no response, or with empty response data, every entry in array counts as needing
        // upload. Example: array {1: a, 2: b} with a response reporting a gives resources[1] the
        // key a and returns only resources[2].
        boolean allChecked = response == null || CollectionUtils2.isEmpty(response.data);
        for (int i = 0; i < size; i++) {
            if (allChecked || !response.checkExist(array.valueAt(i))) {
                // keyAt gives the resource's index in the original list.
                unUploadResources.add(resources.get(array.keyAt(i)));
            }
        }

        callback.onPrepared(unUploadResources);
    }
    /****************************************************
     * 填充key
     ****************************************************/

    /**
     * 填充数据本地缓存的filekey
     */
    public static void computeFileKeys(List<M_Resource> resources) {
        if (!CollectionUtils2.isEmpty(resources)) {
            String path, md5, cacheKey;
            for (int i = 0; i < resources.size(); i++) {
                M_Resource resource = resources.get(i);

                // Null resources and resources that already have a file key are skipped; a missing
                // or empty file is skipped below.
                if (resource == null || !TextUtils.isEmpty(resource.getFileKey())) {
                    continue;
                }

                File file = new File(resource.getAvailablePathOrUrl());
                if (!file.exists() || file.length() <= 0) {
                    // 不存在 忽略 避免上传不存在的文件
                    continue;
                }

                // The MD5 is persisted in AppDataStore under a key built from the file path, so a
                // path is hashed only when no stored hash exists.
                cacheKey = UrlUtils.buildFileCacheKey(file.getPath());
                md5 = (String) AppDataStore.getInstance().get(cacheKey);
                if (TextUtils.isEmpty(md5)) {
                    md5 = Md5Utils.getFileMd5(file);
                    AppDataStore.getInstance().put(cacheKey, md5);
                }

                resource.setSourceMd5(md5);
                // The file key becomes the server key recorded for this hash, or null when there
                // is no record, in which case prepareResources will check the file.
                resource.setFileKey(getInstance().loadMd5Record(md5));
            }
        }
    }

    /**
     * 复制另一个资源列表的key
     */
    public static void copyFileKeys(List<M_Resource> resources, List<M_Resource> from) {
        if (!CollectionUtils2.isEmpty(from)) {
            M_Resource res;
            M_Resource innerRes;
            boolean samePath = false, sameUrl = false;
            // Resources with no match keep their current key, and a null path or URL on the target
            // never counts as a match.
            for (int i = 0; i < resources.size(); i++) {
                res = resources.get(i);
                for (int j = 0; j < from.size(); j++) {
                    innerRes = from.get(j);
                    samePath = res.getPath() != null && CollectionUtils2.isEqual(res.getPath(), innerRes.getPath());
                    sameUrl = res.getUrl() != null && CollectionUtils2.isEqual(res.getUrl(), innerRes.getUrl());
                    // The first entry in from with the same path or the same (non-null) URL wins. Its key is
                    // copied even if it is null.
                    if (samePath || sameUrl) {
                        res.setFileKey(innerRes.getFileKey());
                        break;
                    }
                }
            }
        }
    }

    /**
     * 根据预检结果过滤在服务器已经存在的文件块信息
     */
    public static List<BlockInfoModel> filterExistingBlocks(List<BlockInfoModel> origin, Re_BlockBatchCheck response) {
        // Without a response, or with empty data, the same origin list is returned rather than a
        // copy. Otherwise a new list keeps only the blocks whose md5 the server does not report,
        // in their original order.
        if (response != null && !CollectionUtils2.isEmpty(response.data)) {
            List<BlockInfoModel> blocks = new ArrayList<>(origin.size());
            for (int i = 0; i < origin.size(); i++) {
                BlockInfoModel block = origin.get(i);
                if (!response.isBlockExist(block.md5)) {
                    blocks.add(block);
                }
            }
            return blocks;
        }

        return origin;
    }

    /**
     * 构建文件块md5数据
     */
    public static String buildBlockBody(String saveToken, String md5, int index) {
        // Example: saveToken t, md5 ab and index 2 give
        // {"saveToken":"t","blockHash":"ab","blcokIndex":"2"}, with the index written as a quoted
        // string.
        return String.format("{\"saveToken\":\"%s\",\"blockHash\":\"%s\",\"blcokIndex\":\"%d\"}", saveToken, md5, index);
    }

    /**
     * 检测网络是否畅通
     */
    public static boolean checkNetwork() {
        // Returns true when a network is available. Otherwise it shows the network-error toast at
        // the bottom and returns false.
        if (NetworkUtils.isNetworkAvailable(AppContext.getApplication().getApplicationContext())) {
            return true;
        }

        ToastUtils.showBottomToast(AppContext.getApplication().getApplicationContext(), R.string.notify_network_error);
        return false;
    }

    /*****************************************************
     * md5 记录存储
     ****************************************************/

    public void saveMd5Record(String fileLocalKey, String fileMd5) {
        // An empty local key saves nothing. Otherwise the record stores the local key together
        // with the given hash.
        if (TextUtils.isEmpty(fileLocalKey)) {
            return;
        }

        FileUploadedInfo record = new FileUploadedInfo(fileLocalKey, fileMd5);
        GreenDaoManager.getInstance().save(record);
    }

    public String loadMd5Record(String fileLocalKey) {
        if (TextUtils.isEmpty(fileLocalKey)) {
            return null;
        }

        // Returns the record's server file key, or null when the key is empty or no record exists.
        FileUploadedInfo record = GreenDaoManager.getInstance().findByKey(FileUploadedInfo.class, fileLocalKey);
        return record == null ? null : record.getServerFileKey();
    }

    /*****************************************************
     * md5缓存
     ****************************************************/

    public void cacheFileMd5(File file){
        // Hashes each path at most once per process; a null file or an already cached path is left
        // as is.
        if (file == null || (!TextUtils.isEmpty(getCachedMd5(file.getPath())))) return;
        md5Cache.put(file.getPath(),Md5Utils.getFileMd5(file));
    }

    public String getCachedMd5(String path){
        return md5Cache.get(path);
    }
}
