/*
 * Holds the string keys that pages use to put and read values in Intent extras or route
 * parameters, kept in one class so that two features do not pick the same key. The string value,
 * not the constant name, is what travels with the Intent, so a sender and a receiver stay in step
 * only while both refer to the same constant.
 */
package net.fenrezo.android.common.router;

/**
 * 页面与页面之间传递的数据，统一使用ExtraKeys保存，避免变量名字重复。
 */
public class ExtraKeys {

    public static final String INVITATION_BEAN = "invitationBean";

    // 接受邀请后跳转
    public static final String SPACE_ID = "spaceId";
    public static final String FLAG_0 = "0";
    public static final String FLAG_1 = "1";

    // 是否返回完成后跳转
    public static final String IS_COMPLETE = "IS_COMPLETE";
    // 用户详情页
    public static final String PARAM_SPACE_USER_ID = "PARAM_SPACE_USER_ID";
    // 圈子编辑
    // 圈子 组装数据保存的页面
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String USER_TEXT = "userText";
    public static final String IMAGE_URL = "imageUrl";
    public static final String SOURCE_LOAD = "sourceLoad";
    public static final String POST_SHARE_TYPE = "postShareType";
    public static final String PID = "pid";
    // 判断是否需要跳到圈子分享页面
    public static final String NEED_TURN_TO_SHARE_CIRCLE = "isNeedTurnToShareCircle";

    //话题相关
    public static final String CLASS_IDS_JSON = "classIdsJSON";
    public static final String RES_LIST_JSON = "resListJSON";
    public static final String REDIRECT_TYPE = "redirectType";

    // 选教材等级，学习路径
    public static final String BOOK_ID = "bookId";
    public static final String BOOK_NAME = "bookName";
    public static final String SUBJECT_ID = "subjectId";
    public static final String SUBJECT_NAME = "subjectName";

    // 查看申请数量
    public static final String PARAM_SPACE_SEE_APPLY_COUNT = "PARAM_SPACE_SEE_APPLY_COUNT";

    //挑战赛 等级AQ类型
    public static final String PARAM_CHALLENGE_AQ_TYPE = "PARAM_CHALLENGE_AQ_TYPE";
    //挑战来源页面是不是来自大活动
    public static final String PARAM_CHALLENGE_IS_ACTIVITY = "PARAM_CHALLENGE_IS_ACTIVITY";

}
