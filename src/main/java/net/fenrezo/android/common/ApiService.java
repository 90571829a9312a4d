/*
 * Declares the app's HTTP endpoints as annotated interface methods, which HttpEngine turns into
 * one shared proxy held in the service field. Each method names its path with @POST, maps each
 * argument to a request parameter through @Param or @ParamList, and returns an XLCall typed to the
 * expected response model. Methods without @BaseUrl rely on whatever base the engine supplies. The
 * version check, avatar and upload calls set their own base with @BaseUrl, while the block upload
 * and file-making calls take their target host as a @Host argument. Upload calls carry @BizType 1,
 * and those sending a file or raw bytes also carry @Multipart.
 */
package net.fenrezo.android.common;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.login.model.RE_ServerTime;
import net.fenrezo.android.common.login.model.RE_SyncInfo;
import net.fenrezo.android.common.model.CorrectingQuestionModel;
import net.fenrezo.android.common.model.RE_CorrectingQuestionModel;
import net.fenrezo.android.common.model.RE_SolutionVipStatus;
import net.fenrezo.android.common.model.RE_UrlWhiteList;
import net.fenrezo.android.common.redenvelope.RE_OpenRedEnvelope;
import net.fenrezo.android.common.update.RE_Update;
import net.fenrezo.android.common.upload.model.RE_BatchCheckExist;
import net.fenrezo.android.common.upload.model.Re_BlockBatchCheck;
import net.fenrezo.android.common.upload.model.Re_BlockComplete;
import net.fenrezo.android.common.upload.model.Re_BlockInit;
import net.fenrezo.android.common.upload.model.Re_BlockUpload;
import net.fenrezo.android.common.upload.model.Re_FileUpload;
import net.fenrezo.android.common.upload.model.ResultJson;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.annotation.BaseUrl;
import net.fenrezo.android.core.http.annotation.BizType;
import net.fenrezo.android.core.http.annotation.Host;
import net.fenrezo.android.core.http.annotation.Multipart;
import net.fenrezo.android.core.http.annotation.POST;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.core.http.annotation.ParamList;
import net.fenrezo.android.core.http.HttpEngine;

public interface ApiService {
    /**
     * Interface fields are implicitly public static final, so this proxy is built once, when
     * ApiService is first initialized, and every caller shares it; HttpEngine.getInstance() has to
     * be ready by then.
     */
    ApiService service = HttpEngine.getInstance().createService(ApiService.class);

    /**
     * The whole map travels as one parameter named data next to actionId; how the map is encoded
     * is left to the engine.
     */
    @POST(value = "coachTask/BJDot")
    XLCall<RE_Result> reportCoachDot(@Param(value = "actionId") String actionId, @Param(value = "data") HashMap<String, Object> body);

    /**
     * Java parameter names and wire names differ here: recvTag is sent as identifyingCode, so
     * renaming the Java parameter does not change the request.
     */
    @POST(value = "notify2/dealPushToken")
    XLCall<RE_Result> registerPushToken(@Param(value = "userToken") String userToken,
                                        @Param(value = "identifyingCode") String recvTag,
                                        @Param(value = "type") String type);

    /**
     * The five ints are sent as-is under their own names; nothing in this method checks their
     * values.
     */
    @POST(value = "asynchronous/asynchronousInfo")
    XLCall<RE_SyncInfo> getSyncInfo(@Param(value = "saveLogin") int saveLogin,
                                    @Param(value = "limitCode") int limitCode,
                                    @Param(value = "verified") int verified,
                                    @Param(value = "serverTime") int serverTime,
                                    @Param(value = "spaceSize") int spaceSize);

    @POST(value = "exercise/correct")
    XLCall<RE_CorrectingQuestionModel> submitCorrections(@Param(value = "correctingQuestions") List<CorrectingQuestionModel> questions);

    /**
     * Takes no arguments; only the path and the RE_ServerTime response type define this call.
     */
    @POST(value = "system/getTime")
    XLCall<RE_ServerTime> getServerTime();

