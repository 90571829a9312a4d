/*
 * Defines the route path strings that pages are registered and opened under, mostly built as a
 * module prefix plus a page name; for example "homeWork/" + "examReview" gives
 * "homeWork/examReview". It also holds notification codes, and getPathForCode turns a code into
 * one of the paths, asking AccountManager when the page depends on whether the current user is a
 * teacher. Router matches these strings against its registered routes ignoring case, so a path
 * opens a page only when a registered module uses the same string.
 */
package net.fenrezo.android.common.router;

import net.fenrezo.android.common.login.AccountManager;

/**
 * 路由地址常量
 */
public class RoutePaths {

    // 圈子相关
    public static final String CIRCLE_PREFIX = "circle/";
    /**
     * Gives "circle/circleDetail"; getPathForCode returns it for code "202".
     */
    public static final String CIRCLE_DETAIL = CIRCLE_PREFIX + "circleDetail";

    /**
     * Codes "403" and "402" lead to these two activity paths in getPathForCode.
     */
    public static final String ACTIVITY_DETAIL = CIRCLE_PREFIX + "activityDetail";
    public static final String ACTIVITY_CHECK = CIRCLE_PREFIX + "activityCheck";

    // 空间相关
    public static final String SPACE_PREFIX = "space/";
    // 发布圈子
    public static final String PUBLISH_CIRCLE = SPACE_PREFIX + "publishCircle";
    // 根据图片分享
    public static final String SHARE_IMAGE = SPACE_PREFIX + "shareImage";
    // 分享英语语音结果
    public static final String SHARE_ENGLISH = SPACE_PREFIX + "shareEnglish";
    // 分享圈子
    public static final String TO_SHARE_CIRCLE = SPACE_PREFIX + "toShareCircle";
    // 加入班级
    public static final String JOIN_CLASS = SPACE_PREFIX + "joinClass";
    // 用户资料页面
    public static final String USER_DETAIL = SPACE_PREFIX + "userDetail";
    // 申请管理
    public static final String APPLY_MANAGE = SPACE_PREFIX + "applyManage";

    /**
     * "space/manageMain", reached from code "253".
     */
    public static final String MANAGE_MAIN = SPACE_PREFIX + "manageMain";

    // 积分体系
    public static final String POINT_CENTER = "pointCenter";
    // 教务
    public static final String TEACH = "teach";
    // 学习效果评价
    public static final String LEARN_EVALUATE = "learnEvaluate";
    // 作业中心
    public static final String HOMEWORK = "homework";
    // 通知圈消息跳转标识: 班级圈、家校圈、运营圈、基础通知(兼容)
    public static final String MY_SPACE_NEW_POST = "mySpaceNewPost";
    // 通知圈消息跳转标识：XL小管家
    public static final String MY_INFO = "myInfo";

    /**
     * This code has no case in getPathForCode, so getPathForCode("610") returns "".
     */
    public static final String CODE_610 = "610";

