/*
 * Response body listing subjects, each with a subject id, a name and a count of wrong times.
 */
package net.fenrezo.xuelec2.wrongcoach.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_CorrectSubject extends RE_Result {

    public List<WrapperDTO> wrapper;

    public static class WrapperDTO {
        public String subjectId;
        public String subjectName = "";

        public int wrongTimes;
    }
}