    @POST(value = "version/index")
    @BaseUrl(value = "http://openapi.edu-platform.example/openapi/")
    XLCall<RE_Update> checkVersion(@Param(value = "platform") String platform, @Param(value = "ver") String ver, @Param(value = "appId") String appId);

    @POST(value = "whiteList")
    XLCall<RE_UrlWhiteList> getUrlWhiteList();

    @POST(value = "stuCoach/tagMooc")
    XLCall<RE_SolutionVipStatus> getVipStatus(@Param(value = "studentId") String studentId);


    /**
     * The only input is actionType; what comes back is parsed into RE_OpenRedEnvelope.
     */
    @POST(value = "redenvelope/getOne")
    XLCall<RE_OpenRedEnvelope> openRedEnvelope(@Param(value = "actionType") String actionType);


    /*
   <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
   // 下面是文件上传相关接口
   >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
         */
    // 上传图片
    @POST(value = "icons/SaveIconMobile")
    @Multipart
    @BizType(value = 1)
    @BaseUrl(value = "http://avatar.edu-platform.example/")
    XLCall<ResultJson> saveIcon(@Param(value = "FileHash") String path, @Param(value = "FileSize") long size, @Param(value = "Filedata") File bytes, @Param(value = "FileType") String fileType, @Param(value = "Expiration") long expiration);

    @POST(value = "upload/ExistFiles")
    @BizType(value = 1)
    @BaseUrl(value = "http://ul.edu-platform.example/")
    XLCall<RE_BatchCheckExist> checkExistFiles(@ParamList(value = "filekeys") List<String> filekeys);

    // 完整文件上传接口
    @POST(value = "upload")
    @Multipart
    @BizType(value = 1)
    @BaseUrl(value = "http://ul.edu-platform.example/")
    XLCall<Re_FileUpload> uploadFile(@Param(value = "FileHash") String fileHash, @Param(value = "FileSize") long size, @Param(value = "Filedata") File file, @Param(value = "FileType") String fileType, @Param(value = "Expiration") long expiration);

    // 分片上传接口 , 初始化分片
    @POST(value = "block/init")
    @BizType(value = 1)
    @BaseUrl(value = "http://ul.edu-platform.example/")
    XLCall<Re_BlockInit> initBlockUpload(@Param(value = "FileSize") long fileSize, @Param(value = "FileBlocks") long fileBlocks, @Param(value = "FileHash") String hash, @Param(value = "FileType") String fileType, @Param(value = "Expiration") long expiration);

    // 分片上传接口 , 批量检查已存在的分片
    @POST(value = "block/ExistBlocks")
    @BizType(value = 1)
    @BaseUrl(value = "http://ul.edu-platform.example/")
    XLCall<Re_BlockBatchCheck> checkExistBlocks(@ParamList(value = "ExistBlocks") List<String> blocks);

    // 分片上传接口 , 上传分片文件
    @POST(value = "block/bput")
    @Multipart
    @BizType(value = 1)
    XLCall<ResultJson> uploadBlockFile(@Host String state, @Param(value = "BlockHash") String BlockHash, @Param(value = "BlockIndex") long index, @Param(value = "SaveToken") String saveToken, @Param(value = "Filedata") File file, @Param(value = "Expiration") long expiration);

    // 分片上传接口 , 生成文件
    @POST(value = "block/mkfile")
    @BizType(value = 1)
    XLCall<Re_BlockComplete> completeBlockUpload(@Host String host, @Param(value = "SaveToken") String user_token, @Param(value = "Expiration") long expiration);

    //分片上传
    @Multipart
    @POST(value = "block/bput")
    @BizType(value = 1)
    XLCall<Re_BlockUpload> uploadBlockBytes(@Host String host, @Param(value = "SaveToken") String token, @Param(value = "BlockHash") String sha1, @Param(value = "BlockIndex") int index, @Param(value = "Filedata") byte[] bytes, @Param(value = "Expiration") long time);
}
