/*
 * Stand-in for the backend's file part (see StubServer): the upload service (whole files and
 * 10 MB blocks, keyed by the MD5 of their content), the red envelope handed out after a share, the
 * cloud resources of a lesson, a book's units with their lessons, the lesson-plan page URL, and
 * the files the app downloads or previews ("files" of the data file: path -> text content).
 */
package server;

import static server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class MediaEndpoints {

    /** A block upload between block/init and block/mkfile. */
    private static final class Pending {
        String fileHash;
        long size;
        int blockCount;
        final TreeMap<Integer, byte[]> blocks = new TreeMap<>();
    }

    private final StubServer server;
    /** fileKey (content MD5) -> content of every finished upload. */
    private final Map<String, byte[]> stored = new HashMap<>();
    /** block MD5 -> block bytes received by block/bput. */
    private final Map<String, byte[]> blocks = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();

    MediaEndpoints(StubServer s) {
        this.server = s;
        s.open("upload/ExistFiles", this::existFiles);
        s.open("upload", this::upload);
        s.open("block/init", this::blockInit);
        s.open("block/ExistBlocks", this::existBlocks);
        s.open("block/bput", this::blockPut);
        s.open("block/mkfile", this::makeFile);
        s.secured("redenvelope/getOne", this::openRedEnvelope);
        s.secured("cloudteach/GetPageResources", this::pageResources);
        s.secured("teacherWork/v3/getUnits", this::units);
        s.secured("cloudteach/colessonplan/bjurl", this::lessonPlanUrl);
        JsonObject files = s.data().getAsJsonObject("files");
        if (files != null) {
            for (Map.Entry<String, JsonElement> e : files.entrySet()) {
                s.file(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The content of an upload that finished under this key, or null. */
    synchronized byte[] stored(String fileKey) {
        return stored.get(fileKey);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject status(boolean ok, int error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", ok);
        reply.addProperty("error", error);
        return reply;
    }

    private static JsonObject exists(String key, boolean exist) {
        JsonObject item = new JsonObject();
        item.addProperty("fileKey", key);
        item.addProperty("exist", exist);
        return item;
    }

    // ---- upload

    private JsonObject existFiles(StubServer.Request r) {
        JsonArray data = new JsonArray();
        for (String key : r.params("filekeys")) {
            data.add(exists(key, stored.containsKey(key.toLowerCase())));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** A whole file: its key is the MD5 of what arrived, which must equal the FileHash sent. */
    private JsonObject upload(StubServer.Request r) {
        byte[] content = r.file("Filedata");
        if (content == null || !md5(content).equalsIgnoreCase(String.valueOf(r.param("FileHash")))) {
            return status(false, 1);
        }
        return finish(content, r.param("FileType"));
    }

    private JsonObject finish(byte[] content, String fileType) {
        String key = md5(content);
        stored.put(key, content);
        JsonObject reply = status(true, 0);
        reply.addProperty("fileKey", key);
        reply.addProperty("extParam", fileType);
        return reply;
    }

    private JsonObject blockInit(StubServer.Request r) {
        Pending p = new Pending();
        p.fileHash = r.param("FileHash");
        p.size = Long.parseLong(r.param("FileSize"));
        p.blockCount = Integer.parseInt(r.param("FileBlocks"));
        if (p.fileHash == null || p.blockCount <= 0) {
            return status(false, 1);
        }
        String token = "st" + server.randomInt(Integer.MAX_VALUE);
        pending.put(token, p);
        JsonObject reply = status(true, 0);
        reply.addProperty("savetoken", token);
        reply.addProperty("host", server.baseUrl());
        return reply;
    }

    /** Each item is {"saveToken","blockHash","blcokIndex"}; a block already held counts for the token. */
    private JsonObject existBlocks(StubServer.Request r) {
        JsonArray data = new JsonArray();
        for (String item : r.params("ExistBlocks")) {
            JsonObject block = JsonParser.parseString(item).getAsJsonObject();
            String hash = block.get("blockHash").getAsString();
            byte[] bytes = blocks.get(hash.toLowerCase());
            Pending p = pending.get(block.get("saveToken").getAsString());
            if (bytes != null && p != null) {
                p.blocks.put(Integer.parseInt(block.get("blcokIndex").getAsString()), bytes);
            }
            data.add(exists(hash, bytes != null && p != null));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private JsonObject blockPut(StubServer.Request r) {
        Pending p = pending.get(r.param("SaveToken"));
        byte[] content = r.file("Filedata");
        if (p == null || content == null || !md5(content).equalsIgnoreCase(String.valueOf(r.param("BlockHash")))) {
            return status(false, 1);
        }
        blocks.put(md5(content), content);
        p.blocks.put(Integer.parseInt(r.param("BlockIndex")), content);
        return status(true, 0);
    }

    /** Joins the blocks in index order; all must be there and the whole must hash to FileHash. */
    private JsonObject makeFile(StubServer.Request r) {
        Pending p = pending.get(r.param("SaveToken"));
        if (p == null || p.blocks.size() != p.blockCount) {
            return status(false, 2);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] block : p.blocks.values()) {
            out.write(block, 0, block.length);
        }
        byte[] content = out.toByteArray();
        if (content.length != p.size || !md5(content).equalsIgnoreCase(p.fileHash)) {
            return status(false, 3);
        }
        pending.remove(r.param("SaveToken"));
        return finish(content, null);
    }

    // ---- red envelope, cloud resources, lesson plans

    /** One envelope per user and action type; a second open gets none. */
    private JsonObject openRedEnvelope(StubServer.Request r) {
        JsonObject user = user(r);
        JsonObject opened = user.getAsJsonObject("redEnvelopes");
        if (opened == null) {
            opened = new JsonObject();
            user.add("redEnvelopes", opened);
        }
        String action = String.valueOf(r.param("actionType"));
        JsonObject reply = StubServer.ok("");
        if (!opened.has(action)) {
            String id = "re-" + r.userId() + "-" + action;
            opened.addProperty(action, id);
            JsonObject bonus = new JsonObject();
            bonus.addProperty("redEnvelopeId", id);
            reply.add("bonusDTO", bonus);
        }
        return reply;
    }

    private JsonObject user(StubServer.Request r) {
        for (JsonElement e : server.data().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("userId").getAsString().equals(r.userId())) {
                return u;
            }
        }
        throw new IllegalStateException("no user " + r.userId());
    }

    /** Resources of the lesson ("cloudResources" of the data file), of the type asked ("" = all), paged from 1. */
    private JsonObject pageResources(StubServer.Request r) {
        String lessonId = r.param("lessonId");
        String type = r.param("type");
        int page = Integer.parseInt(r.param("page"));
        int size = Integer.parseInt(r.param("pageSize"));
        JsonArray matching = new JsonArray();
        JsonArray all = server.data().getAsJsonArray("cloudResources");
        if (all != null) {
            for (JsonElement e : all) {
                JsonObject res = e.getAsJsonObject();
                if (res.get("lessonId").getAsString().equals(lessonId)
                        && (type == null || type.isEmpty() || type.equals(res.get("fileType").getAsString()))) {
                    matching.add(res);
                }
            }
        }
        JsonArray resources = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < matching.size() && i < page * size; i++) {
            resources.add(matching.get(i));
        }
        JsonObject reply = StubServer.ok("");
        reply.add("resources", resources);
        return reply;
    }

    /** The user's own book: the first book of the data that is a current book of theirs. */
    private String ownBook(StubServer.Request r) {
        JsonObject current = server.account.user(r).getAsJsonObject("currentBooks");
        for (JsonObject b : server.all("books")) {
            if (current != null && str(b, "bookId").equals(str(current, str(b, "appType")))) {
                return str(b, "bookId");
            }
        }
        return "";
    }

    /**
     * The book with its units ("units" of the data file), each with its "lessons" (by unitId), and
     * its subject. No bookId (the picker's first call) asks for the user's own book.
     */
    private JsonObject units(StubServer.Request r) {
        String bookId = r.param("bookId");
        if (bookId == null || bookId.isEmpty()) {
            bookId = ownBook(r);
        }
        JsonObject book = null;
        for (JsonElement e : server.data().getAsJsonArray("books")) {
            if (e.getAsJsonObject().get("bookId").getAsString().equals(bookId)) {
                book = e.getAsJsonObject();
            }
        }
        if (book == null) {
            return StubServer.fail("0", "没有这本书");
        }
        JsonObject out = new JsonObject();
        out.addProperty("bookid", bookId);
        out.addProperty("bookname", book.get("bookName").getAsString());
        out.addProperty("subjectid", str(book, "subjectId"));
        out.addProperty("subjectname", str(server.find("subjects", "subjectId", str(book, "subjectId")), "subjectName"));
        JsonArray units = new JsonArray();
        for (JsonElement e : server.data().getAsJsonArray("units")) {
            JsonObject unit = e.getAsJsonObject();
            if (!unit.get("bookId").getAsString().equals(bookId)) {
                continue;
            }
            JsonObject u = new JsonObject();
            u.addProperty("unitname", unit.get("unitName").getAsString());
            JsonArray lessons = new JsonArray();
            for (JsonElement l : server.data().getAsJsonArray("lessons")) {
                if (!l.getAsJsonObject().get("unitId").getAsString().equals(unit.get("unitId").getAsString())) {
                    continue;
                }
                JsonObject lesson = new JsonObject();
                lesson.addProperty("lessonid", l.getAsJsonObject().get("lessonId").getAsString());
                lesson.addProperty("lessonname", l.getAsJsonObject().get("lessonName").getAsString());
                lessons.add(lesson);
            }
            u.add("lessons", lessons);
            units.add(u);
        }
        out.add("units", units);
        JsonObject reply = StubServer.ok("");
        reply.add("book", out);
        return reply;
    }

    /** The page of a lesson plan: the plan's id, view type and kind go into its URL. */
    private JsonObject lessonPlanUrl(StubServer.Request r) {
        String url = server.baseUrl() + "lessonplan/" + r.param("lessonPlanId")
                + "?bjType=" + r.param("bjType") + "&type=" + r.param("type");
        return StubServer.ok("", new com.google.gson.JsonPrimitive(url));
    }
}
