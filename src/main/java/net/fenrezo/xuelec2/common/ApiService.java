/*
 * Declares the app's server API as one interface: each method pairs a POST path with named form
 * parameters and a typed response, and returns an XLCall for that response. The shared instance in
 * api is built once by HttpEngine from this interface, and callers go through it rather than
 * building their own. Calls are grouped by path prefix (security, member, enword, ensentence,
 * correct, diacrisis, mission, order, subjectOrder, autonomic). Several groups run as a sequence:
 * a start or challenge call, then a submit call keyed by the same unitId, challengeId, testId or
 * bookId. A following detail call then takes the challengeId or diacrisisId.
 */
package net.fenrezo.xuelec2.common;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.annotation.Cache;
import net.fenrezo.android.core.http.annotation.POST;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.extension.pay.model.RE_PayResult;
import net.fenrezo.xuelec2.pay.model.RE_AlipayInfo;
import net.fenrezo.xuelec2.pay.model.RE_WXPayInfo;
import net.fenrezo.xuelec2.question.model.M_C2UserAnswer;
import net.fenrezo.xuelec2.question.model.RE_MyBooks;
import net.fenrezo.xuelec2.question.model.RE_PracticeStat;
import net.fenrezo.xuelec2.question.model.Re_BuyRecordList;
import net.fenrezo.xuelec2.question.model.Re_C2Question;
import net.fenrezo.xuelec2.question.model.Re_DetailAnswer;
import net.fenrezo.xuelec2.question.model.Re_OrderInfo;
import net.fenrezo.xuelec2.question.model.Re_SubmitAnswer;
import net.fenrezo.xuelec2.sys.model.RE_BookInfo;
import net.fenrezo.xuelec2.sys.model.RE_CodeSendCount;
import net.fenrezo.xuelec2.sys.model.RE_LoginBean;
import net.fenrezo.xuelec2.sys.model.RE_MyMissionInfo;
import net.fenrezo.xuelec2.sys.model.RE_PracticeKnowledgePoint;
import net.fenrezo.xuelec2.sys.model.RE_PracticeLessonInfo;
import net.fenrezo.xuelec2.sys.model.RE_PracticeListInfo;
import net.fenrezo.xuelec2.sys.model.RE_SignCoinInfo;
import net.fenrezo.xuelec2.sys.model.RE_SubjectInfo;
import net.fenrezo.xuelec2.sys.model.RE_UserInfo;
import net.fenrezo.xuelec2.words.model.ParagraphSubmitDTO;
import net.fenrezo.xuelec2.words.model.RE_InAuthority;
import net.fenrezo.xuelec2.words.model.RE_LetterList;
import net.fenrezo.xuelec2.words.model.RE_LetterSubmit;
import net.fenrezo.xuelec2.words.model.RE_MemoryRecord;
import net.fenrezo.xuelec2.words.model.RE_ParagraphQuestion;
import net.fenrezo.xuelec2.words.model.RE_ParagraphSubmit;
import net.fenrezo.xuelec2.words.model.RE_ReviewBooks;
import net.fenrezo.xuelec2.words.model.RE_ReviewStat;
import net.fenrezo.xuelec2.words.model.RE_SentenceQues;
import net.fenrezo.xuelec2.words.model.RE_SentenceSubmit;
import net.fenrezo.xuelec2.words.model.RE_SmartTestQues;
import net.fenrezo.xuelec2.words.model.RE_SmartTestResult;
import net.fenrezo.xuelec2.words.model.RE_SmartWordQues;
import net.fenrezo.xuelec2.words.model.RE_SubmitResponse;
import net.fenrezo.xuelec2.words.model.RE_Unit;
import net.fenrezo.xuelec2.words.model.RE_UnitList;
import net.fenrezo.xuelec2.words.model.RE_WordBook;
import net.fenrezo.xuelec2.words.model.RE_WordBookStatistic;
import net.fenrezo.xuelec2.words.model.RE_WordsBookInfo;
import net.fenrezo.xuelec2.words.model.SentenceSubmitDTO;
import net.fenrezo.xuelec2.words.model.SmartWordSubmitDTO;
import net.fenrezo.xuelec2.words.model.TestWordSubmitDTO;
import net.fenrezo.xuelec2.wrongcoach.model.RE_CoachQuestion;
import net.fenrezo.xuelec2.wrongcoach.model.RE_CorrectSubject;

public interface ApiService {

    //用户相关功能
    String MEMBER_INFO_PATH = "member/getInfo";

    /**
     * Interface fields are implicitly public static final, so this is created once, when
     * ApiService is first initialised, by the HttpEngine singleton; every method call should go
     * through ApiService.api.
     */
    ApiService api = HttpEngine.getInstance().createService(ApiService.class);

