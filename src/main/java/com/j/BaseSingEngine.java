/*
 * Wraps the native SSound scoring engine for Android: it gathers settings, builds the engine,
 * records from the microphone, streams each audio chunk into the engine, and passes results and
 * errors to listeners. To set up, callers use the setters, store an init object with setInitCfg
 * (often from buildInitJson), then call connectCloud. In cloud or auto mode NdsClient first finds
 * a server address; in native mode no address is needed. Either way createEngine, on the
 * single-thread executor, adds cloud, native and VAD sections to initCfg and calls ssound_new. A
 * session needs startCfg (buildStartJson then setStartCfg) and start(). start() calls ssound_start
 * and starts StreamAudioRecorder, whose callbacks feed chunks with ssound_feed and end with
 * ssound_stop or ssound_cancel. Engine messages go to the abstract onResultJson, and errors go
 * through notifyErrorWithLog.
 */
package com.j;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.constraint.AudioType;
import com.constraint.CoreType;
import com.constraint.ResultBody;
import com.constraint.ServerType;
import com.constraint.ShareType;
import com.core.EngineCallback;
import com.engine.audio.AudioPlayer;
import com.engine.audio.AudioSink;
import com.engine.audio.StreamAudioRecorder;
import com.engine.callback.ResultCallback;
import com.engine.cloud.NdsClient;
import com.engine.util.FileUtils;
import com.engine.util.Logger2;
import com.engine.util.NetworkUtils;
import com.engine.util.PermissionUtils;
import com.engine.vad.VadConfig;
import com.tt.SSound;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是一个基础的SingEngine抽象类，定义了语音识别引擎的基本功能和回调接口。
 * 该类实现了EngineCallback接口，用于处理引擎相关的各种回调事件。
 */
public abstract class BaseSingEngine implements EngineCallback {
    
    // region 常量定义
    /**
     * 日志标签
     */
    protected static final String LOG_TAG = "BaseSingEngine";
    
    /**
     * 语音活动检测（VAD）时间单位（毫秒）
     */
    private static final long VAD_UNIT = 30;
    
    /**
     * Written into every local error-log line by notifyErrorWithLog and returned by getVersion.
     */
    private final String version = "1.0.8";

    // endregion
    
    // region 成员变量
    /**
     * 应用上下文
     */
    protected Context context;

    /**
     * 应用密钥
     */
    protected String appKey;
    
    /**
     * 密钥
     */
    protected String secretKey;

    /**
     * 服务类型，默认为云端
     */
    protected ServerType serverType = ServerType.CLOUD;

    /**
     * 音频类型，默认wav
     */
    protected AudioType audioType = AudioType.WAV;


    public String getVersion() {
        return version;
    }


    /**
     * 分享类型，默认英文
     */
    protected ShareType shareType = ShareType.SOURCE_EN;

    /**
     * 云服务云端引擎client
     */
    protected NdsClient cloudClient;

    /**
     * 结果监听回调接口
     */
    protected RecognitionListener resultListener;

    /**
     * A second error sink: notifyErrorWithLog wraps each error code and message in a ResultBody
     * and passes it here, and delete() leaves it in place.
     */
    protected ResultCallback resultCallback;
    
    /**
     * 错误监听回调接口
     */
    protected ErrorCallback errorListener;
    
    /**
     * 初始化监听回调接口
     */
    protected IpCallback initListener;
    
    /**
     * 音频跟踪接口，用于获取实时的录音数据
     */
    protected AudioSink audioSink = null;
    
    /**
     * wav、pcm音频播放类
     */
    protected AudioPlayer audioPlayer = null;
    
    // endregion
    
    // region 录音相关属性
    /**
     * 录音文件存储路径
     */
    protected String recordFilePath;
    
    /**
     * wav存储路径，默认值为{@link #getRecordDir}
     */
    protected String wavPath;
    
    /**
     * 用户自定义服务器地址
     */
    protected String serverApi = "wss://" + NdsClient.HOSTS[0];

    /**
     * Native层zip包资源路径
     */
    protected String nativeResPath;
    
    /**
     * 自定义Native资源路径
     */
    protected String nativePath;
    
    /**
     * Native层zip包名称
     */
    protected String nativeZipName;
    
    /**
     * VAD资源文件路径
     */
    protected String vadResPath;

    /**
     * 实际使用的服务类型（cloud或native）
     */
    protected String resolvedServerType;

    protected String reserved;
    
    /**
     * 是否把错误信息写入本地日志，默认关闭
     */
    protected boolean openLog = false;

    /**
     * 是否开启静音检测
     */
    protected boolean vadEnabled = false;
    
    /**
     * 是否开启资源文件md5检测，默认关闭
     */
    protected boolean checkResource = false;
    
    /**
     * 是否完成连接cloud初始化
     */
    protected boolean cloudInitDone = false;
    
    /**
     * 引擎是否准备就绪
     */
    protected boolean engineReady = false;
    
    /**
     * Cloud与Native引擎句柄
     */
    protected long engineHandle = 0;
    
    /**
     * Vad 录音前尾静音控制；单位ms
     */
    protected long frontVadTime = 2000;
    /**
     * Trailing-silence limit in ms; addVadInitJson divides it by 50, so the default 2000 becomes a
     * rightMargin of 40.
     */
    protected long backVadTime = 2000;
    
    /**
     * 日志开启结束标记
     */
    protected long logEnable = 1;
    

    /**
     * 日志等级
     */
    protected long logLevel = 3;
    
    /**
     * Value in seconds that addCloudInitJson copies into the cloud section's serverTimeout; it
     * only matters if it is set before the engine is created.
     */
    protected long serverTimeout = 60;
    
    // endregion
    
    // region 状态标志
    /**
     * 是否正在录音
     */
    protected volatile boolean recording = false;
    
    /**
     * output result now
     * 实时返回音强JSON数据
     */
    protected int soundIntensityEnable = 1;

    /**
     * Set when the recorder reports it has begun; handleRecordedAudio subtracts it from
     * lastFeedTime to get the elapsed ms that it checks against each timeout.
     */
    protected long recordStartTime;
    /**
     * Updated on every chunk only when the resolved mode is cloud; in native mode it keeps its old
     * value.
     */
    protected long lastFeedTime;
    
    // endregion
    
    // region 辅助组件
    /**
     * 磁盘空间监控
     */
    protected DiskMonitor diskMonitor;
    
    /**
     * 单线程处理任务，耗时操作都放进去
     */
    protected ExecutorService executor;

    /**
     * Engine init JSON. It must be set before connectCloud, because the createEngine task calls
     * initCfg.toString() after adding its "cloud", "native" and "vad" keys. The object is changed
     * in place, so a later init replaces those keys on the same instance.
     */
    protected JSONObject initCfg = null;
    
    /**
     * Per-session JSON read by start() and startWithPcm. addVadStartJson and
     * selectServerTypeWhenAuto change it in place, and toggleFeedback and removeFeedback edit its
     * "request" object.
     */
    protected JSONObject startCfg = null;
    
    // endregion
    
    // region 构造函数
    protected BaseSingEngine(Context context) {
        // Setup order: local log, default record directory, the crash file that buildInitJson
        // points the native side at, the disk monitor, then the worker executor.
        Log.w(LOG_TAG, "BaseSingEngine Structure");
        // Keeps only the application context, so the engine does not hold an Activity; every later
        // context use goes through this field or getApplicationContext.
        this.context = context.getApplicationContext();
        // 初始化本地日志存储
        initLocalLog(context);
        // 默认录音存储路径
        setWavPath(getRecordDir(context));
        // 引擎内部打印crash信息
        FileUtils.createFile(FileUtils.getStorageDir(context.getApplicationContext()) //
                .getPath() + "/crash.txt");
        // When space runs out the disk monitor reports error 70013 through the normal error path,
        // so every listener and the optional local log see it.
        diskMonitor = new DiskMonitor(this.context);
        diskMonitor.setDiskFullListener(new DiskMonitor.DiskFullListener() {
            @Override
            public void onDiskFull() {
                onErrorWithLog(70013, "space is not enough");
            }
        });

        // Only one worker thread exists, so tasks submitted here (engine creation, start setup and
        // feedAsync chunks) run one at a time, in the order they were submitted.
        executor = Executors.newSingleThreadExecutor();
    }
    // endregion
    

    
    /**
     * 获取录音文件存储目录
     */
    public static String getRecordDir(Context context) {
        // Returns the app storage directory plus "/record/", with a trailing slash; the
        // constructor uses it as the default wavPath.
        return FileUtils.getStorageDir(context.getApplicationContext()) //
                .getPath() + "/record/"; //
    }
    

    
    /**
     * 初始化本地Log的收集
     *
     * @param context 上下文，只用到文件路径
     */
    protected void initLocalLog(Context context) {
        // Sets static Logger2 tags and output flags and puts its log directory at the root of the
        // app storage directory, the same root that holds crash.txt.
        Log.w(LOG_TAG, "initLocalLog");
        Logger2.setTag("singsound");
        Logger2.setErrorTag("SSError");
        Logger2.setOutput(false, true);
        Logger2.setLogDir(
                FileUtils.getStorageDir(context.getApplicationContext()) // 获取路径
                        .getPath()//
        );
    }
    
