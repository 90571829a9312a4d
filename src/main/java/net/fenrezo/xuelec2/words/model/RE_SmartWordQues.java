/*
 * Result whose wrapper is the single WordDTO that loadSmartWordQuestion delivers.
 */
package net.fenrezo.xuelec2.words.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SmartWordQues extends RE_Result {

    public WordDTO wrapper;

}
