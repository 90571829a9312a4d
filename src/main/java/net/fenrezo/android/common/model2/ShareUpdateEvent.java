package net.fenrezo.android.common.model2;

/**
 * EventBus event for the share sheet: the content to share once it is ready, or a failure.
 */
public class ShareUpdateEvent {
    public boolean success;
    public String title;
    public String content;
    public String targetUrl;
    public String imageUrl;
}
