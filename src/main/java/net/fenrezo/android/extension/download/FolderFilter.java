package net.fenrezo.android.extension.download;

import java.io.File;
import java.io.FileFilter;

/**
 * Lets only folders through, for the folder browser's listings.
 */
class FolderFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
