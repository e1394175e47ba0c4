/*
 * Part of the API server stand-in (see ApiServer): the home tab. Banners, course introductions by
 * course type, the teacher list (paged, by course type) and a teacher's detail, free trial
 * classes (may another be booked, book one, the user's booked trial classes with their steps),
 * and the files these answers link to: images drawn at the size the link asks for, and a
 * teacher's voice introduction as a WAV tone as long as the teacher's seeded voiceSeconds.
 * Links in the state are paths on this server; answers give them as full URLs.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

class HomeApi {

    /** Teachers per page of the teacher list. */
    static final int PAGE_SIZE = 10;

    private final ApiServer server;

    HomeApi(ApiServer server) {
        this.server = server;
        server.route("activityjump/bunners", false, request -> {
            JsonArray activity = new JsonArray();
            for (JsonElement banner : server.data.getAsJsonArray("banners")) {
                JsonObject item = banner.getAsJsonObject().deepCopy();
                item.addProperty("img", link(item.get("img").getAsString()));
                activity.add(item);
            }
            JsonObject result = new JsonObject();
            result.add("activity", activity);
            return result;
        });
        server.route("course/introduce", false, this::introduce);
        server.route("teacher/teacherlist", false, this::teacherList);
        server.route("teacher/detail", false, this::teacherDetail);
        server.route("trybook/checkfreeorder", true, request -> bookingOf(request.user) == null ? 0 : 1);
        server.route("trybook/freeorder", true, this::book);
        server.route("trybook/bookinfo", true, this::bookInfo);
        server.route("file/image", false, this::image);
        server.route("file/voice", false, this::voice);
    }

    /** A path of this server as a full URL; empty stays empty. */
    private String link(String path) {
        return path.isEmpty() ? "" : server.url() + path;
    }

    private static int number(ApiServer.Request request, String name) throws ApiServer.Refusal {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            throw new ApiServer.Refusal("参数错误");
        }
    }

    private Object introduce(ApiServer.Request request) throws ApiServer.Refusal {
        int type = number(request, "coursetype");
        for (JsonElement element : server.data.getAsJsonArray("courseTypes")) {
            JsonObject course = element.getAsJsonObject();
            if (course.get("type").getAsInt() == type) {
                JsonObject result = course.deepCopy();
                result.addProperty("background", link(course.get("background").getAsString()));
                for (JsonElement item : result.getAsJsonArray("introduceList")) {
                    JsonObject part = item.getAsJsonObject();
                    if (part.get("type").getAsInt() != 1) {
                        part.addProperty("content", link(part.get("content").getAsString()));
                    }
                }
                return result;
            }
        }
        throw new ApiServer.Refusal("该课程暂无介绍");
    }

    private JsonObject teacher(int teacherId) throws ApiServer.Refusal {
        for (JsonElement element : server.data.getAsJsonArray("teachers")) {
            if (element.getAsJsonObject().get("teacherId").getAsString().equals(String.valueOf(teacherId))) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiServer.Refusal("该老师不存在");
    }

    private String courseName(int type) {
        for (JsonElement element : server.data.getAsJsonArray("courseTypes")) {
            if (element.getAsJsonObject().get("type").getAsInt() == type) {
                return element.getAsJsonObject().get("courseName").getAsString();
            }
        }
        return "";
    }

    private Object teacherList(ApiServer.Request request) throws ApiServer.Refusal {
        int page = number(request, "page");
        int type = number(request, "coursetype");
        JsonArray teachers = new JsonArray();
        int index = 0;
        for (JsonElement element : server.data.getAsJsonArray("teachers")) {
            JsonObject teacher = element.getAsJsonObject();
            if (teacher.get("courseType").getAsInt() != type) {
                continue;
            }
            if (index >= (page - 1) * PAGE_SIZE && index < page * PAGE_SIZE) {
                JsonObject item = new JsonObject();
                item.addProperty("teacherId", teacher.get("teacherId").getAsInt());
                item.add("teacherName", teacher.get("name"));
                item.addProperty("courseType", courseName(type));
                item.addProperty("avatar", link(teacher.get("avatar").getAsString()));
                item.add("level", teacher.get("level"));
                item.addProperty("country", link(teacher.get("flag").getAsString()));
                item.add("sex", teacher.get("sex"));
                item.add("introduction", teacher.get("introduction"));
                teachers.add(item);
            }
            index++;
        }
        JsonObject result = new JsonObject();
        result.add("Teachers", teachers);
        return result;
    }

    private Object teacherDetail(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject teacher = teacher(number(request, "teacherid"));
        JsonObject result = new JsonObject();
        result.addProperty("techerId", teacher.get("teacherId").getAsInt());
        result.add("teacherName", teacher.get("name"));
        for (String field : new String[]{"teachingLocation", "country", "bbtComment", "sex", "seniority",
                "level", "introduction", "introductionen"}) {
            result.add(field, teacher.get(field));
        }
        result.addProperty("avatar", link(teacher.get("avatar").getAsString()));
        result.addProperty("voice", teacher.get("voiceSeconds").getAsInt() > 0
                ? link("file/voice?teacherid=" + teacher.get("teacherId").getAsString()) : "");
        return result;
    }

    /** The user's trial class booking, or null. */
    private JsonObject bookingOf(JsonObject user) {
        for (JsonElement element : server.data.getAsJsonArray("trialClasses")) {
            if (element.getAsJsonObject().get("userId").getAsString().equals(user.get("userId").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private Object book(ApiServer.Request request) throws ApiServer.Refusal {
        if (bookingOf(request.user) != null) {
            throw new ApiServer.Refusal("您已预约过免费体验课");
        }
        if (!request.param("mobile").matches("1\\d{10}")) {
            throw new ApiServer.Refusal("手机号码格式不正确");
        }
        JsonArray bookings = server.data.getAsJsonArray("trialClasses");
        JsonObject booking = new JsonObject();
        booking.addProperty("orderId", 5001 + bookings.size());
        booking.add("userId", request.user.get("userId"));
        booking.addProperty("studentName", request.param("studentName"));
        booking.addProperty("mobile", request.param("mobile"));
        booking.addProperty("popularize", request.param("popularize"));
        booking.addProperty("courseType", number(request, "courseType"));
        booking.addProperty("teaId", number(request, "teaId"));
        booking.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        booking.addProperty("stage", 1);
        bookings.add(booking);
        return AccountApi.message("预约成功，课程顾问会尽快联系您");
    }

    /**
     * The user's booked trial class as its steps (trialSteps of the state): those up to the
     * booking's stage are done (status 1); the advisor's step (type 2) carries the advisor's phone.
     */
    private Object bookInfo(ApiServer.Request request) {
        JsonArray steps = new JsonArray();
        JsonObject booking = bookingOf(request.user);
        if (booking != null) {
            JsonArray titles = server.data.getAsJsonArray("trialSteps");
            for (int i = 0; i < titles.size(); i++) {
                JsonObject step = new JsonObject();
                step.add("orderId", booking.get("orderId"));
                step.addProperty("type", i == 1 ? 2 : 1);
                step.addProperty("mobile", i == 1 ? server.data.get("trialAdvisorMobile").getAsString() : "");
                step.add("title", titles.get(i));
                step.addProperty("time", i == 0 ? booking.get("time").getAsString() : "");
                step.addProperty("status", i < booking.get("stage").getAsInt() ? 1 : 0);
                JsonArray content = new JsonArray();
                if (i == 0) {
                    for (String line : new String[]{booking.get("studentName").getAsString(),
                            booking.get("mobile").getAsString(), courseName(booking.get("courseType").getAsInt())}) {
                        JsonObject text = new JsonObject();
                        text.addProperty("content", line);
                        content.add(text);
                    }
                }
                step.add("content", content);
                steps.add(step);
            }
        }
        JsonObject result = new JsonObject();
        result.add("bookList", steps);
        return result;
    }

    /** A PNG of the asked size (w, h), in a colour made from its name. */
    private Object image(ApiServer.Request request) throws ApiServer.Refusal {
        return WareApi.png(number(request, "w"), number(request, "h"),
                Color.HSBtoRGB((request.param("name").hashCode() & 0xff) / 255f, 0.4f, 0.9f));
    }

    /** The teacher's voice introduction: a 16-bit mono WAV tone, voiceSeconds long. */
    private Object voice(ApiServer.Request request) throws ApiServer.Refusal {
        int seconds = teacher(number(request, "teacherid")).get("voiceSeconds").getAsInt();
        if (seconds <= 0) {
            throw new ApiServer.Refusal("该老师没有语音介绍");
        }
        return WareApi.wav(seconds, 16, 440);
    }
}
