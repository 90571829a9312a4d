/*
 * Stand-in for the backend's quiz part (see StubServer): a unit's timed quiz (mission/*), the
 * wrong-question coach (correct/*), a book's diagnosis test (diacrisis/*) and the solution VIP
 * status (stuCoach/tagMooc, never VIP). Questions come from "questions" of the data file; the
 * given answers are scored against the data's correct ones. A scored quiz joins "challenges"; a
 * question answered wrong joins the user's "wrongQuestions", and one put right in the coach
 * leaves them when its right answer is submitted.
 */
package server;

import static server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class QuizEndpoints {

    private final StubServer server;
    /** challengeId → what was asked and answered. */
    private final Map<String, Challenge> challenges = new LinkedHashMap<>();
    private int nextId = 1;

    private static final class Challenge {
        final String id;
        final String userId;
        final List<JsonObject> questions;
        /** queId → the answer given (a M_C2UserAnswer as JSON). */
        final Map<String, JsonObject> answers = new LinkedHashMap<>();
        final long start;
        long useTime;
        String unitId;

        Challenge(String id, String userId, List<JsonObject> questions, long start) {
            this.id = id;
            this.userId = userId;
            this.questions = questions;
            this.start = start;
        }
    }

    QuizEndpoints(StubServer s) {
        this.server = s;
        s.secured("mission/challenge", this::missionChallenge);
        s.secured("mission/submit", this::missionSubmit);
        s.secured("mission/detailAnswers", this::detailAnswers);
        s.secured("mission/exit", r -> StubServer.ok(""));
        s.secured("correct/subjects", this::correctSubjects);
        s.secured("correct/challenge", this::correctChallenge);
        s.secured("correct/submitQuest", this::correctSubmit);
        s.secured("correct/challengeEnd", this::correctEnd);
        s.secured("correct/detailAnswers", this::detailAnswers);
        s.secured("diacrisis/challenge", this::diacrisisChallenge);
        s.secured("diacrisis/submit", this::diacrisisSubmit);
        s.secured("diacrisis/detailAnswers", this::diacrisisDetail);
        s.secured("diacrisis/feedback", r -> r.param("queId") == null || r.param("fbContent") == null
                ? StubServer.fail("400", "缺少参数") : StubServer.ok("反馈成功"));
        // No membership and no free views: the app's check (isOut 1 lets the solution through)
        // keeps the solution behind the purchase dialog.
        s.secured("stuCoach/tagMooc", r -> {
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("isOut", 0);
            wrapper.addProperty("limitNum", 0);
            return StubServer.ok("", wrapper);
        });
    }

    // ---- data

    private JsonArray array(String name) {
        if (!server.data().has(name)) {
            server.data().add(name, new JsonArray());
        }
        return server.data().getAsJsonArray(name);
    }

    private String subjectOf(JsonObject question) {
        JsonObject unit = server.find("units", "unitId", str(question, "unitId"));
        return str(server.find("books", "bookId", str(unit, "bookId")), "subjectId");
    }

    private List<JsonObject> questionsOfUnit(String unitId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : server.all("questions")) {
            if (str(q, "unitId").equals(unitId)) {
                list.add(q);
            }
        }
        return list;
    }

    private Challenge open(String userId, List<JsonObject> questions) {
        Challenge c = new Challenge("ch" + nextId++, userId, questions, server.now());
        challenges.put(c.id, c);
        return c;
    }

    private Challenge challenge(StubServer.Request r, String key) {
        Challenge c = challenges.get(String.valueOf(r.param(key)));
        return c != null && c.userId.equals(r.userId()) ? c : null;
    }

    /** The knowledge points of a question: the tags of its unit that its "tags" name. */
    private JsonArray tagsOf(JsonObject q) {
        JsonArray tags = new JsonArray();
        JsonObject unit = server.find("units", "unitId", str(q, "unitId"));
        if (q.has("tags") && unit != null && unit.has("tags")) {
            for (JsonElement id : q.getAsJsonArray("tags")) {
                for (JsonElement t : unit.getAsJsonArray("tags")) {
                    if (str(t.getAsJsonObject(), "tId").equals(id.getAsString())) {
                        tags.add(t.deepCopy());
                    }
                }
            }
        }
        return tags;
    }

    /** A question as the app reads it; with the given answer marked when there is one. */
    private JsonObject dto(JsonObject q, int sort, String challengeId, JsonObject given) {
        JsonObject o = new JsonObject();
        o.addProperty("queId", str(q, "queId"));
        o.addProperty("type", q.get("type").getAsInt());
        o.addProperty("content", str(q, "content"));
        o.addProperty("period", q.has("period") ? q.get("period").getAsInt() : 0);
        o.addProperty("sort", sort);
        o.addProperty("parentId", "");
        o.addProperty("wrappedQID", str(q, "queId"));
        o.addProperty("challengeId", challengeId);
        o.add("solution", q.has("solution") ? q.get("solution").deepCopy() : new JsonObject());
        o.add("qTags", tagsOf(q));
        JsonArray answers = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            JsonObject mine = given == null ? null : option(given, str(a, "answerId"));
            a.addProperty("isstuans", mine != null);
            if (mine != null) {
                a.addProperty("scontent", str(mine, "userAnswer"));
            }
            answers.add(a);
        }
        o.add("answers", answers);
        if (given != null) {
            o.addProperty("rw", right(q, given) ? 1 : 0);
        }
        return o;
    }

    private static JsonObject option(JsonObject given, String answerId) {
        if (given.has("answers") && given.get("answers").isJsonArray()) {
            for (JsonElement e : given.getAsJsonArray("answers")) {
                if (str(e.getAsJsonObject(), "answerId").equals(answerId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Fill-in (type 3): every blank holds its text; else the chosen options are the correct ones. */
    static boolean right(JsonObject q, JsonObject given) {
        JsonArray answers = q.getAsJsonArray("answers");
        if (q.get("type").getAsInt() == 3) {
            for (JsonElement e : answers) {
                JsonObject mine = option(given, str(e.getAsJsonObject(), "answerId"));
                if (mine == null || !str(mine, "userAnswer").trim().equals(str(e.getAsJsonObject(), "answerContent").trim())) {
                    return false;
                }
            }
            return answers.size() > 0;
        }
        Set<String> correct = new HashSet<>();
        for (JsonElement e : answers) {
            if (e.getAsJsonObject().get("iscorrect").getAsBoolean()) {
                correct.add(str(e.getAsJsonObject(), "answerId"));
            }
        }
        Set<String> chosen = new HashSet<>();
        if (given.has("answers") && given.get("answers").isJsonArray()) {
            for (JsonElement e : given.getAsJsonArray("answers")) {
                chosen.add(str(e.getAsJsonObject(), "answerId"));
            }
        }
        return !correct.isEmpty() && correct.equals(chosen);
    }

    /** answerJson: one answer or a list of them; stored by queId when the question is asked. */
    private static String take(Challenge c, String answerJson) {
        if (answerJson == null) {
            return "缺少参数：answerJson";
        }
        JsonElement parsed = JsonParser.parseString(answerJson);
        JsonArray list = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        if (parsed.isJsonObject()) {
            list.add(parsed);
        }
        for (JsonElement e : list) {
            String queId = str(e.getAsJsonObject(), "queId");
            boolean asked = false;
            for (JsonObject q : c.questions) {
                asked |= str(q, "queId").equals(queId);
            }
            if (!asked) {
                return "题目不在本次挑战中：" + queId;
            }
            c.answers.put(queId, e.getAsJsonObject());
        }
        return null;
    }

    private int rightCount(Challenge c) {
        int right = 0;
        for (JsonObject q : c.questions) {
            JsonObject given = c.answers.get(str(q, "queId"));
            if (given != null && right(q, given)) {
                right++;
            }
        }
        return right;
    }

    private void markWrong(Challenge c) {
        for (JsonObject q : c.questions) {
            JsonObject given = c.answers.get(str(q, "queId"));
            if (given == null || right(q, given)) {
                continue;
            }
            JsonObject known = null;
            for (JsonObject w : server.all("wrongQuestions")) {
                if (str(w, "userId").equals(c.userId) && str(w, "queId").equals(str(q, "queId"))) {
                    known = w;
                }
            }
            if (known == null) {
                known = new JsonObject();
                known.addProperty("userId", c.userId);
                known.addProperty("queId", str(q, "queId"));
                known.addProperty("wrongTimes", 0);
                array("wrongQuestions").add(known);
            }
            known.addProperty("wrongTimes", known.get("wrongTimes").getAsInt() + 1);
        }
    }

    private JsonArray questionList(Challenge c) {
        JsonArray list = new JsonArray();
        int sort = 1;
        for (JsonObject q : c.questions) {
            list.add(dto(q, sort++, c.id, c.answers.get(str(q, "queId"))));
        }
        return list;
    }

    // ---- mission

    /** A mission's quiz (home and missions send the exercise alone) or a unit's. */
    private JsonObject missionChallenge(StubServer.Request r) {
        String unitId = r.param("unitId");
        JsonObject mission = server.find("missions", "exerciseId", String.valueOf(r.param("exerciseId")));
        if ((unitId == null || unitId.isEmpty()) && mission != null && str(mission, "userId").equals(r.userId())) {
            unitId = str(mission, "unitId");
        }
        List<JsonObject> questions = questionsOfUnit(String.valueOf(unitId));
        if (questions.isEmpty()) {
            return StubServer.fail("404", "该单元没有题目");
        }
        Challenge c = open(r.userId(), questions);
        c.unitId = unitId;
        JsonObject reply = StubServer.ok("", questionList(c));
        reply.addProperty("challengeId", c.id);
        return reply;
    }

    /** Score (rank) 6..10 from the share right; a coin per right answer, two more for full marks. */
    private JsonObject missionSubmit(StubServer.Request r) {
        Challenge c = challenge(r, "challengeId");
        if (c == null) {
            return StubServer.fail("404", "挑战不存在");
        }
        String error = take(c, r.param("answerJson"));
        if (error != null) {
            return StubServer.fail("400", error);
        }
        c.useTime = server.now() - c.start;
        int total = c.questions.size();
        int right = rightCount(c);
        int score = 6 + right * 4 / total;
        String rank = "DCBAS".substring(score - 6, score - 5) + "级";
        markWrong(c);
        JsonObject record = new JsonObject();
        record.addProperty("challengeId", c.id);
        record.addProperty("userId", c.userId);
        record.addProperty("unitId", c.unitId);
        record.addProperty("exerciseId", String.valueOf(r.param("exerciseId")));
        record.addProperty("score", score);
        record.addProperty("rate", right * 100 / total);
        record.addProperty("duration", c.useTime);
        record.addProperty("challengeTime", server.now());
        record.addProperty("scoreAbstract", rank);
        array("challenges").add(record);
        int coins = right + (right == total ? 2 : 0);
        JsonObject user = null;
        for (JsonObject u : server.all("users")) {
            if (str(u.getAsJsonObject("profile"), "userid").equals(c.userId)) {
                user = u;
            }
        }
        if (user != null && user.has("balanceAmount")) {
            user.addProperty("balanceAmount", user.get("balanceAmount").getAsInt() + coins);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("challengeId", c.id);
        wrapper.addProperty("score", score);
        wrapper.addProperty("useTime", (int) c.useTime);
        wrapper.addProperty("rightNum", right);
        wrapper.addProperty("wrongNum", total - right);
        wrapper.addProperty("scoreAbstract", rank);
        wrapper.addProperty("scoreContext", "答对" + right + "题，共" + total + "题");
        wrapper.addProperty("goldenCoin", coins);
        JsonArray checks = new JsonArray();
        for (JsonObject q : c.questions) {
            JsonObject given = c.answers.get(str(q, "queId"));
            JsonObject check = new JsonObject();
            check.addProperty("questionId", str(q, "queId"));
            check.addProperty("resultCode", given != null && right(q, given) ? 1 : 0);
            checks.add(check);
        }
        wrapper.add("correctingQuestions", checks);
        return StubServer.ok("", wrapper);
    }

    /** mission/ and correct/detailAnswers: the answered questions and the counts. */
    private JsonObject detailAnswers(StubServer.Request r) {
        Challenge c = challenge(r, "challengeId");
        if (c == null) {
            return StubServer.fail("404", "挑战不存在");
        }
        int right = rightCount(c);
        int answered = c.answers.size();
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("rightNum", right);
        wrapper.addProperty("wrongNum", answered - right);
        wrapper.addProperty("rate", c.questions.isEmpty() ? 0 : right * 100 / c.questions.size());
        wrapper.addProperty("useTime", c.useTime);
        wrapper.addProperty("totalLeftNum", wrongOf(c.userId, null).size());
        wrapper.addProperty("above", "<p>本次订正" + answered + "题</p>");
        wrapper.addProperty("below", "<p>答对" + right + "题</p>");
        wrapper.add("questionList", questionList(c));
        return StubServer.ok("", wrapper);
    }

    // ---- wrong-question coach

    private List<JsonObject> wrongOf(String userId, String subjectId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : server.all("wrongQuestions")) {
            JsonObject q = server.find("questions", "queId", str(w, "queId"));
            if (q != null && str(w, "userId").equals(userId) && (subjectId == null || subjectOf(q).equals(subjectId))) {
                list.add(w);
            }
        }
        return list;
    }

    private JsonObject correctSubjects(StubServer.Request r) {
        JsonArray wrapper = new JsonArray();
        for (JsonObject s : server.all("subjects")) {
            int times = 0;
            for (JsonObject w : wrongOf(r.userId(), str(s, "subjectId"))) {
                times += w.get("wrongTimes").getAsInt();
            }
            if (times > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("subjectId", str(s, "subjectId"));
                item.addProperty("subjectName", str(s, "subjectName"));
                item.addProperty("wrongTimes", times);
                wrapper.add(item);
            }
        }
        return StubServer.ok("", wrapper);
    }

    private JsonObject coachReply(Challenge c) {
        JsonObject reply = StubServer.ok("", questionList(c));
        reply.addProperty("challengeId", c.id);
        return reply;
    }

    private JsonObject correctChallenge(StubServer.Request r) {
        List<JsonObject> questions = new ArrayList<>();
        for (JsonObject w : wrongOf(r.userId(), String.valueOf(r.param("subjectId")))) {
            questions.add(server.find("questions", "queId", str(w, "queId")));
        }
        if (questions.isEmpty()) {
            return StubServer.fail("404", "该科目没有错题");
        }
        return coachReply(open(r.userId(), questions));
    }

    /** A question answered right here leaves the wrong list at once. */
    private JsonObject correctSubmit(StubServer.Request r) {
        Challenge c = challenge(r, "challengeId");
        if (c == null) {
            return StubServer.fail("404", "挑战不存在");
        }
        String error = take(c, r.param("answerJson"));
        if (error != null) {
            return StubServer.fail("400", error);
        }
        c.useTime = server.now() - c.start;
        JsonArray wrong = array("wrongQuestions");
        for (JsonObject q : c.questions) {
            JsonObject given = c.answers.get(str(q, "queId"));
            if (given != null && right(q, given)) {
                for (int i = wrong.size() - 1; i >= 0; i--) {
                    JsonObject w = wrong.get(i).getAsJsonObject();
                    if (str(w, "userId").equals(c.userId) && str(w, "queId").equals(str(q, "queId"))) {
                        wrong.remove(i);
                    }
                }
            }
        }
        return StubServer.ok("提交成功");
    }

    /** Ends the coach midway: the time taken so far. */
    private JsonObject correctEnd(StubServer.Request r) {
        Challenge c = challenge(r, "challengeId");
        if (c == null) {
            return StubServer.fail("404", "挑战不存在");
        }
        c.useTime = server.now() - c.start;
        return StubServer.ok("");
    }

    // ---- diagnosis

    private JsonObject diacrisisChallenge(StubServer.Request r) {
        List<JsonObject> questions = new ArrayList<>();
        for (JsonObject u : server.all("units")) {
            if (str(u, "bookId").equals(String.valueOf(r.param("bookId")))) {
                questions.addAll(questionsOfUnit(str(u, "unitId")));
            }
        }
        if (questions.isEmpty()) {
            return StubServer.fail("404", "该教材没有诊断题");
        }
        return coachReply(open(r.userId(), questions));
    }

    private JsonObject diacrisisSubmit(StubServer.Request r) {
        Challenge c = challenge(r, "challengeId");
        if (c == null) {
            return StubServer.fail("404", "挑战不存在");
        }
        String error = take(c, r.param("answerJson"));
        if (error != null) {
            return StubServer.fail("400", error);
        }
        c.useTime = server.now() - c.start;
        markWrong(c);
        int right = rightCount(c);
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("diacrisisId", c.id);
        wrapper.addProperty("challengeId", c.id);
        wrapper.addProperty("useTime", (int) c.useTime);
        wrapper.addProperty("rightNum", right);
        wrapper.addProperty("wrongNum", c.questions.size() - right);
        wrapper.addProperty("scoreContext", "答对" + right + "题，共" + c.questions.size() + "题");
        return StubServer.ok("", wrapper);
    }

    private JsonObject diacrisisDetail(StubServer.Request r) {
        Challenge c = challenge(r, "diacrisisId");
        return c == null ? StubServer.fail("404", "诊断不存在") : coachReply(c);
    }
}