    /**
     * The phone number is sent as mobile and sendType as vcodeType; verifyVcode sends the code the
     * user got back against the same mobile field.
     */
    @POST(value = "security/getVcode")
    XLCall<RE_Result> requestVcode(@Param(value = "mobile") String phoneNo, @Param(value = "vcodeType") String sendType);

    @POST(value = "security/verifyVcode")
    XLCall<RE_Result> verifyVcode(@Param(value = "mobile") String phoneNo, @Param(value = "code") String code);

    /**
     * The account string goes out under the mobile field, and sourceType and verType are sent as
     * ints under sourceType and vertype.
     */
    @POST(value = "security/login")
    XLCall<RE_LoginBean> login(@Param(value = "mobile") String account, @Param(value = "password") String password, @Param(value = "sourceType") int sourceType, @Param(value = "vertype") int verType);

    @POST(value = "member/getInfo")
    XLCall<RE_UserInfo> getUserInfo(@Cache String args);

    /**
     * Asks the server whether a login for this mobile needs a verification code; the answer comes
     * back as RE_CodeSendCount.
     */
    @POST(value = "security/needVerifyCode")
    XLCall<RE_CodeSendCount> needVerifyCode(@Param(value = "mobile") String mobile);

    @POST(value = "security/logout")
    XLCall<RE_Result> logout();

    @POST(value = "correct/subjects")
    XLCall<RE_CorrectSubject> getCorrectSubjects();

    /**
     * wordAttr is a boxed Integer, unlike the int parameters elsewhere, so a caller may pass null
     * for it.
     */
    @POST(value = "enword/getWords")
    XLCall<RE_WordBook> getWords(@Param(value = "bookId") String bookId, @Param(value = "unitId") String unitId, @Param(value = "wordAttr") Integer wordAttr);

    /**
     * The int argument is sent under the field studentWordStatId, whatever the Java parameter is
     * called.
     */
    @POST(value = "enword/setNewWord")
    XLCall<RE_Result> setNewWord(@Param(value = "studentWordStatId") int wordAttr);

    @POST(value = "enword/statWord")
    XLCall<RE_WordBookStatistic> getWordStat(@Param(value = "bookId") String bookId, @Param(value = "unitId") String unitId);

    @POST(value = "member/changeSignature")
    XLCall<RE_Result> changeSignature(@Param(value = "signature") String signature);

    /**
     * The argument is sent under the field password.
     */
    @POST(value = "member/setPassword")
    XLCall<RE_Result> setPassword(@Param(value = "password") String signature);


    /**
     * Both ranks are sent as strings, not numbers.
     */
    @POST(value = "member/setGoal")
    XLCall<RE_Result> setGoal(@Param(value = "currentRank") String currentRank,
                              @Param(value = "targetRank") String targetRank);

    /**
     * appType is a String here, the same type as Constants.APP_TYPE_ONE and APP_TYPE_TWO.
     */
    @POST(value = "member/student/setCurrentBook")
    XLCall<RE_Result> setCurrentBook(@Param(value = "bookId") String bookId, @Param(value = "appType") String appType);

    @POST(value = "member/siginGoldenCoin")
    XLCall<RE_SignCoinInfo> signInForCoins();

    //wrong coach
    @POST(value = "correct/challenge")
    XLCall<RE_CoachQuestion> getCorrectChallenge(@Param(value = "subjectId") String subjectId);

    /**
     * This call and the next two identify the correction session only by challengeId; the submit
     * call also passes one M_C2UserAnswer, not a list, as answerJson.
     */
    @POST(value = "correct/detailAnswers")
    XLCall<Re_C2Question> getCorrectDetailAnswers(@Param(value = "challengeId") String challengeId);

    @POST(value = "correct/challengeEnd")
    XLCall<RE_Result> endCorrectChallenge(@Param(value = "challengeId") String challengeId);

    @POST(value = "correct/submitQuest")
    XLCall<RE_Result> submitCorrectQuestion(@Param(value = "answerJson") M_C2UserAnswer correctQues,
                                            @Param(value = "challengeId") String challengeId);

    /**
     * Unlike submitCorrectQuestion, this sends a whole List of answers as answerJson, together
     * with the bookId and challengeId of the diacrisis session.
     */
    @POST(value = "diacrisis/submit")
    XLCall<Re_SubmitAnswer> submitDiacrisisAnswers(@Param(value = "answerJson") List<M_C2UserAnswer> correctQues,
                                                   @Param(value = "bookId") String bookId, @Param(value = "challengeId") String challengeId);

