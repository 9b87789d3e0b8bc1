/*
 * Answers the journal app's HTTP API on two loopback ports from one in-memory School built from a
 * JSON seed file, with tokens, ESIA sessions and every edit kept only in memory until stop. Each
 * request goes through handle, which strips trailing slashes, waits while a held substring is in
 * the URI, and then calls route while holding the instance lock, the same lock most test hooks
 * take. A RuntimeException thrown in route becomes a 400 reply. route turns the path after the
 * server prefix into a key such as "PUT my_journal/lesson/#", with the last numeric segment kept
 * as id. It answers the sign-in keys without a token and requires a token for the rest, except for
 * two keys that also accept the ESIA cookie. The hooks expireTokens, failWith, hold, setAppSetting
 * and setPermission change the answers while the server runs.
 */
package journalserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static journalserver.School.id;
import static journalserver.School.num;
import static journalserver.School.obj;
import static journalserver.School.str;

/**
 * Stand-in for the school's journal server, its server list and the ESIA (state sign-in)
 * service, for running and testing the MyJournal teacher app without the real ones.
 * Listens on 127.0.0.1 only. GET /my_journal answers the server list on the main port and the
 * debug server list on the debug port; every listed server is a path prefix on the main port
 * (http://127.0.0.1:port/school1) over one shared school. The HTTP contract is /work/shared/api.md.
 *
 * Usage: JournalServer &lt;port&gt; &lt;debugListPort&gt; &lt;seedFile&gt;
 */
