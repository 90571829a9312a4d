/*
 * Response type whose wrapper is the list of practice records itself.
 */
package net.fenrezo.xuelec2.question.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class Re_PracticeRecordList extends RE_Result {

    public List<PracticeRecordsDTO> wrapper;
}
