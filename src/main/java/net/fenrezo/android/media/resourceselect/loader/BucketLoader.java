package net.fenrezo.android.media.resourceselect.loader;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import net.fenrezo.android.media.resourceselect.model.ResourceBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images (mode 1) or videos (mode 2) from MediaStore into albums. The first
 * bucket holds every file; the others hold one album each. Files that no longer exist are skipped.
 */
public class BucketLoader {

    public static List<ResourceBucket> loadBuckets(FragmentActivity activity, int mode) {
        Uri uri = mode == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_MODIFIED, "bucket_display_name"};
        List<ResourceBucket> buckets = new ArrayList<>();
        ResourceBucket all = new ResourceBucket();
        all.bucketName = mode == 2 ? "全部视频" : "全部图片";
        buckets.add(all);
        Map<String, ResourceBucket> albums = new LinkedHashMap<>();
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String path = cursor.getString(1);
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    long modified = cursor.getLong(2);
                    String name = cursor.getString(3);
                    all.addItem(id, path, modified, mode);
                    ResourceBucket album = albums.get(name);
                    if (album == null) {
                        album = new ResourceBucket();
                        album.bucketName = name;
                        albums.put(name, album);
                    }
                    album.addItem(id, path, modified, mode);
                }
            } finally {
                cursor.close();
            }
        }
        buckets.addAll(albums.values());
        for (ResourceBucket bucket : buckets) {
            bucket.sortList();
            bucket.count = bucket.getResList().size();
        }
        return buckets;
    }
}
