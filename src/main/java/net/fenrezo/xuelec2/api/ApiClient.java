package net.fenrezo.xuelec2.api;

import net.fenrezo.android.core.http.HttpEngine;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.xuelec2.question.model.Re_PracticeRecordList;
import net.fenrezo.xuelec2.sys.model.RE_ScoreSummary;

/**
 * The practice-statistics screens' name for the server calls. Calls the common ApiService holds
 * are pointed at it by their callers; the ones here have no endpoint in the ApiService interfaces,
 * so they carry no @POST and every request ends in onReqFailed.
 */
public final class ApiClient {

    private ApiClient() {
    }

    public static final class QuestionApi {

        private static final NoEndpoint SERVICE = HttpEngine.getInstance().createService(NoEndpoint.class);

        private QuestionApi() {
        }

        public static XLCall<RE_ScoreSummary> getScoreSummary(String exerciseId) {
            return SERVICE.getScoreSummary(exerciseId);
        }

        public static XLCall<Re_PracticeRecordList> getPracticeRecords(String lastCreateTime) {
            return SERVICE.getPracticeRecords(lastCreateTime);
        }
    }

    interface NoEndpoint {
        XLCall<RE_ScoreSummary> getScoreSummary(@Param(value = "exerciseId") String exerciseId);

        XLCall<Re_PracticeRecordList> getPracticeRecords(@Param(value = "lastCreateTime") String lastCreateTime);
    }
}
