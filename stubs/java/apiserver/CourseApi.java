/*
 * Part of the API server stand-in (see ApiServer): courses. A user's courses ("courses" in the
 * state, one per order: orderId, userId, courseType, teacherId, dates as day offsets from today)
 * and their lessons ("lessons": classId, orderId, no, day offset and "HH:mm" time, or an absolute
 * "classtime" in seconds, or "minutesBeforeStart": begun that long before the seed was loaded),
 * plus the other entries of a course's timeline ("courseRecords": reports, visits, medals). Every
 * state a screen shows - finished, upcoming, in class, on leave, cancelled, commented, expired - is
 * computed from these dates and the marks the requests leave on them.
 * The static helpers are public for the other parts of the server.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CourseApi {

    /** Lesson states, as CourseDetailsInfo.ClassInfo.state reads them. */
    public static final int UPCOMING = 1, IN_CLASS = 2, TO_COMMENT = 3, COMMENTED = 4,
            TO_COMMENT_WITH_REPORT = 5, COMMENTED_WITH_REPORT = 6, ON_LEAVE = 7, CANCELLED = 8;
    /** Timeline rows per page of course/details. */
    static final int PAGE_SIZE = 10;
    public static final long DAY = 24 * 60 * 60;

    private final ApiServer server;

    CourseApi(ApiServer server) {
        this.server = server;
        server.route("course/courselist", true, request -> {
            JsonArray list = new JsonArray();
            for (JsonObject course : coursesOf(server.data, userId(request))) {
                list.add(listItem(course));
            }
            JsonObject result = new JsonObject();
            result.add("courseList", list);
            return result;
        });
        server.route("course/details", true, this::details);
        server.route("course/nextclass", true, this::nextClass);
        server.route("course/classcount", true, this::classCount);
        server.route("course/longleave", true, this::longLeave);
        server.route("course/suspend", true, this::suspend);
        server.route("course/leave", true, this::leave);
        server.route("course/isexpire", true, request -> {
            JsonObject result = new JsonObject();
            result.addProperty("isExpire", isExpired(courseOf(server.data, ownLesson(request, "classid").get("orderId").getAsInt())) ? 1 : 0);
            return result;
        });
        server.route("course/previewreview", true, this::previewReview);
        server.route("course/coursepreview", true, this::history);
        server.route("course/course_info", true, request -> commentInfo(ownLesson(request, "classid")));
        server.route("course/comment", true, this::comment);
    }

    /** The teacher's avatar URL: a path of this server as a full address. */
    public static String avatarOf(ApiServer server, JsonObject teacher) {
        String avatar = teacher.get("avatar").getAsString();
        return avatar.contains("://") ? avatar : server.url() + avatar;
    }

    // ---- helpers on the state (public for the other parts) ----

    /** Seconds of today's local midnight: day offsets count from here. */
    public static long today() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The user's courses (orders), in seed order. */
    public static List<JsonObject> coursesOf(JsonObject data, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement course : data.getAsJsonArray("courses")) {
            if (course.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                list.add(course.getAsJsonObject());
            }
        }
        return list;
    }

    public static JsonObject courseOf(JsonObject data, int orderId) {
        for (JsonElement course : data.getAsJsonArray("courses")) {
            if (course.getAsJsonObject().get("orderId").getAsInt() == orderId) {
                return course.getAsJsonObject();
            }
        }
        return null;
    }

    /** The course's lessons, earliest first. */
    public static List<JsonObject> lessonsOf(JsonObject data, int orderId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement lesson : data.getAsJsonArray("lessons")) {
            if (lesson.getAsJsonObject().get("orderId").getAsInt() == orderId) {
                list.add(lesson.getAsJsonObject());
            }
        }
        list.sort((a, b) -> Long.compare(lessonTime(a), lessonTime(b)));
        return list;
    }

    public static JsonObject lesson(JsonObject data, int classId) {
        for (JsonElement lesson : data.getAsJsonArray("lessons")) {
            if (lesson.getAsJsonObject().get("classId").getAsInt() == classId) {
                return lesson.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonObject teacher(JsonObject data, String teacherId) {
        for (JsonElement teacher : data.getAsJsonArray("teachers")) {
            if (teacher.getAsJsonObject().get("teacherId").getAsString().equals(teacherId)) {
                return teacher.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * At the seed's load: a lesson seeded with "minutesBeforeStart" (instead of a day and time)
     * began that many minutes before the server (re)started, and gets that start as its classtime.
     */
    public static void seedStarts(JsonObject data) {
        for (JsonElement lesson : data.getAsJsonArray("lessons")) {
            if (lesson.getAsJsonObject().has("minutesBeforeStart")) {
                lesson.getAsJsonObject().addProperty("classtime", now() - lesson.getAsJsonObject().get("minutesBeforeStart").getAsLong() * 60);
            }
        }
    }

    /** Start of the lesson in seconds: its "classtime" if set, else today + day offset + "HH:mm". */
    public static long lessonTime(JsonObject lesson) {
        if (lesson.has("classtime")) {
            return lesson.get("classtime").getAsLong();
        }
        String[] hm = lesson.get("time").getAsString().split(":");
        return today() + lesson.get("day").getAsLong() * DAY
                + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
    }

    public static long lessonEnd(JsonObject lesson) {
        return lessonTime(lesson) + (lesson.has("minutes") ? lesson.get("minutes").getAsInt() : 25) * 60L;
    }

    /** The lesson's state now (see the constants). */
    public static int lessonState(JsonObject lesson) {
        if (lesson.has("cancelled")) {
            return CANCELLED;
        }
        if (lesson.has("leave")) {
            return ON_LEAVE;
        }
        long now = now();
        if (now < lessonTime(lesson)) {
            return UPCOMING;
        }
        if (now < lessonEnd(lesson)) {
            return IN_CLASS;
        }
        boolean report = lesson.has("teacherComment");
        boolean commented = lesson.has("comment");
        return report ? (commented ? COMMENTED_WITH_REPORT : TO_COMMENT_WITH_REPORT) : (commented ? COMMENTED : TO_COMMENT);
    }

    public static boolean isFinished(JsonObject lesson) {
        int state = lessonState(lesson);
        return state >= TO_COMMENT && state <= COMMENTED_WITH_REPORT;
    }

    public static long orderTime(JsonObject course) {
        return today() + course.get("orderDay").getAsLong() * DAY;
    }

    public static long expTime(JsonObject course) {
        return today() + course.get("expireDay").getAsLong() * DAY;
    }

    public static boolean isExpired(JsonObject course) {
        return now() >= expTime(course);
    }

    /** 1 going on, 2 ended (expired, or no lesson left), 4 suspended; as CourseOrderAdapter reads it. */
    public static int courseStatus(JsonObject data, JsonObject course) {
        if (course.has("suspended")) {
            return 4;
        }
        if (isExpired(course)) {
            return 2;
        }
        for (JsonObject lesson : lessonsOf(data, course.get("orderId").getAsInt())) {
            if (lessonState(lesson) <= IN_CLASS) {
                return 1;
            }
        }
        return 2;
    }

    public static int finishedCount(JsonObject data, int orderId) {
        int count = 0;
        for (JsonObject lesson : lessonsOf(data, orderId)) {
            if (isFinished(lesson)) {
                count++;
            }
        }
        return count;
    }

    static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    // ---- requests ----

    private static String userId(ApiServer.Request request) {
        return request.user.get("userId").getAsString();
    }

    /** The request's parameter as a number; 0 when it is missing or not a number. */
    static int intParam(ApiServer.Request request, String name) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longParam(ApiServer.Request request, String name) {
        try {
            return Long.parseLong(request.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user's course the orderid names; 0 names the first one going on (else the first). */
    static JsonObject ownCourse(JsonObject data, ApiServer.Request request) throws ApiServer.Refusal {
        int orderId = intParam(request, "orderid");
        List<JsonObject> courses = coursesOf(data, userId(request));
        if (orderId == 0) {
            for (JsonObject course : courses) {
                if (courseStatus(data, course) == 1) {
                    return course;
                }
            }
            return courses.isEmpty() ? null : courses.get(0);
        }
        for (JsonObject course : courses) {
            if (course.get("orderId").getAsInt() == orderId) {
                return course;
            }
        }
        throw new ApiServer.Refusal("课程不存在");
    }

    private JsonObject ownLesson(ApiServer.Request request, String param) throws ApiServer.Refusal {
        JsonObject lesson = lesson(server.data, intParam(request, param));
        if (lesson == null || !courseOf(server.data, lesson.get("orderId").getAsInt()).get("userId").getAsString().equals(userId(request))) {
            throw new ApiServer.Refusal("课程不存在");
        }
        return lesson;
    }

    /** The course must be neither expired nor suspended for a leave. */
    private static void checkLeave(JsonObject course) throws ApiServer.Refusal {
        if (isExpired(course)) {
            throw new ApiServer.Refusal("课程已过期，无法请假");
        }
        if (course.has("suspended")) {
            throw new ApiServer.Refusal("课程已停课");
        }
    }

    private JsonObject listItem(JsonObject course) {
        JsonObject teacher = teacher(server.data, course.get("teacherId").getAsString());
        int orderId = course.get("orderId").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("orderId", orderId);
        item.add("classType", course.get("courseName"));
        JsonObject next = nextLesson(orderId);
        item.addProperty("nextTime", next == null ? "" : format(lessonTime(next), "yyyy-MM-dd HH:mm"));
        item.addProperty("status", courseStatus(server.data, course));
        item.add("teacherName", teacher.get("name"));
        item.add("teacherId", teacher.get("teacherId"));
        item.addProperty("avatar", avatarOf(server, teacher));
        item.addProperty("haveClasses", finishedCount(server.data, orderId));
        item.add("totalClasses", course.get("totalClasses"));
        return item;
    }

    /** The next lesson still to come, or null. */
    private JsonObject nextLesson(int orderId) {
        for (JsonObject lesson : lessonsOf(server.data, orderId)) {
            if (lessonState(lesson) == UPCOMING) {
                return lesson;
            }
        }
        return null;
    }

    /** One row of the timeline for a lesson. */
    private JsonObject classRow(JsonObject lesson) {
        long time = lessonTime(lesson);
        int state = lessonState(lesson);
        JsonObject row = new JsonObject();
        row.addProperty("title", "第" + lesson.get("no").getAsInt() + "课时 " + lesson.get("lessonName").getAsString());
        row.addProperty("classtime", time);
        row.addProperty("time", format(time, "HH:mm") + "-" + format(lessonEnd(lesson), "HH:mm"));
        row.addProperty("date", format(time, "yyyy-MM-dd"));
        row.addProperty("state", state);
        String content;
        if (state == ON_LEAVE) {
            content = "已请假：" + lesson.getAsJsonObject("leave").get("reason").getAsString();
        } else if (state == CANCELLED) {
            content = "已停课";
        } else if (lesson.has("teacherComment") && state >= TO_COMMENT) {
            content = lesson.get("teacherComment").getAsString();
        } else {
            content = lesson.get("unitName").getAsString() + " " + lesson.get("lessonName").getAsString();
        }
        row.addProperty("content", content);
        row.addProperty("score", lesson.has("comment") ? lesson.getAsJsonObject("comment").get("punctual").getAsString() : "");
        row.add("targetId", lesson.get("classId"));
        row.add("courseId", lesson.get("orderId"));
        row.add("classCount", lesson.get("no"));
        return row;
    }

    private JsonObject recordRow(JsonObject record) {
        long time = record.has("classtime") ? record.get("classtime").getAsLong() : today() + record.get("day").getAsLong() * DAY;
        JsonObject row = new JsonObject();
        row.add("title", record.get("title"));
        row.addProperty("classtime", time);
        row.addProperty("time", format(time, "HH:mm"));
        row.addProperty("date", format(time, "yyyy-MM-dd"));
        row.add("state", record.get("state"));
        row.addProperty("content", record.get("content").isJsonPrimitive() ? record.get("content").getAsString() : record.get("content").toString());
        row.addProperty("score", "");
        row.add("targetId", record.get("targetId"));
        row.add("courseId", record.get("orderId"));
        row.addProperty("classCount", 0);
        return row;
    }

    /** Whether a timeline row passes the filter: 0 all, 1 lessons, 2 reports, 3 rewards, 4 leaves. */
    private static boolean passes(int type, int state) {
        switch (type) {
            case 1: return state <= CANCELLED;
            case 2: return state == PageApi.REPORT;
            case 3: return state == StatsApi.MEDAL_RECORD;
            case 4: return state == ON_LEAVE;
            default: return true;
        }
    }

    private Object details(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject course = ownCourse(server.data, request);
        JsonObject result = new JsonObject();
        if (course == null) {
            result.addProperty("orderId", 0);
            return result;
        }
        int orderId = course.get("orderId").getAsInt();
        JsonObject teacher = teacher(server.data, course.get("teacherId").getAsString());
        result.addProperty("orderId", orderId);
        result.addProperty("orderTime", orderTime(course));
        result.add("orderType", course.get("orderType"));
        result.addProperty("teaAvatar", avatarOf(server, teacher));
        result.add("teaName", teacher.get("name"));
        result.add("courseName", course.get("courseName"));
        result.add("totalClasses", course.get("totalClasses"));
        result.addProperty("finishedClass", finishedCount(server.data, orderId));
        result.addProperty("expTime", expTime(course));
        result.add("editType", course.get("editType"));
        String date = request.param("date");
        result.addProperty("showdate", date.isEmpty() || "0".equals(date) ? format(now(), "yyyy-MM-dd") : date);
        JsonObject next = nextLesson(orderId);
        result.addProperty("nextTime", next == null || isExpired(course) ? "" : format(lessonTime(next), "yyyy-MM-dd HH:mm"));
        JsonArray times = new JsonArray();
        for (JsonElement time : course.getAsJsonArray("timeList")) {
            JsonObject value = new JsonObject();
            value.add("timeValue", time);
            times.add(value);
        }
        result.add("timeList", times);
        // the class to comment on: the latest finished lesson not yet commented
        int classId = 0;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject lesson : lessonsOf(server.data, orderId)) {
            int state = lessonState(lesson);
            if (state == TO_COMMENT || state == TO_COMMENT_WITH_REPORT) {
                classId = lesson.get("classId").getAsInt();
            }
            rows.add(classRow(lesson));
        }
        result.addProperty("classId", classId);
        JsonObject newMedal = new JsonObject();
        for (JsonElement element : server.data.getAsJsonArray("courseRecords")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("orderId").getAsInt() == orderId) {
                rows.add(recordRow(record));
                if (record.get("state").getAsInt() == StatsApi.MEDAL_RECORD && !record.get("announced").getAsBoolean()) {
                    newMedal = record.getAsJsonObject("content");
                    record.addProperty("announced", true);
                }
            }
        }
        result.add("newMedal", newMedal);
        rows.sort((a, b) -> Long.compare(b.get("classtime").getAsLong(), a.get("classtime").getAsLong()));
        int type = intParam(request, "type");
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject row : rows) {
            if (passes(type, row.get("state").getAsInt())) {
                shown.add(row);
            }
        }
        int page = Math.max(1, intParam(request, "page"));
        JsonArray classList = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(shown.size(), page * PAGE_SIZE); i++) {
            classList.add(shown.get(i));
        }
        result.add("classList", classList);
        return result;
    }

    private Object nextClass(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject course = ownCourse(server.data, request);
        if (course == null) {
            throw new ApiServer.Refusal("您还没有订购过课程");
        }
        checkLeave(course);
        JsonObject next = nextLesson(course.get("orderId").getAsInt());
        if (next == null) {
            throw new ApiServer.Refusal("没有可以请假的课程");
        }
        JsonObject result = new JsonObject();
        result.add("classId", next.get("classId"));
        result.addProperty("classTime", format(lessonTime(next), "yyyy-MM-dd HH:mm"));
        result.addProperty("isExpire", leavePassesExpiry(course, 7 * DAY) ? 1 : 0);
        result.addProperty("startTime", lessonTime(next));
        result.add("classCount", next.get("no"));
        return result;
    }

    /** Whether moving the course's last lesson by this many seconds puts it past the expiry. */
    private boolean leavePassesExpiry(JsonObject course, long shift) {
        List<JsonObject> lessons = lessonsOf(server.data, course.get("orderId").getAsInt());
        return !lessons.isEmpty() && lessonTime(lessons.get(lessons.size() - 1)) + shift >= expTime(course);
    }

    /** The upcoming lessons from the start day to the end of the end day (seconds). */
    private List<JsonObject> lessonsIn(JsonObject course, long start, long end) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject lesson : lessonsOf(server.data, course.get("orderId").getAsInt())) {
            long time = lessonTime(lesson);
            if (lessonState(lesson) == UPCOMING && time >= start && time < end + DAY) {
                list.add(lesson);
            }
        }
        return list;
    }

    private Object classCount(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject course = ownCourse(server.data, request);
        if (course == null) {
            throw new ApiServer.Refusal("您还没有订购过课程");
        }
        checkLeave(course);
        long start = longParam(request, "starttime"), end = longParam(request, "overtime");
        if (end < start) {
            throw new ApiServer.Refusal("结束日期不能早于开始日期");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        course.addProperty("leaveToken", token);
        JsonObject result = new JsonObject();
        result.addProperty("count", lessonsIn(course, start, end).size());
        result.addProperty("dataToken", token);
        result.addProperty("isExpire", leavePassesExpiry(course, end - start + DAY) ? 1 : 0);
        return result;
    }

    private Object longLeave(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject course = ownCourse(server.data, request);
        checkLeave(course);
        if (!course.has("leaveToken") || !course.get("leaveToken").getAsString().equals(request.param("dataToken"))) {
            throw new ApiServer.Refusal("请假信息已过期，请重新选择时间");
        }
        String reason = request.param("reason").trim();
        if (reason.isEmpty()) {
            throw new ApiServer.Refusal("请填写请假原因");
        }
        List<JsonObject> lessons = lessonsIn(course, longParam(request, "starttime"), longParam(request, "overtime"));
        for (JsonObject lesson : lessons) {
            markLeave(lesson, reason, "long");
        }
        course.remove("leaveToken");
        return AccountApi.message("请假成功，共" + lessons.size() + "节课");
    }

    private static void markLeave(JsonObject lesson, String reason, String kind) {
        JsonObject leave = new JsonObject();
        leave.addProperty("reason", reason);
        leave.addProperty("kind", kind);
        leave.addProperty("time", now());
        lesson.add("leave", leave);
    }

    private Object suspend(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject course = ownCourse(server.data, request);
        checkLeave(course);
        String reason = request.param("reason").trim();
        if (reason.isEmpty()) {
            throw new ApiServer.Refusal("请填写停课原因");
        }
        for (JsonObject lesson : lessonsOf(server.data, course.get("orderId").getAsInt())) {
            if (lessonState(lesson) == UPCOMING) {
                lesson.addProperty("cancelled", true);
            }
        }
        course.addProperty("suspended", reason);
        return AccountApi.message("停课申请已提交，停课结束后请联系学习顾问复课");
    }

    private Object leave(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject lesson = ownLesson(request, "classid");
        checkLeave(courseOf(server.data, lesson.get("orderId").getAsInt()));
        if (lessonState(lesson) != UPCOMING) {
            throw new ApiServer.Refusal(lessonState(lesson) == ON_LEAVE ? "该课程已请假" : "该课程已开始，无法请假");
        }
        String reason = request.param("reason").trim();
        if (reason.isEmpty()) {
            throw new ApiServer.Refusal("请填写请假原因");
        }
        markLeave(lesson, reason, "single");
        return AccountApi.message("请假成功");
    }

    /** Review (finished lessons) and preview (the next two lessons) of the course, latest first. */
    private Object previewReview(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject course = ownCourse(server.data, request);
        JsonArray list = new JsonArray();
        if (course != null) {
            List<JsonObject> lessons = lessonsOf(server.data, course.get("orderId").getAsInt());
            int toCome = 0;
            for (JsonObject lesson : lessons) {
                toCome += lessonState(lesson) <= IN_CLASS ? 1 : 0;
            }
            for (int i = lessons.size() - 1; i >= 0; i--) {
                JsonObject lesson = lessons.get(i);
                int state = lessonState(lesson);
                if (state == ON_LEAVE || state == CANCELLED || (state <= IN_CLASS && toCome-- > 2)) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("courseId", lesson.get("classId"));
                item.add("bookId", course.get("bookId"));
                item.add("bookName", course.get("bookName"));
                item.addProperty("bookCoverUrl", "");
                item.add("lessonId", lesson.get("lessonId"));
                item.add("lessonName", lesson.get("lessonName"));
                item.add("orderId", course.get("orderId"));
                item.add("orderType", course.get("orderType"));
                item.addProperty("teachTime", lessonTime(lesson));
                item.addProperty("status", state <= IN_CLASS ? state : (state == COMMENTED || state == COMMENTED_WITH_REPORT ? 4 : 3));
                item.add("unitName", lesson.get("unitName"));
                item.addProperty("mediaStatus", lesson.has("mediaStatus") ? lesson.get("mediaStatus").getAsInt() : 1);
                list.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result;
    }

    /** The course's finished lessons, latest first, each with the textbook lessons it covered. */
    private Object history(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject course = ownCourse(server.data, request);
        JsonArray list = new JsonArray();
        if (course != null) {
            List<JsonObject> lessons = lessonsOf(server.data, course.get("orderId").getAsInt());
            for (int i = lessons.size() - 1; i >= 0; i--) {
                JsonObject lesson = lessons.get(i);
                if (!isFinished(lesson)) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("courseId", lesson.get("classId"));
                item.addProperty("period", "第" + lesson.get("no").getAsInt() + "课时");
                item.addProperty("teachTime", lessonTime(lesson));
                item.addProperty("imageUrl", "");
                item.addProperty("mediaStatus", lesson.has("mediaStatus") ? lesson.get("mediaStatus").getAsInt() : 1);
                JsonArray lessonList = new JsonArray();
                JsonObject covered = new JsonObject();
                covered.add("lessonId", lesson.get("lessonId"));
                covered.add("lessonName", lesson.get("lessonName"));
                lessonList.add(covered);
                item.add("lessonList", lessonList);
                list.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("courseList", list);
        return result;
    }

    /** The teacher's notes on the lesson and the student's comment (feedback empty until one is posted). */
    private JsonObject commentInfo(JsonObject lesson) {
        JsonObject course = courseOf(server.data, lesson.get("orderId").getAsInt());
        JsonObject teacher = teacher(server.data, course.get("teacherId").getAsString());
        JsonObject info = new JsonObject();
        info.addProperty("teaAvatar", avatarOf(server, teacher));
        info.add("teaName", teacher.get("name"));
        info.addProperty("teachNum", "第" + lesson.get("no").getAsInt() + "课时");
        info.add("classId", lesson.get("classId"));
        info.add("classType", course.get("courseName"));
        info.addProperty("teachTime", format(lessonTime(lesson), "yyyy-MM-dd HH:mm"));
        for (String field : new String[]{"participation", "behavior", "lessonPoint", "highlight", "homework", "assignment"}) {
            info.addProperty(field, lesson.has(field) ? lesson.get(field).getAsString() : "");
        }
        JsonObject comment = lesson.has("comment") ? lesson.getAsJsonObject("comment") : new JsonObject();
        for (String field : new String[]{"patient", "communicate", "profession", "punctual"}) {
            info.addProperty(field, comment.has(field) ? comment.get(field).getAsFloat() : 0f);
        }
        info.addProperty("feedback", comment.has("feedback") ? comment.get("feedback").getAsString() : "");
        return info;
    }

    private Object comment(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject lesson = ownLesson(request, "classId");
        if (!isFinished(lesson)) {
            throw new ApiServer.Refusal("课程结束后才能点评");
        }
        if (lesson.has("comment")) {
            throw new ApiServer.Refusal("您已点评过该课程");
        }
        JsonObject comment = new JsonObject();
        for (String field : new String[]{"punctual", "profession", "patient", "communicate"}) {
            float value;
            try {
                value = Float.parseFloat(request.param(field));
            } catch (NumberFormatException e) {
                value = 0;
            }
            if (value <= 0 || value > 5) {
                throw new ApiServer.Refusal("您有末点评的项");
            }
            comment.addProperty(field, value);
        }
        if (request.param("feedback").trim().isEmpty()) {
            throw new ApiServer.Refusal("请填写评论内容");
        }
        comment.addProperty("feedback", request.param("feedback"));
        comment.addProperty("time", now());
        lesson.add("comment", comment);
        return AccountApi.message("点评成功");
    }
}
