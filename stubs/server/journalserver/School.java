package journalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the school's journal server: the in-memory state of one school, loaded from
 * seed.json, and the JSON the app reads. Lessons are made from the weekly timetable for any date;
 * a lesson id is epochDay * 100 + timetable entry id, so it always maps back to the same lesson.
 * The default works of a lesson have ids lessonId * 10 + n; everything created later gets ids
 * from a counter starting at 1000.
 */
final class School {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static final class Lesson {
        int id;
        LocalDate date;
        JsonObject entry, group, call;
        String theme = "", homework = "", currentHomework;
        boolean closed;
    }

    static final class MarkType {
        int id, lessonId, scoreTypeId;
        String name;
    }

    static final class Mark {
        int id;
        String mark, comment;
    }

    final JsonObject seed;
    final Map<Integer, JsonObject> users, disciplines, classyears, offices, calls, pupils, groups,
            scoreTypes, attendanceKinds, timetable;
    final Map<Integer, Lesson> lessons = new HashMap<>();
    final Map<Integer, MarkType> markTypes = new LinkedHashMap<>();
    final Map<String, Mark> marks = new HashMap<>();              // "pupil:markType"
    final Map<String, Integer> attendance = new HashMap<>();      // "lesson:pupil" -> kind id
    final Map<Integer, JsonObject> remarks = new LinkedHashMap<>();   // id, lesson, pupil, text
    final Map<Integer, JsonObject> homeworks = new LinkedHashMap<>(); // id, lesson, description, children
    final Map<Integer, JsonObject> notes = new LinkedHashMap<>();     // id, user, created, text
    int nextId = 1000;

    School(JsonObject seed) {
        this.seed = seed;
        users = index("users");
        disciplines = index("disciplines");
        classyears = index("classyears");
        offices = index("offices");
        calls = index("study_calls");
        pupils = index("pupils");
        groups = index("groups");
        scoreTypes = index("score_types");
        attendanceKinds = index("attendance_attributes");
        timetable = index("timetable");
        for (JsonElement e : seed.getAsJsonArray("notes"))
            notes.put(id(e.getAsJsonObject()), e.getAsJsonObject().deepCopy());
    }

