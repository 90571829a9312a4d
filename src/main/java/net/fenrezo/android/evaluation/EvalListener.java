package net.fenrezo.android.evaluation;

import org.json.JSONObject;

/*
 *  认知智能平台事件回调接口
 */
public abstract class EvalListener
{

    /**
     * 录音开始事件
     */
    public abstract void onStart();

    /**
     * 返回评测结果
     */
    public abstract void onScore(int overallScore, JSONObject result);

    /**
     * 评测过程中出现错误
     */
    public abstract void onError();

    /**
     * 实评中返回识别结果
     */
    public void onPartialResult(JSONObject result)
    {

    }
}
