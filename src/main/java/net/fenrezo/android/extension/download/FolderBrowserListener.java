/*
 * Links the folder list and path bar: folder entered, navigation requested.
 */
package net.fenrezo.android.extension.download;

public interface FolderBrowserListener {

    void onFolderEntered(String path);

    void onNavigateTo(String path);
}