    private Map<Integer, JsonObject> index(String key) {
        Map<Integer, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray(key))
            map.put(id(e.getAsJsonObject()), e.getAsJsonObject());
        return map;
    }

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Builds an object from key/value pairs; null values become JSON null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e;
            if (v == null) e = JsonNull.INSTANCE;
            else if (v instanceof JsonElement) e = (JsonElement) v;
            else if (v instanceof Number) e = new JsonPrimitive((Number) v);
            else if (v instanceof Boolean) e = new JsonPrimitive((Boolean) v);
            else e = new JsonPrimitive(v.toString());
            o.add((String) kv[i], e);
        }
        return o;
    }

    // ---- lessons from the timetable ----

    /** The lesson with this id, made on first use; null if the id is no timetable slot. */
    Lesson lesson(int id) {
        Lesson l = lessons.get(id);
        if (l != null) return l;
        JsonObject entry = timetable.get(id % 100);
        if (id <= 0 || entry == null) return null;
        LocalDate date = LocalDate.ofEpochDay(id / 100);
        if (date.getDayOfWeek().getValue() != num(entry, "weekday")) return null;
        l = new Lesson();
        l.id = id;
        l.date = date;
        l.entry = entry;
        l.group = groups.get(num(entry, "group"));
        l.call = calls.get(num(entry, "study_call"));
        lessons.put(id, l);
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray("default_mark_types")) {
            MarkType mt = new MarkType();
            mt.id = id * 10 + n++;
            mt.lessonId = id;
            mt.name = str(e.getAsJsonObject(), "name");
            mt.scoreTypeId = num(e.getAsJsonObject(), "scoretype");
            markTypes.put(mt.id, mt);
        }
        return l;
    }

    MarkType markType(int id) {
        if (!markTypes.containsKey(id)) lesson(id / 10);
        return markTypes.get(id);
    }

    /** Lessons on a day, in study-call order; group id 0 means the lessons of the teacher. */
    List<Lesson> lessonsOn(LocalDate date, int teacherId, int groupId) {
        List<Lesson> list = new ArrayList<>();
        for (JsonObject entry : timetable.values()) {
            JsonObject group = groups.get(num(entry, "group"));
            if (num(entry, "weekday") != date.getDayOfWeek().getValue()) continue;
            if (groupId != 0 ? id(group) != groupId : num(group, "teacher") != teacherId) continue;
            list.add(lesson((int) date.toEpochDay() * 100 + id(entry)));
        }
        list.sort(Comparator.comparingInt(l -> num(l.call, "index")));
        return list;
    }

    List<Lesson> groupLessons(int groupId, LocalDate from, LocalDate to) {
        List<Lesson> list = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            list.addAll(lessonsOn(d, 0, groupId));
        return list;
    }

    /** Later lessons of the same group, at most max of them, within four weeks. */
    List<Lesson> nextLessons(Lesson l, int max) {
        List<Lesson> list = new ArrayList<>();
        for (Lesson n : groupLessons(id(l.group), l.date, l.date.plusDays(28)))
            if (list.size() < max && (n.date.isAfter(l.date) || index(n) > index(l))) list.add(n);
        return list;
    }

    Lesson previousLesson(Lesson l) {
        Lesson prev = null;
        for (Lesson p : groupLessons(id(l.group), l.date.minusDays(28), l.date))
            if (p.date.isBefore(l.date) || index(p) < index(l)) prev = p;
        return prev;
    }

    static int index(Lesson l) {
        return num(l.call, "index");
    }

    /** Homework due at this lesson: set directly, or else given at the previous lesson. */
    String currentHomework(Lesson l) {
        if (l.currentHomework != null) return l.currentHomework;
        Lesson prev = previousLesson(l);
        return prev == null ? "" : prev.homework;
    }

    List<MarkType> markTypesOf(int lessonId) {
        List<MarkType> list = new ArrayList<>();
        for (MarkType mt : markTypes.values())
            if (mt.lessonId == lessonId) list.add(mt);
        return list;
    }

    // ---- JSON the app reads ----

    String classyearStr(int classyearId) {
        JsonObject c = classyears.get(classyearId);
        return num(c, "level_index") + " " + str(c, "letter");
    }

    JsonObject discipline(JsonObject group) {
        return disciplines.get(num(group, "discipline"));
    }

    JsonObject lessonBrief(Lesson l) {
        JsonArray cys = new JsonArray();
        for (JsonElement c : l.group.getAsJsonArray("classyears"))
            cys.add(classyears.get(c.getAsInt()));
        return obj("id", l.id, "date", DAY.format(l.date), "index", index(l),
                "time_begin", str(l.call, "time_begin"), "time_end", str(l.call, "time_end"),
                "closed", l.closed, "office", offices.get(num(l.entry, "office")),
                "discipline_group", obj("id", id(l.group), "name", str(l.group, "name"),
                        "is_default", l.group.get("is_default"), "discipline", discipline(l.group),
                        "classyear", cys));
    }

    JsonObject lessonDetail(Lesson l) {
        JsonArray mts = new JsonArray();
        for (MarkType mt : markTypesOf(l.id)) mts.add(markTypeJson(mt, false));
        JsonArray rem = new JsonArray();
        for (JsonObject r : remarks.values())
            if (num(r, "lesson") == l.id)
                rem.add(obj("id", id(r), "schoolchild_id", r.get("pupil"), "text", r.get("text")));
        JsonArray ihw = new JsonArray();
        for (JsonObject h : homeworks.values())
            if (num(h, "lesson") == l.id)
                ihw.add(obj("id", id(h), "description", h.get("description"), "childs", h.get("children")));
        return obj("id", l.id, "closed", l.closed, "date", DAY.format(l.date), "homework", l.homework,
                "current_homework", currentHomework(l), "theme", l.theme,
                "schedule_lesson_type", seed.get("lesson_type"), "marktypes", mts,
                "childs_remarks", rem, "journal_rows", rows(l.group, Collections.singletonList(l)),
                "individual_homeworks", ihw);
    }

    JsonObject markTypeJson(MarkType mt, boolean withLesson) {
        JsonObject o = obj("id", mt.id, "name", mt.name,
                "scoretype", obj("id", mt.scoreTypeId, "name", str(scoreTypes.get(mt.scoreTypeId), "name")));
        if (withLesson) o.addProperty("schedulelesson", mt.lessonId);
        return o;
    }

    /** Pupil rows of a group with their marks and attendance in the given lessons. */
    JsonArray rows(JsonObject group, List<Lesson> ls) {
        JsonArray rows = new JsonArray();
        int index = 0;
        for (JsonElement pe : group.getAsJsonArray("pupils")) {
            JsonObject p = pupils.get(pe.getAsInt());
            JsonArray periodMarks = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("period_marks")) {
                JsonObject m = e.getAsJsonObject();
                if (num(m, "pupil") == id(p) && num(m, "group") == id(group))
                    periodMarks.add(obj("scoretype_id", m.get("scoretype_id"), "subperiodtype_id", m.get("subperiodtype_id"),
                            "subperiod_idx", m.get("subperiod_idx"), "mark", m.get("mark")));
            }
            JsonArray ms = new JsonArray(), att = new JsonArray();
            for (Lesson l : ls) {
                for (MarkType mt : markTypesOf(l.id)) {
                    Mark m = marks.get(id(p) + ":" + mt.id);
                    if (m != null)
                        ms.add(obj("id", m.id, "mark_type_id", mt.id, "mark", m.mark,
                                "comment", m.comment));
                }
                Integer kind = attendance.get(l.id + ":" + id(p));
                if (kind != null)
                    att.add(obj("attribute", str(attendanceKinds.get(kind), "name"), "lesson_id", l.id));
            }
            rows.add(obj("id", id(p), "index", ++index, "classyear_str", classyearStr(num(p, "classyear")),
                    "full_name", str(p, "full_name"), "period_marks", periodMarks, "marks", ms, "attendances", att));
        }
        return rows;
    }

    /** A group as of a day: its journal is closed also for the days of its closed periods. */
    JsonObject groupJson(JsonObject g, LocalDate day) {
        String close = str(g, "close_message");
        for (JsonElement s : g.getAsJsonArray("subperiods"))
            if (s.getAsJsonObject().get("closed").getAsBoolean() && !day.isAfter(LocalDate.parse(str(s.getAsJsonObject(), "date"), DAY)))
                close = "Журнал закрыт: период завершён";
        StringBuilder cys = new StringBuilder();
        for (JsonElement c : g.getAsJsonArray("classyears"))
            cys.append(cys.length() > 0 ? ", " : "").append(classyearStr(c.getAsInt()));
        return obj("id", id(g), "name", str(g, "name"), "display", str(g, "display"),
                "item_option", str(g, "item_option"), "close_message", close,
                "classyears_in_dates_display", cys.toString(), "is_ready_to_close", g.get("is_ready_to_close"),
                "classyear_id", g.getAsJsonArray("classyears").get(0), "discipline", discipline(g));
    }

    JsonObject journal(JsonObject group, LocalDate from, LocalDate to) {
        List<Lesson> ls = groupLessons(id(group), from, to);
        JsonArray columns = new JsonArray();
        for (Lesson l : ls) {
            JsonArray mts = new JsonArray();
            for (MarkType mt : markTypesOf(l.id)) mts.add(markTypeJson(mt, false));
            columns.add(obj("id", l.id, "date", DAY.format(l.date), "theme", l.theme, "closed", l.closed,
                    "discipline_group_id", id(group), "teacher_id", group.get("teacher"),
                    "studycall_id", id(l.call), "marktypes", mts));
        }
        for (JsonElement e : group.getAsJsonArray("subperiods")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            LocalDate d = LocalDate.parse(str(s, "date"), DAY);
            if (d.isBefore(from) || d.isAfter(to)) continue;
            s.addProperty("is_subperiod_column", true);
            s.addProperty("discipline_group_id", id(group));
            columns.add(s);
        }
        return obj("rows", rows(group, ls), "columns", columns);
    }

    JsonArray homeWorkDates(Lesson l) {
        JsonArray pupilList = new JsonArray();
        for (JsonElement pe : l.group.getAsJsonArray("pupils"))
            pupilList.add(obj("id", pe.getAsInt(), "fullname", str(pupils.get(pe.getAsInt()), "full_name")));
        JsonArray list = new JsonArray();
        for (Lesson n : nextLessons(l, 5))
            list.add(obj("id", n.id, "studycall_date", DAY.format(n.date),
                    "studycall_time", str(n.call, "time_begin").substring(0, 5), "pupils", pupilList));
        return list;
    }

    JsonObject homeworkJson(JsonObject h) {
        JsonArray children = new JsonArray();
        for (JsonElement c : h.getAsJsonArray("children"))
            children.add(obj("schoolchild", c.getAsInt(), "fullname", str(pupils.get(c.getAsInt()), "full_name")));
        return obj("id", id(h), "schedulelesson", h.get("lesson"), "description", h.get("description"),
                "children", children);
    }

    /** A mark is one of the score type's values (or ranges), optionally followed by one suffix. */
    boolean validMark(int scoreTypeId, String mark) {
        JsonObject st = scoreTypes.get(scoreTypeId);
        List<String> base = new ArrayList<>();
        if (num(st, "kind") == 1)
            for (JsonElement e : st.getAsJsonArray("values")) base.add(str(e.getAsJsonObject(), "value"));
        else
            for (JsonElement e : st.getAsJsonArray("ranges")) base.add(e.getAsString());
        List<String> suffixes = new ArrayList<>(Collections.singletonList(""));
        if (st.has("suffixes"))
            for (JsonElement e : st.getAsJsonArray("suffixes")) suffixes.add(str(e.getAsJsonObject(), "value"));
        for (String b : base)
            for (String s : suffixes)
                if (mark.equals(b + s)) return true;
        return false;
    }
}
