/*
 * Stand-in for the backend's home part (see StubServer): the subjects and books on the home page,
 * the book a user practises per app type, the missions, a book's units and a unit's challenges
 * and knowledge points, an exercise's score summary and the user's practice records. Reads
 * "subjects", "books", "units", "missions", "challenges" and "questions" of the data file; a
 * set-current-book is kept in the user's "currentBooks".
 */
package server;

import static server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class HomeEndpoints {

    static final int PAGE_SIZE = 10;

    private final StubServer server;

    HomeEndpoints(StubServer s) {
        this.server = s;
        s.secured("autonomic/productList", this::productList);
        s.secured("subjectOrder/listSubject", this::listSubject);
        s.secured("subjectOrder/listBooks", this::listBooks);
        s.secured("member/student/setCurrentBook", this::setCurrentBook);
        s.secured("mission/student/exerciseList", this::exerciseList);
        s.secured("autonomic/unitSta", this::unitSta);
        s.secured("autonomic/challengeList", this::challengeList);
        s.secured("autonomic/kptag", this::kptag);
        s.secured("autonomic/scoreSummary", this::scoreSummary);
        s.secured("autonomic/practiceRecords", this::practiceRecords);
    }

    // ---- data

    private List<JsonObject> booksOf(String subjectId) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject b : server.all("books")) {
            if (str(b, "subjectId").equals(subjectId)) {
                books.add(b);
            }
        }
        return books;
    }

    private List<JsonObject> unitsOf(String bookId) {
        List<JsonObject> units = new ArrayList<>();
        for (JsonObject u : server.all("units")) {
            if (str(u, "bookId").equals(bookId)) {
                units.add(u);
            }
        }
        return units;
    }

    /** The user's challenges whose key holds value (all of them when key is null), newest first. */
    private List<JsonObject> challengesBy(String userId, String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : server.all("challenges")) {
            if (str(c, "userId").equals(userId) && (key == null || str(c, key).equals(value))) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("challengeTime").getAsLong(), a.get("challengeTime").getAsLong()));
        return list;
    }

    /** The user's challenges of one unit, newest first. */
    private List<JsonObject> challengesOf(String userId, String unitId) {
        return challengesBy(userId, "unitId", unitId);
    }

    private List<JsonObject> challengesOfBook(String userId, String bookId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : unitsOf(bookId)) {
            list.addAll(challengesOf(userId, str(u, "unitId")));
        }
        list.sort((a, b) -> Long.compare(b.get("challengeTime").getAsLong(), a.get("challengeTime").getAsLong()));
        return list;
    }

    /** A subject is open while its expiry lies ahead. */
    private boolean opened(JsonObject subject) {
        return subject.has("expireTime") && subject.get("expireTime").getAsLong() > server.now();
    }

    private String appTypeOf(String subjectId) {
        List<JsonObject> books = booksOf(subjectId);
        return books.isEmpty() ? "" : str(books.get(0), "appType");
    }

    private JsonObject currentBooks(JsonObject user) {
        if (!user.has("currentBooks")) {
            user.add("currentBooks", new JsonObject());
        }
        return user.getAsJsonObject("currentBooks");
    }

    private String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(millis));
    }

    // ---- home

    /** One item per subject, with the book the user practises in it and the progress there. */
    private JsonObject productList(StubServer.Request r) {
        JsonObject user = server.account.user(r);
        JsonArray wrapper = new JsonArray();
        for (JsonObject subject : server.all("subjects")) {
            String subjectId = str(subject, "subjectId");
            String appType = appTypeOf(subjectId);
            JsonObject item = new JsonObject();
            item.addProperty("subjectId", subjectId);
            item.addProperty("subjectName", str(subject, "subjectName"));
            item.addProperty("coverType", subject.has("coverType") ? subject.get("coverType").getAsInt() : 0);
            item.addProperty("appType", appType);
            item.addProperty("buyStatus", opened(subject) ? 1 : 0);
            item.addProperty("hasDiagnosed", false);
            String bookId = str(currentBooks(user), appType);
            JsonObject book = server.find("books", "bookId", bookId);
            if (book != null) {
                item.addProperty("bookId", bookId);
                item.addProperty("bookName", str(book, "bookName"));
                item.addProperty("goodsId", str(book, "goodsId"));
                List<JsonObject> units = unitsOf(bookId);
                int done = 0;
                for (JsonObject u : units) {
                    if (!challengesOf(r.userId(), str(u, "unitId")).isEmpty()) {
                        done++;
                    }
                }
                item.addProperty("doneCount", String.valueOf(done));
                item.addProperty("lessionCount", String.valueOf(units.size()));
                List<JsonObject> challenges = challengesOfBook(r.userId(), bookId);
                if (!challenges.isEmpty()) {
                    JsonObject last = challenges.get(0);
                    item.addProperty("LastPrcScore", last.get("score").getAsInt());
                    item.addProperty("LastPrcLessionTime", formatTime(last.get("challengeTime").getAsLong()));
                    item.addProperty("lastTime", last.get("challengeTime").getAsLong());
                }
            }
            wrapper.add(item);
        }
        return StubServer.ok("", wrapper);
    }

    /** The subjects the user has opened, with their expiry. */
    private JsonObject listSubject(StubServer.Request r) {
        JsonObject user = server.account.user(r);
        JsonArray wrapper = new JsonArray();
        for (JsonObject subject : server.all("subjects")) {
            if (!opened(subject)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("subjectName", str(subject, "subjectName"));
            item.addProperty("expireTime", subject.get("expireTime").getAsLong());
            String bookId = str(currentBooks(user), appTypeOf(str(subject, "subjectId")));
            item.addProperty("bookId", bookId);
            item.addProperty("bookName", str(server.find("books", "bookId", bookId), "bookName"));
            item.addProperty("purchaseStatus", 1);
            wrapper.add(item);
        }
        return StubServer.ok("", wrapper);
    }

    private JsonObject listBooks(StubServer.Request r) {
        String subjectId = r.param("subjectId");
        if (subjectId == null) {
            return StubServer.fail("400", "缺少参数：subjectId");
        }
        String appType = r.param("appType");
        JsonObject current = currentBooks(server.account.user(r));
        List<JsonObject> books = booksOf(subjectId);
        // The user's current book first: the words hub takes the first as the current one.
        books.sort(Comparator.comparing(b -> !str(b, "bookId").equals(str(current, str(b, "appType")))));
        JsonArray wrapper = new JsonArray();
        for (JsonObject b : books) {
            if (appType == null || appType.isEmpty() || appType.equals(str(b, "appType"))) {
                JsonObject item = new JsonObject();
                item.addProperty("bookId", str(b, "bookId"));
                item.addProperty("bookName", str(b, "bookName"));
                wrapper.add(item);
            }
        }
        return StubServer.ok("", wrapper);
    }

    /** Remembers the book for its app type; the book must exist and be of that type. */
    private JsonObject setCurrentBook(StubServer.Request r) {
        JsonObject book = server.find("books", "bookId", String.valueOf(r.param("bookId")));
        if (book == null) {
            return StubServer.fail("404", "教材不存在");
        }
        String appType = r.param("appType");
        if (appType != null && !appType.isEmpty() && !appType.equals(str(book, "appType"))) {
            return StubServer.fail("400", "教材与学科不符");
        }
        currentBooks(server.account.user(r)).addProperty(str(book, "appType"), str(book, "bookId"));
        return StubServer.ok("设置成功");
    }

    // ---- missions

    /** The user's missions; one is done once a challenge of its exercise reached the goal's score. */
    private JsonObject exerciseList(StubServer.Request r) {
        JsonArray wrapper = new JsonArray();
        for (JsonObject m : server.all("missions")) {
            if (!str(m, "userId").equals(r.userId())) {
                continue;
            }
            JsonObject unit = server.find("units", "unitId", str(m, "unitId"));
            JsonObject book = server.find("books", "bookId", str(m, "bookId"));
            JsonObject subject = server.find("subjects", "subjectId", str(book, "subjectId"));
            int state = 0;
            for (JsonObject c : challengesOf(r.userId(), str(m, "unitId"))) {
                if (str(c, "exerciseId").equals(str(m, "exerciseId")) && c.get("score").getAsInt() >= m.get("goalScore").getAsInt()) {
                    state = 1;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("missionId", str(m, "exerciseId"));
            item.addProperty("exerciseId", str(m, "exerciseId"));
            item.addProperty("bookId", str(m, "bookId"));
            item.addProperty("bookName", str(book, "bookName"));
            item.addProperty("unitId", str(m, "unitId"));
            item.addProperty("unitName", str(unit, "unitName"));
            item.addProperty("subjectId", str(subject, "subjectId"));
            item.addProperty("subjectName", str(subject, "subjectName"));
            item.addProperty("goalId", str(m, "goalId"));
            item.addProperty("goalName", str(m, "goalName"));
            item.addProperty("createTime", m.get("createTime").getAsLong());
            item.addProperty("hasDiagnosed", m.has("hasDiagnosed") && m.get("hasDiagnosed").getAsBoolean());
            item.addProperty("state", state);
            wrapper.add(item);
        }
        return StubServer.ok("", wrapper);
    }

    // ---- units and challenges

    private static JsonObject totals(List<JsonObject> challenges, String times, String time, String avg) {
        JsonObject o = new JsonObject();
        long total = 0;
        long rate = 0;
        for (JsonObject c : challenges) {
            total += c.get("duration").getAsLong();
            rate += c.get("rate").getAsLong();
        }
        int n = challenges.size();
        o.addProperty(times, String.valueOf(n));
        o.addProperty("rate", n == 0 ? "0" : String.valueOf(rate / n));
        o.addProperty(time, total);
        o.addProperty(avg, n == 0 ? 0 : total / n);
        return o;
    }

    /**
     * A book's units grouped by their parent unit, with the last score. The first unit of a
     * purchased book is open; each further one opens once the one before it was challenged.
     */
    private JsonObject unitSta(StubServer.Request r) {
        String bookId = String.valueOf(r.param("bookId"));
        JsonObject book = server.find("books", "bookId", bookId);
        if (book == null) {
            return StubServer.fail("404", "教材不存在");
        }
        boolean purchased = book.has("purchased") && book.get("purchased").getAsBoolean();
        JsonObject wrapper = totals(challengesOfBook(r.userId(), bookId), "cTimes", "cTime", "avgCTime");
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        boolean previousDone = true;
        for (JsonObject u : unitsOf(bookId)) {
            String punitId = str(u, "punitId");
            JsonObject group = groups.get(punitId);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("punitId", punitId);
                group.addProperty("punitName", str(u, "punitName"));
                group.add("unitScoreDTOs", new JsonArray());
                groups.put(punitId, group);
            }
            List<JsonObject> challenges = challengesOf(r.userId(), str(u, "unitId"));
            JsonObject item = new JsonObject();
            item.addProperty("unitId", str(u, "unitId"));
            item.addProperty("unitName", str(u, "unitName"));
            item.addProperty("desc", "已挑战" + challenges.size() + "次");
            item.addProperty("unlock", purchased && previousDone);
            if (!challenges.isEmpty()) {
                item.addProperty("lastScore", challenges.get(0).get("score").getAsInt());
                item.addProperty("lastTime", challenges.get(0).get("challengeTime").getAsLong());
            }
            group.getAsJsonArray("unitScoreDTOs").add(item);
            previousDone = !challenges.isEmpty();
        }
        JsonArray list = new JsonArray();
        for (JsonObject group : groups.values()) {
            list.add(group);
        }
        wrapper.add("xUnitScoreDTOs", list);
        return StubServer.ok("", wrapper);
    }

    /** A unit's challenges, newest first, PAGE_SIZE a page from page 1. */
    private JsonObject challengeList(StubServer.Request r) {
        String unitId = String.valueOf(r.param("unitId"));
        int page;
        try {
            page = Integer.parseInt(String.valueOf(r.param("page")));
        } catch (NumberFormatException e) {
            return StubServer.fail("400", "缺少参数：page");
        }
        List<JsonObject> challenges = challengesOf(r.userId(), unitId);
        JsonObject wrapper = totals(challenges, "totalTimes", "totalTime", "avgTime");
        JsonArray record = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(challenges.size(), page * PAGE_SIZE); i++) {
            JsonObject c = challenges.get(i);
            JsonObject item = new JsonObject();
            for (String key : new String[]{"challengeId", "score", "rate", "duration", "challengeTime", "scoreAbstract"}) {
                item.add(key, c.get(key));
            }
            record.add(item);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("total", challenges.size());
        pageInfo.addProperty("current", page);
        pageInfo.addProperty("size", PAGE_SIZE);
        JsonObject list = new JsonObject();
        list.add("page", pageInfo);
        list.add("record", record);
        wrapper.add("challengeList", list);
        return StubServer.ok("", wrapper);
    }

    /** An exercise's challenges by score, best first: how often, the average time and accuracy. */
    private JsonObject scoreSummary(StubServer.Request r) {
        Map<Integer, List<JsonObject>> byScore = new TreeMap<>(Comparator.reverseOrder());
        for (JsonObject c : challengesBy(r.userId(), "exerciseId", String.valueOf(r.param("exerciseId")))) {
            byScore.computeIfAbsent(c.get("score").getAsInt(), k -> new ArrayList<>()).add(c);
        }
        JsonArray wrapper = new JsonArray();
        for (List<JsonObject> group : byScore.values()) {
            long duration = 0;
            int rate = 0;
            for (JsonObject c : group) {
                duration += c.get("duration").getAsLong();
                rate += c.get("rate").getAsInt();
            }
            JsonObject item = new JsonObject();
            item.add("score", group.get(0).get("score"));
            item.add("scoreAbstract", group.get(0).get("scoreAbstract"));
            item.addProperty("challengeTimes", group.size());
            item.addProperty("averageDuration", duration / group.size());
            item.addProperty("accuracy", rate / group.size());
            wrapper.add(item);
        }
        return StubServer.ok("", wrapper);
    }

    /**
     * The user's challenges as practice records, newest first, PAGE_SIZE a page: those created
     * before lastCreateTime (the last record of the page before; none for the first page).
     */
    private JsonObject practiceRecords(StubServer.Request r) {
        String cursor = r.param("lastCreateTime");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray wrapper = new JsonArray();
        for (JsonObject c : challengesBy(r.userId(), null, null)) {
            String createTime = format.format(new Date(c.get("challengeTime").getAsLong()));
            if (wrapper.size() < PAGE_SIZE && (cursor == null || cursor.isEmpty() || createTime.compareTo(cursor) < 0)) {
                JsonObject item = new JsonObject();
                item.addProperty("missionId", str(c, "unitId"));
                item.addProperty("missionName", str(server.find("units", "unitId", str(c, "unitId")), "unitName"));
                item.addProperty("createTime", createTime);
                item.add("duration", c.get("duration"));
                item.add("accuracy", c.get("rate"));
                wrapper.add(item);
            }
        }
        return StubServer.ok("", wrapper);
    }

    /** A unit's knowledge points and its questions with their answers and solutions. */
    private JsonObject kptag(StubServer.Request r) {
        JsonObject unit = server.find("units", "unitId", String.valueOf(r.param("unitId")));
        if (unit == null) {
            return StubServer.fail("404", "单元不存在");
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("tags", unit.has("tags") ? unit.get("tags").deepCopy() : new JsonArray());
        JsonArray questions = new JsonArray();
        for (JsonObject q : server.all("questions")) {
            if (str(q, "unitId").equals(str(unit, "unitId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("queId", str(q, "queId"));
                item.addProperty("type", str(q, "type"));
                item.addProperty("content", str(q, "content"));
                item.add("answers", q.get("answers").deepCopy());
                item.add("solution", q.get("solution").deepCopy());
                questions.add(item);
            }
        }
        wrapper.add("questionList", questions);
        return StubServer.ok("", wrapper);
    }
}
