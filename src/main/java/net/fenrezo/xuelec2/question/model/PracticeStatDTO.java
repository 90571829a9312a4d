/*
 * Plain holder for one challenge's score, rate, id, summary and timing, listed by RE_PracticeStat.
 */
package net.fenrezo.xuelec2.question.model;

public class PracticeStatDTO {


    public int score;


    public int rate;


    public String challengeId;


    public String scoreAbstract;


    public long duration;

    public long challengeTime;
}
