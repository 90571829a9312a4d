package net.fenrezo.xuelec2.api;

import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.annotation.POST;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.xuelec2.question.model.Re_PracticeRecordList;
import net.fenrezo.xuelec2.sys.model.RE_ScoreSummary;

/**
 * The practice-statistics screens' name for the server calls. Calls the common ApiService holds
 * are pointed at it by their callers; the two here have no endpoint in the ApiService interfaces,
 * so they take the project's own paths, named after the calls.
 */
public final class ApiClient {

    private ApiClient() {
    }

    public static final class QuestionApi {

        private static final Endpoints SERVICE = HttpEngine.getInstance().createService(Endpoints.class);

        private QuestionApi() {
        }

        public static XLCall<RE_ScoreSummary> getScoreSummary(String exerciseId) {
            return SERVICE.getScoreSummary(exerciseId);
        }

        public static XLCall<Re_PracticeRecordList> getPracticeRecords(String lastCreateTime) {
            return SERVICE.getPracticeRecords(lastCreateTime);
        }
    }

    interface Endpoints {
        @POST(value = "autonomic/scoreSummary")
        XLCall<RE_ScoreSummary> getScoreSummary(@Param(value = "exerciseId") String exerciseId);

        @POST(value = "autonomic/practiceRecords")
        XLCall<Re_PracticeRecordList> getPracticeRecords(@Param(value = "lastCreateTime") String lastCreateTime);
    }
}
