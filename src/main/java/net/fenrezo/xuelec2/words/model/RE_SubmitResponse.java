/*
 * Result returned by submitSmartWord: book and unit names, duration, and right and wrong counts.
 * It also holds the submitted word's detail: standard and US phonetic symbols with audio keys, the
 * user's answer, word id, word type and rw.
 */
package net.fenrezo.xuelec2.words.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SubmitResponse extends RE_Result {

    public WrapperDTO wrapper;

    public static class WrapperDTO {

        public String bookName;
        public String unitName;
        public long duration;
        public int rightQuenum;
        public int wrongQuenum;
        public WordDetailDto wordDetail;

        public static class WordDetailDto {

            public String content;
            public String standardPhoneticSymbol;
            public String standardAudioKey;
            public String usPhoneticSymbol;
            public String usAudioKey;
            public String userAnswerContent;
            public int wordId;
            public int wordType;
            public int rw;
        }
    }
}