    // region 设置录音和播放相关监听器
    /**
     * 录音回调接口
     *
     * @param resultListener 录音回调.
     */
    public void setResultListener(RecognitionListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Through this class the callback only receives the error bodies built in notifyErrorWithLog.
     */
    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
    
    /**
     * 错误回调接口
     *
     * @param errorListener 错误回调
     */
    public void setErrorListener(ErrorCallback errorListener) {
        // This listener is only called from the recorder's onError callback in start(), not from
        // notifyErrorWithLog.
        this.errorListener = errorListener;
    }

    
    // endregion
    
    // region 配置相关方法
    /**
     * 初始化监听回调接口
     *
     * @param initListener 初始化回调
     */
    public void setInitListener(IpCallback initListener) {
        this.initListener = initListener;
    }
    
    @Deprecated
    public void setServerType(String serverType) {
        // Compares the text with the enum values; any other non-null string falls back to CLOUD,
        // and a null argument throws NullPointerException from equals.
        if (serverType.equals(ServerType.AUTO.getValue())) {
            this.serverType = ServerType.AUTO;
        } else if (serverType.equals(ServerType.NATIVE.getValue())) {
            this.serverType = ServerType.NATIVE;
        } else {
            this.serverType = ServerType.CLOUD;
        }
    }
    
    /**
     * 设置本地或云端
     *
     * @param serverType cloud：云端，native：本地，auto：本地+云端
     */
    public void setServerType(ServerType serverType) {
        // The new type takes effect at the next engine creation (buildEngineJson), the next
        // buildStartJson and the next start (selectServerTypeWhenAuto).
        Log.w(LOG_TAG, "setServerType: " + serverType.getValue());
        this.serverType = serverType;
    }
    
    /**
     * 设置是否对收集音频做静音检测，默认为不开启
     *
     * @param isOpenVAD    是否开启静音检测
     * @param resourceName vad资源文件名
     */
    public void setOpenVad(boolean isOpenVAD, String resourceName) {
        Log.w(LOG_TAG, "setOpenVad isOpenVAD: " + isOpenVAD + "  resourceName: " + resourceName);
        // The flag is read twice: once at engine creation to add the init "vad" section, and once
        // at every start to add vadEnable to startCfg.
        this.vadEnabled = isOpenVAD;
        if (isOpenVAD) {
            // The resource name is stored in the static VadConfig field, which all instances
            // share; because it is only written when VAD is enabled, disabling keeps the previous
            // name.
            VadConfig.resourceName = resourceName;
        }
    }
    
    /**
     * 设置vad前向时间
     *
     * @param frontVadTime vad前向时间，单位ms
     */
    public void setFrontVadTime(long frontVadTime) {
        // Only addVadInitJson reads this value, so changing it after the engine is built has no
        // effect until the next createEngine.
        Log.w(LOG_TAG, "setFrontVadTime: " + frontVadTime);
        this.frontVadTime = frontVadTime;
    }
    
    /**
     * 设置vad后向时间
     *
     * @param backVadTime vad后向时间，单位ms
     */
    public void setBackVadTime(long backVadTime) {
        Log.w(LOG_TAG, "setBackVadTime: " + backVadTime);
        this.backVadTime = backVadTime;
    }
    
    /*
      设置nativeZip资源包名称
     */
    public void setNativeZip(String nativeZipName) {
        // A non-empty name here overrides the default that getNativeZipName picks from shareType,
        // and it also sets the extraction directory name.
        Log.w(LOG_TAG, "setNativeZip: " + nativeZipName);
        this.nativeZipName = nativeZipName;
    }
    
    /*
      设置Native本地资源文件路径
     */
    public void setNativePath(String nativePath) {
        // A non-empty path here is used first by resolveNativePath; buildNativePath resets it to
        // empty if extracting into it fails.
        this.nativePath = nativePath;
    }
    
    /**
     * 资源文件md5检测,默认关闭。
     *
     * @param checkResource true：开启检测；false：关闭检测。
     */
    public void setOpenCheckResource(boolean checkResource) {
        Log.w(LOG_TAG, "setOpenCheckResource: " + checkResource);
        // Its only effect here is that buildVadPath looks up the VAD resource path again on every
        // engine creation instead of caching it.
        this.checkResource = checkResource;
    }
    
    public void setOpenLog(boolean openLog) {
        // When true, notifyErrorWithLog also writes each non-zero error code, with both config
        // objects and device details, to the Logger2 file.
        this.openLog = openLog;
    }

    /**
     * 设置日志开关
     *
     * @param logEnable 默认是1，标记开启日志打印
     */
    public void setLogEnable(long logEnable) {
        Log.w(LOG_TAG, "setLogEnable: " + logEnable);
        // Copied into the init object by buildInitJson, so it must be set before that call.
        this.logEnable = logEnable;
    }
    
    /**
     * 设置日志级别
     *
     * @param logLevel 默认是3
     */
    public void setLogLevel(long logLevel) {
        Log.w(LOG_TAG, "setLogLevel: " + logLevel);
        this.logLevel = logLevel;
    }

    /**
     * 设置服务器超时时间，默认60
     *
     * @param overTime 超时时间，单位是s
     */
    public void setServerTimeout(long overTime) {
        Log.w(LOG_TAG, "setServerTimeout: " + overTime);
        // Stored in seconds and copied into the cloud section as "serverTimeout"; connectTimeout
        // stays fixed at 20.
        this.serverTimeout = overTime;
    }
    
    /**
     * 用户自己的地址
     */
    public void setServerApi(String serverAPI) {
        Log.w(LOG_TAG, "setServerAPI: " + serverAPI);
        // Used as the cloud server only when createEngine receives an empty address, as on the
        // offline path after onNdsFailed in auto or cloud mode; an address from NdsClient always
        // takes precedence.
        this.serverApi = serverAPI;
    }
    
    /**
     * 设置录音音频类型
     *
     * @param audioType pcm、wav
     */
    @Deprecated
    public void setAudioType(String audioType) {
        Log.w(LOG_TAG, "setAudioType: " + audioType);
        // Only the exact strings "pcm" and "wav" are accepted; any other value, including null,
        // throws RuntimeException and leaves the type unchanged.
        if ("pcm".equals(audioType)) {
            this.audioType = AudioType.PCM;
        } else if ("wav".equals(audioType)) {
            this.audioType = AudioType.WAV;
        } else {
            throw new RuntimeException("audioType is invalid");
        }
    }
    
    public void setAudioType(AudioType audioType) {
        // The type decides the suffix ensureAudioSuffix adds and the code getAudioTypeCode passes
        // to the recorder; the audio block in buildStartJson is always "wav".
        Log.w(LOG_TAG, "setAudioType: " + audioType.getValue());
        this.audioType = audioType;
    }
    
    /**
     * 设置sharePath 分享类型，英文、中文、混合
     *
     * @param shareType en、cn、mix
     */
    public void setShareType(ShareType shareType) {
        Log.w(LOG_TAG, "setShareType: " + shareType.getValue());
        // The share type chooses the default zip name in getNativeZipName and which language
        // models buildNativeZipJson lists.
        this.shareType = shareType;
    }

    /**
     * @return 当次录音的存储文件
     */
    public String getRecordFile() {
        // Null until the first successful start(); afterwards it holds the path from that start,
        // with a suffix added if it had none, and the playRecord methods use it.
        return recordFilePath;
    }
    
    /**
     * 单独设置wav路径
     *
     * @param wavPath wav存储路径
     */
    public void setWavPath(String wavPath) {
        Log.w(LOG_TAG, "setWavPath: " + wavPath);
        // The value may be a directory or a full file name; resolveRecordPath uses a value ending
        // in .wav, .pcm or .m as the file itself and otherwise treats it as a directory.
        this.wavPath = wavPath;
    }

    /**
     * 服务id
     */
    public String getServiceId() {
        return String.valueOf(411);
    }
    

    
    /**
     * 创建初始化Json
     *
     * @param appKey    应用Key
     * @param secretKey 秘钥
     * @return JSON配置对象
     * @throws JSONException 参数异常
     */

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        // Also stores both keys in fields; connectCloud later passes appKey to NdsClient. The
        // returned object holds the keys, the two log settings and a "prof" block that sends
        // native crash output to the crash.txt created by the constructor. A null key or secret is
        // reported as error 60000.
        Log.w(LOG_TAG, "buildInitJson appKey: " + appKey);
        if (appKey == null || secretKey == null) {
            onErrorWithLog(60000, "please check your appKey,secretKey");
        }
        this.appKey = appKey;
        this.secretKey = secretKey;

        // 引擎内部打印crash信息
        String crshPath = FileUtils.getStorageDir(context.getApplicationContext()) //
                .getPath() + "/crash.txt";
        JSONObject prof = new JSONObject();
        prof //
                .put("enable", 1) //
                .put("output", crshPath);

        JSONObject jsonObject = new JSONObject();
            jsonObject //
                .put("appKey", appKey) //
                .put("secretKey", secretKey) //
                .put("logEnable", logEnable) //
                .put("logLevel", logLevel) //
                .put("prof", prof);

        return jsonObject;
    }
    
