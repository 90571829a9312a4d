/*
 * One serializable word with its context. It holds counts of new, skilled and total words, its
 * unit and book, and its text with and without pauses. It also carries standard and US phonetics
 * with audio keys, translations, a sample sentence with its translation and audio, a post-test
 * marker, and a visibility flag that starts false.
 */
package net.fenrezo.xuelec2.words.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WordDTO implements Serializable {

    public int newWordCount;
    public String wordId;
    public String unitName;
    public String content;
    public String contentWithPause;
    public int totalWordNum;
    public int degree;
    public String standardAudioKey;
    public int skilledWordCount;
    public String standardPhoneticSymbol;
    public String translation;
    public int studentWordStatId;
    public String bookName;
    public String sampleSentence;
    public String sampleSentenceTrans;
    public ArrayList<WordTranslationDTO> translationList;
    public String usAudioKey;
    public String usPhoneticSymbol;
    public String sampleSentenceAudioKey;
    public int finishedPostTest;
    public boolean isVisible = false;
}
