/*
 * Reduces a scoring result JSON to three fluency numbers: an overall score, a speed class (low,
 * medium or high) and a pause value. parse reads all three from a single "fluency" object.
 * parseDetails takes the overall from the top-level "fluency" field and combines the per-sentence
 * entries of "details", summing pauses and choosing the speed class by majority vote.
 */
package net.fenrezo.android.evaluation;

import org.json.JSONArray;
import org.json.JSONObject;

public class FluencyResult
{

    public final static int SPEED_LOW = 0;
    public final static int SPEED_MEDIUM = 1;
    public final static int SPEED_HIGH = 2;

    public int overall;
    public int speed;
    public int pause;

    public static FluencyResult parse(JSONObject result)
    {
        if (result == null)
            return null;

        JSONObject fluency = result.optJSONObject("fluency");

        if (fluency == null)
            return null;

        FluencyResult fluencyResult = new FluencyResult();
        fluencyResult.overall = fluency.optInt("overall");
        fluencyResult.speed = fluency.optInt("speed");
        fluencyResult.pause = fluency.optInt("pause");

        return fluencyResult;
    }


    public static FluencyResult parseDetails(JSONObject result)
    {
        if (result == null)
            return null;

        FluencyResult fluencyResult = new FluencyResult();
        fluencyResult.overall = result.optInt("fluency");

        JSONArray details = result.optJSONArray("details");

        int sentCount = details.length(), lowSpeedCount = 0, mediumSpeedCount = 0, highSpeedCount = 0;
        for (int i = 0; i < sentCount; i++)
        {
            JSONObject snt_details = details.optJSONObject(i);
            JSONObject fluency = snt_details.optJSONObject("fluency");
            // Pauses accumulate across sentences, so the result is the total pause value, not an
            // average.
            fluencyResult.pause += fluency.optInt("pause");

            int speed = fluency.optInt("speed");

            if (speed == SPEED_LOW)
                lowSpeedCount++;
            else if (speed == SPEED_MEDIUM)
                mediumSpeedCount++;
            else if (speed == SPEED_HIGH)
                highSpeedCount++;
        }

        // Ties resolve away from high. High must beat both other counts strictly, and low must
        // strictly beat medium; otherwise medium wins. For example, counts of low 2, medium 2 and
        // high 1 give medium, and an empty details array (all counts 0) also gives medium.
        if (highSpeedCount > lowSpeedCount && highSpeedCount > mediumSpeedCount)
            fluencyResult.speed = SPEED_HIGH;
        else if (lowSpeedCount > mediumSpeedCount)
            fluencyResult.speed = SPEED_LOW;
        else
            fluencyResult.speed = SPEED_MEDIUM;

        return fluencyResult;
    }

    public static String speedLabel(int speed)
    {
        String label;
        switch (speed)
        {
            case SPEED_LOW:
                label = "";
                break;
            case SPEED_HIGH:
                label = "";
                break;
            case SPEED_MEDIUM:
            default:
                label = "";
        }
        return label;
    }
}