    /**
     * Six string fields are sent, and the Java argument order (bookId, challengeId, fbContent,
     * fbType, qType, queId) must be kept when calling.
     */
    @POST(value = "diacrisis/feedback")
    XLCall<RE_Result> submitFeedback(@Param(value = "bookId") String bookId, @Param(value = "challengeId") String challengeId,
                                     @Param(value = "fbContent") String fbContent, @Param(value = "fbType") String fbType, @Param(value = "qType") String qType,
                                     @Param(value = "queId") String queId);

    /**
     * The mission flow is keyed by the pair exerciseId and unitId: the challenge returns
     * Re_DetailAnswer, while the later detail call returns Re_C2Question.
     */
    @POST(value = "mission/challenge")
    XLCall<Re_DetailAnswer> getMissionChallenge(@Param(value = "exerciseId") String exerciseId,
                                                @Param(value = "unitId") String unitId);

    /**
     * Answers go as a List under answerJson with the same exerciseId and unitId as the challenge,
     * plus its challengeId.
     */
    @POST(value = "mission/submit")
    XLCall<Re_SubmitAnswer> submitMissionAnswers(@Param(value = "answerJson") List<M_C2UserAnswer> correctQues,
                                                 @Param(value = "exerciseId") String exerciseId,
                                                 @Param(value = "unitId") String unitId,
                                                 @Param(value = "challengeId") String challengeId);

    @POST(value = "mission/detailAnswers")
    XLCall<Re_C2Question> getMissionDetailAnswers(@Param(value = "challengeId") String challengeId);

    @POST(value = "mission/student/exerciseList")
    XLCall<RE_MyMissionInfo> getMissionExerciseList();

    /**
     * Leaves a mission using the same exerciseId and unitId pair as getMissionChallenge.
     */
    @POST(value = "mission/exit")
    XLCall<RE_Result> exitMission(@Param(value = "exerciseId") String exerciseId,
                                  @Param(value = "unitId") String unitId);

    /**
     * The diacrisis challenge is started per bookId, and its detail call below returns the same
     * RE_CoachQuestion type.
     */
    @POST(value = "diacrisis/challenge")
    XLCall<RE_CoachQuestion> getDiacrisisChallenge(@Param(value = "bookId") String bookId);

    /**
     * The detail call is keyed by diacrisisId, not by the challengeId used in
     * submitDiacrisisAnswers and submitFeedback.
     */
    @POST(value = "diacrisis/detailAnswers")
    XLCall<RE_CoachQuestion> getDiacrisisDetailAnswers(@Param(value = "diacrisisId") String diacrisisId);

    //商品相关
    @POST(value = "order/create")
    XLCall<Re_OrderInfo> createOrder(@Param(value = "goodsId") String orderId, @Param(value = "price") String price, @Param(value = "type") String payType);

    @POST(value = "subjectOrder/listSubject")
    XLCall<RE_SubjectInfo> getSubjects();

    /**
     * This and getSubjectWordBooks post to the same path with the same fields and differ only in
     * the response type the body is read into.
     */
    @POST(value = "subjectOrder/listBooks")
    XLCall<RE_BookInfo> getSubjectBooks(@Param(value = "subjectId") String subjectId, @Param(value = "appType") String appType);

    @POST(value = "subjectOrder/listBooks")
    XLCall<RE_WordsBookInfo> getSubjectWordBooks(@Param(value = "subjectId") String subjectId, @Param(value = "appType") String appType);


    @POST(value = "order/list")
    XLCall<Re_BuyRecordList> getOrderList();

    /**
     * These three order calls take an orderId, while createOrder sends its first argument as
     * goodsId and its payType as type.
     */
    @POST(value = "order/wxPay")
    XLCall<RE_WXPayInfo> getWxPayInfo(@Param(value = "orderId") String orderId);

    @POST(value = "order/aliPay")
    XLCall<RE_AlipayInfo> getAliPayInfo(@Param(value = "orderId") String orderId);

    /**
     * The response type RE_PayResult comes from the shared pay extension, not from this app's
     * pay.model package.
     */
    @POST(value = "order/isPaied")
    XLCall<RE_PayResult> isOrderPaid(@Param(value = "orderId") String orderId);

    @POST(value = "goods/listMyBooks")
    XLCall<RE_MyBooks> getMyBooks();

    @POST(value = "autonomic/productList")
    XLCall<RE_PracticeListInfo> getProductList();

    /**
     * All four fields, studentId included, are sent as strings.
     */
    @POST(value = "autonomic/kptag")
    XLCall<RE_PracticeKnowledgePoint> getKnowledgePoints(@Param(value = "unitId") String unitId,
                                                         @Param(value = "classId") String classId,
                                                         @Param(value = "appType") String appType,
                                                         @Param(value = "studentId") String studentId);

    @POST(value = "autonomic/unitSta")
    XLCall<RE_PracticeLessonInfo> getUnitStat(@Param(value = "bookId") String bookId);

