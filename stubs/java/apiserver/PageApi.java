/*
 * Part of the API server stand-in (see ApiServer): the web pages the app opens in WebActivity,
 * with the auth in their address. The student manual and the help on adjusting a lesson, from
 * their texts in "documents", and a learning report: the course's timeline entry of the user
 * ("courseRecords", state 9) whose targetId the comid names, with its title and the teacher's
 * comment on its lesson ("classId", one of CourseApi's lessons) once the lesson is over, else its
 * content. An auth that names no session gets a page saying so instead.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class PageApi {

    /** Timeline state of a learning report, as CourseListAdapter reads it. */
    static final int REPORT = 9;

    private final ApiServer server;

    PageApi(ApiServer server) {
        this.server = server;
        server.route("studentdocument/handbook", false, request -> document(request, "handbook"));
        server.route("studentdocument/helpbook", false, request -> document(request, "helpbook"));
        server.route("coursecomment/comment", false, this::report);
    }

    private byte[] document(ApiServer.Request request, String name) {
        if (request.user == null) {
            return page("请先登录", "登录后才能查看此页面");
        }
        JsonObject document = server.data.getAsJsonObject("documents").getAsJsonObject(name);
        return page(document.get("title").getAsString(), document.get("text").getAsString().split("\n"));
    }

    private byte[] report(ApiServer.Request request) {
        if (request.user == null) {
            return page("请先登录", "登录后才能查看此页面");
        }
        for (JsonElement element : server.data.getAsJsonArray("courseRecords")) {
            JsonObject record = element.getAsJsonObject();
            JsonObject course = CourseApi.courseOf(server.data, record.get("orderId").getAsInt());
            if (record.get("state").getAsInt() != REPORT || !record.get("targetId").getAsString().equals(request.param("comid"))
                    || !course.get("userId").getAsString().equals(request.user.get("userId").getAsString())) {
                continue;
            }
            String title = record.get("title").getAsString();
            JsonObject lesson = record.has("classId") ? CourseApi.lesson(server.data, record.get("classId").getAsInt()) : null;
            if (lesson != null && lesson.has("teacherComment") && CourseApi.isFinished(lesson)) {
                String[] comment = lesson.get("teacherComment").getAsString().split("#_#");
                String[] paragraphs = new String[comment.length + 1];
                paragraphs[0] = "第" + lesson.get("no").getAsInt() + "课时 " + lesson.get("lessonName").getAsString()
                        + "（" + CourseApi.format(CourseApi.lessonTime(lesson), "yyyy-MM-dd") + "）";
                System.arraycopy(comment, 0, paragraphs, 1, comment.length);
                return page(title, paragraphs);
            }
            return page(title, record.get("content").getAsString().split("\n"));
        }
        return page("学习报告", "报告不存在");
    }

    /** A plain HTML page: the title as its heading, then a paragraph for each text, all escaped. */
    static byte[] page(String title, String... paragraphs) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h3>").append(escape(title)).append("</h3>");
        for (String paragraph : paragraphs) {
            html.append("<p>").append(escape(paragraph)).append("</p>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