    /**
     * Query key for the index page's tab. INDEX_PAGE_TAB_PREFIX refers to INDEX_PAGE, declared
     * further down; both are constant expressions, so the reference already sees "main/indexPage"
     * and not null. That gives addresses such as "main/indexPage?tab=myInfo". Router puts query
     * parameters into the launch Intent's route map, decoding them first when the address is
     * marked as encoded.
     */
    public static final String TAB = "tab";
    // 主页面Tab前缀
    public static final String INDEX_PAGE_TAB_PREFIX = RoutePaths.INDEX_PAGE + "?" + TAB + "=";
    // 我的信息（Tab）
    public static final String INDEX_PAGE_MY_INFO = INDEX_PAGE_TAB_PREFIX + MY_INFO;
    // 空间最新动态（Tab）
    public static final String INDEX_PAGE_MY_SPACE_NEW_POST = INDEX_PAGE_TAB_PREFIX + MY_SPACE_NEW_POST;
    // 用户模块
    private static final String USER_PREFIX = "user/";
    // 教师设置
    public static final String TEACHER_SETTING = "userInfo/teacherSetting";
    // 积分中心
    public static final String INDEX_PAGE_POINT_CENTER = INDEX_PAGE_TAB_PREFIX + POINT_CENTER;
    // 会员产品选择
    public static final String VIP_PRODUCT_SELECT = USER_PREFIX + "vipProductSelect";
    // 初始化添加班级
    public static final String USER_INIT_ADD_CLASS = USER_PREFIX + "userInitAddClass";
    //会员项目介绍
    public static final String VIP_ITEM_INTRO = USER_PREFIX + "vipItemIntro";
    // 支付成功拆红包
    public static final String OPEN_RED_MONEY = USER_PREFIX + "openRedMoney";
    // 会员主页
    public static final String VIP_CENTER = USER_PREFIX + "vipCenter";
    //实名验证
    public static final String REAL_NAME = USER_PREFIX + "realName";
    /**
     * CHALLENGE_RESULT spells out the same "parent/" prefix as a literal, so changing
     * PARENT_PREFIX alone would move MAGIC_RESULT but not CHALLENGE_RESULT.
     */
    private static final String PARENT_PREFIX = "parent/";
    public static final String MAGIC_RESULT = PARENT_PREFIX + "magicResult";
    public static final String CHALLENGE_RESULT = "parent/challengeResult";


    private static final String CHALLENGE_PREFIX = "challenge/";
    public static final String TEACHER_RANK = CHALLENGE_PREFIX + "teacherRank";
    public static final String STUDENT_RANK = CHALLENGE_PREFIX + "studentRank";
    public static final String START_CHALLENGE = CHALLENGE_PREFIX + "startChallenge";

    private static final String ENGLISH_PREFIX = "english/";
    public static final String ENGLISH_SPEAK = ENGLISH_PREFIX + "speak";

    /**
     * COACH_RESULT and COACH_RESULT_V2 give "learnRecord/coachResult" and
     * "learnRecord/coachResultV2"; Router compares whole paths, so neither matches the other.
     */
    private static final String LEARN_RECORD_PREFIX = "learnRecord/";
    public static final String COACH_RESULT = LEARN_RECORD_PREFIX + "coachResult";
    public static final String CHILD_INFO = LEARN_RECORD_PREFIX + "childInfo";
    public static final String UNDO_COACH = LEARN_RECORD_PREFIX + "unDoCoach";
    public static final String BEGIN_COACH = LEARN_RECORD_PREFIX + "beginCoach";
    public static final String COACH_RESULT_V2 = LEARN_RECORD_PREFIX + "coachResultV2";
    public static final String SMART_COMPET = LEARN_RECORD_PREFIX + "smartCompet";
    public static final String WRONG_COACH_RESULT = LEARN_RECORD_PREFIX + "wrongCoachResult";
    public static final String WRONG_COACH_DO_WORK = LEARN_RECORD_PREFIX + "wrongCoachDoWork";

    private static final String SMART_COACH_PREFIX = "smartCoach/";
    public static final String PARENT_PRACTICE = SMART_COACH_PREFIX + "parentPractice";
    /**
     * This path has two segments after the prefix, "smartCoach/endLessLand/firstPage"; Router
     * joins every path segment before comparing, so such paths are matched whole.
     */
    public static final String END_LESSON_LAND_FIRST_PAGE = SMART_COACH_PREFIX + "endLessLand/firstPage";
    //即时通讯
    private static final String IM_PREFIX = "im/";
    public static final String SEND_NOTIFY = IM_PREFIX + "sendNotify";
    public static final String SELECT_CONTACT_USER = IM_PREFIX + "selectContactUser";
    public static final String CONTACT_LIST = IM_PREFIX + "contactList";
    public static final String MESSAGE_LIST = IM_PREFIX + "messageList";

    private static final String APP_CENTER_PREFIX = "appCenter/";
    public static final String MAGIC_STORE = APP_CENTER_PREFIX + "magicStore";

