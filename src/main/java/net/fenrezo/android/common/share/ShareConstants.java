package net.fenrezo.android.common.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import net.fenrezo.android.common.tools.ToastUtils;

/**
 * Sharing to the social apps. No share SDK is served here, so a share is handed to the platform's
 * app as a plain text intent (title, content and link); when that app is missing, the system
 * share sheet opens instead.
 */
public final class ShareConstants {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String WEIXIN_PACKAGE = "com.tencent.mm";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public enum Platform {
        QQ(QQ_PACKAGE), Qzone(QQ_PACKAGE), WeiXin(WEIXIN_PACKAGE), WeiXin_Circle(WEIXIN_PACKAGE), Weibo(WEIBO_PACKAGE);

        final String packageName;

        Platform(String packageName) {
            this.packageName = packageName;
        }
    }

    private ShareConstants() {
    }

    /**
     * @param iconRes  the share card's icon, which a text share does not carry
     * @param imageUrl the share card's image, which a text share does not carry
     */
    public static void share(Activity activity, Platform platform, String title, String content, String url,
                             int iconRes, String imageUrl) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, content, url}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.setPackage(platform.packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            try {
                activity.startActivity(Intent.createChooser(intent, title));
            } catch (ActivityNotFoundException noShare) {
                ToastUtils.createSnackbar("分享失败");
            }
        }
    }

    /**
     * A text share gives no result back, so there is nothing to hand on.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
