/*
 * Static helpers for badges. fetchOaRedNodes loads the OA counts and posts them as an
 * OaRedNodeEvent on the event bus. bindBadgeCount shows a number on a badge text view, capped at
 * two digits.
 */
package net.fenrezo.android.common.redpoint;

import android.support.annotation.Nullable;
import android.view.View;

import net.fenrezo.android.common.bus.EventBusUtils;
import net.fenrezo.android.common.login.AccountManager;
import net.fenrezo.android.common.widget.AutoResizeTextView;
import net.fenrezo.android.core.http.callback.HttpCallBack;

public class RedPointUtils {

    private RedPointUtils() {
    }

    /**
     * 加载OA红点
     */
    public static void fetchOaRedNodes() {
        // 学校管理者和教育局管理者不获取审批红点
        boolean isSchoolManager = AccountManager.getInstance().isSchoolManager();
        boolean isEducationManager = AccountManager.getInstance().isCurrentEducationManager();
        // School managers and education-bureau managers never send the request.
        if (isSchoolManager || isEducationManager) {
            return;
        }
        RedPointApi.api
                .findOaRedNodes()
                .execute(null, new HttpCallBack<RE_OaRedNode>() {
                    @Override
                    public void onReqSuccess(RE_OaRedNode result) {
                        onOaRedNodeLoaded(result);
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {

                    }

                    public void onOaRedNodeLoaded(RE_OaRedNode result) {
                        // 发送红点更新事件
                        if (result.wrapper != null) {
                            // A response without an item posts nothing, and failures are silently
                            // dropped.
                            EventBusUtils.post(new OaRedNodeEvent(result.wrapper));
                        }
                    }
                });
    }

    /**
     * 绑定数字类型的红点数量展示
     *
     * @param badgeCountView 红点数量展示view
     * @param count          数量
     */
    public static void bindBadgeCount(@Nullable AutoResizeTextView badgeCountView, int count) {
        if (badgeCountView == null) {
            return;
        }
        // Zero or negative counts clear the text and hide the badge with INVISIBLE, so it still
        // keeps its space in the layout.
        if (count <= 0) {
            badgeCountView.setText("");
            badgeCountView.setVisibility(View.INVISIBLE);
            return;
        }

        badgeCountView.setVisibility(View.VISIBLE);
        // 设置红点数量: 最大显示两位
        String showCount = count < 100 ? count + "" : "99+";
        // For example, 7 shows "7", 99 shows "99", and 100 or more shows "99+".
        badgeCountView.setText(showCount);
        // The text is resized only after it is set, so the text fits its new length.
        badgeCountView.resizeText();
    }


}
