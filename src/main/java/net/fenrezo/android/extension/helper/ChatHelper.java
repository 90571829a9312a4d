package net.fenrezo.android.extension.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import net.fenrezo.android.common.tools.ToastUtils;

public class ChatHelper {

    /**
     * Intent extra key holding the boolean friend flag sent with a private chat.
     */
    public static final String IS_FRIEND_EXTRA = "IS_FRIEND";

    public static void startChat(Context context, @Nullable String targetId, @Nullable String title) {
        // Plain startChat always sends the friend flag as false.
        startChatWithFriendFlag(context, targetId, title, false);
    }

    public static void startChatWithFriendFlag(Context context, String targetId, String title, boolean isFriend) {
        // Checked before the target id, so a missing IM context gives the restart message even
        // when targetId is also empty.
        if (context == null || RongContext.getInstance() == null) {
            ToastUtils.createSnackbar("聊天失败，请退出app后重试");
            return;
        }

        if (TextUtils.isEmpty(targetId)) {
            ToastUtils.createSnackbar("聊天对象异常，请重新发起聊天");
        } else {
            Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation")
                    .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                    .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();

            // 打开私聊会话
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(IS_FRIEND_EXTRA, isFriend);
            // Which screen handles this URI depends on the intent filters registered in the app.
            context.startActivity(intent);
        }
    }

    public static void startGroupChat(Context context, @Nullable String groupId, @Nullable String title) {
        if (context == null || TextUtils.isEmpty(groupId)) {
            // A null context and an empty groupId both give the same group message.
            ToastUtils.createSnackbar("群聊对象异常，请重新发起聊天");
            return;
        }

        RongIM.getInstance().startGroupChat(context, groupId, title);

    }


}
