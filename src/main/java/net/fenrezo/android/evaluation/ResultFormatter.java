/*
 * Turns scoring JSON into HTML-style text in which each word of the reference text sits inside a
 * font tag coloured by its state: normal, low score or inserted. The public format methods differ
 * only in where they find the word list, and all of them hand it to formatWords. formatWords walks
 * the reference text and the word list in step, and appendWord opens a new tag only when the state
 * changes. The class also wraps text lists as JSON arrays and counts characters up to the last
 * matched word.
 */
package net.fenrezo.android.evaluation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultFormatter
{

    /**
     * This sentinel serves both as the initial "no tag open yet" state and as the default score,
     * so it must not collide with a real state code or a real score.
     */
    private static final int NO_SCORE = -3301;

    private static final char[] PUNCTUATION = {};
    private static final int STATE_NORMAL = 1;
    private static final int STATE_LOW_SCORE = 2;
    private static final int STATE_INSERTED = 3;
    private static final int UNSCORED = NO_SCORE;

    /**
     * Wraps each text into a {"text": ...} object; null for a null or empty list.
     */
    public static JSONArray toJsonArray(List<String> texts)
    {
        if (texts == null || texts.size() == 0)
            return null;

        JSONArray array = new JSONArray();
        for (int i = 0; i < texts.size(); i++)
        {
            try
            {
                JSONObject text = new JSONObject();
                text.put("text", texts.get(i));
                array.put(text);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return array;
    }

    private static boolean isPunctuation(char ch)
    {
        for (char ch2 : PUNCTUATION)
            if (ch2 == ch)
                return true;
        return false;
    }

    public static String formatResult(JSONObject jsonScoreResult, String normalColor, String lowscoreColor)
    {

        // Returns null when there is no "result" object; the low-score threshold is fixed at 60
        // here.
        JSONObject initialResult = jsonScoreResult.optJSONObject("result");

        //<Font Color='#ff0000'>结果</Font>
        return initialResult == null ? null : formatWords(jsonScoreResult.optString("refText"),
                                                          initialResult.optJSONArray("realtime_details"),
                                                          60, normalColor, lowscoreColor, lowscoreColor);
    }

    public static String formatSentence(String originText, JSONObject details, int lowScore, String normalColor,
                                        String lowscoreColor, String insColor)
    {

        JSONArray sentenceDetails = details.optJSONArray("details");

        int count = sentenceDetails.length();
        if (count == 0)
            return null;

        JSONArray array = new JSONArray();
        int k = 0;
        for (int i = 0; i < count; i++)
        {
            JSONObject sentence = sentenceDetails.optJSONObject(i);
            JSONArray sntDetails = sentence.optJSONArray("snt_details");
            if (sntDetails.length() == 0)
                continue;

            for (int j = 0; j < sntDetails.length(); j++)
            {
                try
                {
                    // Words from all sentences are copied into one array at consecutive indices k,
                    // skipping empty sentences, so formatWords sees a single flat list in reading
                    // order.
                    array.put(k, sntDetails.optJSONObject(j));
                    k++;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return formatWords(originText, array, lowScore, normalColor, lowscoreColor, insColor);
    }

    public static String formatDetails(String originText, JSONObject details, int lowScore, String normalColor,
                                       String lowscoreColor, String insColor)
    {

        JSONArray detailsArray = details.optJSONArray("details");
        return formatWords(originText, detailsArray, lowScore, normalColor, lowscoreColor, insColor);
    }

    private static String formatWords(String originText, JSONArray detailsArray, int lowScore, String normalColor,
                                      String lowscoreColor, String insColor)
    {

        StringBuilder buffer = new StringBuilder();

        int contentLength = originText.length();
        int wordsCount = detailsArray.length();
        int state = UNSCORED;
        int i = 0, k = 0;
        // Both cursors advance together. i moves through the reference text by the length of each
        // word's "char" and k moves one word at a time. The loop stops when either one runs out,
        // so any trailing text or trailing words are left out.
        while (i < contentLength && k < wordsCount)
        {
            char ch = originText.charAt(i);
            if (isPunctuation(ch))
            {
                buffer.append(ch);
                i++;
                continue;
            }
            JSONObject word = detailsArray.optJSONObject(k);
            String orgWord = word.optString("char");
            i += orgWord.length();
            state = appendWord(orgWord, word, state, buffer, lowScore, normalColor, lowscoreColor, insColor);
            k++;
        }

        // appendWord never closes the tag of the current run, so the last run is closed here.
        if (buffer.length() > 0)
            buffer.append("</font>");

        return buffer.toString().replaceAll("\n", "");
    }

    private static int appendWord(String orgWord, JSONObject word, int lastState, StringBuilder buffer, int lowScore,
                                  String normalColor, String lowScoreColor, String insColor)
    {

        int state;
        // Added words are always inserted. Other words are normal unless they carry a score below
        // lowScore, so a word without a score stays normal. With lowScore 60, a score of 59 is low
        // and a score of 60 is normal.
        int type = word.optInt("dp_type", IntegrityResult.DP_MATCH);
        if (type == IntegrityResult.DP_ADDED)
        {
            state = STATE_INSERTED;
        }
        else
        {
            state = STATE_NORMAL;
            int score = word.optInt("score", UNSCORED);
            if (score != UNSCORED && score < lowScore)
                state = STATE_LOW_SCORE;
        }

        // Consecutive words in the same state share one tag. For states normal, normal, low, the
        // output is a normal tag holding "ab", a closing tag, then a low tag holding "c", which
        // formatWords closes later.
        if (state == lastState)
        {
            buffer.append(orgWord);
        }
        else
        {
            //<Font
            if (lastState != UNSCORED)
                buffer.append("</font>");
            // No closing tag is written before the first word, because lastState is still the
            // sentinel at that point.
            if (state == STATE_INSERTED)
                normalColor = insColor;
            else if (state == STATE_LOW_SCORE)
                normalColor = lowScoreColor;

            //color='#ff0000'>
            buffer.append("<font color='").append(normalColor).append("'>");
            //结果</Font >
            buffer.append(orgWord);
        }
        return state;
    }

    /**
     * 截止到评分成功的字符总数（包括整数后一个标点符号）
     */
    public static int getCharCount(JSONObject scoreResult)
    {
        int count = 0;
        JSONObject result;
        if ((result = scoreResult.optJSONObject("result")) != null)
        {
            JSONArray array = result.optJSONArray("realtime_details");
            int lastScoredWordIndex = -1;
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject word = array.optJSONObject(i);
                int type = word.optInt("dp_type", IntegrityResult.DP_MATCH);
                if (type == IntegrityResult.DP_MATCH)
                {
                    lastScoredWordIndex = i;
                }
            }

            // Each entry up to and including the last matched word counts its characters plus one
            // for a following punctuation mark, including added entries that come before it. For
            // example, matched words "ab" and "c" give 3 + 2 = 5.
            for (int i = 0; i <= lastScoredWordIndex; i++)
            {
                JSONObject word = array.optJSONObject(i);
                count++;//包括标点符号
                count += word.optString("char").length();
            }

        }

        return count;
    }
}
