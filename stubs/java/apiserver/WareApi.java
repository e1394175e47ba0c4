/*
 * Part of the API server stand-in (see ApiServer): coursewares and lesson media. A textbook
 * lesson's courseware pages and its audio list ("coursewares", by lessonId, as the lessons of
 * CourseApi name them), the courseware details ("coursewareDetails"), the tasks set for a lesson
 * ("lessonTasks", by the lesson's classId) and the remarks and status that course/writemark
 * leaves on them, the lesson the user is in class in now (from CourseApi's lessons), and the
 * voice recordings uploaded through upload/upload_file (type 5; MeApi's upload hands them here),
 * which are kept in "recordings". The files the data names ("wareFiles": pictures, audio, videos
 * and task pages) are made here from their entries: a PNG of the given size and colour, a WAV of
 * silence and an MP4 holding just its ftyp and moov/mvhd boxes, both as long as the entry says,
 * and a small HTML page. The other parts make their PNGs and WAVs with png and wav too.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

public class WareApi {

    /** Upload type of a voice recording (RecordingListActivity sends "5"). */
    static final String TYPE_VOICE = "5";
    /** Sample rate of the WAVs made here. */
    private static final int SAMPLE_RATE = 8000;

    private final ApiServer server;

    WareApi(ApiServer server) {
        this.server = server;
        server.route("course/warelist", true, this::wareList);
        server.route("resource/resourceinfo", true, request -> {
            for (JsonElement details : server.data.getAsJsonArray("coursewareDetails")) {
                if (details.getAsJsonObject().get("coursewareId").getAsString().equals(request.param("coursewareid"))) {
                    JsonObject result = details.getAsJsonObject().deepCopy();
                    result.addProperty("coursewareLogo", fileUrl(server, result.get("coursewareLogo").getAsString()));
                    String url = result.get("url").getAsString();
                    result.addProperty("url", url.isEmpty() || url.contains("://") ? url : fileUrl(server, url));
                    return result;
                }
            }
            throw new ApiServer.Refusal("课件不存在");
        });
        server.route("course/writemark", true, this::writeMark);
        server.route("course/inclass", true, this::inClass);
        server.route("ware/file", false, request -> file(request.param("name")));
    }

    /** The address the server stand-in serves a file of "wareFiles" at. */
    static String fileUrl(ApiServer server, String name) {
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
                item.addProperty("pictureUrl", fileUrl(server, text(page, "picture")));
                item.addProperty("audioUrl", fileUrl(server, text(page, "audio")));
                item.addProperty("videoUrl", fileUrl(server, text(page, "video")));
                item.addProperty("ideoName", text(page, "videoName"));
                item.addProperty("instruction", text(page, "instruction"));
                wareList.add(item);
            }
            for (JsonElement audio : wares.getAsJsonArray("audios")) {
                JsonObject item = new JsonObject();
                item.addProperty("audioUrl", fileUrl(server, audio.getAsString()));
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

    /** Keeps a voice recording of one of the user's lessons, with its part number (for MeApi's uploads). */
    static Object uploadVoice(ApiServer server, ApiServer.Request request, byte[] voice) throws ApiServer.Refusal {
        JsonObject lesson = CourseApi.lesson(server.data, CourseApi.intParam(request, "classId"));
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
        result.addProperty("fileurl", fileUrl(server, name));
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
                return wav(entry.get("seconds").getAsInt(), 8, 0);
            } else if (name.endsWith(".mp4")) {
                return mp4(entry.get("seconds").getAsInt());
            }
            return PageApi.page(entry.get("title").getAsString(), entry.get("text").getAsString());
        } catch (IOException e) {
            throw new ApiServer.Refusal("文件不存在");
        }
    }

    /** The image as a PNG file. */
    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A PNG of one colour (RGB). */
    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return png(image);
    }

    /** A mono WAV of 8 or 16 bit samples at 8000 Hz: a sine tone of hz, or silence for 0. */
    static byte[] wav(int seconds, int bits, int hz) {
        int size = bits / 8;
        int samples = seconds * SAMPLE_RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + samples * size)
                .put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * size).putShort((short) size).putShort((short) bits)
                .put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(samples * size);
        for (int i = 0; i < samples; i++) {
            double value = 8000 * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE);
            if (bits == 8) {
                b.put((byte) (0x80 + (int) (value / 256)));
            } else {
                b.putShort((short) value);
            }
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