    //作业模块
    private static final String HOMEWORK_PREFIX = "homeWork/";

    /**
     * The prefix is spelled "homeWork/", unlike the unprefixed HOMEWORK value "homework". Router's
     * lookup ignores case, so if two registered paths differ only in letter case, whichever its
     * scan meets first is opened.
     */
    public static final String SYNC_WEB = HOMEWORK_PREFIX + "syncWeb";
    public static final String EXAM_REVIEW = HOMEWORK_PREFIX + "examReview";
    public static final String TEACHER_HOMEWORK_PUBLISH = HOMEWORK_PREFIX + "teacherHomeWorkPublish";
    public static final String ENGLISH_EVALUATION = HOMEWORK_PREFIX + "englishEvaluation";
    // 作业答题详情
    public static final String STUDENT_ANSWER_DETAIL = HOMEWORK_PREFIX + "studentAnswerDetailActivity";
    // 提交作业
    public static final String HOMEWORK_COMMIT = HOMEWORK_PREFIX + "HomeWorkCommit";
    // 学生作业详情
    public static final String STUDENT_HOMEWORK_DETAIL = HOMEWORK_PREFIX + "studentHomeWorkDetail";
    // 家长端：作业列表
    public static final String HOMEWORK_PARENT_LIST = HOMEWORK_PREFIX + "homeworkParentList";
    // 老师布置的作业详情
    public static final String TEACHER_HOMEWORK_DETAIL = HOMEWORK_PREFIX + "teacherHomeWorkDetail";
    // 学生端：智能练习结果页
    public static final String SMART_WORK_STUDENT = HOMEWORK_PREFIX + "smartWorkStudentActivity";
    // 老师端：智能练习详情页
    public static final String SMART_WORK_TEACHER = HOMEWORK_PREFIX + "smartWorkTeacherActivity";


    //家校关联模块
    private static final String FAMILY_PREFIX = "family/";

    /**
     * Code "301" leads to FAMILY_TIES and "251" to FAMILY_INVITE, while "302" goes to
     * MAIN_FAMILY_INVITE under the main prefix.
     */
    public static final String FAMILY_TIES = FAMILY_PREFIX + "ties";
    public static final String FAMILY_INVITE = FAMILY_PREFIX + "invite";


    // XL主框架（Main）
    private static final String MAIN_PREFIX = "main/";
    // 登录页面
    public static final String LOGIN_PAGE = MAIN_PREFIX + "loginPage";
    // 欢迎页
    public static final String SPLASH_PAGE = MAIN_PREFIX + "splashPage";
    // 主页面
    public static final String INDEX_PAGE = MAIN_PREFIX + "indexPage";
    // 选科目页面
    public static final String SELECT_COURSE = MAIN_PREFIX + "selectCourse";
    // 分发页
    public static final String DELIVER_PAGE = MAIN_PREFIX + "deliverPage";
    // 教学任务：手写教学
    public static final String HAND_WRITE_PLAN = MAIN_PREFIX + "handWritePlan";
    // 教学任务：拍黑板
    public static final String BLACK_BOARD_PHOTO = MAIN_PREFIX + "blackBoardPhoto";
    // 绑定二维码或邀请码
    public static final String MAIN_FAMILY_INVITE = MAIN_PREFIX + "familyInvite";
    //初始化科目等级
    public static final String USER_INIT_SUBJECT = MAIN_PREFIX + "userInitSubject";
    //初始化班级
    public static final String USER_INIT_CLASS = USER_PREFIX + "userInitClass";
    //是否达标
    public static final String ACHIEVE_LIST = USER_PREFIX + "achieveList";
    // 我的钱包
    public static final String MY_WALLET = USER_PREFIX + "myWallet";
    public static final String APP_NAME = "xueleapp";

    private static final String HAND_WRITE_PREFIX = "handWrite/";

    // 成长圈
    private static final String GROW_UP_PREFIX = "growUp/";
    // 手写板
    public static final String HAND_WRITE = HAND_WRITE_PREFIX + "handWrite";

