/*
 * Extracts the "pron" pronunciation score and the characters that scored below the pass mark of
 * 60. parse checks a flat "details" word list, while parseSentences walks each sentence's
 * "snt_details"; both fill the list through collectErrorChars.
 */
package net.fenrezo.android.evaluation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PronResult
{

    public final static int PASS_SCORE = 60;

    public int pronunciation;

    public List<String> errorChars;

    public static PronResult parse(JSONObject result)
    {
        PronResult pronResult = new PronResult();

        pronResult.pronunciation = result.optInt("pron");
        JSONArray details = result.optJSONArray("details");
        // errorChars stays null when there are no details, so callers must tell null apart from an
        // empty list; parseSentences behaves the same way.
        if (details != null && details.length() != 0)
        {
            pronResult.errorChars = new ArrayList<>();
            collectErrorChars(details, pronResult);
        }
        return pronResult;
    }

    public static PronResult parseSentences(JSONObject result)
    {
        PronResult pronResult = new PronResult();
        pronResult.pronunciation = result.optInt("pron");

        JSONArray details = result.optJSONArray("details");
        if (details == null || details.length() == 0)
            return pronResult;

        pronResult.errorChars = new ArrayList<>();

        for (int i = 0; i < details.length(); i++)
        {
            collectErrorChars(details.optJSONObject(i).optJSONArray("snt_details"), pronResult);
        }

        return pronResult;
    }

    private static void collectErrorChars(JSONArray wordsDetails, PronResult pronResult)
    {
        if (wordsDetails == null || wordsDetails.length() == 0)
            return;

        for (int i = 0; i < wordsDetails.length(); i++)
        {
            JSONObject detail = wordsDetails.optJSONObject(i);
            // A word without a "score" reads as 0 and is therefore counted as an error, while a
            // score of exactly 60 passes.
            if (detail.optInt("score") < PASS_SCORE)
                pronResult.errorChars.add(detail.optString("char"));
        }
    }
}
