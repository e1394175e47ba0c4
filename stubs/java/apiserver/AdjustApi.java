/*
 * Part of the API server stand-in (see ApiServer): adjusting a lesson's time (reschedule/*). The
 * student asks to move a course's next lesson to up to three times; the teacher (who has no app
 * here) answers the request "replySeconds" after it was made (per teacher in "adjustTeachers")
 * by offering those of the times that are still free then; the student confirms one of them and
 * the lesson moves there (its "classtime" in CourseApi's lessons). A time is taken when it
 * overlaps a lesson of the teacher or of the student (neither on leave nor cancelled) or one of
 * the teacher's weekly "busy" hours with other students. Requests live in "adjustments".
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

public class AdjustApi {

    /** States of a request, as AdjustCourseActivity reads them (1: none open, the lesson may be moved). */
    static final int PENDING = 2, OFFERED = 3, DONE = 4, CANCELLED = 5, DECLINED = 6;
    /** The times a lesson can move to lie from 08:00 to 22:00 (the rows of adjust_course_schedule). */
    static final int FIRST_MINUTE = 8 * 60, LAST_MINUTE = 22 * 60;
    /** A lesson moves at most this many days after its day. */
    static final int DAYS_AFTER = 8;
    static final DateTimeFormatter TIME_SET = DateTimeFormatter.ofPattern("yyMMddHHmm");

    private final ApiServer server;

    AdjustApi(ApiServer server) {
        this.server = server;
        server.route("reschedule/nextclass", true, this::schedule);
        server.route("reschedule/application", true, this::apply);
        server.route("reschedule/selecttime", true, this::select);
        server.route("reschedule/cancel", true, this::cancel);
    }

    private JsonArray adjustments() {
        return server.data.getAsJsonArray("adjustments");
    }

    private JsonObject teacherOf(JsonObject lesson) {
        String teacherId = CourseApi.courseOf(server.data, lesson.get("orderId").getAsInt()).get("teacherId").getAsString();
        JsonObject teachers = server.data.getAsJsonObject("adjustTeachers");
        return teachers.has(teacherId) ? teachers.getAsJsonObject(teacherId) : new JsonObject();
    }

    private static String userOf(ApiServer.Request request) {
        return request.user.get("userId").getAsString();
    }

    private static int minutes(JsonObject lesson) {
        return lesson.has("minutes") ? lesson.get("minutes").getAsInt() : 25;
    }

    /** "yyMMddHHmm" followed by the length in minutes, as AdjustCourseView reads a time. */
    static String timeSet(long seconds, int minutes) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()).format(TIME_SET) + minutes;
    }

    /** Seconds of a "yyMMddHHmm" time, or -1 if it is not one. */
    static long parse(String time) {
        try {
            return LocalDateTime.parse(time.trim(), TIME_SET).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (DateTimeParseException | IndexOutOfBoundsException e) {
            return -1;
        }
    }

    static long dayOf(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * First day a lesson can move to: six days before its day when that is later than today,
     * else tomorrow (after 18:00 the day after), as the adjust table starts its first week.
     */
    static long firstDay(JsonObject lesson) {
        long day = dayOf(CourseApi.lessonTime(lesson));
        if (day - CourseApi.today() >= 6 * CourseApi.DAY) {
            return day - 6 * CourseApi.DAY;
        }
        boolean evening = LocalDateTime.now().getHour() >= 18;
        return CourseApi.today() + (evening ? 2 : 1) * CourseApi.DAY;
    }

    /** End (exclusive) of the days a lesson can move to. */
    static long endDay(JsonObject lesson) {
        return dayOf(CourseApi.lessonTime(lesson)) + (DAYS_AFTER + 1) * CourseApi.DAY;
    }

    /** The lessons whose times keep this one's teacher or student busy (itself included). */
    private List<JsonObject> busyLessons(JsonObject lesson) {
        JsonObject course = CourseApi.courseOf(server.data, lesson.get("orderId").getAsInt());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("courses")) {
            JsonObject other = element.getAsJsonObject();
            if (other.get("teacherId").equals(course.get("teacherId")) || other.get("userId").equals(course.get("userId"))) {
                for (JsonObject each : CourseApi.lessonsOf(server.data, other.get("orderId").getAsInt())) {
                    int state = CourseApi.lessonState(each);
                    if (state != CourseApi.ON_LEAVE && state != CourseApi.CANCELLED) {
                        list.add(each);
                    }
                }
            }
        }
        return list;
    }

    /** The taken times [start, end) in seconds from the first day to the end day of the lesson. */
    private List<long[]> takenTimes(JsonObject lesson, boolean withItself) {
        long from = firstDay(lesson), to = endDay(lesson);
        List<long[]> taken = new ArrayList<>();
        for (JsonObject other : busyLessons(lesson)) {
            long start = CourseApi.lessonTime(other);
            if ((withItself || other != lesson) && start < to && CourseApi.lessonEnd(other) > from) {
                taken.add(new long[]{start, CourseApi.lessonEnd(other)});
            }
        }
        JsonObject teacher = teacherOf(lesson);
        if (teacher.has("busy")) {
            for (long day = from; day < to; day += CourseApi.DAY) {
                int weekday = LocalDate.ofInstant(Instant.ofEpochSecond(day), ZoneId.systemDefault()).getDayOfWeek().getValue();
                for (JsonElement element : teacher.getAsJsonArray("busy")) {
                    JsonObject busy = element.getAsJsonObject();
                    if (busy.get("weekday").getAsInt() == weekday) {
                        String[] hm = busy.get("time").getAsString().split(":");
                        long start = day + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
                        taken.add(new long[]{start, start + busy.get("minutes").getAsInt() * 60L});
                    }
                }
            }
        }
        return taken;
    }

    /** Why the lesson can't move to this start time, or null if it can. */
    private String refusalFor(JsonObject lesson, long start) {
        long end = start + minutes(lesson) * 60L;
        long minute = (start - dayOf(start)) / 60;
        if (start < firstDay(lesson) || start >= endDay(lesson) || minute < FIRST_MINUTE
                || minute + minutes(lesson) > LAST_MINUTE) {
            return "超出可调范围";
        }
        for (long[] taken : takenTimes(lesson, true)) {
            if (start < taken[1] && taken[0] < end) {
                return "该时间段已被占用：" + CourseApi.format(start, "MM-dd HH:mm");
            }
        }
        return null;
    }

    /** The user's open request on a lesson of this course (the teacher's due answer made first), or null. */
    private JsonObject openRequest(int orderId) {
        for (JsonElement element : adjustments()) {
            JsonObject request = element.getAsJsonObject();
            if (request.get("orderId").getAsInt() == orderId) {
                answerIfDue(request);
                int state = request.get("state").getAsInt();
                if (state == PENDING || state == OFFERED) {
                    return request;
                }
            }
        }
        return null;
    }

    /** The teacher answers a pending request once its reply time has come: the asked times still free. */
    private void answerIfDue(JsonObject request) {
        if (request.get("state").getAsInt() != PENDING) {
            return;
        }
        JsonObject lesson = CourseApi.lesson(server.data, request.get("classId").getAsInt());
        JsonObject teacher = teacherOf(lesson);
        long replySeconds = teacher.has("replySeconds") ? teacher.get("replySeconds").getAsLong() : 0;
        if (CourseApi.now() < request.get("time").getAsLong() + replySeconds) {
            return;
        }
        JsonArray offered = new JsonArray();
        for (JsonElement time : request.getAsJsonArray("asked")) {
            if (refusalFor(lesson, time.getAsLong()) == null) {
                offered.add(time);
            }
        }
        request.add("offered", offered);
        request.addProperty("state", offered.size() > 0 ? OFFERED : DECLINED);
    }

    private JsonObject ownRequest(ApiServer.Request request, String param) throws ApiServer.Refusal {
        for (JsonElement element : adjustments()) {
            JsonObject adjustment = element.getAsJsonObject();
            if (adjustment.get("resId").getAsString().equals(request.param(param))
                    && adjustment.get("userId").getAsString().equals(userOf(request))) {
                answerIfDue(adjustment);
                return adjustment;
            }
        }
        throw new ApiServer.Refusal("调课申请不存在");
    }

    /** The lesson to move (the one of the open request, else the next to come) and the times to draw. */
    private Object schedule(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject course = CourseApi.courseOf(server.data, CourseApi.intParam(request, "id"));
        if (course == null || !course.get("userId").getAsString().equals(userOf(request))) {
            throw new ApiServer.Refusal("课程不存在");
        }
        if (CourseApi.isExpired(course)) {
            throw new ApiServer.Refusal("课程已过期，无法调课");
        }
        if (course.has("suspended")) {
            throw new ApiServer.Refusal("课程已停课");
        }
        int orderId = course.get("orderId").getAsInt();
        JsonObject open = openRequest(orderId);
        JsonObject lesson = null;
        if (open != null) {
            lesson = CourseApi.lesson(server.data, open.get("classId").getAsInt());
        } else {
            for (JsonObject each : CourseApi.lessonsOf(server.data, orderId)) {
                if (CourseApi.lessonState(each) == CourseApi.UPCOMING) {
                    lesson = each;
                    break;
                }
            }
        }
        if (lesson == null) {
            throw new ApiServer.Refusal("没有可以调整的课程");
        }
        int minutes = minutes(lesson);
        JsonArray times = new JsonArray();
        if (open == null) {
            for (long[] taken : takenTimes(lesson, false)) {
                times.add(time(timeSet(taken[0], (int) ((taken[1] - taken[0]) / 60))));
            }
        } else {
            for (JsonElement time : open.getAsJsonArray(open.get("state").getAsInt() == PENDING ? "asked" : "offered")) {
                times.add(time(timeSet(time.getAsLong(), minutes)));
            }
        }
        JsonObject result = new JsonObject();
        result.add("classId", lesson.get("classId"));
        result.addProperty("classDate", timeSet(CourseApi.lessonTime(lesson), minutes));
        result.add("timeList", times);
        result.addProperty("state", open == null ? 1 : open.get("state").getAsInt());
        result.addProperty("resId", open == null ? 0 : open.get("resId").getAsInt());
        return result;
    }

    private static JsonObject time(String timeSet) {
        JsonObject time = new JsonObject();
        time.addProperty("timeSet", timeSet);
        return time;
    }

    private Object apply(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject lesson = CourseApi.lesson(server.data, CourseApi.intParam(request, "classId"));
        if (lesson == null || !CourseApi.courseOf(server.data, lesson.get("orderId").getAsInt()).get("userId").getAsString().equals(userOf(request))) {
            throw new ApiServer.Refusal("课程不存在");
        }
        if (CourseApi.lessonState(lesson) != CourseApi.UPCOMING) {
            throw new ApiServer.Refusal("该课程无法调课");
        }
        if (openRequest(lesson.get("orderId").getAsInt()) != null) {
            throw new ApiServer.Refusal("已有调课申请，请等待老师确认");
        }
        String[] parts = request.param("planTime").split(",");
        if (request.param("planTime").isEmpty() || parts.length > 3) {
            throw new ApiServer.Refusal("请选择一到三个调课时间");
        }
        JsonArray asked = new JsonArray();
        for (String part : parts) {
            long start = parse(part);
            if (start < 0) {
                throw new ApiServer.Refusal("调课时间有误");
            }
            String refusal = refusalFor(lesson, start);
            if (refusal != null) {
                throw new ApiServer.Refusal(refusal);
            }
            asked.add(start);
        }
        JsonObject adjustment = new JsonObject();
        adjustment.addProperty("resId", adjustments().size() + 1);
        adjustment.addProperty("userId", userOf(request));
        adjustment.add("orderId", lesson.get("orderId"));
        adjustment.add("classId", lesson.get("classId"));
        adjustment.add("asked", asked);
        adjustment.addProperty("time", CourseApi.now());
        adjustment.addProperty("state", PENDING);
        adjustments().add(adjustment);
        return AccountApi.message("调课申请已提交，请等待老师确认");
    }

    private Object select(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject adjustment = ownRequest(request, "resId");
        if (adjustment.get("state").getAsInt() != OFFERED) {
            throw new ApiServer.Refusal("老师还未确认调课时间");
        }
        long start = parse(request.param("selectTime"));
        boolean offered = false;
        for (JsonElement time : adjustment.getAsJsonArray("offered")) {
            offered |= time.getAsLong() == start;
        }
        if (!offered) {
            throw new ApiServer.Refusal("请选择老师给出的调课时间");
        }
        JsonObject lesson = CourseApi.lesson(server.data, adjustment.get("classId").getAsInt());
        String refusal = refusalFor(lesson, start);
        if (refusal != null) {
            throw new ApiServer.Refusal(refusal);
        }
        lesson.addProperty("classtime", start);
        adjustment.addProperty("state", DONE);
        adjustment.addProperty("selected", start);
        return AccountApi.message("调课成功，新的上课时间：" + CourseApi.format(start, "MM-dd HH:mm"));
    }

    private Object cancel(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject adjustment = ownRequest(request, "resid");
        int state = adjustment.get("state").getAsInt();
        if (state != PENDING && state != OFFERED) {
            throw new ApiServer.Refusal("该调课申请已结束");
        }
        adjustment.addProperty("state", CANCELLED);
        return AccountApi.message("已取消调课申请");
    }
}
