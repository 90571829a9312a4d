/*
 * Builds an integrity result from scoring JSON: the integer "integrity" score plus lists of the
 * words the speaker added or omitted compared with the reference text. Each word entry's "dp_type"
 * decides which list it joins. parse reads words directly from "details", while parseSentences
 * reads each sentence's "snt_details", so all sentences feed the same two lists in order.
 */
package net.fenrezo.android.evaluation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegrityResult
{

    public final static int DP_MATCH = 0;
    public final static int DP_ADDED = 1; //增加字
    public final static int DP_OMITTED = 2; //遗漏字

    public int integrity;

    public List<String> addedWords; //增加字列表，DP_ADDED
    public List<String> omittedWords; //遗漏字列表，DP_OMITTED

    public static IntegrityResult parse(JSONObject result)
    {
        if (result == null)
            return null;

        IntegrityResult integrityResult = new IntegrityResult();

        // Both lists are created before collecting, so callers get empty lists rather than null
        // when nothing was added or omitted.
        integrityResult.addedWords = new ArrayList<>();
        integrityResult.omittedWords = new ArrayList<>();

        integrityResult.integrity = result.optInt("integrity");
        collectWords(result.optJSONArray("details"), integrityResult);

        return integrityResult;
    }

    public static void collectWords(JSONArray words, IntegrityResult integrityResult)
    {
        if (words == null || words.length() == 0)
            return;

        for (int i = 0, count = words.length(); i < count; i++)
        {
            JSONObject word = words.optJSONObject(i);
            // A missing "dp_type" counts as a match, so only entries explicitly marked as added or
            // omitted are collected. Entries with an empty "char" are dropped, and any other type
            // value is ignored.
            int dpType = word.optInt("dp_type", DP_MATCH);
            if (dpType == DP_MATCH)
                continue;

            String wordText = word.optString("char");
            if (TextUtils.isEmpty(wordText))
                continue;

            if (dpType == DP_ADDED)
                integrityResult.addedWords.add(wordText);
            else if (dpType == DP_OMITTED)
                integrityResult.omittedWords.add(wordText);
        }
    }

    public static IntegrityResult parseSentences(JSONObject result)
    {
        if (result == null)
            return null;

        IntegrityResult integrityResult = new IntegrityResult();
        integrityResult.integrity = result.optInt("integrity");

        integrityResult.addedWords = new ArrayList<>();
        integrityResult.omittedWords = new ArrayList<>();

        JSONArray details = result.optJSONArray("details");
        for (int i = 0; i < details.length(); i++)
        {
            collectWords(details.optJSONObject(i).optJSONArray("snt_details"), integrityResult);
        }

        return integrityResult;
    }
}