    //==============成长圈自己的跳转==============
    // 发动态
    public static final String DYNAMIC_PUBLISH = GROW_UP_PREFIX + "dynamicPublish";
    // 成长圈
    public static final String GROW_UP_LIST = GROW_UP_PREFIX + "growUpList";
    // 健康记录
    public static final String HEALTH_RECORD = GROW_UP_PREFIX + "healthRecord";

    // OA相关
    private static final String OA_PREFIX = "oa/";
    public static final String CHECK_ON = OA_PREFIX + "checkOn"; // 签到打卡
    public static final String CHECK_SETTING = OA_PREFIX + "checkSetting";
    public static final String OA_APPLY_DETAIL = OA_PREFIX + "applyDetail"; // 请假详情
    public static final String APPROVE_MANAGE = OA_PREFIX + "approveManage"; // 请假审批
    public static final String APPROVE_FLOW_SETTING = OA_PREFIX + "approveFlowSetting"; // 审批流设置
    public static final String DAILY_WORK_MAIN_PAGE = OA_PREFIX + "dailyWorkMainPage";

    public static final String GRADE_CHECK_ON_STATISTICS = OA_PREFIX + "gradeCheckOnStatistics"; // 年级考勤统计

    // 考勤管理 - 员工管理页面
    public static final String CHECK_ON_MANAGE_TEACHER = OA_PREFIX + "checkOnManageTeacher";

    // 园所通管理前缀
    public static final String SCHOOL_MANAGE_PREFIX = "schoolmanage/";
    /**
     * Gives "schoolmanage/comment" and "schoolmanage/commentList"; this prefix is public, unlike
     * most prefixes here.
     */
    public static final String SCHOOL_COMMENT = SCHOOL_MANAGE_PREFIX + "comment"; // 点评
    public static final String SCHOOL_COMMENT_LIST = SCHOOL_MANAGE_PREFIX + "commentList"; // 点评列表

    /*****************************************CODE**************************************/
    public static final String CODE_501 = "501"; // 跳转选科
    /**
     * Codes are compared as exact strings, so "101" and "1011" are separate cases, and a code with
     * spaces or leading zeros matches nothing.
     */
    public static final String CODE_101 = "101"; // 作业详情
    public static final String CODE_1011 = "1011"; // 作业答题详情
    /**
     * CODE_120 and CODE_119 carry the same label and both lead to HOMEWORK_COMMIT.
     */
    public static final String CODE_120 = "120"; // 提交作业
    public static final String CODE_119 = "119"; // 提交作业
    public static final String CODE_1201 = "1201"; // 学生作业详情
    public static final String CODE_1111 = "1111"; // 智能作业详情
    public static final String CODE_202 = "202"; // 圈子详情
    public static final String CODE_301 = "301"; // 家校关联
    public static final String CODE_302 = "302"; // 家校邀请
    public static final String CODE_402 = "402"; // 活动审核
    public static final String CODE_403 = "403"; // 活动报名详情
    public static final String CODE_505 = "505"; // 初始化科目
    public static final String CODE_405 = "405"; // 加入班级
    public static final String CODE_XL_3301 = "xl_3301"; //我的红包奖励
    public static final String[] APP_PACKAGES = {"app.challenge", "app.englishSpeak", "app.growUp", "app.homework", "app.im",
            "app.learnRecord", "app.magicwork", "app.oa", "app.schoolmanage", "app.space", "app.user", "XLLibHardWrite"};

    // 家校关联邀请
    public static final String CODE_251 = "251";

    public static final String CODE_252 = "252"; // 进入他人资料卡
    public static final String CODE_253 = "253"; // 进到管理中心
    public static final String CODE_255 = "255"; // 进到申请审核
    /**
     * Codes "10", "11" and "12" lead to the index, splash and login pages of the main module.
     */
    public static final String CODE_10 = "10"; // 到首页
    public static final String CODE_400 = "400"; // 是否完成
    public static final String CODE_11 = "11"; // 起始启动页
    public static final String CODE_12 = "12"; // 跳登录页
    /**
     * Leads to OA_APPLY_DETAIL, "oa/applyDetail".
     */
    public static final String CODE_601 = "601";

