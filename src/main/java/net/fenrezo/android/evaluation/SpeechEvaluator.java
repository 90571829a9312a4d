/*
 * Drives a speech scoring engine for one activity. initEngine creates the engine, wires the result
 * and error listeners and connects to the cloud service; it must run before any other method,
 * because they all use the engine field. The evaluate methods build start parameters and start
 * recording. The engine's callbacks then pass through dispatchEvent, which posts them onto the UI
 * thread and delivers them to the EvalListener as start, score or error events; partial results
 * are posted to the UI thread directly by the result listener.
 */
package net.fenrezo.android.evaluation;

import android.app.Activity;
import android.content.Context;

import com.j.SingEngine;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechEvaluator
{

    /**
     * Internal event codes that dispatchEvent maps to EvalListener methods.
     */
    private static final int EVENT_START = 0;
    private static final int EVENT_SCORE = 1;
    private static final int EVENT_ERROR = 2;

    protected SingEngine engine;
    protected Activity activity;
    private EvalListener callback;

    public SpeechEvaluator(Activity activity, EvalListener callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 获取SDK版本号
     */
    public static String getEngineVersion(Context context)
    {
        return SingEngine.getVersion(context);
    }

    public void stop()
    {
        engine.stop();
    }

    /**
     * 句子评测
     *
     * @param refText
     * @param isEnglish
     */
    public void evaluatePred(String refText, boolean isEnglish)
    {
        // Prediction scoring also switches on the engine's feedback before starting.
        evaluate(refText, isEnglish ? "en.pred.score" : "cn.pred.score", true);
    }

    /**
     * 句子/单词评测
     *
     * @param refText
     */
    public void evaluateEnglish(String refText)
    {
        // A single space is enough to choose sentence scoring; text without any space is scored as
        // one word.
        String coreType = refText.contains(" ") ? "en.sent.score" : "en.word.score";//带空格的句子，否则单词
        evaluate(refText, coreType, false);
    }

    /**
     * 中文评测
     *
     * @param refTexts
     */
    public void evaluateChinese(List<String> refTexts)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("coreType", "cn.pcha.score");//中文单词朗读
            params.put("", ResultFormatter.toJsonArray(refTexts));
            params.put("rank", 100);

            JSONObject startMsg = engine.buildStartJson("guest", params);
            engine.setStartCfg(startMsg);
            engine.start();
        }
        catch (Exception e)
        {
            // Any failure while building the parameters or starting is reported to the listener as
            // an error event instead of being thrown.
            e.printStackTrace();
            notifyError();
        }
    }

    public void pauseRecording()
    {
        engine.cancelQuiet();
    }

    public void resumeRecording()
    {
        engine.stop();
    }

    /**
     * Cancels quietly and then deletes the engine; afterwards the engine field still holds the
     * deleted instance.
     */
    public void finishRecording()
    {
        engine.cancelQuiet();
        engine.delete();
    }

    /**
     * Shared by the sentence and word entry points. coreType picks the scoring mode, and feedback
     * is toggled only when requested, after the start config is set and before start.
     */
    private void evaluate(String refText, String type, boolean hasFeedback)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("coreType", type);
            params.put("refText", refText);
            params.put("rank", 100);
            params.put("symbol", 1);

            JSONObject startMsg = engine.buildStartJson("guest", params);
            engine.setStartCfg(startMsg);
            if (hasFeedback)
                engine.toggleFeedback();
            engine.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            notifyError();
        }
    }

    private void dispatchEvent(final int event, final int overallScore, final JSONObject result)
    {
        // Events are dropped once the activity is gone or finishing, so no callback runs against a
        // closing screen.
        if (activity == null || activity.isFinishing())
            return;

        //跳UI线程执行
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (event == EVENT_START)
                    callback.onStart();
                else if (event == EVENT_SCORE)
                    callback.onScore(overallScore, result);
                else if (event == EVENT_ERROR)
                    callback.onError();
            }
        });
    }


    /**
     * Partial results go straight to onPartialResult on the UI thread, a record start becomes a
     * start event, and the final result goes to handleResult. The remaining callbacks do nothing;
     * errors are reported through the separate error callback set in initEngine.
     */
    com.j.BaseSingEngine.ExtendedRecognitionListener listener = new com.j.BaseSingEngine.ExtendedRecognitionListener()
    {
        @Override
        public void onExtraResult(final JSONObject result)
        {
            if (activity == null || activity.isFinishing())
                return;
            //跳UI线程执行
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onPartialResult(result);
                }
            });
        }

        @Override
        public void onRecordStart()
        {
            notifyStart();
        }

        @Override
        public void onResult(JSONObject jsonObject)
        {
            //最终识别结果
            handleResult(jsonObject);
        }

        @Override
        public void onError(int i, String s)
        {

        }

        @Override
        public void onErrorCode(int i)
        {

        }

        @Override
        public void onRecordStop()
        {

        }

        @Override
        public void onCancel()
        {

        }

        @Override
        public void onAudioData(byte[] bytes, int i)
        {

        }

        @Override
        public void onTimeout()
        {

        }

        @Override
        public void onEngineReady()
        {

        }

        @Override
        public void onPlayFinished()
        {

        }

        @Override
        public void onStop()
        {

        }
    };

    private void notifyError()
    {
        dispatchEvent(EVENT_ERROR, 0, null);
    }

    private void notifyScore(int overallScore, JSONObject result)
    {
        dispatchEvent(EVENT_SCORE, overallScore, result);
    }

    private void notifyStart()
    {
        dispatchEvent(EVENT_START, 0, null);
    }

    private void handleResult(JSONObject json)
    {
        try
        {
            // getJSONObject throws when "result" is missing or is not an object, and the catch
            // below turns that into an error event; the overall score defaults to 0 when absent.
            JSONObject result = json.getJSONObject("result");
            if (result == null)
            {
                notifyError();
                return;
            }
            int overall = result.optInt("overall");
            notifyScore(overall, result);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            notifyError();
        }
    }

    public boolean initEngine()
    {
        try
        {
            // A failure anywhere in setup is printed and reported as false; no error event is
            // sent.
            engine = SingEngine.newInstance(activity);

            engine.setResultListener(listener);
            engine.setErrorListener(new com.j.BaseSingEngine.ErrorCallback()
            {
                @Override
                public void onErrorCode(int i)
                {
                    notifyError();
                }
            });

            // Server type, server address and init config are all set before connectCloud, which
            // runs last.
            engine.setServerType(com.constraint.ServerType.CLOUD);//设置使用互联网模式
            engine.setOpenVad(false, null);//关闭日志
            engine.setServerApi("wss://api.cloud.ssapi.cn");//设置服务地址

            JSONObject authMsg = engine.buildInitJson("", "");
            engine.setInitCfg(authMsg);//认证信息

            engine.connectCloud();//连接服务

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public String getSessionId()
    {
        // Returns the engine's record file value as the session id.
        return engine.getRecordFile();
    }

    public void cancel()
    {
        engine.cancel();
    }
}
