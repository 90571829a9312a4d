// Stand-in for the speech-scoring SDK's DiskMonitor, which no registry serves.
package com.j;

import android.content.Context;

import com.constraint.ShareType;
import com.engine.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the speech-scoring SDK's DiskMonitor (not served by any registry): unpacks the
 * engine's local resource zip from the app's assets and reports a full disk.
 */
public class DiskMonitor {
    /**
     * Free space below which the disk counts as full.
     */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    private final Context context;
    private DiskFullListener diskFullListener;

    public DiskMonitor(Context context) {
        this.context = context;
    }

    public interface DiskFullListener {
        void onDiskFull();
    }

    public interface ResultCallback {
        void onError(Exception e);
    }

    public void setDiskFullListener(DiskFullListener listener) {
        this.diskFullListener = listener;
    }

    /**
     * Unpacks the asset zipName into path and returns that path; failures go to callback.
     */
    public String unzipResource(String zipName, String path, ShareType shareType, ResultCallback callback) {
        try {
            unzip(zipName, new File(path));
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
        return path;
    }

    /**
     * Unpacks the asset zipName into the default resource folder and returns that folder.
     */
    public String unzipDefaultResource(String zipName, ShareType shareType, ResultCallback callback) {
        File dir = new File(FileUtils.getResourceDir(context), zipName.replaceAll("\\.[^\\.]*$", ""));
        return unzipResource(zipName, dir.getPath(), shareType, callback);
    }

    private void unzip(String zipName, File dir) throws IOException {
        if (dir.getParentFile() != null && dir.getParentFile().exists()
                && dir.getParentFile().getUsableSpace() < MIN_FREE_BYTES) {
            if (diskFullListener != null) {
                diskFullListener.onDiskFull();
            }
            throw new IOException("space is not enough");
        }
        try (InputStream in = context.getAssets().open(zipName); ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