    /**
     * Maps a notification code to a route path, or to "" when no case matches. The
     * teacher-dependent cases ask AccountManager on each call, so the same code can give different
     * paths once the account changes. A string switch calls hashCode on its argument, so a null
     * code throws NullPointerException instead of returning "".
     */
    public static String getPathForCode(String notifyType) {
        String xlRoutePath = "";
        switch (notifyType) {
            case CODE_501:
                xlRoutePath = SELECT_COURSE;
                break;
            case CODE_11:
                xlRoutePath = SPLASH_PAGE;
                break;
            case CODE_12:
                xlRoutePath = LOGIN_PAGE;
                break;
            case CODE_10:
                xlRoutePath = INDEX_PAGE;
                break;
            case CODE_202:
                xlRoutePath = CIRCLE_DETAIL;
                break;
            case CODE_119:
            case CODE_120:
                xlRoutePath = RoutePaths.HOMEWORK_COMMIT;
                break;
            // Example: code "101" gives "homeWork/teacherHomeWorkDetail" for a teacher and
            // "homeWork/studentHomeWorkDetail" otherwise, while "1201" always gives the student
            // page.
            case CODE_101:
                xlRoutePath = AccountManager.getInstance().isCurrentTeacher() ?
                        RoutePaths.TEACHER_HOMEWORK_DETAIL : RoutePaths.STUDENT_HOMEWORK_DETAIL;
                break;
            case CODE_1111:
                // 智能练习详情页: 1. 学生 -> 智能结果页; 2. 老师 -> 智能详情页
                xlRoutePath = AccountManager.getInstance().isCurrentTeacher() ?
                        RoutePaths.SMART_WORK_TEACHER : RoutePaths.SMART_WORK_STUDENT;
                break;
            case CODE_1201:
                xlRoutePath = RoutePaths.STUDENT_HOMEWORK_DETAIL;
                break;
            case CODE_1011:
                xlRoutePath = RoutePaths.STUDENT_ANSWER_DETAIL;
                break;
            // Code "400" goes to "user/achieveList", since ACHIEVE_LIST uses USER_PREFIX even
            // though it sits among the main paths.
            case CODE_400:
                xlRoutePath = RoutePaths.ACHIEVE_LIST;
                break;
            case CODE_301:
                xlRoutePath = FAMILY_TIES;
                break;
            case CODE_302:
                xlRoutePath = MAIN_FAMILY_INVITE;
                break;
            case CODE_251:
                xlRoutePath = FAMILY_INVITE;
                break;
            case CODE_252:
                xlRoutePath = RoutePaths.USER_DETAIL;
                break;
            case CODE_255:
                xlRoutePath = RoutePaths.APPLY_MANAGE;
                break;
            case CODE_253:
                xlRoutePath = RoutePaths.MANAGE_MAIN;
                break;
            case CODE_403:
                xlRoutePath = ACTIVITY_DETAIL;
                break;
            case CODE_402:
                xlRoutePath = ACTIVITY_CHECK;
                break;
            case CODE_601:
                xlRoutePath = RoutePaths.OA_APPLY_DETAIL;
                break;
            // Code "505" gives "main/userInitSubject".
            case CODE_505:
                xlRoutePath = USER_INIT_SUBJECT;
                break;
            case CODE_405:
                xlRoutePath = RoutePaths.JOIN_CLASS;
                break;
            case CODE_XL_3301:
                xlRoutePath = RoutePaths.OPEN_RED_MONEY;
                break;
            // An unknown code yields an empty path, and Router.buildRouteIntent returns no target
            // for an empty address.
            default:
                xlRoutePath = "";
        }
        return xlRoutePath;
    }
}
