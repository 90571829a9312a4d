/*
 * Collects share fields through chained setters and, on send, packs them into a string map that is
 * routed to the space/toShareCircle page, started from the stored activity. Every setter returns
 * the same builder, so a caller starts with from, sets only what it needs and ends with send.
 * Unset strings and lists stay null and are still put into the map. The share type doubles as the
 * request code, so the caller's onActivityResult can match the returned result against it.
 */
package net.fenrezo.android.common.share;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.router.RouteUtils;
import net.fenrezo.android.core.ui.JsonUtils;

public class ShareCircleBuilder {

    private Activity activity;

    /**
     * Marks a share type that was never set; send passes it on unchanged as the request code.
     */
    private static final int NOT_SET = -1;

    private int shareType = NOT_SET;

    private String title;

    private String content;

    private String userText;

    private String imageUrl;

    private String sourceLoad;

    private String postShareType;

    private String pid;

    /**
     * Sent as "1" when true and "0" otherwise, under the key isNeedTurnToShareCircle.
     */
    private boolean needTurnToShareCircle;

    /**
     * Lists are turned into JSON text in send, because the route parameters hold only strings.
     */
    private List<String> classIds;

    private List<M_Resource> resList;

    private String redirectType;

    public static ShareCircleBuilder from(Activity activity) {
        return new ShareCircleBuilder().setActivity(activity);
    }

    public ShareCircleBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ShareCircleBuilder setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public ShareCircleBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareCircleBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public ShareCircleBuilder setUserText(String userText) {
        this.userText = userText;
        return this;
    }

    public ShareCircleBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareCircleBuilder setSourceLoad(String sourceLoad) {
        this.sourceLoad = sourceLoad;
        return this;
    }

    public ShareCircleBuilder setPostShareType(String postShareType) {
        this.postShareType = postShareType;
        return this;
    }

    public ShareCircleBuilder setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public ShareCircleBuilder setNeedTurnToShareCircle(boolean needTurnToShareCircle) {
        this.needTurnToShareCircle = needTurnToShareCircle;
        return this;
    }

    public ShareCircleBuilder setClassIds(List<String> classIds) {
        this.classIds = classIds;
        return this;
    }

    public ShareCircleBuilder setResList(List<M_Resource> resList) {
        this.resList = resList;
        return this;
    }

    public ShareCircleBuilder setRedirectType(String redirectType) {
        this.redirectType = redirectType;
        return this;
    }

    public void send() {
        HashMap<String, String> param = new HashMap<>();
        param.put("title", title);
        param.put("content", content);
        param.put("userText", userText);
        param.put("imageUrl", imageUrl);
        param.put("sourceLoad", sourceLoad);
        param.put("postShareType", postShareType);
        param.put("pid", pid);
        param.put("isNeedTurnToShareCircle", needTurnToShareCircle ? "1" : "0");
        // Not every key matches its field name: the flag becomes isNeedTurnToShareCircle and both
        // lists get a JSON suffix, so the receiving page sees these keys rather than the field
        // names.
        param.put("classIdsJSON", JsonUtils.toJson(classIds));
        param.put("resListJSON", JsonUtils.toJson(resList));
        param.put("redirectType", redirectType);

        // Routes with shareType as the request code; XLTextCopyShareActivity, for example, sets
        // 3301 and checks for that code when the result comes back.
        RouteUtils.create("space/toShareCircle", param)
                .by(activity)
                .requestCode(shareType)
                .go();
    }

}
