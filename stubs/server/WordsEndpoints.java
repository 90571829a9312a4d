/*
 * Stand-in for the backend's English part (see StubServer): the word book, word exercises, tests
 * and reviews (enword/*), letters, sentences and the paragraph (ensentence/*). Reads "books",
 * "units", "words", "sentences", "letters" and "paragraphs" of the data file; what a user has
 * practised is kept in the user's "wordRecords" (per mode and word), "newWords", "placementTests",
 * "letterScores" and "sentenceRecords". The licence is the user's "enwordAuthority". Every audio
 * URL it names serves one short clip (stubs/server/clip.mp3).
 * Modes (itemType): 1 memory, 2 write, 3 dictation; 4..7 sentence kinds, 8 paragraph.
 */
package server;

import static server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WordsEndpoints {

    static final int PASS_SCORE = 60;
    static final String CLIP = "stubs/server/clip.mp3";

    private final StubServer server;
    /** testId -> the test's words and mode. */
    private final Map<String, JsonObject> tests = new LinkedHashMap<>();
    private int nextTestId = 1;
    /** The one short clip served for every audio URL the records name. */
    private final byte[] clip;

    WordsEndpoints(StubServer s) throws IOException {
        this.server = s;
        this.clip = Files.readAllBytes(Paths.get(CLIP));
        s.secured("enword/inAuthority", this::inAuthority);
        s.secured("enword/reviewStat", this::reviewStat);
        s.secured("enword/reviewBooks", this::reviewBooks);
        s.secured("enword/exercise/units", this::exerciseUnits);
        s.secured("enword/exercise/start", r -> startWord(r, wordsOfUnit(r.param("unitId")), false));
        s.secured("enword/exercise/submit", this::submitWord);
        s.secured("enword/bookreview/start", r -> startWord(r, wordsOfBook(r.param("bookId")), true));
        s.secured("enword/bookreview/submit", this::submitWord);
        s.secured("enword/test/start", this::startTest);
        s.secured("enword/test/submit", this::submitTest);
        s.secured("enword/exercise/stat", this::exerciseStat);
        s.secured("enword/statWord", this::statWord);
        s.secured("enword/units", this::units);
        s.secured("enword/getWords", this::getWords);
        s.secured("enword/setNewWord", this::setNewWord);
        s.secured("ensentence/letterList", this::letterList);
        s.secured("ensentence/letter/submit", this::submitLetter);
        s.secured("ensentence/exercise/start", this::startSentence);
        s.secured("ensentence/exercise/submit", this::submitSentence);
        s.secured("ensentence/article/start", this::startArticle);
        s.secured("ensentence/article/submit", this::submitArticle);
    }

    // ---- data

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static int intParam(StubServer.Request r, String name) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject obj(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonObject()) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    private JsonObject user(StubServer.Request r) {
        return server.account.user(r);
    }

    private List<JsonObject> unitsOf(String bookId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : server.all("units")) {
            if (str(u, "bookId").equals(bookId)) {
                list.add(u);
            }
        }
        return list;
    }

    private List<JsonObject> wordsOfUnit(String unitId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : server.all("words")) {
            if (str(w, "unitId").equals(unitId)) {
                list.add(w);
            }
        }
        return list;
    }

    private List<JsonObject> wordsOfBook(String bookId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : unitsOf(bookId)) {
            list.addAll(wordsOfUnit(str(u, "unitId")));
        }
        return list;
    }

    private String bookOfUnit(String unitId) {
        return str(server.find("units", "unitId", unitId), "bookId");
    }

    /** The URL of a record's audio, under which the clip is served. */
    private String audio(String kind, String text) {
        String path = "audio/" + kind + "/" + text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_") + ".mp3";
        server.file(path, clip);
        return server.baseUrl() + path;
    }

    /** The user's record of a word in a mode: times, wrongTimes, rightTimes, lastRight, reviewTime. */
    private JsonObject record(JsonObject user, int mode, String wordId) {
        JsonObject byMode = obj(obj(user, "wordRecords"), String.valueOf(mode));
        return byMode.has(wordId) ? byMode.getAsJsonObject(wordId) : null;
    }

    private JsonObject recordFor(JsonObject user, int mode, String wordId) {
        JsonObject byMode = obj(obj(user, "wordRecords"), String.valueOf(mode));
        return obj(byMode, wordId);
    }

    /** A word is due for review in a mode when its last answer there was wrong. */
    private boolean isDue(JsonObject user, int mode, String wordId) {
        JsonObject rec = record(user, mode, wordId);
        return rec != null && num(rec, "lastRight") == 0;
    }

    private boolean isPassed(JsonObject user, int mode, String wordId) {
        JsonObject rec = record(user, mode, wordId);
        return rec != null && num(rec, "lastRight") == 1;
    }

    /** Rounded share of right answers, 0..100. */
    private static int degree(JsonObject rec) {
        int times = num(rec, "times");
        return times == 0 ? 0 : Math.round(num(rec, "rightTimes") * 100f / times);
    }

    private JsonArray translations(JsonObject word) {
        return word.has("translationList") ? word.getAsJsonArray("translationList") : new JsonArray();
    }

    private String translationText(JsonObject word) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : translations(word)) {
            JsonObject t = e.getAsJsonObject();
            if (sb.length() > 0) {
                sb.append("；");
            }
            sb.append(str(t, "wordTypeKey")).append(str(t, "transContent"));
        }
        return sb.toString();
    }

    private static boolean sameText(String a, String b) {
        return a != null && b != null
                && a.trim().replaceAll("\\s+", " ").equalsIgnoreCase(b.trim().replaceAll("\\s+", " "));
    }

    // ---- hub and reviews

    private JsonObject inAuthority(StubServer.Request r) {
        JsonObject user = user(r);
        boolean authority = user.has("enwordAuthority") && user.get("enwordAuthority").getAsBoolean();
        JsonObject reply = StubServer.ok("");
        reply.addProperty("wrapper", authority);
        return reply;
    }

    private JsonObject dueCounts(JsonObject user, List<JsonObject> words) {
        int memory = 0;
        int write = 0;
        int dictation = 0;
        for (JsonObject w : words) {
            String id = str(w, "wordId");
            memory += isDue(user, 1, id) ? 1 : 0;
            write += isDue(user, 2, id) ? 1 : 0;
            dictation += isDue(user, 3, id) ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("memoryNum", memory);
        o.addProperty("writeNum", write);
        o.addProperty("dictationNum", dictation);
        o.addProperty("totalNum", memory + write + dictation);
        return o;
    }

    private List<JsonObject> englishBooks() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : server.all("books")) {
            if (str(b, "subjectId").equals("030")) {
                list.add(b);
            }
        }
        return list;
    }

    private JsonObject reviewStat(StubServer.Request r) {
        String bookId = r.param("bookId");
        if (server.find("books", "bookId", String.valueOf(bookId)) == null) {
            return StubServer.fail("404", "教材不存在");
        }
        JsonObject user = user(r);
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject b : englishBooks()) {
            if (!str(b, "bookId").equals(bookId)) {
                others.addAll(wordsOfBook(str(b, "bookId")));
            }
        }
        JsonObject thisBook = dueCounts(user, wordsOfBook(bookId));
        JsonObject otherBooks = dueCounts(user, others);
        JsonObject w = new JsonObject();
        w.add("thisBook", thisBook);
        w.add("otherBooks", otherBooks);
        // The hub offers a review by these flags and names this book's count.
        w.addProperty("memoryReview", num(thisBook, "memoryNum") > 0);
        w.addProperty("writeReview", num(thisBook, "writeNum") > 0);
        w.addProperty("dictationReview", num(thisBook, "dictationNum") > 0);
        JsonArray music = new JsonArray();
        music.add(audio("music", "1"));
        w.add("musicUrls", music);
        return StubServer.ok("", w);
    }

    private JsonObject reviewBooks(StubServer.Request r) {
        JsonObject user = user(r);
        int mode = intParam(r, "itemType");
        JsonArray list = new JsonArray();
        for (JsonObject b : englishBooks()) {
            int due = 0;
            for (JsonObject w : wordsOfBook(str(b, "bookId"))) {
                due += isDue(user, mode, str(w, "wordId")) ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("bookId", str(b, "bookId"));
            o.addProperty("bookName", str(b, "bookName"));
            o.addProperty("num", due);
            list.add(o);
        }
        return StubServer.ok("", list);
    }

    // ---- word exercises

    /**
     * Unit states: 0 not started, 1 in progress, 2 every word passed (unit test due), 3 unit test
     * passed. Without the placement test of the book in this mode, hasTest is false.
     */
    private JsonObject exerciseUnits(StubServer.Request r) {
        String bookId = r.param("bookId");
        int mode = intParam(r, "itemType");
        JsonObject user = user(r);
        JsonArray units = new JsonArray();
        for (JsonObject u : unitsOf(bookId)) {
            String unitId = str(u, "unitId");
            int passed = 0;
            int practised = 0;
            List<JsonObject> words = wordsOfUnit(unitId);
            for (JsonObject w : words) {
                practised += record(user, mode, str(w, "wordId")) != null ? 1 : 0;
                passed += isPassed(user, mode, str(w, "wordId")) ? 1 : 0;
            }
            int state = practised == 0 ? 0 : passed < words.size() ? 1 : 2;
            if (obj(user, "placementTests").has(mode + ":" + unitId)) {
                state = 3;
            }
            JsonObject o = new JsonObject();
            o.addProperty("unitId", unitId);
            o.addProperty("unitName", str(u, "unitName"));
            o.addProperty("unitState", state);
            units.add(o);
        }
        JsonObject w = new JsonObject();
        w.addProperty("hasTest", obj(user, "placementTests").has(mode + ":" + bookId));
        w.add("units", units);
        return StubServer.ok("", w);
    }

    private JsonObject wordDto(JsonObject word) {
        JsonObject o = new JsonObject();
        o.addProperty("wordId", str(word, "wordId"));
        o.addProperty("content", str(word, "content"));
        o.addProperty("contentWithPause", str(word, "content"));
        o.addProperty("standardPhoneticSymbol", str(word, "standardPhoneticSymbol"));
        o.addProperty("standardAudioKey", audio("word", str(word, "content")));
        o.add("translationList", translations(word));
        o.addProperty("translation", translationText(word));
        o.addProperty("sampleSentence", str(word, "sampleSentence"));
        o.addProperty("sampleSentenceTrans", str(word, "sampleSentenceTrans"));
        if (!str(word, "sampleSentence").isEmpty()) {
            o.addProperty("sampleSentenceAudioKey", audio("sentence", str(word, "sampleSentence")));
        }
        return o;
    }

    /**
     * The next word to practise: in an exercise the first one not yet passed in this mode, in a
     * book review the first one due. finishedPostTest 2 means a word follows, 0 the end.
     */
    private JsonObject startWord(StubServer.Request r, List<JsonObject> words, boolean review) {
        int mode = intParam(r, "itemType");
        JsonObject user = user(r);
        JsonObject next = null;
        int skilled = 0;
        int fresh = 0;
        for (JsonObject w : words) {
            String id = str(w, "wordId");
            JsonObject rec = record(user, mode, id);
            skilled += isPassed(user, mode, id) ? 1 : 0;
            fresh += rec == null ? 1 : 0;
            boolean wanted = review ? isDue(user, mode, id) : !isPassed(user, mode, id);
            if (next == null && wanted) {
                next = w;
            }
        }
        JsonObject dto = next == null ? new JsonObject() : wordDto(next);
        dto.addProperty("finishedPostTest", next == null ? 0 : 2);
        dto.addProperty("degree", next == null ? 0 : degree(recordFor(user, mode, str(next, "wordId"))));
        dto.addProperty("totalWordNum", words.size());
        dto.addProperty("skilledWordCount", skilled);
        dto.addProperty("newWordCount", fresh);
        String unitId = r.param("unitId");
        String bookId = review ? r.param("bookId") : bookOfUnit(unitId);
        dto.addProperty("bookName", str(server.find("books", "bookId", String.valueOf(bookId)), "bookName"));
        dto.addProperty("unitName", review ? "" : str(server.find("units", "unitId", String.valueOf(unitId)), "unitName"));
        return StubServer.ok("", dto);
    }

    private void remember(JsonObject user, int mode, String wordId, boolean right) {
        JsonObject rec = recordFor(user, mode, wordId);
        rec.addProperty("times", num(rec, "times") + 1);
        rec.addProperty(right ? "rightTimes" : "wrongTimes", num(rec, right ? "rightTimes" : "wrongTimes") + 1);
        rec.addProperty("lastRight", right ? 1 : 0);
        rec.addProperty("reviewTime", server.now());
    }

    /** Mode 1 takes the app's own verdict (its speech score); modes 2 and 3 compare the spelling. */
    private JsonObject submitWord(StubServer.Request r) {
        JsonObject answer = JsonParser.parseString(String.valueOf(r.param("answerJson"))).getAsJsonObject();
        JsonObject word = server.find("words", "wordId", str(answer, "wordId"));
        if (word == null) {
            return StubServer.fail("404", "单词不存在");
        }
        int mode = num(answer, "itemType");
        boolean right = mode == 1 ? num(answer, "rw") == 1 : sameText(str(answer, "content"), str(word, "content"));
        remember(user(r), mode, str(word, "wordId"), right);
        JsonObject detail = new JsonObject();
        detail.addProperty("content", str(word, "content"));
        detail.addProperty("standardPhoneticSymbol", str(word, "standardPhoneticSymbol"));
        detail.addProperty("standardAudioKey", audio("word", str(word, "content")));
        detail.addProperty("userAnswerContent", str(answer, "content"));
        detail.addProperty("rw", right ? 1 : 0);
        JsonObject w = new JsonObject();
        w.add("wordDetail", detail);
        return StubServer.ok("", w);
    }

    // ---- tests

    /**
     * testType 1 is the placement test of a book (unitId holds the bookId), 2 a unit's test. In
     * mode 1 each question is a choice: wordType 1 English to Chinese, 2 Chinese to English, 3
     * listening (options are words).
     */
    private JsonObject startTest(StubServer.Request r) {
        int mode = intParam(r, "itemType");
        int testType = intParam(r, "testType");
        String id = r.param("unitId");
        List<JsonObject> words = testType == 1 ? wordsOfBook(id) : wordsOfUnit(id);
        if (words.isEmpty()) {
            return StubServer.fail("404", "没有可测试的单词");
        }
        String bookId = testType == 1 ? id : bookOfUnit(id);
        List<JsonObject> pool = wordsOfBook(bookId);
        String testId = "t" + (nextTestId++);
        JsonArray questions = new JsonArray();
        for (int i = 0; i < words.size(); i++) {
            JsonObject w = words.get(i);
            JsonObject q = wordDto(w);
            q.addProperty("testWordId", testId + "-" + (i + 1));
            int wordType = mode == 1 ? i % 3 + 1 : 0;
            q.addProperty("wordType", wordType);
            if (mode == 1) {
                JsonArray options = new JsonArray();
                for (int k = 0; k < 4 && k < pool.size(); k++) {
                    JsonObject o = pool.get((pool.indexOf(w) + k) % pool.size());
                    options.add(wordType == 1 ? translationText(o) : str(o, "content"));
                }
                List<JsonElement> shuffled = new ArrayList<>();
                options.forEach(shuffled::add);
                Collections.rotate(shuffled, i);
                JsonArray rotated = new JsonArray();
                shuffled.forEach(rotated::add);
                q.add("options", rotated);
            }
            questions.add(q);
        }
        JsonObject test = new JsonObject();
        test.addProperty("mode", mode);
        test.addProperty("key", mode + ":" + id);
        test.add("questions", questions);
        tests.put(testId, test);
        JsonObject w = new JsonObject();
        w.addProperty("testId", testId);
        w.addProperty("bookName", str(server.find("books", "bookId", bookId), "bookName"));
        w.addProperty("unitName", testType == 1 ? "" : str(server.find("units", "unitId", id), "unitName"));
        w.addProperty("autoSubmitSeconds", 30 * words.size());
        w.add("allQueList", questions);
        return StubServer.ok("", w);
    }

    private static String rightAnswer(JsonObject question) {
        return question.get("wordType").getAsInt() == 1 ? str(question, "translation") : str(question, "content");
    }

    /**
     * Scores each answer against the right option or word; an unanswered question is wrong. The
     * rate is rounded percent; coins are the right answers when the rate reaches 80, else none.
     */
    private JsonObject submitTest(StubServer.Request r) {
        JsonObject test = tests.get(String.valueOf(r.param("testId")));
        if (test == null) {
            return StubServer.fail("404", "测试不存在");
        }
        Map<String, JsonObject> answers = new LinkedHashMap<>();
        long duration = 0;
        for (JsonElement e : JsonParser.parseString(String.valueOf(r.param("answerJson"))).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            answers.put(str(a, "testWordId"), a);
            duration += a.has("useTime") ? a.get("useTime").getAsLong() : 0;
        }
        JsonObject user = user(r);
        int mode = num(test, "mode");
        int right = 0;
        JsonArray list = new JsonArray();
        for (JsonElement e : test.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            JsonObject a = answers.get(str(q, "testWordId"));
            String given = a == null ? "" : str(a, "content");
            boolean ok = sameText(given, rightAnswer(q));
            right += ok ? 1 : 0;
            q.addProperty("userAnswerContent", given);
            q.addProperty("correctOption", rightAnswer(q));
            q.addProperty("rw", ok ? 1 : 0);
            remember(user, mode, str(q, "wordId"), ok);
            list.add(q);
        }
        int total = list.size();
        int rate = Math.round(right * 100f / total);
        obj(user, "placementTests").addProperty(str(test, "key"), rate);
        JsonObject w = new JsonObject();
        w.addProperty("testId", r.param("testId"));
        w.addProperty("correctRate", rate);
        w.addProperty("duration", duration);
        w.addProperty("rightQuenum", right);
        w.addProperty("wrongQuenum", total - right);
        w.addProperty("goldenCoinNum", rate >= 80 ? right : 0);
        w.add("allQueList", list);
        return StubServer.ok("", w);
    }

    // ---- memory record and word book

    /** rank 1..5 grows with practice; reviewRank 1 = due, 2 = practised once, 3 = settled. */
    private JsonObject exerciseStat(StubServer.Request r) {
        String bookId = r.param("bookId");
        int mode = intParam(r, "itemType");
        JsonObject user = user(r);
        JsonArray list = new JsonArray();
        int due = 0;
        for (JsonObject w : wordsOfBook(bookId)) {
            JsonObject rec = record(user, mode, str(w, "wordId"));
            if (rec == null) {
                continue;
            }
            boolean isDue = num(rec, "lastRight") == 0;
            due += isDue ? 1 : 0;
            JsonObject o = new JsonObject();
            o.addProperty("wordId", str(w, "wordId"));
            o.addProperty("content", str(w, "content"));
            o.addProperty("standardPhoneticSymbol", str(w, "standardPhoneticSymbol"));
            o.add("translationList", translations(w));
            o.addProperty("totalTimes", num(rec, "times"));
            o.addProperty("wrongTimes", num(rec, "wrongTimes"));
            o.addProperty("rigthTimes", num(rec, "rightTimes"));
            o.addProperty("degree", degree(rec));
            o.addProperty("rank", Math.min(5, num(rec, "times")));
            o.addProperty("reviewRank", isDue ? 1 : num(rec, "times") == 1 ? 2 : 3);
            o.addProperty("reviewTime", num(rec, "reviewTime"));
            o.addProperty("reviewTimeStr", isDue ? "待复习" : "已掌握");
            list.add(o);
        }
        JsonObject w = new JsonObject();
        w.addProperty("bookName", str(server.find("books", "bookId", String.valueOf(bookId)), "bookName"));
        w.addProperty("totalNewWord", list.size());
        w.addProperty("totalReviewWord", due);
        w.add("wordList", list);
        return StubServer.ok("", w);
    }

    /** wordAttr 2 new (never practised or set new), 3 grasped (passed in every mode tried), 4 the rest. */
    private int attrOf(JsonObject user, JsonObject word) {
        String id = str(word, "wordId");
        if (obj(user, "newWords").has(id)) {
            return 2;
        }
        boolean any = false;
        boolean allPassed = true;
        for (int mode = 1; mode <= 3; mode++) {
            if (record(user, mode, id) != null) {
                any = true;
                allPassed &= isPassed(user, mode, id);
            }
        }
        return !any ? 2 : allPassed ? 3 : 4;
    }

    private List<JsonObject> bookWords(String bookId, String unitId) {
        return unitId == null || unitId.isEmpty() ? wordsOfBook(bookId) : wordsOfUnit(unitId);
    }

    private JsonObject statWord(StubServer.Request r) {
        JsonObject user = user(r);
        int[] counts = new int[5];
        List<JsonObject> words = bookWords(r.param("bookId"), r.param("unitId"));
        for (JsonObject w : words) {
            counts[attrOf(user, w)]++;
        }
        int total = words.size();
        JsonObject w = new JsonObject();
        w.addProperty("bookName", str(server.find("books", "bookId", String.valueOf(r.param("bookId"))), "bookName"));
        w.addProperty("totalWord", total);
        w.addProperty("newWord", counts[2]);
        w.addProperty("graspWord", counts[3]);
        w.addProperty("otherWord", counts[4]);
        w.addProperty("tempo", total == 0 ? 0 : Math.round(counts[3] * 100f / total));
        w.addProperty("progress", counts[3] + "/" + total);
        w.addProperty("newWordRate", total == 0 ? 0 : Math.round(counts[2] * 100f / total));
        return StubServer.ok("", w);
    }

    private JsonObject units(StubServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject u : unitsOf(r.param("bookId"))) {
            JsonObject o = new JsonObject();
            o.addProperty("unitId", str(u, "unitId"));
            o.addProperty("unitName", str(u, "unitName"));
            list.add(o);
        }
        return StubServer.ok("", list);
    }

    private JsonObject getWords(StubServer.Request r) {
        JsonObject user = user(r);
        int attr = intParam(r, "wordAttr");
        JsonArray list = new JsonArray();
        List<JsonObject> words = bookWords(r.param("bookId"), r.param("unitId"));
        for (JsonObject w : words) {
            if (attr <= 1 || attrOf(user, w) == attr) {
                JsonObject o = wordDto(w);
                o.addProperty("studentWordStatId", server.all("words").indexOf(w) + 1);
                list.add(o);
            }
        }
        return StubServer.ok("", list);
    }

    private JsonObject setNewWord(StubServer.Request r) {
        int index = intParam(r, "studentWordStatId") - 1;
        List<JsonObject> words = server.all("words");
        if (index < 0 || index >= words.size()) {
            return StubServer.fail("404", "单词不存在");
        }
        obj(user(r), "newWords").addProperty(str(words.get(index), "wordId"), true);
        return StubServer.ok("");
    }

    // ---- letters, sentences, paragraph

    private JsonObject letter(char c) {
        JsonObject o = new JsonObject();
        o.addProperty("lowerCase", String.valueOf(c));
        o.addProperty("upperCase", String.valueOf(Character.toUpperCase(c)));
        o.addProperty("audioKey", audio("letter", String.valueOf(c)));
        return o;
    }

    private JsonObject letterList(StubServer.Request r) {
        String letters = server.data().get("letters").getAsString();
        JsonArray sequence = new JsonArray();
        List<JsonElement> random = new ArrayList<>();
        for (char c : letters.toCharArray()) {
            sequence.add(letter(c));
            random.add(letter(c));
        }
        Collections.shuffle(random);
        JsonArray randomList = new JsonArray();
        random.forEach(randomList::add);
        JsonObject w = new JsonObject();
        w.add("sequenceLetterList", sequence);
        w.add("randomLetterList", randomList);
        return StubServer.ok("", w);
    }

    /** Keeps the best score per letter; pass is this score reaching 60. */
    private JsonObject submitLetter(StubServer.Request r) {
        String letter = String.valueOf(r.param("lowerLetter"));
        if (letter.length() != 1 || server.data().get("letters").getAsString().indexOf(letter.charAt(0)) < 0) {
            return StubServer.fail("400", "字母不存在");
        }
        int score = intParam(r, "score");
        JsonObject best = obj(user(r), "letterScores");
        int max = Math.max(score, num(best, letter));
        best.addProperty(letter, max);
        JsonObject w = new JsonObject();
        w.addProperty("maxScore", max);
        w.addProperty("pass", score >= PASS_SCORE ? 1 : 0);
        return StubServer.ok("", w);
    }

    /** Items of a sentence exercise: the unit's words for word reading (4), else its sentences. */
    private List<JsonObject> sentenceItems(int itemType, String unitId) {
        if (itemType == 4) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : wordsOfUnit(unitId)) {
                JsonObject o = new JsonObject();
                o.addProperty("sentenceId", 1000 + server.all("words").indexOf(w));
                o.addProperty("content", str(w, "content"));
                o.addProperty("translation", translationText(w));
                o.add("translationList", translations(w));
                list.add(o);
            }
            return list;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : server.all("sentences")) {
            if (str(s, "unitId").equals(unitId)) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * firstQue 1 starts the unit over; otherwise the next item after those answered. Chips are the
     * sentence's words in reverse order.
     */
    private JsonObject startSentence(StubServer.Request r) {
        int itemType = intParam(r, "itemType");
        String unitId = r.param("unitId");
        List<JsonObject> items = sentenceItems(itemType, unitId);
        if (items.isEmpty()) {
            return StubServer.fail("404", "本单元没有题目");
        }
        JsonObject progress = obj(obj(user(r), "sentenceRecords"), itemType + ":" + unitId);
        if (intParam(r, "firstQue") == 1) {
            progress.entrySet().clear();
        }
        int passed = num(progress, "passed");
        int failed = num(progress, "failed");
        JsonObject item = items.get((passed + failed) % items.size());
        String content = str(item, "content");
        List<String> words = new ArrayList<>(java.util.Arrays.asList(content.split("\\s+")));
        Collections.reverse(words);
        JsonArray options = new JsonArray();
        words.forEach(options::add);
        JsonObject w = new JsonObject();
        w.addProperty("sentenceId", str(item, "sentenceId"));
        w.addProperty("content", content);
        w.addProperty("audioKey", audio("sentence", content));
        w.addProperty("translation", str(item, "translation"));
        w.add("translationList", item.has("translationList") ? item.get("translationList") : new JsonArray());
        w.add("options", options);
        w.addProperty("totalNum", items.size());
        w.addProperty("passedNum", passed);
        w.addProperty("failedNum", failed);
        w.addProperty("maxScore", num(obj(progress, "best"), str(item, "sentenceId")));
        w.addProperty("bookName", str(server.find("books", "bookId", bookOfUnit(unitId)), "bookName"));
        w.addProperty("unitName", str(server.find("units", "unitId", unitId), "unitName"));
        return StubServer.ok("", w);
    }

    /** Building (5) and listening (6) compare the sentence; reading (4, 7) pass at score 60. */
    private JsonObject submitSentence(StubServer.Request r) {
        JsonObject answer = JsonParser.parseString(String.valueOf(r.param("answerJson"))).getAsJsonObject();
        int itemType = num(answer, "itemType");
        String unitId = r.param("unitId");
        JsonObject item = null;
        for (JsonObject o : sentenceItems(itemType, unitId)) {
            if (str(o, "sentenceId").equals(str(answer, "sentenceId"))) {
                item = o;
            }
        }
        if (item == null) {
            return StubServer.fail("404", "题目不存在");
        }
        int score = num(answer, "score");
        boolean right = itemType == 5 || itemType == 6
                ? sameText(str(answer, "content"), str(item, "content"))
                : score >= PASS_SCORE;
        JsonObject progress = obj(obj(user(r), "sentenceRecords"), itemType + ":" + unitId);
        progress.addProperty(right ? "passed" : "failed", num(progress, right ? "passed" : "failed") + 1);
        JsonObject best = obj(progress, "best");
        int max = Math.max(score, num(best, str(item, "sentenceId")));
        best.addProperty(str(item, "sentenceId"), max);
        JsonObject w = new JsonObject();
        w.addProperty("content", str(item, "content"));
        w.addProperty("translation", str(item, "translation"));
        w.addProperty("audioKey", audio("sentence", str(item, "content")));
        w.addProperty("userAnswerContent", str(answer, "content"));
        w.addProperty("rw", right ? 1 : 0);
        w.addProperty("pass", right ? 1 : 0);
        w.addProperty("maxScore", max);
        w.addProperty("passedNum", num(progress, "passed"));
        w.addProperty("failedNum", num(progress, "failed"));
        w.addProperty("totalNum", sentenceItems(itemType, unitId).size());
        return StubServer.ok("", w);
    }

    private JsonObject startArticle(StubServer.Request r) {
        String unitId = r.param("unitId");
        JsonObject p = server.find("paragraphs", "unitId", String.valueOf(unitId));
        if (p == null) {
            return StubServer.fail("404", "本单元没有短文");
        }
        JsonObject w = new JsonObject();
        w.addProperty("articleId", str(p, "articleId"));
        w.addProperty("content", str(p, "content"));
        w.addProperty("audioKey", audio("article", str(p, "articleId")));
        w.addProperty("unitName", str(server.find("units", "unitId", unitId), "unitName"));
        w.addProperty("bookName", str(server.find("books", "bookId", bookOfUnit(unitId)), "bookName"));
        return StubServer.ok("", w);
    }

    private JsonObject submitArticle(StubServer.Request r) {
        JsonObject answer = JsonParser.parseString(String.valueOf(r.param("answerJson"))).getAsJsonObject();
        if (server.find("paragraphs", "articleId", str(answer, "articleId")) == null) {
            return StubServer.fail("404", "短文不存在");
        }
        int score = num(answer, "score");
        JsonObject best = obj(user(r), "articleScores");
        int max = Math.max(score, num(best, str(answer, "articleId")));
        best.addProperty(str(answer, "articleId"), max);
        JsonObject w = new JsonObject();
        w.addProperty("maxScore", max);
        w.addProperty("pass", score >= PASS_SCORE ? 1 : 0);
        return StubServer.ok("", w);
    }
}
