package net.fenrezo.android.common.model;

/**
 * One corrected question sent with exercise/correct.
 */
public class CorrectingQuestionModel {
}