    /**
     * page is an int, such as the value Pager.nextPage returns, which is 1 on refresh.
     */
    @POST(value = "autonomic/challengeList")
    XLCall<RE_PracticeStat> getChallengeList(@Param(value = "unitId") String unitId, @Param(value = "page") int page);


    /**
     * The article flow is keyed by unitId: start fetches the questions, and submit sends a
     * ParagraphSubmitDTO under answerJson with the same unitId.
     */
    @POST(value = "ensentence/article/start")
    XLCall<RE_ParagraphQuestion> startParagraph(@Param(value = "unitId") String unitId);

    @POST(value = "ensentence/article/submit")
    XLCall<RE_ParagraphSubmit> submitParagraph(@Param(value = "answerJson") ParagraphSubmitDTO dto, @Param(value = "unitId") String unitId);

    /**
     * firstQue is sent as an int, and itemType is a String here, although the enword calls send
     * itemType as an int.
     */
    @POST(value = "ensentence/exercise/start")
    XLCall<RE_SentenceQues> startSentenceExercise(@Param(value = "firstQue") int firstQue,
                                                  @Param(value = "itemType") String itemType,
                                                  @Param(value = "unitId") String unitId);

    @POST(value = "ensentence/exercise/submit")
    XLCall<RE_SentenceSubmit> submitSentenceExercise(@Param(value = "answerJson") SentenceSubmitDTO dto, @Param(value = "unitId") String unitId);

    /**
     * The smart-word flow sends a SmartWordSubmitDTO to enword/exercise/submit under the same
     * unitId; enword/bookreview reuses the same question, DTO and response types.
     */
    @POST(value = "enword/exercise/start")
    XLCall<RE_SmartWordQues> startSmartExercise(@Param(value = "itemType") int itemType, @Param(value = "unitId") String unitId);

    @POST(value = "enword/exercise/submit")
    XLCall<RE_SubmitResponse> submitSmartWordExercise(@Param(value = "answerJson") SmartWordSubmitDTO dto, @Param(value = "unitId") String unitId);

    /**
     * Exercise statistics are fetched per bookId and itemType.
     */
    @POST(value = "enword/exercise/stat")
    XLCall<RE_MemoryRecord> getExerciseStat(@Param(value = "bookId") String bookId, @Param(value = "itemType") int itemType);

    @POST(value = "ensentence/letterList")
    XLCall<RE_LetterList> getLetterList();

    /**
     * The score is sent as a String, alongside the letter under lowerLetter.
     */
    @POST(value = "ensentence/letter/submit")
    XLCall<RE_LetterSubmit> submitLetter(@Param(value = "lowerLetter") String letter, @Param(value = "score") String score);

    @POST(value = "enword/reviewBooks")
    XLCall<RE_ReviewBooks> getReviewBooks(@Param(value = "bookId") String bookId, @Param(value = "itemType") int itemType);

    @POST(value = "enword/units")
    XLCall<RE_Unit> getWordUnits(@Param(value = "bookId") String bookId);

    @POST(value = "enword/reviewStat")
    XLCall<RE_ReviewStat> getReviewStat(@Param(value = "bookId") String bookId);

    /**
     * The testType argument is sent under the field itemType.
     */
    @POST(value = "enword/exercise/units")
    XLCall<RE_UnitList> getExerciseUnits(@Param(value = "bookId") String bookId, @Param(value = "itemType") int testType);

    /**
     * exerciseType goes out as itemType and testType as testType; the submit call below is keyed
     * by the testId of the test, not by unitId.
     */
    @POST(value = "enword/test/start")
    XLCall<RE_SmartTestQues> startSmartTest(@Param(value = "itemType") int exerciseType, @Param(value = "testType") int testType, @Param(value = "unitId") String unitId);

    @POST(value = "enword/test/submit")
    XLCall<RE_SmartTestResult> submitSmartTest(@Param(value = "answerJson") List<TestWordSubmitDTO> answerJson, @Param(value = "testId") String testId);

    /**
     * Book review mirrors the enword exercise calls but is keyed by bookId instead of unitId.
     */
    @POST(value = "enword/bookreview/start")
    XLCall<RE_SmartWordQues> startBookReview(@Param(value = "itemType") int exerciseType, @Param(value = "bookId") String bookId);

    @POST(value = "enword/bookreview/submit")
    XLCall<RE_SubmitResponse> submitBookReview(@Param(value = "answerJson") SmartWordSubmitDTO answerJson, @Param(value = "bookId") String bookId);


    /**
     * Checks access for a subjectId and returns RE_InAuthority.
     */
    @POST(value = "enword/inAuthority")
    XLCall<RE_InAuthority> checkInAuthority(@Param(value = "subjectId") String subjectId);



}