    /**
     * 切换反馈参数：没有则添加，已有则删除
     */
    public void toggleFeedback() {
        // Adds request.feedback = 1 if it is missing and removes it if it is present, so two calls
        // restore the original state. Nothing happens when startCfg is null or has no "request";
        // the change only affects the next startNative, which serialises startCfg.
        if (startCfg != null) {
            try {
                if (startCfg.has("request")) {
                    JSONObject request = startCfg.getJSONObject("request");
                    if (!request.has("feedback")) {
                        request.put("feedback", 1);
                    } else {
                        request.remove("feedback");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Removes request.feedback when startCfg has a "request" object; when startCfg is null or has
     * no request, nothing changes.
     */
    public void removeFeedback() {
        if (startCfg != null) {
            if (startCfg.has("request")) {
                JSONObject request = null;
                try {
                    request = startCfg.getJSONObject("request");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request.remove("feedback");
            }
        }
    }
    
    /**
     * 设置初始化的配置Json
     *
     * @param initCfg 初始化配置Json
     */
    public void setInitCfg(JSONObject initCfg) {
        Log.w(LOG_TAG, "setNewCfg: " + initCfg);
        // The object is kept by reference, not copied, and the createEngine task later adds keys
        // to this same instance.
        this.initCfg = initCfg;
    }
    
    /**
     * 获取到Ip地址，执行引擎初始化
     *
     * @param ip 地址
     */
    @Override
    public void onNdsIpReceived(String ip) {
        Log.w(LOG_TAG, "httpNdsDataSuccess ip: " + ip);

        try {
            createEngine("wss://" + ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取Ip地址失败,执行离线的引擎初始化
     */
    @Override
    public void onNdsFailed() {
        // When the address lookup fails, falls back to initEngineOffline; with an empty address,
        // the cloud section (auto or cloud mode) then uses serverApi.
        Log.w(LOG_TAG, "httpNdsDataFail");

        try {
            initEngineOffline();
        } catch (JSONException e) {
        }
    }
    
    /**
     * 连接云端服务器
     */
    public void connectCloud() {
        // A null or empty appKey becomes "" before NdsClient is created. In cloud or auto mode
        // this instance registers as the callback and asks for an address, so the engine is only
        // built later, in onNdsIpReceived or onNdsFailed; in native mode it is built at once with
        // no address.
        if (TextUtils.isEmpty(appKey)) {
            appKey = "";
        }
        if (serverType == ServerType.AUTO || serverType == ServerType.CLOUD) {
            cloudClient = new NdsClient(context, appKey, "187654");
            cloudClient.setCallback(this);

            if (cloudClient != null) {
                // This flag allows handleErrorCode to refresh the address on the listed server
                // errors.
                cloudInitDone = true;
                cloudClient.requestIp();
            }
        } else {
            try {
                initEngineOffline();
            } catch (JSONException e) {

            }
        }


    }
    
    /**
     * 离线模式调用new()
     *
     * @throws JSONException 解析异常
     */
    public void initEngineOffline() throws JSONException {
        // Clearing the flag stops handleErrorCode from asking NdsClient for a new address while
        // running on the fallback configuration.
        cloudInitDone = false;
        createEngine("");
    }
    
    // region 引擎初始化和启动
    /**
     * 创建引擎，线程任务处理
     *
     * @param ip cloud地址
     */
    private void createEngine(String ip) throws JSONException {
        // The init listener is told the address on the calling thread before any work is queued,
        // and on the offline path it receives "". If the executor has been shut down nothing is
        // queued, so engineReady stays unchanged.
        if (initListener != null) {
            initListener.onIpReceived(ip);
        }

        Log.w(LOG_TAG, "newEngine");

             if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        logError("before buildEngine");
                        buildEngineJson(ip);
                        logError("after buildEngine and before buildAvd");
                        addVadInitJson();
                        logError("after buildAvd and before ssound_new");
                        logError("NewCfg" + initCfg.toString());
                        // Every later SSound call uses this handle; a value of 0 means creation
                        // failed and is reported as error 60001.
                        engineHandle = SSound.ssound_new(initCfg.toString(), context);
                        logError("after ssound_new");
                        if (engineHandle == 0) {
                            onErrorWithLog(60001, " init fail, please check param");
                        } else {
                            // audioPlayer is only assigned here, so the playback methods have a
                            // player only after an engine has been created.
                            audioPlayer = AudioPlayer.getInstance();
                            engineReady = true;
                            notifyEngineReady();
                            logThreadId("ssound_new", Thread.currentThread().getId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 创建开始录音Json
     *
     * @param userId  用户Id
     * @param request 本次题目的参数
     * @return JSON配置对象
     * @throws JSONException 参数异常
     */
    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        // A null userId becomes "guest", and the trimmed id is placed into the "app" object. The
        // caller's request is given attachAudioUrl = 1 in place. The audio block is fixed at 16000
        // Hz, 2 bytes per sample, mono. coreProvideType comes from serverType, and in auto mode it
        // stays "auto" until selectServerTypeWhenAuto overwrites it at start.
        Log.w(LOG_TAG, "buildStartJson UserId: " + userId + "  request: " + request);
        if (userId == null) {
            userId = "guest";
        }

        JSONObject startJson = new JSONObject();
        JSONObject audio = new JSONObject();
        String app = "{\"userId\":\"" + userId.trim() + "\"}";
        //回传音频地址，默认为回传
        if (request != null) {
            request.put("attachAudioUrl", 1);
        }
        //音频参数
        audio.put("audioType", "wav") //
                .put("sampleRate", 16000) //
                .put("sampleBytes", 2) //
                .put("channel", 1);
        //请求参数
        startJson //
                .put("coreProvideType", serverType.getValue()) //
                .put("soundIntensityEnable", soundIntensityEnable) //
                .put("enableRetry", 1) //
                .put("app", new JSONObject(app)) //
                .put("audio", audio)
                .put("request", request);
        return startJson;
    }
    
    /**
     * 开启返回音强
     */
    public void enableSoundIntensity() {
        // buildStartJson reads this flag, so it only affects start objects built after the call.
        soundIntensityEnable = 1;
    }
    
    /**
     * 关闭返回音强
     */
    public void disableSoundIntensity() {
        // Like enableSoundIntensity, this only changes start objects built afterwards.
        soundIntensityEnable = 0;
    }
    


    /**
     * 设置开始的配置参数要单独设置coreProvideType
     * 如果没设置默认随着serverType值走
     *
     * @param startCfg 配置参数
     */
    public void setStartCfg(JSONObject startCfg) {
        Log.w(LOG_TAG, "setStartCfg: " + startCfg);
        // Stored by reference; each start() later adds "vad" to it and, in auto mode, overwrites
        // coreProvideType.
        this.startCfg = startCfg;
    }
    
    /**
     * 开始录音
     */
    public void start() {
        // Checks run in this order: engine ready (60002), not already recording (70012), record
        // permission (70006). The recording flag only turns true when the recorder reports it has
        // begun, and turns false on stop, cancel or recorder error.
        Log.w(LOG_TAG, "start");
            if (!engineReady) {
            onErrorWithLog(60002, "Engine is reIniting.");
            return;
        }
        
        if (recording) {
            onErrorWithLog(70012, "Please try again later.");
            return;
        }
        
        // 检查录音权限
        boolean reorder = PermissionUtils.hasPermission(context, "android.permission.RECORD_AUDIO");
        // Without permission start always returns, but error 70006 is only raised when a
        // resultListener is set.
        if (!reorder){
            if (resultListener != null) {
                onErrorWithLog(70006, "no record authority");
            }
            return;
        }



        // The rest runs on the worker thread after any pending engine creation, so it sees the
        // handle that creation stored; exceptions in the task are only printed.
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    logThreadId("start", Thread.currentThread().getId());
                    addVadStartJson();
                    selectServerTypeWhenAuto();
                    logError(" " + startCfg.toString());
                    // ssound_start writes an id into this 64-byte buffer; the unused bytes stay
                    // zero.
                    byte[] call = new byte[64];
                    int result = startNative(call);

                    if (result == 0) {
                        // trim() removes characters up to U+0020, which strips the zero padding,
                        // so the bare id becomes the file name given to resolveRecordPath.
                        String newName=new String(call);
                        newName=newName.trim();
                        String recordPath = resolveRecordPath(newName);
                        recordFilePath = ensureAudioSuffix(recordPath);

                        // The recorder is started with the resolved path and the type code; if it
                        // refuses to start, error 70004 is reported and no callbacks follow.
                        if (!StreamAudioRecorder.getInstance().start(recordPath, getAudioTypeCode(),
                                new StreamAudioRecorder.RecordCallback() {
                                    @Override
                                    public void onRecordBegin() {
                                        // The listener sees onRecordStart before the recording
                                        // flag is set, and recordStartTime becomes the base for
                                        // the per-core-type timeouts.
                                        Log.w(LOG_TAG, "onBeginRecorder: ");

                                        notifyRecordStart();
                                        // 必须要放在调用recorder.start()方法(onBeginRecorder)后面
                                        recording = true;
                                        recordStartTime = System.currentTimeMillis();
                                    }
                                    
                                    @Override
                                    public void onRecordStop() {
                                        // ssound_stop asks the engine to score what it has
                                        // received; the score arrives later through the ssound
                                        // callback in startNative and then onResultJson.
                                        Log.w(LOG_TAG, "onRecordStop() called");
                                        Log.e("TAG", "pcmToWav:   onRecordStop  start  ");
                                        stopNative();
                                        Log.e("TAG", "pcmToWav:   onRecordStop  stop   ");
                                        recording = false;
                                        notifyStop();
                                        
                                    }
                                    
                                    @Override
                                    public void onCancel() {
                                        // Unlike onRecordStop, the recording flag is cleared
                                        // before the engine call, and ssound_cancel ends the
                                        // session without scoring.
                                        Log.w(LOG_TAG, "onCancel: ");
                                        recording = false;
                                        cancelNative();
                                        notifyStop();
                                    }
                                    
                                    @Override
                                    public void onCancelQuiet() {
                                        // Calls delete(), which releases the engine handle and
                                        // clears the result, error and init listeners.
                                        Log.d(LOG_TAG, "onCancelQuiet() called");
                                        delete();
                                    }
                                    
                                    @Override
                                    public void onAudioData(byte[] data, int len) {
                                        Log.w(LOG_TAG, "onAudioData() called with: data = [" + data + "], size = [" + len + "]");
                                        // Every chunk goes through handleRecordedAudio, which
                                        // reports it to the listener and feeds it to the engine on
                                        // this same callback.
                                        handleRecordedAudio(data, len);
                                    }
                                    
                                    @Override
                                    public void onError(int errId, String errMsg) {
                                        // The recording flag is cleared and the error code
                                        // forwarded only when an errorListener is set.
                                        Log.w(LOG_TAG, "onError 权限错误: " + errMsg);
                                        
                                        if (errorListener != null) {
                                            recording = false;
                                            // 录音权限错误
                                            errorListener.onErrorCode(errId);
                                        }
                                    }
                                })) {
                            onErrorWithLog(70004, "StreamAudioRecorder start error");
                        } else {
                            logError("success ");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends "." plus the current audioType value unless the path already ends in a .wav, .pcm or
     * .m suffix; for example ".../record/abc" in WAV mode gains the WAV suffix.
     */
    private String ensureAudioSuffix(String recordPath) {
        if (!recordPath.endsWith("." + AudioType.WAV.getValue()) // 判断文件格式
                && !recordPath.endsWith("." + AudioType.PCM.getValue()) //
                && !recordPath.endsWith(".m")) {
            return recordPath + "." + audioType.getValue(); // 默认
        }
        return recordPath;
    }
    
    /**
     * Maps WAV to code 1; every other type falls through the switch and stays 0. The recorder
     * receives this code.
     */
    private int getAudioTypeCode() {
        int audioType = 0;
        switch (this.audioType) {
            case WAV:
                audioType = 1;
                break;
        }
        return audioType;
    }
    
    
    /**
     * Timeouts are only checked when the resolved mode is cloud. The elapsed time is compared with
     * a limit for the request's coreType: 18 s for English or Chinese words, 38 s for English
     * sentences, 295 s for English prediction and for Chinese sentences and prediction. For
     * example, an English sentence chunk arriving 40000 ms in passes 38000 and calls
     * notifyTimeout. The chunk is still fed, and every later chunk raises the timeout again.
     */
    private void handleRecordedAudio(byte[] data, int len) {
        Log.w(LOG_TAG, "playR");
        if (resolvedServerType != null && resolvedServerType.equals(ServerType.CLOUD.getValue())) {
            // coreType comes from startCfg's "request" object; any value outside the listed ones
            // is fed with no limit.
            String coreType = startCfg.optJSONObject("request").optString("coreType");
            lastFeedTime = System.currentTimeMillis();
            long time = lastFeedTime - recordStartTime;
            // 英文单词
            if (coreType != null && coreType.equals(CoreType.EN_WORD_SCORE.getValue())) {
                if (time >= 18 * 1000) {
                    logError("record timeout : en word");
                    notifyTimeout();
                }
                feedNative(data, len);
            }
            // 英文句子
            else if (coreType != null && coreType.equals(CoreType.EN_SENT_SCORE.getValue())) {
                if (time >= 38 * 1000) {
                    logError("record timeout : en sent");
                    notifyTimeout();
                }
                feedNative(data, len);
            }
            // 英文自由说
            else if (coreType != null && coreType.equals(CoreType.EN_PRED_SCORE.getValue())) {
                if (time >= 295 * 1000) {
                    logError("record timeout : en pred");
                    notifyTimeout();
                }
                feedNative(data, len);
            }
            // 中文单词
            else if (coreType != null && coreType.equals(CoreType.CN_WORD_SCORE.getValue())) {
                if (time >= 18 * 1000) {
                    logError("record timeout : cn word");
                    notifyTimeout();
                }
                feedNative(data, len);
            }
            // 中文句子 && 中文自由说
            else if (coreType != null && coreType.equals(CoreType.CN_SENT_SCORE.getValue())) {
                if (time >= 295 * 1000) {
                    logError("record timeout : cn sent");
                    notifyTimeout();
                }
                feedNative(data, len);
            } else if (coreType != null && coreType.equals(CoreType.CN_PRED_SCORE.getValue())) {
                if (time >= 295 * 1000) {
                    logError("record timeout : cn pred");
                    notifyTimeout();
                }
                feedNative(data, len);
            } else {
                feedNative(data, len);
            }
        } else {
            feedNative(data, len);
        }
    }
    
    /**
     * 录音回调音频数据 - 旧版本（已弃用）
     * 数据丢到子线程进行发送。
     *
     * @deprecated 使用{@link #handleRecordedAudio}替代
     */
    @Deprecated
    private void feedAudioLegacy(byte[] data, int len, AtomicBoolean end, int index) {
        // Same timeout rules as handleRecordedAudio, but only for the three English core types,
        // and it feeds through feedAsync, passing index as the end flag (101 stop, 102 cancel).
        // When audioSink is null it clears the end flag (if true) and stops the engine instead of
        // feeding.
        Log.w(LOG_TAG, "playR");
        if (audioSink == null) {
            if (end != null) {
                end.compareAndSet(true, false);
            }
            stopNative();
        } else {
            if (resolvedServerType != null && resolvedServerType.equals(ServerType.CLOUD.getValue())) {
                String coreType = startCfg.optJSONObject("request").optString("coreType");
                lastFeedTime = System.currentTimeMillis();
                long time = lastFeedTime - recordStartTime;

                // 英文单词
                if (coreType != null && coreType.equals(CoreType.EN_WORD_SCORE.getValue())) {
                    if (time >= 18 * 1000) {
                        logError("record timeout : word");
                        notifyTimeout();
                    }
                    feedAsync(data, len, index);
                }
                // 英文句子
                else if (coreType != null && coreType.equals(CoreType.EN_SENT_SCORE.getValue())) {
                    if (time >= 38 * 1000) {
                        logError("record timeout : sent");
                        notifyTimeout();
                    }
                    feedAsync(data, len, index);
                }
                // 英文自由说
                else if (coreType != null && coreType.equals(CoreType.EN_PRED_SCORE.getValue())) {
                    if (time >= 295 * 1000) {
                        logError("record timeout : pred");
                        notifyTimeout();
                    }
                    feedAsync(data, len, index);
                } else {
                    feedAsync(data, len, index);
                }
            } else {
                feedAsync(data, len, index);
            }
        }
    }
    
    /**
     * 停止录音
     */
    public void stop() {
        // Only stops the recorder; scoring happens when the recorder later calls onRecordStop,
        // which in turn calls stopNative.
        Log.w(LOG_TAG, "stop");
        Log.e("TAG", "stop:  run  ");

        recording = false;
        StreamAudioRecorder.getInstance().stop();
    }
    
    /**
     * ssound_stop 算分
     */
    private void stopNative() {
        // A non-zero result from ssound_stop is reported as error 70002; the two timing logs
        // measure how long the call blocked.
        Log.w(LOG_TAG, "stopNative");
        long startTime =  System.currentTimeMillis();
        Log.e("TAG", "stopNative: start   : " + startTime);
        int result = SSound.ssound_stop(engineHandle);
        Log.e("TAG", "stopNative:  end    : " + (System.currentTimeMillis() - startTime));
        if (result != 0) {
            onErrorWithLog(70002, "engine stop error");
        }
        logThreadId("ssound_stop", Thread.currentThread().getId());
    }
    
    /**
     * 取消录音，不会进行算分
     */
    public void cancel() {
        // A successful recorder cancel clears the recording flag, and the engine side is cancelled
        // when the recorder calls onCancel; a failed cancel is reported as error 70015.
        Log.w(LOG_TAG, "cancel");
        if (StreamAudioRecorder.getInstance().cancel()) {
            recording = false;
        } else {
            onErrorWithLog(70015, "StreamAudioRecorder stop error");
        }
    }
    
    /**
     * ssound_cancel 停止算分
     */
    private void cancelNative() {
        // A non-zero result from ssound_cancel is reported as error 70003.
        Log.w(LOG_TAG, "cancelNative");
        int ret = SSound.ssound_cancel(engineHandle);
        if (ret != 0) {
            onErrorWithLog(70003, "cancel error");
        }
        logThreadId("ssound_cancel", Thread.currentThread().getId());
    }
    
    /**
     * 静默取消录音
     */
    public void cancelQuiet() {
        // Same recorder cancel as cancel(), but a failure is not reported.
        Log.w(LOG_TAG, "cancelQuiet");
        if (StreamAudioRecorder.getInstance().cancel()) {
            recording = false;
        }
    }
    
    /**
     * While the recorder is active only the recorder is released; otherwise the engine handle and
     * listeners are freed through delete().
     */
    public void stopOrDelete() {
        if (StreamAudioRecorder.getInstance().isRecording()) {
            StreamAudioRecorder.getInstance().release();
        } else {
            delete();
        }
    }

    
    /**
     * 释放引擎句柄，并清除云端客户端和各监听器
     */
    public void delete() {
        // A non-zero result from ssound_delete is reported as 70010. The NdsClient callback is
        // detached so a late address cannot rebuild the engine. The three listeners are dropped,
        // so later errors only reach resultCallback and the log.
        Log.w(LOG_TAG, "delete");
        if (SSound.ssound_delete(engineHandle) != 0) {
            onErrorWithLog(70010, "delete error");
        }
        logThreadId("ssound_delete", Thread.currentThread().getId());
        if (cloudClient != null) {
            cloudClient.setCallback(null);
        }
        resultListener = null;
        errorListener = null;
        initListener = null;
    }
    
    
    // region 录音文件播放
    /**
     * 根据传入的path进行回放
     */
    public void playback(final String path) {
        // The path must contain ".wav", ".pcm" or ".m" anywhere (a substring test, not a suffix
        // test); otherwise nothing plays. Any exception, including one from a player not yet
        // created by engine init, is caught and printed.
        Log.w(LOG_TAG, "playback: " + path);
        try {
            if (null != path && (path.contains(".wav") || path.contains(".pcm") || path.contains(".m"))) {
                audioPlayer.play(path, new AudioPlayer.PlayerCallback() {
                    @Override
                    public void onComplete() {
                        notifyPlayFinished();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * 播放录音文件
     *
     * @param path 录音文件路径
     */
    public void playWithInterrupt(final String path) {
        // Same path test and completion callback as playback, but it uses the player's
        // playWithInterrupt call.
        Log.w(LOG_TAG, "playWithInterrupt: " + path);
        try {
            if (null != path && (path.contains(".wav") || path.contains(".pcm") || path.contains(".m"))) {
                audioPlayer.playWithInterrupt(path, new AudioPlayer.PlayerCallback() {
                    @Override
                    public void onComplete() {
                        notifyPlayFinished();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 根据最近录制的音频路径进行回放(提前会检查路径后缀)
     */
    public void playRecordWithInterrupt() {
        // Checks that recordFilePath is set and contains an audio extension, then delegates to
        // playWithInterrupt, which runs the extension test again.
        Log.w(LOG_TAG, "playWithInterrupt: " + recordFilePath);
        //打印wav音频文件路径
        if (!TextUtils.isEmpty(recordFilePath)) {
            if (recordFilePath.contains(".wav") || recordFilePath.contains(".pcm") || recordFilePath.contains(".m")) {
                playWithInterrupt(recordFilePath);
            }
        }
    }
    
    /**
     * Plays the path from the last start(); nothing plays while recordFilePath is null.
     */
    public void playRecord() {
        Log.w(LOG_TAG, "playback");
        try {
            if (recordFilePath != null && (recordFilePath.contains(".wav") || recordFilePath.contains(".pcm") || recordFilePath.contains(".m"))) {
                audioPlayer.play(recordFilePath, new AudioPlayer.PlayerCallback() {
                    @Override
                    public void onComplete() {
                        notifyPlayFinished();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 停止回放
     */
    public void stopPlayback() {
        // Delegates to the player that engine creation assigned.
        Log.w(LOG_TAG, "stopPlayBack");
        audioPlayer.stop();
    }
    // endregion
    
    // region 私有辅助方法
    /**
     * 录音回调音频数据
     * 调用ssound_feed进行数据的写入。
     *
     * @param data  音频数据
     * @param index 数据长度
     */
    private void feedNative(byte[] data, int index) {
        // Runs on the recorder callback. The listener gets the chunk before the engine does. A
        // non-zero ssound_feed result calls stop(), which halts the recorder so onRecordStop then
        // calls ssound_stop. The log prints the whole buffer on every chunk.
        Log.w("ssoundFeed", "end flag:   data: " + Arrays.toString(data));
        notifyAudioData(data, index);
        if (SSound.ssound_feed(engineHandle, data, index) != 0) {
            stop();
        }
        logThreadId("ssound_feed", Thread.currentThread().getId());
    }
    
    /**
     * 录音回调音频数据
     * 将数据丢到子线程进行发送。
     *
     * @param data     音频数据
     * @param len      数据长度
     * @param endFlag  录音结束标志位（101：停止，102：取消）
     */
    private void feedAsync(final byte[] data, final int len, final int endFlag) {
        // Queues the chunk on the worker thread. After feeding, end flag 101 calls stopNative, 102
        // calls cancelNative, and any other value does nothing. Because the executor runs tasks in
        // order, the stop or cancel always follows every chunk queued before it.
        Log.w("ssoundFeed", "end flag: " + endFlag + "  data: " + Arrays.toString(data));

        // Once the executor is shut down, chunks are dropped without notice.
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    notifyAudioData(data, len);
                    if (SSound.ssound_feed(engineHandle, data, len) != 0) {
                        stop();
                    }
                    logThreadId("ssound_feed", Thread.currentThread().getId());

                    switch (endFlag) {
                        case 101:
                            stopNative();
                            break;
                        case 102:
                            cancelNative();
                            break;
                    }
                }
            });
        }
    }
    
    /**
     * 启动ssound引擎算分
     *
     * @param buf 调用start 返回的数据保存
     * @return 0:引擎开始算分 其它:引擎算分失败
     */
    private int startNative(byte[] buf) {
        // Sends the serialised startCfg, the id buffer and a message callback. The callback turns
        // JSON-type messages into strings, logs empty ones through ssound_log, always passes the
        // string to onResultJson, ignores other types and returns 0. A non-zero start result calls
        // stop(); any exception yields -1. Callers only continue on 0.
        Log.w(LOG_TAG, "SSoundStart");
        int ret = -1;
        try {
            logThreadId("ssound_ssound_start_test", Thread.currentThread().getId());
            ret = SSound.ssound_start(engineHandle, startCfg.toString(), buf, new SSound.ssound_callback() {
                @Override
                public int run(byte[] id, int type, byte[] data, int len) {
                    logThreadId("ssound_ssound_start", Thread.currentThread().getId());
                    if (type == SSound.SSOUND_MESSAGE_TYPE_JSON) {
                        String result = new String(data, 0, len).trim();
                        if (result.isEmpty()) {
                            SSound.ssound_log(engineHandle, " empty result：" + result);
                        }
                        onResultJson(result);
                    }
                    return 0;
                }
            }, context);
            if (ret != 0) {
                stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }

        return ret;
    }
    
    /**
     * 创建ssound引擎
     *
     * @param ip ip地址
     */
    private void buildEngineJson(String ip) throws JSONException {
        // Auto mode adds both the cloud and native sections, cloud mode only cloud, native mode
        // only native.
        Log.w(LOG_TAG, "buildEngineJson");
        if (serverType == ServerType.AUTO) {
            addCloudInitJson(ip);
            addNativeInitJson();
        } else if (serverType == ServerType.CLOUD) {
            addCloudInitJson(ip);
        } else if (serverType == ServerType.NATIVE) {
            addNativeInitJson();
        }
    }

    
    /**
     * 配置初始化引擎的本地参数
     */
    private void addNativeInitJson() throws JSONException {
        Log.w(LOG_TAG, "addNativeInitJson");
        // buildNativePath unpacks the resources, so this step does disk work inside the
        // engine-creation task.
        initCfg.put("native", buildNativePath());
    }

    
    /**
     * 配置初始化引擎的cloud参数
     */
    private void addCloudInitJson(String ip) throws JSONException {
        // An empty address falls back to serverApi. connectTimeout is fixed at 20, and
        // serverTimeout comes from setServerTimeout.
        Log.w(LOG_TAG, "addCloudInitJson");
        JSONObject cloudJson = new JSONObject();
        cloudJson//
                .put("enable", 1) // 启用
                .put("server", TextUtils.isEmpty(ip) ? serverApi : ip)//
                .put("connectTimeout", 20) //
                .put("serverTimeout", serverTimeout);
        initCfg.put("cloud", cloudJson);
    }
    
    /**
     * 配置native端zip包相关配置
     *
     * @return native Json;
     */
    private JSONObject buildNativePath() {
        // Extracts the zip into resolveNativePath. If that fails, the custom nativePath is cleared
        // and unzipDefaultResource is tried. If the second attempt also fails, an existing engine
        // is deleted and error 70014 is reported. The returned directory is the prefix for every
        // model path in the native JSON.
        Log.w(LOG_TAG, "buildNativePath");
        String nativePath = resolveNativePath();
        nativeResPath = diskMonitor.unzipResource(getNativeZipName(), nativePath, shareType, new DiskMonitor.ResultCallback() {
            @Override
            public void onError(Exception e) {
                // Clearing the custom path makes later resolveNativePath calls fall back to the
                // default resource directory.
                BaseSingEngine.this.nativePath = "";
                String message = e.getMessage();
                String cause = e.getCause() + "";
                String localizedMessage = e.getLocalizedMessage() + "";
                Logger2.writeError("第一次解析zip资源失败 ： error_msg = " + message + " cause = " + cause
                        + " LocalizedMessag = " + localizedMessage);
                nativeResPath = diskMonitor.unzipDefaultResource(getNativeZipName(), shareType, new DiskMonitor.ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        // 兜底解析失败，上报日志
                        String message = e.getMessage();
                        String cause = e.getCause() + "";
                        String localizedMessage = e.getLocalizedMessage() + "";
                        Logger2.writeError("第二次解析zip资源失败 ： error_msg = " + message + " cause = " + cause
                                + " LocalizedMessag = " + localizedMessage);
                        if (engineHandle != 0) {
                            delete();
                        }
                        // 抛出语音错误码
                        onErrorWithLog(70014, message);
                    }
                }).toString();

            }
        }).toString();
        JSONObject nativeJson = buildNativeZipJson(nativeResPath);
        Log.e("TAG", "buildNativePath: " + nativeJson.toString());
        return nativeJson;
    }
    
    /**
     * 获取Native资源路径
     *
     * @return 资源路径
     */
    private String resolveNativePath() {
        // 自定义Native路径
        if (!TextUtils.isEmpty(nativePath)) {
            // Without a custom path, the zip name minus its last extension is used as a folder
            // under the resource directory; for example "resource_en.zip" becomes
            // ".../resource_en", and "a.b.zip" becomes "a.b".
            return nativePath;
        }
        // 资源目录下以zip包名（去掉扩展名）命名的目录
        File zipDir = new File(FileUtils.getResourceDir(context),
                getNativeZipName().replaceAll("\\.[^\\.]*$", ""));
        return zipDir.getPath();
    }
    
    /**
     * 获取Native Zip资源包名称
     *
     * @return Zip资源包名称
     */
    public String getNativeZipName() {
        // 自定义的zip包名称优先
        if (!TextUtils.isEmpty(nativeZipName)) {
            // With no custom name, SOURCE_EN maps to resource_en.zip, SOURCE_CH to
            // resource_cn.zip, and any other share type to resource.zip.
            return nativeZipName;
        } else {
            return shareType == ShareType.SOURCE_EN ? "resource_en.zip"
                    : shareType == ShareType.SOURCE_CH ? "resource_cn.zip" : "resource.zip";
        }
    }
    
    /**
     * 根据shareType设置zip资源
     *
     * @param nativeResPath zip资源包路径
     * @return Native Json资源
     */
    private JSONObject buildNativeZipJson(String nativeResPath) {
        // Always records the share type. SOURCE_BOTN lists both the Chinese and English models,
        // SOURCE_CH only the Chinese ones, and SOURCE_EN or any other value only the English ones.
        // A JSON error is printed and the partly filled object is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("shareType", shareType.getValue());
            switch (shareType) {
                case SOURCE_BOTN:
                    addChineseResources(json, nativeResPath);
                    addEnglishResources(json, nativeResPath);
                    break;
                case SOURCE_CH:
                    addChineseResources(json, nativeResPath);
                    break;
                // 默认解析英文资源
                case SOURCE_EN:
                default:
                    addEnglishResources(json, nativeResPath);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w(LOG_TAG, "nativeZipJson: " + json);
        return json;
    }

    /**
     * 增加中文Native资源
     */
    private void addChineseResources(JSONObject json, String nativeResPath) {
        try {
            // Each Chinese core type gets its model file under eval/bin of the extracted
            // directory, wrapped in a {"res": path} object.
            json.put("cn.word.score", buildResourceJson(nativeResPath + "/eval/bin/chn.wrd.pydnn.16bit"));
            json.put("cn.sent.score", buildResourceJson(nativeResPath + "/eval/bin/chn.snt.pydnn.16bit"));
            json.put("cn.pcha.score", buildResourceJson(nativeResPath + "/eval/bin/chn.pcha.pydnn.16bit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 增加英文Native资源
     */
    private void addEnglishResources(JSONObject json, String nativeResPath) {
        try {
            // The four English core types are mapped the same way, each key naming a core type
            // string that start requests can use.
            json.put("en.sent.score", buildResourceJson(nativeResPath + "/eval/bin/eng.snt.pydnn.16bit"));
            json.put("en.word.score", buildResourceJson(nativeResPath + "/eval/bin/eng.wrd.pydnn.16bit"));
            json.put("en.pred.score", buildResourceJson(nativeResPath + "/eval/bin/eng.pred.pydnn.16bit"));
            json.put("en.pcha.score", buildResourceJson(nativeResPath + "/eval/bin/eng.pcha.pydnn.16bit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 配置资源文件
     *
     * @param nativeResPath nativePath
     * @return 资源Json
     */
    private JSONObject buildResourceJson(String nativeResPath) {
        // Wraps one model path as {"res": path}, the form each core-type entry in the native JSON
        // takes.
        JSONObject json = new JSONObject();
        try {
            json.put("res", nativeResPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    /**
     * 配置初始化引擎Vad资源参数
     */
    private void addVadInitJson() throws JSONException {
        // Only runs when VAD is enabled. Both values use integer division: the defaults of 2000 ms
        // give maxBeginSil 66 (divided by 30) and rightMargin 40 (divided by 50), and a 100 ms
        // front time gives 3.
        Log.w(LOG_TAG, "buildAvdInitJson");
        if (vadEnabled) {
            JSONObject avd = new JSONObject();
            avd.put("enable", 1);
            avd.put("res", buildVadPath());

            avd.put("maxBeginSil", frontVadTime / VAD_UNIT);
            avd.put("rightMargin", backVadTime / 50);
            initCfg.put("vad", avd);
        }
    }
    
    /**
     * 设置Vad资源路径
     *
     * @return vad路径
     */
    private String buildVadPath() throws JSONException {
        // With resource checking on, the path is looked up again on every engine creation;
        // otherwise the first lookup is cached in vadResPath for the life of this instance.
        Log.w(LOG_TAG, "buildAvdPath");
        // 开启资源检测时每次都重新获取vad资源路径
        if (checkResource) {
            vadResPath = FileUtils.getResourcePath(context, VadConfig.resourceName);
        } else {
            // 否则只在尚未获取时获取
            if (vadResPath == null) {
                vadResPath = FileUtils.getResourcePath(context, VadConfig.resourceName);
            }
        }
        return vadResPath;
    }
    

    
    /**
     * 创建开始录音的Vad Json
     */
    private void addVadStartJson() {
        // Only adds {"vadEnable":1} under startCfg.vad; it never removes it, so the key stays on
        // that startCfg object even if VAD is later turned off.
        Log.w(LOG_TAG, "buildAvdStartJson");
        try {
            if (vadEnabled) {
                JSONObject vadStartJson = new JSONObject();
                vadStartJson.put("vadEnable", 1);
                startCfg.put("vad", vadStartJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * 修改开始录音的json配置参数（自动选择服务模式：云端或本地）
     */
    private void selectServerTypeWhenAuto() {
        // Cloud and native modes only set resolvedServerType and leave startCfg unchanged. Auto
        // mode checks the network at this moment and writes the choice both into startCfg's
        // coreProvideType and into resolvedServerType, which handleRecordedAudio reads to decide
        // whether to apply timeouts.
        Log.w(LOG_TAG, "selectServerTypeWhenAuto");
        try {
            if (serverType == ServerType.CLOUD) {
                resolvedServerType = ServerType.CLOUD.getValue();
            } else if (serverType == ServerType.NATIVE) {
                resolvedServerType = ServerType.NATIVE.getValue();
            } else {
                if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
                    startCfg.put("coreProvideType", ServerType.NATIVE.getValue());
                    resolvedServerType = ServerType.NATIVE.getValue();
                } else {
                    startCfg.put("coreProvideType", ServerType.CLOUD.getValue());
                    resolvedServerType = ServerType.CLOUD.getValue();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取录音文件存放路径
     *
     * @param fileName 文件名称
     * @return 录音文件存放路径
     */
    @NonNull
    private String getRecordFilePathFor(String fileName) {
        // Adds a trailing "/" to the wavPath field itself, so the change persists, and returns
        // directory + name + "." + the audio type value.
        Log.w(LOG_TAG, "getRecordFilePath: " + fileName);
        if (!wavPath.endsWith("/")) {
            wavPath = wavPath + "/";
        }
        return wavPath + fileName + "." + audioType.getValue();
    }
    
    /**
     * 解析录音文件路径
     *
     * @param fileName 文件名称
     * @return 返回路径
     */
    @NonNull
    private String resolveRecordPath(@NonNull String fileName) {
        // A wavPath ending in .wav, .pcm or .m is used as is, and fileName is ignored. Otherwise
        // the separator is appended to the field and the name joined, so "/x/record" with "abc"
        // gives "/x/record/abc".
        String recodePath;
        // 判断路径是否后缀
        if (wavPath.endsWith("." + AudioType.WAV.getValue()) // 判断文件格式
                || wavPath.endsWith("." + AudioType.PCM.getValue()) //
                || wavPath.endsWith(".m")) {
            recodePath = wavPath;
        } else {
            if (!wavPath.endsWith(File.separator)) {
                wavPath = wavPath + File.separator;
            }
            recodePath = wavPath + fileName;
        }
        return recodePath;
    }
    // endregion
    
    // region 公共工具方法
    /**
     * 直接传入PCM文件开始算分
     */
    public void startWithPcm(String pcmPath) {
        // Runs on the caller's thread, does not check engineReady or recording, and adds no VAD
        // start section. An empty path does nothing. The file's raw bytes are fed up to 1024 at a
        // time until end of file or a non-zero feed result, and then stopNative scores them.
        Log.w(LOG_TAG, "startWithPCM: " + pcmPath);
        try {
            if (!TextUtils.isEmpty(pcmPath)) {
                // 修改serverType
                selectServerTypeWhenAuto();
                // 开始算分
                logError("StartCfg" + startCfg.toString());
                int result = startNative(new byte[64]);
                if (result == 0) {
                    byte[] buffer = new byte[4096];
                    int read;
                    FileInputStream fis;
                    try {
                        fis = new FileInputStream(pcmPath);
                        // The read happens first and the feed only runs on a positive count, so an
                        // end-of-file or a feed failure ends the loop.
                        while ((read = fis.read(buffer, 0, 1024)) > 0 //
                                && SSound.ssound_feed(engineHandle, buffer, read) == 0 //
                        ) {
                            // none
                        }
                        fis.close();
                    } catch (IOException e) {
                        // A read failure is reported as 70011, but stopNative below still runs so
                        // the started session is closed.
                        onErrorWithLog(70011, "feed audio data fail");
                    }
                    // 停止算分
                    stopNative();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 错误处理日志
     *
     * @param errCode   错误码
     * @param errorInfo 错误信息
     */
    protected void onErrorWithLog(int errCode, String errorInfo) {
        // All errors raised inside this class pass through this protected method, so a subclass
        // can override it to change how every error is reported.
        notifyErrorWithLog(errCode, errorInfo);
    }

    /**
     * Whatever errId the result carries is reported as an error, including 0 or the default -1
     * from parseResultBody; the local log only skips code 0.
     */
    protected void handleCloudResult(String result) {
        ResultBody resultBody = parseResultBody(result);
        notifyErrorWithLog(resultBody.getErrId(), resultBody.getError());
    }
    

    
    /**
     * 解析结果中的错误信息
     *
     * @param result 结果
     * @return 结果封装
     */
    protected ResultBody parseResultBody(String result) {
        // Unparseable input keeps the defaults: empty strings and errId -1. Valid JSON without
        // "errId" gives 0 through optInt. request_id is read from params.request when both objects
        // exist. The raw string is always kept as the result.
        String tokenId = "";
        String applicationId = "";
        String recordId = "";
        int errId = -1;
        String error = "";
        String requestIdData = "";

        try {
            JSONObject jsonObject = new JSONObject(result);
            tokenId = jsonObject.optString("tokenId");
            applicationId = jsonObject.optString("applicationId");
            recordId = jsonObject.optString("recordId");
            errId = jsonObject.optInt("errId");
            error = jsonObject.optString("error");

            JSONObject params = jsonObject.optJSONObject("params");
            if (params != null) {
                JSONObject request = params.optJSONObject("request");
                if (request != null) {
                    requestIdData = request.optString("request_id");
                }
            }
        } catch (Exception e) {
            // ignore
        }

        ResultBody resultBody = new ResultBody();
        resultBody.setTokenId(tokenId);
        resultBody.setApplicationId(applicationId);
        resultBody.setRecordId(recordId);
        resultBody.setErrId(errId);
        resultBody.setError(error);
        resultBody.setRequestId(requestIdData);
        resultBody.setResult(result);
        return resultBody;
    }

    // 日志输出
    private void logError(String msg) {
        // Writes only to logcat at error level; nothing reaches the Logger2 file.
        Log.e(LOG_TAG, msg);
    }

    /**
     * Logs the id of the thread making each engine call to logcat, under the call's name as the
     * tag.
     */
    private void logThreadId(String tag, long threadId) {
        Log.e(tag, "线程ID：" + threadId);
    }
    // endregion
    
    // 回调通知
    protected void notifyRecordStart() {
        // Every notify helper checks resultListener first, because delete() sets it to null.
        if (resultListener != null) {
            resultListener.onRecordStart();
        }
    }
    
    /**
     * Not called from this class; it gives subclasses the null-checked path to onResult.
     */
    protected void notifyResult( JSONObject result) {
        if (resultListener != null) {
            Log.e("TAG", "notifyResult: " );
            resultListener.onResult( result);
        }
    }

    /**
     * Only listeners that implement ExtendedRecognitionListener receive extra results; plain
     * listeners are skipped without error.
     */
    protected void notifyExtraResult(JSONObject json) {
        if (resultListener != null) {
            if (resultListener instanceof ExtendedRecognitionListener) {
                ExtendedRecognitionListener extendedListener = (ExtendedRecognitionListener) resultListener;
                extendedListener.onExtraResult(json);
            }
        }
    }

    /**
     * Order: optional file log (only when openLog is true and the code is non-zero), then
     * resultListener.onError, then resultCallback with a body holding only the code and message.
     * The errorListener is not called here.
     */
    protected void notifyErrorWithLog(int errCode, String errorInfo) {
        // openLog 只收集异常情况
        if (openLog && errCode != 0) {
            Logger2.write(LOG_TAG, String.format("version:%s;\terrorCode:%d;\terrorMsg:%s;\tinitCfg:%s;\tstartCfg:%s;\tsystem:%s;\tmodel:%s",
                    version, errCode, errorInfo, initCfg, startCfg, Build.VERSION.RELEASE, Build.MODEL));
        }
        if (resultListener != null) {
            resultListener.onError(errCode, errorInfo);
        }
        if (resultCallback != null){
            ResultBody body  = new ResultBody();
            body.setErrId(errCode);
            body.setError(errorInfo);
            resultCallback.onResult(body);
        }

    }

    /**
     * Unlike notifyErrorWithLog, this sends only the code, without a message or log entry.
     */
    protected void notifyErrorCode(int errId) {
        if (resultListener != null) {
            resultListener.onErrorCode(errId);
        }
    }
    
    /**
     * The recorder callbacks in start() call notifyStop, not this method.
     */
    protected void notifyRecordStop() {
        if (resultListener != null) {
            resultListener.onRecordStop();
        }
    }
    
    protected void notifyCancel() {
        if (resultListener != null) {
            resultListener.onCancel();
        }
    }
    
    protected void notifyAudioData(byte[] data, int len) {
        if (resultListener != null) {
            resultListener.onAudioData(data, len);
        }
    }
    
    protected void notifyTimeout() {
        if (resultListener != null) {
            resultListener.onTimeout();
        }
    }
    
    protected void notifyEngineReady() {
        if (resultListener != null) {
            resultListener.onEngineReady();
        }
    }

    protected void notifyPlayFinished() {
        if (resultListener != null) {
            resultListener.onPlayFinished();
        }
    }

    /**
     * Called after both a normal recorder stop (after ssound_stop) and a cancel.
     */
    protected void notifyStop() {
        if (resultListener != null) {
            resultListener.onStop();
        }
    }
    
    /**
     * Only applies when the engine was set up through NdsClient. Error ids 16385 to 16389 ask the
     * client for a new address and clear engineReady, so start() then rejects with 60002 until
     * engineReady is set again.
     */
    protected void handleErrorCode(String result) {
        int errId = 0;
        if (cloudInitDone) {
            ResultBody resultBody = parseResultBody(result);
            errId = resultBody.getErrId();
            if (errId == 16385 ||
                    errId == 16386 ||
                    errId == 16387 ||
                    errId == 16388 ||
                    errId == 16389) {
                if (cloudClient != null) {
                    cloudClient.refreshIp();
                    engineReady = false;
                }
            }
        }
    }
    
    // region 回调处理
    /**
     * 统一处理从引擎回调过来的结果数据
     *
     * @param result 引擎回调的JSON结果字符串
     * 子类需要实现此方法来处理不同类型的结果数据
     */
    protected abstract void onResultJson(String result);
    
    // endregion
    
    // region 内部接口定义
    /**
     * 评测结果回调接口
     */
    public interface RecognitionListener {
        
        /**
         * Fired when the recorder begins, before the recording flag is set.
         */
        void onRecordStart();

        /**
         * Receives each chunk just before it is fed to the engine.
         */
        void onAudioData(byte[] data, int size);

        void onErrorCode(int errId);

        /**
         * 错误回调（已弃用）
         * @param errId 错误码
         * @param error 错误消息
         */
        @Deprecated
        void onError(int errId, String error);

        /**
         * Only reached through notifyRecordStop; a normal recorder stop calls onStop instead.
         */
        void onRecordStop();

        void onResult( JSONObject jsonObject);

        void onCancel();

        /**
         * May fire on every chunk once the elapsed time passes the core type's limit.
         */
        void onTimeout();

        /**
         * Called from the worker thread after ssound_new returns a non-zero handle.
         */
        void onEngineReady();

        void onPlayFinished();

        /**
         * Sent after a recorder stop, once scoring has been requested, and also after a cancel.
         */
        void onStop();

    }
    
    /**
     * 扩展的录音监听器，增加了额外结果的回调
     */
    public interface ExtendedRecognitionListener extends RecognitionListener {
        
        /**
         * Only reached when the registered resultListener implements this sub-interface.
         */
        void onExtraResult(JSONObject resultExtra);
    }
    
    /**
     * 错误回调接口
     */
    public interface ErrorCallback {
        /**
         * Receives only the recorder's error codes from start(); engine errors go elsewhere.
         */
        void onErrorCode(int errId);
    }

    /**
     * 获取到ip的回调接口
     */
    public interface IpCallback {
        /**
         * Called before the engine is built; the offline path passes "".
         */
        void onIpReceived(String ip);
    }
    
    // endregion
    
    // region 枚举定义
    public enum CoreProvideType {
        CLOUD("cloud"),
        NATIVE("native"),
        AUTO("auto");
        
        
        private String value;
        
        CoreProvideType(String value) {
            this.setValue(value);
        }
        
        public String getValue() {
            return value;
        }
        
        /**
         * Enum constants are shared singletons, so this setter changes the string for every user
         * of the constant.
         */
        public void setValue(String value) {
            this.value = value;
        }
        
    }
    
    public enum ScoreType {
        /**
         * These strings match the English core-type keys that addEnglishResources writes into the
         * native JSON.
         */
        enWord("en.word.score"),
        enSent("en.sent.score");
        
        private String value;
        
        ScoreType(String value) {
            this.setValue(value);
        }
        
        public String getValue() {
            return value;
        }
        
        public void setValue(String value) {
            this.value = value;
        }
    }
    // endregion
}
