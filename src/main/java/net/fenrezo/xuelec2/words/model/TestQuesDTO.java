/*
 * One serializable test question used in both test and result data. It holds the options and the
 * correct one, the ids, the text with and without pauses, standard and US phonetics and audio, and
 * translations. After answering it also holds the user's answer and rw.
 */
package net.fenrezo.xuelec2.words.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TestQuesDTO implements Serializable {

    public ArrayList<String> options;
    public String testWordId;
    public String wordId;
    public String content;
    public String contentWithPause;
    public String usAudioKey;
    public String usPhoneticSymbol;
    public String standardPhoneticSymbol;
    public String standardAudioKey;
    public String correctOption;
    public String translation;
    public ArrayList<WordTranslationDTO> translationList;
    public String userAnswerContent;
    public int wordType;
    public int rw;

}
