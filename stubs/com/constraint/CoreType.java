package com.constraint;

/**
 * Stand-in for the speech-scoring SDK's CoreType (not served by any registry): the values the engine
 * passes in its configuration JSON.
 */
public enum CoreType {
    EN_WORD_SCORE("en.word.score"),
    EN_SENT_SCORE("en.sent.score"),
    EN_PRED_SCORE("en.pred.score"),
    CN_WORD_SCORE("cn.word.score"),
    CN_SENT_SCORE("cn.sent.score"),
    CN_PRED_SCORE("cn.pred.score");

    private final String value;

    CoreType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
