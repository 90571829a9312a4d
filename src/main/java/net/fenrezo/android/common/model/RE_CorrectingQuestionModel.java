package net.fenrezo.android.common.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * exercise/correct answer.
 */
public class RE_CorrectingQuestionModel extends RE_Result {
}
