package net.fenrezo.android.media.image;

/**
 * Action callback interface, for event & data communication
 */

public interface PreviewActionListener {

    // ZoomImageView data: bitmap is contained in it
    String SHOW_MENU_ACTION = "ACTION_SHOW_MENU_IMMEDIATE";

    /**
     * Asks the host to close the preview. The host does not read data.
     */
    String CLOSE_ACTION = "ACTION_CLOSE_IMMEDIATE";

    void onAction(String action, Object data);
}
