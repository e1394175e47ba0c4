/*
 * Part of the API server stand-in (see ApiServer): learning statistics, medals and the class
 * calendar, all computed from CourseApi's courses and lessons. A course's statistics (order/sugar)
 * are its progress, diligence and marks by week and lesson: finished lessons and the comments on
 * them, and the marks the teacher gave in the lessons that have a report ("lessonMarks": speaking
 * and reading, out of 10). Medals ("medals": title, rule, threshold) are earned once per course by
 * rule - a run of lessons attended in a row, lessons finished, lessons commented - and kept as
 * reward entries of the course's timeline (courseRecords, state 11) that are announced once as the
 * new medal. The calendar (course/mycourses) lists a month's lessons by day with their states and
 * the tasks of those lessons ("lessonTasks"). Medal icons are drawn here as PNGs of their colour.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StatsApi {

    static final long WEEK = 7 * CourseApi.DAY;
    /** Reward entries of the timeline, as CourseApi's filter reads them. */
    static final int MEDAL_RECORD = 11;

    private final ApiServer server;

    StatsApi(ApiServer server) {
        this.server = server;
        server.route("order/sugar", true, this::sugar);
        server.route("order/medal", true, request -> {
            String userId = request.user.get("userId").getAsString();
            awardMedals(userId);
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject course : CourseApi.coursesOf(server.data, userId)) {
                for (JsonObject record : medalRecords(course.get("orderId").getAsInt())) {
                    counts.merge(medalTitle(record), 1, Integer::sum);
                }
            }
            JsonObject result = new JsonObject();
            result.add("medalList", medalList(counts));
            return result;
        });
        server.route("course/mycourses", true, this::month);
        server.route("medal/icon", false, this::icon);
    }

    // ---- medals ----

    private List<JsonObject> definitions() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement medal : server.data.getAsJsonArray("medals")) {
            list.add(medal.getAsJsonObject());
        }
        return list;
    }

    private JsonObject definition(String title) {
        for (JsonObject medal : definitions()) {
            if (medal.get("title").getAsString().equals(title)) {
                return medal;
            }
        }
        return null;
    }

    /** The icon of the medal at 100 px; the app asks for the 300 px one by its last three digits. */
    private String iconUrl(JsonObject medal) {
        return server.url() + "medal/icon?key=" + medal.get("key").getAsString() + "&size=100";
    }

    /** The medal as MedalInfo reads it. */
    private JsonObject medalInfo(JsonObject medal, int count) {
        JsonObject info = new JsonObject();
        info.addProperty("icon", iconUrl(medal));
        info.add("title", medal.get("title"));
        info.add("instruction", medal.get("instruction"));
        info.addProperty("count", String.valueOf(count));
        return info;
    }

    private JsonArray medalList(Map<String, Integer> counts) {
        JsonArray list = new JsonArray();
        for (JsonObject medal : definitions()) {
            Integer count = counts.get(medal.get("title").getAsString());
            if (count != null) {
                list.add(medalInfo(medal, count));
            }
        }
        return list;
    }

    private static String medalTitle(JsonObject record) {
        return record.getAsJsonObject("content").get("title").getAsString();
    }

    /** The course's reward entries, oldest first. */
    private List<JsonObject> medalRecords(int orderId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("courseRecords")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("orderId").getAsInt() == orderId && record.get("state").getAsInt() == MEDAL_RECORD) {
                list.add(record);
            }
        }
        return list;
    }

    /** What the rule counts in the course: the longest run attended, lessons finished, lessons commented. */
    static int ruleValue(String rule, List<JsonObject> lessons) {
        int value = 0, run = 0;
        for (JsonObject lesson : lessons) {
            boolean finished = CourseApi.isFinished(lesson);
            switch (rule) {
                case "streak":
                    int state = CourseApi.lessonState(lesson);
                    if (finished) {
                        run++;
                        value = Math.max(value, run);
                    } else if (state == CourseApi.ON_LEAVE || state == CourseApi.CANCELLED) {
                        run = 0;
                    }
                    break;
                case "lessons":
                    value += finished ? 1 : 0;
                    break;
                case "comments":
                    value += finished && lesson.has("comment") ? 1 : 0;
                    break;
                default:
                    break;
            }
        }
        return value;
    }

    /** Adds a reward entry, not yet announced, for each medal a course of the user has newly earned. */
    void awardMedals(String userId) {
        JsonArray records = server.data.getAsJsonArray("courseRecords");
        for (JsonObject course : CourseApi.coursesOf(server.data, userId)) {
            int orderId = course.get("orderId").getAsInt();
            List<JsonObject> lessons = CourseApi.lessonsOf(server.data, orderId);
            List<String> held = new ArrayList<>();
            for (JsonObject record : medalRecords(orderId)) {
                held.add(medalTitle(record));
            }
            for (JsonObject medal : definitions()) {
                if (held.contains(medal.get("title").getAsString())
                        || ruleValue(medal.get("rule").getAsString(), lessons) < medal.get("n").getAsInt()) {
                    continue;
                }
                int recordId = 0;
                for (JsonElement record : records) {
                    recordId = Math.max(recordId, record.getAsJsonObject().get("recordId").getAsInt());
                }
                JsonObject record = new JsonObject();
                record.addProperty("recordId", recordId + 1);
                record.addProperty("orderId", orderId);
                record.addProperty("state", MEDAL_RECORD);
                record.addProperty("classtime", CourseApi.now());
                record.addProperty("title", "获得" + medal.get("title").getAsString());
                record.addProperty("announced", false);
                record.add("content", medalInfo(medal, 1));
                record.addProperty("targetId", 0);
                records.add(record);
            }
        }
    }

    private Object icon(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject medal = null;
        for (JsonObject definition : definitions()) {
            if (definition.get("key").getAsString().equals(request.param("key"))) {
                medal = definition;
            }
        }
        int size = CourseApi.intParam(request, "size");
        if (medal == null || size < 1 || size > 1000) {
            throw new ApiServer.Refusal("图片不存在");
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.decode(medal.get("color").getAsString()));
        g.fillOval(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        return WareApi.png(image);
    }

    // ---- statistics ----

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static JsonObject chart(int title, long score) {
        JsonObject point = new JsonObject();
        point.addProperty("title", title);
        point.addProperty("score", score);
        return point;
    }

    private Object sugar(ApiServer.Request request) throws ApiServer.Refusal {
        String userId = request.user.get("userId").getAsString();
        JsonObject course = CourseApi.ownCourse(server.data, request);
        JsonObject result = new JsonObject();
        if (course == null) {
            result.addProperty("orderId", 0);
            return result;
        }
        awardMedals(userId);
        int orderId = course.get("orderId").getAsInt();
        JsonObject teacher = CourseApi.teacher(server.data, course.get("teacherId").getAsString());
        List<JsonObject> lessons = CourseApi.lessonsOf(server.data, orderId);
        result.addProperty("orderId", orderId);
        result.addProperty("orderTime", CourseApi.orderTime(course));
        result.addProperty("teaAvatar", CourseApi.avatarOf(server, teacher));
        result.add("teaName", teacher.get("name"));
        result.add("courseName", course.get("courseName"));
        result.add("totalClasses", course.get("totalClasses"));
        result.addProperty("finishedClass", CourseApi.finishedCount(server.data, orderId));
        result.addProperty("expTime", CourseApi.expTime(course));

        // by week from the order to now (or the expiry): lessons finished so far, and the week's
        // finished lessons plus those of them commented
        long start = CourseApi.orderTime(course);
        long end = Math.min(CourseApi.now(), CourseApi.expTime(course));
        int weeks = (int) Math.max(0, (end - start + WEEK - 1) / WEEK);
        JsonArray progress = new JsonArray(), diligence = new JsonArray();
        long diligenceTotal = 0;
        for (int week = 1; week <= weeks; week++) {
            long weekEnd = start + week * WEEK;
            int done = 0, active = 0;
            for (JsonObject lesson : lessons) {
                long time = CourseApi.lessonTime(lesson);
                if (CourseApi.isFinished(lesson) && time < weekEnd) {
                    done++;
                    if (time >= weekEnd - WEEK) {
                        active += lesson.has("comment") ? 2 : 1;
                    }
                }
            }
            progress.add(chart(week, done));
            diligence.add(chart(week, active));
            diligenceTotal += active;
        }
        result.add("progressList", progress);
        result.add("diligenceList", diligence);
        result.addProperty("diligenceAverage", weeks == 0 ? 0 : round1((double) diligenceTotal / weeks));

        // the teacher's marks of the finished lessons
        JsonObject marks = server.data.getAsJsonObject("lessonMarks");
        JsonArray scores = new JsonArray();
        double speak = 0, read = 0;
        for (JsonObject lesson : lessons) {
            JsonObject mark = marks.getAsJsonObject(lesson.get("classId").getAsString());
            if (mark != null && CourseApi.isFinished(lesson)) {
                speak += mark.get("speak").getAsDouble();
                read += mark.get("read").getAsDouble();
                scores.add(chart(lesson.get("no").getAsInt(),
                        Math.round((mark.get("speak").getAsDouble() + mark.get("read").getAsDouble()) / 2)));
            }
        }
        int marked = scores.size();
        result.add("scoreList", scores);
        result.addProperty("speakScore", marked == 0 ? 0 : round1(speak / marked));
        result.addProperty("readScore", marked == 0 ? 0 : round1(read / marked));
        result.addProperty("allScore", marked == 0 ? 0 : round1((speak + read) / 2 / marked));
        result.addProperty("scoreAverage", marked == 0 ? 0 : round1((speak + read) / 2 / marked));

        // the course's medals, and the one not yet announced
        Map<String, Integer> counts = new LinkedHashMap<>();
        JsonObject newMedal = new JsonObject();
        for (JsonObject record : medalRecords(orderId)) {
            counts.merge(medalTitle(record), 1, Integer::sum);
            JsonObject medal = definition(medalTitle(record));
            if (medal != null && !record.get("announced").getAsBoolean() && newMedal.size() == 0) {
                newMedal = medalInfo(medal, 1);
                record.addProperty("announced", true);
            }
        }
        result.add("medalList", medalList(counts));
        result.add("newMedal", newMedal);
        return result;
    }

    // ---- calendar ----

    /** The lesson's state as the calendar reads it: 1 done, 2 to come, 3 cancelled, 4 to comment. */
    static int calendarState(JsonObject lesson) {
        switch (CourseApi.lessonState(lesson)) {
            case CourseApi.UPCOMING:
            case CourseApi.IN_CLASS:
                return 2;
            case CourseApi.TO_COMMENT:
            case CourseApi.TO_COMMENT_WITH_REPORT:
                return 4;
            case CourseApi.CANCELLED:
                return 3;
            default:
                return 1;
        }
    }

    /** The month's lessons (but those on leave) and their tasks, by day: firstdate is yyyyMM. */
    private Object month(ApiServer.Request request) throws ApiServer.Refusal {
        String firstdate = request.param("firstdate");
        if (!firstdate.matches("\\d{4}(0[1-9]|1[0-2])")) {
            throw new ApiServer.Refusal("日期格式不正确");
        }
        LocalDate first = LocalDate.of(Integer.parseInt(firstdate.substring(0, 4)), Integer.parseInt(firstdate.substring(4)), 1);
        long start = first.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        long end = first.plusMonths(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonObject course : CourseApi.coursesOf(server.data, request.user.get("userId").getAsString())) {
            for (JsonObject lesson : CourseApi.lessonsOf(server.data, course.get("orderId").getAsInt())) {
                long time = CourseApi.lessonTime(lesson);
                if (time >= start && time < end && CourseApi.lessonState(lesson) != CourseApi.ON_LEAVE) {
                    lessons.add(lesson);
                }
            }
        }
        lessons.sort((a, b) -> Long.compare(CourseApi.lessonTime(a), CourseApi.lessonTime(b)));
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonObject lesson : lessons) {
            long time = CourseApi.lessonTime(lesson);
            JsonObject day = days.computeIfAbsent(CourseApi.format(time, "yyMMdd"), timeSet -> {
                JsonObject value = new JsonObject();
                value.addProperty("timeSet", timeSet);
                value.add("courseList", new JsonArray());
                value.add("scheduleList", new JsonArray());
                return value;
            });
            JsonObject course = CourseApi.courseOf(server.data, lesson.get("orderId").getAsInt());
            JsonObject teacher = CourseApi.teacher(server.data, course.get("teacherId").getAsString());
            JsonObject item = new JsonObject();
            item.add("classId", lesson.get("classId"));
            item.addProperty("classtime", time);
            item.add("orderType", course.get("orderType"));
            item.add("classCount", lesson.get("no"));
            item.add("courseId", course.get("orderId"));
            item.add("editType", course.get("editType"));
            item.addProperty("state", calendarState(lesson));
            item.add("courseType", course.get("courseName"));
            item.addProperty("period", lesson.get("no").getAsString());
            item.addProperty("haveTime", CourseApi.format(time, "yyyy-MM-dd HH:mm") + "-" + CourseApi.format(CourseApi.lessonEnd(lesson), "HH:mm"));
            item.addProperty("startTime", CourseApi.format(time, "HH:mm"));
            item.add("teacherName", teacher.get("name"));
            item.add("teacherId", teacher.get("teacherId"));
            item.addProperty("avatar", CourseApi.avatarOf(server, teacher));
            day.getAsJsonArray("courseList").add(item);
            day.getAsJsonArray("scheduleList").addAll(WareApi.tasksOf(server.data, lesson.get("classId").getAsInt(), server.url()));
        }
        JsonArray timeList = new JsonArray();
        for (JsonObject day : days.values()) {
            timeList.add(day);
        }
        JsonObject result = new JsonObject();
        result.add("timeList", timeList);
        return result;
    }
}
