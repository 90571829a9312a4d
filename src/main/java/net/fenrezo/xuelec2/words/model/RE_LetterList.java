/*
 * Result whose serializable wrapper holds two lists of LetterBean, one in random order and one in
 * sequence order.
 */
package net.fenrezo.xuelec2.words.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_LetterList extends RE_Result {

    public WrapperBean wrapper;

    public static class WrapperBean implements Serializable {

        public List<LetterBean> randomLetterList;
        public List<LetterBean> sequenceLetterList;

    }
}
