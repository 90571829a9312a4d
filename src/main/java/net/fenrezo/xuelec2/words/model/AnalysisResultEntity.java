/*
 * Holds the outcome of one scoring analysis in one of three states. It starts not yet analysed
 * (init, also run by the constructor), then becomes either analysed without success (fail, score
 * 0) or succeeded with a score.
 */
package net.fenrezo.xuelec2.words.model;

public class AnalysisResultEntity {

    public boolean success;
    /***** 分数 *****/
    public int score;
    /***** 是否解析得到结果 *****/
    public boolean hasAnalysis;

    public AnalysisResultEntity() {
        init();
    }

    public void init() {
        success = false;
        score = 0;
        hasAnalysis = false;
    }

    public void fail() {
        success = false;
        score = 0;
        hasAnalysis = true;
    }

    public void success(int score) {
        success = true;
        this.score = score;
        hasAnalysis = true;
    }
}