public final class JournalServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String ESIA_COOKIE = "esia_session";

    private final School school;
    private final Map<String, JsonObject> servers = new LinkedHashMap<>();  // prefix -> server
    private final Map<String, JsonObject> tokens = new HashMap<>();         // token -> user
    private final Map<String, JsonObject> sessions = new HashMap<>();       // ESIA cookie -> user
    private final HttpServer main, debug;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile int failWith;
    private String hold;

    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private JournalServer(int port, int debugListPort, JsonObject seed) throws IOException {
        school = new School(seed);
        for (String key : new String[]{"servers", "debug_servers"})
            for (JsonElement e : seed.getAsJsonArray(key))
                servers.put(str(e.getAsJsonObject(), "prefix"), e.getAsJsonObject());
        main = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        debug = HttpServer.create(new InetSocketAddress("127.0.0.1", debugListPort), 0);
        for (HttpServer s : new HttpServer[]{main, debug}) {
            s.createContext("/", this::handle);
            s.setExecutor(executor);
        }
    }

    public static JournalServer start(int port, int debugListPort, Path seed) throws IOException {
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        JournalServer server = new JournalServer(port, debugListPort, json);
        server.main.start();
        server.debug.start();
        return server;
    }

    public void stop() {
        main.stop(0);
        debug.stop(0);
        executor.shutdownNow();
    }

    /** Makes every issued token invalid, as if they had expired (the next request answers 401). */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** Makes every request answer this HTTP status (a 502 is a server under maintenance); 0 answers normally. */
    public void failWith(int status) {
        failWith = status;
    }

    /** Holds back the answers to requests whose path and query contain this, as a slow network would, until hold(null). */
    public synchronized void hold(String part) {
        hold = part;
        notifyAll();
    }

    /** Changes one app setting, as the school's administrator would; the app reads them at login. */
    public synchronized void setAppSetting(String key, int value) {
        school.seed.getAsJsonObject("app_settings").addProperty(key, value);
    }

    /** Grants or takes away one permission of a user. */
    public synchronized void setPermission(String login, String permCode, boolean has) {
        for (JsonObject u : school.users.values())
            if (str(u, "login").equals(login)) perm(u, permCode).addProperty("has_perm", has);
    }

    private static JsonObject perm(JsonObject user, String permCode) {
        for (JsonElement g : user.getAsJsonArray("permissions"))
            for (JsonElement p : g.getAsJsonObject().getAsJsonArray("perms"))
                if (permCode.equals(str(p.getAsJsonObject(), "perm_code"))) return p.getAsJsonObject();
        return obj("has_perm", false);
    }

    public int getPort() {
        return main.getAddress().getPort();
    }

    public int getDebugListPort() {
        return debug.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: JournalServer <port> <debugListPort> <seedFile>");
            System.exit(2);
        }
        JournalServer s = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Paths.get(args[2]));
        System.out.println("Journal server stand-in on http://127.0.0.1:" + s.getPort()
                + " (debug server list on port " + s.getDebugListPort() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Reply reply;
        synchronized (this) {
            try {
                while (hold != null && ex.getRequestURI().toString().contains(hold)) wait();
            } catch (InterruptedException e) {
                return;
            }
            try {
                reply = route(ex, path);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(400, obj("detail", "Неверный запрос: " + e));
            }
        }
        if (reply == null) return;  // already answered (ESIA page)
        byte[] body = reply.body == null ? null : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        if (body != null) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply status(int status, String detail) {
        return new Reply(status, obj("detail", detail));
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) bytes.write(buf, 0, n);
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String text(JsonObject o, String... keys) {
        for (String k : keys)
            if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k).getAsString();
        return null;
    }

    private JsonObject tokenUser(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "token ", 0, 6)) return null;
        return tokens.get(auth.substring(6).trim());
    }

    private String esiaCookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null)
            for (String part : header.split(";"))
                if (part.trim().startsWith(ESIA_COOKIE + "="))
                    return part.trim().substring(ESIA_COOKIE.length() + 1);
        return null;
    }

    private JsonObject loginReply(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return obj("token", token, "user_data", obj("fio", str(user, "fio")), "lessons", new JsonArray());
    }

    // ---- endpoints ----

    private Reply route(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        if (failWith != 0) return status(failWith, "Технические работы.");
        if (path.equals("/my_journal") && method.equals("GET")) {
            boolean isDebug = ex.getLocalAddress().getPort() == getDebugListPort();
            JsonArray list = new JsonArray();
            for (JsonElement e : school.seed.getAsJsonArray(isDebug ? "debug_servers" : "servers"))
                list.add(obj("name", str(e.getAsJsonObject(), "name"),
                        "url", "http://127.0.0.1:" + getPort() + "/" + str(e.getAsJsonObject(), "prefix")));
            return ok(obj("servers", list));
        }
        String[] seg = path.substring(1).split("/");
        JsonObject server = servers.get(seg[0]);
        if (server == null || seg.length < 2) return status(404, "Не найдено.");
        String serverUrl = "http://127.0.0.1:" + getPort() + "/" + seg[0] + "/";
        boolean esia = server.has("esia") && server.get("esia").getAsBoolean();

        // route key: the path after the prefix with numeric segments as '#'; id = the last of them
        StringBuilder key = new StringBuilder(method);
        int id = 0;
        for (int i = 1; i < seg.length; i++) {
            boolean numeric = seg[i].matches("\\d+");
            if (numeric) id = Integer.parseInt(seg[i]);
            key.append(i == 1 ? " " : "/").append(numeric ? "#" : seg[i]);
        }
        Map<String, String> q = query(ex);

        // sign-in, open to everyone
        switch (key.toString()) {
            case "GET rest/esia/my_journal":
                return ok(obj("result", esia ? "OK" : "NO"));
            // Unlike the real ESIA service, which asks the person to sign in, this stub opens a
            // session at once for the server's seeded esia_user. It then redirects straight back
            // to get_token_esia with the session cookie set.
            case "GET auth/esia/send-authn-request": {
                if (!esia) return status(404, "ЕСИА не подключена.");
                String session = UUID.randomUUID().toString();
                sessions.put(session, school.users.values().stream()
                        .filter(u -> str(u, "login").equals(str(server, "esia_user"))).findFirst().get());
                String target = serverUrl + "my_journal/auth/get_token_esia/";
                byte[] page = ("<html><head><meta charset=\"utf-8\"><title>ЕСИА</title></head><body>"
                        + "<p>Вход через ЕСИА выполнен.</p><a href=\"" + target + "\">Продолжить</a>"
                        + "<script>location.href = '" + target + "';</script></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Set-Cookie", ESIA_COOKIE + "=" + session + "; Path=/");
                ex.getResponseHeaders().set("Location", target);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(302, page.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(page);
                }
                ex.close();
                return null;
            }
            case "POST my_journal/auth/get_token": {
                JsonObject b = body(ex);
                String login = text(b, "login", "username", "user_name");
                String password = text(b, "password", "pass");
                for (JsonObject u : school.users.values())
                    if (str(u, "login").equals(login) && str(u, "password").equals(password))
                        return ok(loginReply(u));
                return new Reply(400, obj("errors", GSON.toJsonTree(new String[]{"Неверный логин или пароль"})));
            }
            case "GET my_journal/auth/get_token_esia": {
                JsonObject u = sessions.get(String.valueOf(esiaCookie(ex)));
                return u == null ? status(403, "Сессия ЕСИА не найдена или истекла.") : ok(loginReply(u));
            }
        }

        JsonObject user = tokenUser(ex);
        if (user == null) {
            boolean cookieAllowed = key.toString().equals("GET my_journal/user/get_all_permissions")
                    || key.toString().equals("GET my_journal/app_settings");
            String cookie = esiaCookie(ex);
            if (cookieAllowed && cookie != null) {
                user = sessions.get(cookie);
                if (user == null) return status(403, "Сессия ЕСИА не найдена или истекла.");
            } else if (ex.getRequestHeaders().containsKey("Authorization")) {
                return status(401, "Недопустимый токен.");
            } else {
                return status(401, "Учетные данные не были предоставлены.");
            }
        }
        int userId = id(user);
        if (key.toString().matches("(POST|PUT|DELETE) my_journal/notes.*") && !perm(user, "notes_edit").get("has_perm").getAsBoolean())
            return status(403, "У вас нет прав для выполнения этих действий.");

        switch (key.toString()) {
            case "GET my_journal/user/get_all_permissions":
                return ok(obj("profile_id", user.get("profile_id"), "person_id", user.get("person_id"),
                        "permissions", user.get("permissions")));
            case "GET my_journal/app_settings": {
                JsonArray a = new JsonArray();
                a.add(school.seed.get("app_settings"));
                return ok(a);
            }

            case "GET my_journal/lesson": {
                if (!perm(user, "perm_view_my_shlessons").get("has_perm").getAsBoolean())
                    return status(403, "У вас нет прав для выполнения этих действий: Просмотр своих уроков.");
                LocalDate from = LocalDate.parse(q.get("date_from")), to = LocalDate.parse(q.get("date_to"));
                JsonObject days = new JsonObject();
                for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                    JsonArray a = new JsonArray();
                    for (School.Lesson l : school.lessonsOn(d, userId, 0)) a.add(school.lessonBrief(l));
                    days.add(School.DAY.format(d), a);
                }
                return ok(days);
            }
            case "GET my_journal/lesson/#": {
                School.Lesson l = school.lesson(id);
                return l == null ? status(404, "Урок не найден.") : ok(school.lessonDetail(l));
            }
            case "PUT my_journal/lesson/#":
                return putLesson(id, body(ex));
            case "PATCH my_journal/lesson/#": {
                School.Lesson l = school.lesson(id);
                if (l == null) return status(404, "Урок не найден.");
                JsonObject b = body(ex);
                if (b.has("homework")) l.homework = text(b, "homework") == null ? "" : text(b, "homework");
                if (b.has("current_homework"))
                    l.currentHomework = text(b, "current_homework") == null ? "" : text(b, "current_homework");
                if (b.has("closed")) l.closed = b.get("closed").getAsBoolean();
                // A cleared homework is answered with no text.
                return ok(obj("id", l.id, "closed", l.closed, "theme", l.theme, "homework", l.homework.isEmpty() ? null : l.homework,
                        "current_homework", school.currentHomework(l)));
            }

            case "GET my_journal/group": {
                JsonArray a = new JsonArray();
                for (JsonObject g : school.groups.values())
                    if (num(g, "teacher") == userId) a.add(school.groupJson(g, LocalDate.parse(q.get("date_from"))));
                return ok(a);
            }
            case "GET my_journal/journal": {
                JsonObject g = school.groups.get(Integer.parseInt(q.get("group_id")));
                if (g == null) return status(404, "Группа не найдена.");
                return ok(school.journal(g, LocalDate.parse(q.get("date_from")), LocalDate.parse(q.get("date_to"))));
            }

            case "GET my_journal/dicts/attendance_attributes":
                return ok(school.seed.get("attendance_attributes"));
            case "GET my_journal/dicts/scoretype": {
                JsonArray a = new JsonArray();
                for (JsonObject st : school.scoreTypes.values())
                    a.add(obj("id", id(st), "name", str(st, "name"), "kind", st.get("kind")));
                return ok(a);
            }
            case "GET my_journal/dicts/scoretype/#": {
                JsonObject st = school.scoreTypes.get(id);
                return st == null ? status(404, "Шкала не найдена.") : ok(st);
            }

            case "GET my_journal/lesson_mark_type": {
                JsonArray a = new JsonArray();
                for (School.MarkType mt : school.markTypesOf(Integer.parseInt(q.get("schedulelesson_id"))))
                    a.add(school.markTypeJson(mt, true));
                return ok(a);
            }
            case "POST my_journal/lesson_mark_type": {
                JsonObject b = body(ex);
                School.Lesson l = school.lesson(num(b, "schedulelesson"));
                int scoreType = num(b, "scoretype");
                if (l == null || !school.scoreTypes.containsKey(scoreType))
                    return status(400, "Неверный урок или шкала оценок.");
                School.MarkType mt = new School.MarkType();
                mt.id = school.nextId++;
                mt.lessonId = l.id;
                mt.scoreTypeId = scoreType;
                mt.name = text(b, "name");
                school.markTypes.put(mt.id, mt);
                return new Reply(201, school.markTypeJson(mt, true));
            }
            case "DELETE my_journal/lesson_mark_type/#": {
                if (school.markType(id) == null) return status(404, "Работа не найдена.");
                String suffix = ":" + id;
                school.markTypes.remove(id);
                school.marks.keySet().removeIf(k -> k.endsWith(suffix));
                return new Reply(204, null);
            }

            case "POST my_journal/journal/pupil_remark": {
                JsonObject b = body(ex);
                int lessonId = num(b, "lesson_id");
                int pupil = b.has("pupil_id") ? num(b, "pupil_id") : num(b, "schoolchild_id");
                if (school.lesson(lessonId) == null) return status(400, "Урок не найден.");
                JsonObject r = school.remarks.values().stream()
                        .filter(x -> num(x, "lesson") == lessonId && num(x, "pupil") == pupil).findFirst()
                        .orElseGet(() -> obj("id", school.nextId++, "lesson", lessonId, "pupil", pupil));
                r.addProperty("text", text(b, "text"));
                school.remarks.put(id(r), r);
                return new Reply(201, remarkJson(r));
            }
            case "PUT my_journal/journal/pupil_remark/#": {
                JsonObject r = school.remarks.get(id);
                if (r == null) return status(404, "Замечание не найдено.");
                r.addProperty("text", text(body(ex), "text"));
                return ok(remarkJson(r));
            }
            case "DELETE my_journal/journal/pupil_remark/#":
                return school.remarks.remove(id) == null ? status(404, "Замечание не найдено.") : new Reply(204, null);

            case "GET my_journal/user/journal/home_work_dates": {
                School.Lesson l = school.lesson(Integer.parseInt(q.get("schedule_lesson_id")));
                return l == null ? status(404, "Урок не найден.") : ok(school.homeWorkDates(l));
            }
            case "POST my_journal/individual_home_works": {
                JsonObject b = body(ex);
                if (school.lesson(num(b, "schedulelesson")) == null) return status(400, "Урок не найден.");
                JsonObject h = obj("id", school.nextId++, "lesson", num(b, "schedulelesson"),
                        "description", text(b, "description"), "children", children(b));
                school.homeworks.put(id(h), h);
                return new Reply(201, school.homeworkJson(h));
            }
            case "PATCH my_journal/individual_home_works/#": {
                JsonObject h = school.homeworks.get(id);
                if (h == null) return status(404, "Задание не найдено.");
                JsonObject b = body(ex);
                if (b.has("description")) h.addProperty("description", text(b, "description"));
                if (b.has("children")) h.add("children", children(b));
                return ok(school.homeworkJson(h));
            }
            case "DELETE my_journal/individual_home_works/#":
                return school.homeworks.remove(id) == null ? status(404, "Задание не найдено.") : new Reply(204, null);

            case "GET my_journal/notes": {
                JsonArray a = new JsonArray();
                for (JsonObject n : school.notes.values())
                    if (num(n, "user") == userId) a.add(noteJson(n));
                return ok(a);
            }
            case "POST my_journal/notes": {
                JsonObject n = obj("id", school.nextId++, "user", userId,
                        "created", School.STAMP.format(LocalDateTime.now()), "text", text(body(ex), "text"));
                school.notes.put(id(n), n);
                return new Reply(201, noteJson(n));
            }
            case "PUT my_journal/notes/#": {
                JsonObject n = school.notes.get(id);
                if (n == null || num(n, "user") != userId) return status(404, "Заметка не найдена.");
                n.addProperty("text", text(body(ex), "text"));
                return ok(noteJson(n));
            }
            case "DELETE my_journal/notes/#": {
                JsonObject n = school.notes.get(id);
                if (n == null || num(n, "user") != userId) return status(404, "Заметка не найдена.");
                school.notes.remove(id);
                return new Reply(204, null);
            }

            case "GET my_journal/events/school":
                return ok(school.seed.get("events_school"));
            case "GET my_journal/events/city":
                return ok(school.seed.get("events_city"));
            case "GET my_journal/events/meetings":
                return ok(school.seed.get("events_meetings"));
        }
        return status(404, "Не найдено.");
    }

    /** PUT lesson/{id}/ carries exactly one of marks, attendance or theme. */
    private Reply putLesson(int lessonId, JsonObject b) {
        School.Lesson l = school.lesson(lessonId);
        if (l == null) return status(404, "Урок не найден.");
        if (b.has("marks")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("marks")) {
                JsonObject m = e.getAsJsonObject();
                int pupil = num(m, "schoolchild_id");
                School.MarkType mt = school.markType(num(m, "marktype_id"));
                if (mt == null || mt.lessonId != lessonId || !inGroup(l, pupil))
                    return status(400, "Неверный ученик или работа.");
                String value = text(m, "mark"), comment = text(m, "comment");
                String markKey = pupil + ":" + mt.id;
                if (value == null || value.isEmpty()) {
                    school.marks.remove(markKey);
                    out.add(obj("schoolchild_id", pupil, "marktype_id", mt.id, "mark", null, "comment", comment));
                    continue;
                }
                if (!school.validMark(mt.scoreTypeId, value)) return status(400, "Недопустимая оценка: " + value);
                School.Mark mark = school.marks.computeIfAbsent(markKey, k -> new School.Mark());
                if (mark.id == 0) mark.id = school.nextId++;
                mark.mark = value;
                mark.comment = comment;
                out.add(obj("schoolchild_id", pupil, "marktype_id", mt.id, "mark", value, "comment", comment));
            }
            return ok(obj("marks", out));
        }
        if (b.has("attendance")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("attendance")) {
                JsonObject a = e.getAsJsonObject();
                int pupil = num(a, "schoolchild_id");
                if (!inGroup(l, pupil)) return status(400, "Ученик не из этой группы.");
                String attKey = lessonId + ":" + pupil;
                if (a.get("attribute") == null || a.get("attribute").isJsonNull()) {
                    school.attendance.remove(attKey);
                    out.add(obj("schoolchild_id", pupil, "attribute", null));
                    continue;
                }
                int kind = num(a, "attribute");
                if (!school.attendanceKinds.containsKey(kind)) return status(400, "Неверный вид посещаемости.");
                school.attendance.put(attKey, kind);
                out.add(obj("schoolchild_id", pupil, "attribute", kind));
            }
            return ok(obj("attendance", out));
        }
        if (b.has("theme")) {
            l.theme = text(b, "theme") == null ? "" : text(b, "theme");
            return ok(obj("id", l.id, "theme", l.theme));
        }
        return status(400, "Ожидается marks, attendance или theme.");
    }


    private static boolean inGroup(School.Lesson l, int pupil) {
        for (JsonElement p : l.group.getAsJsonArray("pupils"))
            if (p.getAsInt() == pupil) return true;
        return false;
    }

    private static JsonArray children(JsonObject b) {
        JsonArray ids = new JsonArray();
        for (JsonElement c : b.getAsJsonArray("children")) ids.add(num(c.getAsJsonObject(), "schoolchild"));
        return ids;
    }

    private static JsonObject remarkJson(JsonObject r) {
        return obj("pupil_remark_id", id(r), "pupil_id", r.get("pupil"), "lesson_id", r.get("lesson"), "text", r.get("text"));
    }

    private static JsonObject noteJson(JsonObject n) {
        return obj("id", id(n), "created", n.get("created"), "text", n.get("text"));
    }
}
