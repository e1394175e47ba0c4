/*
 * Part of the API server stand-in (see ApiServer): coursewares and lesson media. A textbook
 * lesson's courseware pages and its audio list ("coursewares", by lessonId, as the lessons of
 * CourseApi name them), the courseware details ("coursewareDetails"), the tasks set for a lesson
 * ("lessonTasks", by the lesson's classId) and the remarks and status that course/writemark
 * leaves on them, the lesson the user is in class in now (from CourseApi's lessons), and the
 * voice recordings uploaded through upload/upload_file (type 5), which are kept in "recordings".
 * The files the data names ("wareFiles": pictures, audio, videos and task pages) are made here
 * from their entries: a PNG of the given size and colour, a WAV of silence and an MP4 holding
 * just its ftyp and moov/mvhd boxes, both as long as the entry says, and a small HTML page.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class WareApi {

    /** Upload type of a voice recording (RecordingListActivity sends "5"). */
    static final String TYPE_VOICE = "5";
    /** Task status that course/writemark sets when a task is done. */
    static final int TASK_DONE = 2;

    private final ApiServer server;

    WareApi(ApiServer server) {
        this.server = server;
        server.route("course/warelist", true, this::wareList);
        server.route("resource/resourceinfo", true, request -> {
            for (JsonElement details : server.data.getAsJsonArray("coursewareDetails")) {
                if (details.getAsJsonObject().get("coursewareId").getAsString().equals(request.param("coursewareid"))) {
                    JsonObject result = details.getAsJsonObject().deepCopy();
                    result.addProperty("coursewareLogo", fileUrl(result.get("coursewareLogo").getAsString()));
                    String url = result.get("url").getAsString();
                    result.addProperty("url", url.isEmpty() || url.contains("://") ? url : fileUrl(url));
                    return result;
                }
            }
            throw new ApiServer.Refusal("课件不存在");
        });
        server.route("course/writemark", true, this::writeMark);
        server.route("course/inclass", true, this::inClass);
        // the same path takes the other parts' uploads: those go on to the handler it had
        ApiServer.Handler others = server.routes.get("upload/upload_file");
        server.route("upload/upload_file", true, request -> TYPE_VOICE.equals(request.param("type")) || others == null
                ? uploadVoice(request) : others.handle(request));
        server.route("ware/file", false, request -> file(request.param("name")));
    }

    /** The address the server stand-in serves a file of "wareFiles" at. */
    public String fileUrl(String name) {
        return name.isEmpty() ? "" : server.url() + "ware/file?name=" + name;
    }

    /** The tasks of the lesson (its classId), in the shape CourseTasksInfo reads; for the calendar too. */
    public static JsonArray tasksOf(JsonObject data, int classId, String serverUrl) {
        JsonArray list = new JsonArray();
        JsonObject lesson = CourseApi.lesson(data, classId);
        for (JsonElement element : data.getAsJsonArray("lessonTasks")) {
            JsonObject task = element.getAsJsonObject();
            if (task.get("classId").getAsInt() == classId) {
                JsonObject item = task.deepCopy();
                item.remove("classId");
                String link = task.get("resLink").getAsString();
                item.addProperty("resLink", link.isEmpty() || link.contains("://") ? link : serverUrl + "ware/file?name=" + link);
                item.add("editType", CourseApi.courseOf(data, lesson.get("orderId").getAsInt()).get("editType"));
                list.add(item);
            }
        }
        return list;
    }

    /** The pages and audio list of a textbook lesson; both empty for a lesson without coursewares. */
    private Object wareList(ApiServer.Request request) {
        JsonObject result = new JsonObject();
        JsonArray wareList = new JsonArray();
        JsonArray audioList = new JsonArray();
        String lessonId = request.param("lessonid");
        for (JsonElement lesson : server.data.getAsJsonArray("lessons")) {
            if (lesson.getAsJsonObject().get("lessonId").getAsString().equals(lessonId)) {
                result.add("lessonName", lesson.getAsJsonObject().get("lessonName"));
            }
        }
        JsonObject wares = server.data.getAsJsonObject("coursewares").getAsJsonObject(lessonId);
        if (wares != null) {
            for (JsonElement element : wares.getAsJsonArray("pages")) {
                JsonObject page = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("pictureUrl", fileUrl(text(page, "picture")));
                item.addProperty("audioUrl", fileUrl(text(page, "audio")));
                item.addProperty("videoUrl", fileUrl(text(page, "video")));
                item.addProperty("ideoName", text(page, "videoName"));
                item.addProperty("instruction", text(page, "instruction"));
                wareList.add(item);
            }
            for (JsonElement audio : wares.getAsJsonArray("audios")) {
                JsonObject item = new JsonObject();
                item.addProperty("audioUrl", fileUrl(audio.getAsString()));
                audioList.add(item);
            }
        }
        result.add("wareList", wareList);
        result.add("audioList", audioList);
        return result;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    /** Marks one of the user's tasks with the status, and the remark when one is given. */
    private Object writeMark(ApiServer.Request request) throws ApiServer.Refusal {
        for (JsonElement element : server.data.getAsJsonArray("lessonTasks")) {
            JsonObject task = element.getAsJsonObject();
            if (!task.get("schId").getAsString().equals(request.param("taskId"))) {
                continue;
            }
            JsonObject course = CourseApi.courseOf(server.data,
                    CourseApi.lesson(server.data, task.get("classId").getAsInt()).get("orderId").getAsInt());
            if (!course.get("userId").getAsString().equals(request.user.get("userId").getAsString())) {
                break;
            }
            if (course.get("editType").getAsInt() == 2) {
                throw new ApiServer.Refusal("订单主学员才能进行该操作，请联系主学员操作");
            }
            int status;
            try {
                status = Integer.parseInt(request.param("taskStatus"));
            } catch (NumberFormatException e) {
                throw new ApiServer.Refusal("任务状态不正确");
            }
            task.addProperty("schStatus", status);
            if (!request.param("taskMark").isEmpty()) {
                task.addProperty("schMark", request.param("taskMark"));
            }
            return AccountApi.message("提交成功");
        }
        throw new ApiServer.Refusal("任务不存在");
    }

    /** The user's lesson going on now; an empty result when there is none. */
    private Object inClass(ApiServer.Request request) {
        JsonObject result = new JsonObject();
        for (JsonObject course : CourseApi.coursesOf(server.data, request.user.get("userId").getAsString())) {
            for (JsonObject lesson : CourseApi.lessonsOf(server.data, course.get("orderId").getAsInt())) {
                if (CourseApi.lessonState(lesson) == CourseApi.IN_CLASS) {
                    result.add("courseId", lesson.get("classId"));
                    result.add("period", lesson.get("no"));
                    result.add("classType", course.get("courseName"));
                    result.addProperty("startTime", CourseApi.lessonTime(lesson));
                    result.add("teacherName", CourseApi.teacher(server.data, course.get("teacherId").getAsString()).get("name"));
                    return result;
                }
            }
        }
        return result;
    }

    /** Keeps a voice recording of one of the user's lessons, with its part number. */
    private Object uploadVoice(ApiServer.Request request) throws ApiServer.Refusal {
        byte[] voice = request.files.get("image");
        if (voice == null || voice.length == 0) {
            throw new ApiServer.Refusal("请选择要上传的文件");
        }
        JsonObject lesson = null;
        try {
            lesson = CourseApi.lesson(server.data, Integer.parseInt(request.param("classId")));
        } catch (NumberFormatException e) {
            // no such lesson
        }
        if (lesson == null || !CourseApi.courseOf(server.data, lesson.get("orderId").getAsInt())
                .get("userId").getAsString().equals(request.user.get("userId").getAsString())) {
            throw new ApiServer.Refusal("课程不存在");
        }
        JsonArray recordings = server.data.getAsJsonArray("recordings");
        String name = "voice_" + lesson.get("classId").getAsString() + "_" + (recordings.size() + 1) + "." + request.param("ext");
        JsonObject recording = new JsonObject();
        recording.addProperty("name", name);
        recording.add("userId", request.user.get("userId"));
        recording.add("classId", lesson.get("classId"));
        recording.addProperty("classType", request.param("classType"));
        recording.addProperty("part", request.param("part"));
        recording.addProperty("time", CourseApi.now());
        recording.addProperty("data", Base64.getEncoder().encodeToString(voice));
        recordings.add(recording);
        JsonObject result = new JsonObject();
        result.addProperty("fileurl", fileUrl(name));
        return result;
    }

    /** The bytes of a file the data names, or of a kept recording. */
    private Object file(String name) throws ApiServer.Refusal {
        for (JsonElement recording : server.data.getAsJsonArray("recordings")) {
            if (recording.getAsJsonObject().get("name").getAsString().equals(name)) {
                return Base64.getDecoder().decode(recording.getAsJsonObject().get("data").getAsString());
            }
        }
        JsonObject entry = server.data.getAsJsonObject("wareFiles").getAsJsonObject(name);
        if (entry == null) {
            throw new ApiServer.Refusal("文件不存在");
        }
        try {
            if (name.endsWith(".png")) {
                return png(entry.get("width").getAsInt(), entry.get("height").getAsInt(),
                        Integer.parseInt(entry.get("color").getAsString().substring(1), 16));
            } else if (name.endsWith(".wav")) {
                return wav(entry.get("seconds").getAsInt());
            } else if (name.endsWith(".mp4")) {
                return mp4(entry.get("seconds").getAsInt());
            }
            return ("<html><head><meta charset=\"utf-8\"><title>" + entry.get("title").getAsString() + "</title></head><body><h3>"
                    + entry.get("title").getAsString() + "</h3><p>" + entry.get("text").getAsString() + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ApiServer.Refusal("文件不存在");
        }
    }

    /** A PNG of one colour (RGB, 8 bits). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(content.length);
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(name);
        d.write(content);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        d.writeInt((int) crc.getValue());
    }

    /** A WAV of silence: 8000 Hz, 8 bits, mono. */
    static byte[] wav(int seconds) {
        int samples = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.ISO_8859_1));
        b.put("fmt ".getBytes(StandardCharsets.ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    /** An MP4 of just its ftyp box and a moov box with the movie header (timescale 1000). */
    static byte[] mp4(int seconds) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(20);
        d.writeBytes("ftypisom");
        d.writeInt(0x200);
        d.writeBytes("isom");
        d.writeInt(8 + 108);
        d.writeBytes("moov");
        d.writeInt(108);
        d.writeBytes("mvhd");
        d.writeInt(0); // version 0, no flags
        d.writeInt(0); // created
        d.writeInt(0); // modified
        d.writeInt(1000); // timescale
        d.writeInt(seconds * 1000); // duration
        d.writeInt(0x00010000); // rate 1.0
        d.writeShort(0x0100); // volume 1.0
        d.write(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) {
            d.writeInt(value);
        }
        d.write(new byte[24]);
        d.writeInt(2); // next track id
        return out.toByteArray();
    }
}
