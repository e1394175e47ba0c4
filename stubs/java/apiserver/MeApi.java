/*
 * Part of the API server stand-in (see ApiServer): the "me" tab. The logged-in user's profile
 * (read and saved), uploads (a head portrait becomes the user's avatar; a voice recording goes
 * to WareApi) and the addresses they are served at, the user's orders page by page, the
 * friends the user recommended, and the newest app version with the package file it offers.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

class MeApi {

    /** Orders per page of order/myorder. */
    static final int ORDER_PAGE_SIZE = 10;
    /** Upload type of a head portrait: it becomes the user's avatar. */
    static final String TYPE_HEAD = "1";

    private final ApiServer server;

    MeApi(ApiServer server) {
        this.server = server;
        server.route("personal/get_personal", true, request -> profileOf(request.user).deepCopy());
        server.route("personal/information", true, this::saveProfile);
        server.route("upload/upload_file", true, this::upload);
        server.route("upload/file", false, request -> {
            JsonElement file = server.data.getAsJsonObject("uploads").get(request.param("name"));
            if (file == null) {
                throw new ApiServer.Refusal("文件不存在");
            }
            return Base64.getDecoder().decode(file.getAsString());
        });
        server.route("order/myorder", true, request -> {
            int page = CourseApi.intParam(request, "page");
            if (page < 1) {
                throw new ApiServer.Refusal("页码不正确");
            }
            JsonArray all = listOf("orders", request.user);
            JsonArray pageList = new JsonArray();
            for (int i = (page - 1) * ORDER_PAGE_SIZE; i < Math.min(all.size(), page * ORDER_PAGE_SIZE); i++) {
                pageList.add(all.get(i));
            }
            JsonObject result = new JsonObject();
            result.add("orderList", pageList);
            return result;
        });
        // the app reads the recommended friends under "orderList" as well (ParseCourseData)
        server.route("order/recommend", true, request -> {
            JsonObject result = new JsonObject();
            result.add("orderList", listOf("recommends", request.user));
            return result;
        });
        server.route("version/update", false, request -> {
            JsonObject version = server.data.getAsJsonObject("appVersion");
            JsonObject result = new JsonObject();
            result.addProperty("version", version.get("version").getAsString());
            result.addProperty("info", version.get("info").getAsString());
            result.addProperty("isForce", version.get("isForce").getAsString());
            result.addProperty("appUrl", server.url() + version.get("path").getAsString());
            return result;
        });
        server.route("version/download", false, request ->
                Base64.getDecoder().decode(server.data.getAsJsonObject("appVersion").get("package").getAsString()));
    }

    /** The user's profile, made from the account when the user has none yet. */
    private JsonObject profileOf(JsonObject user) {
        JsonObject profiles = server.data.getAsJsonObject("profiles");
        String userId = user.get("userId").getAsString();
        if (!profiles.has(userId)) {
            JsonObject profile = new JsonObject();
            profile.add("name", user.get("userName"));
            profile.addProperty("gender", 0);
            profile.addProperty("brithday", "");
            profile.addProperty("parentName", "");
            profile.add("avatar", user.get("avatar"));
            profiles.add(userId, profile);
        }
        return profiles.getAsJsonObject(userId);
    }

    private JsonArray listOf(String key, JsonObject user) {
        JsonArray list = server.data.getAsJsonObject(key).getAsJsonArray(user.get("userId").getAsString());
        return list == null ? new JsonArray() : list;
    }

    private Object saveProfile(ApiServer.Request request) throws ApiServer.Refusal {
        String name = request.param("name").trim();
        if (name.isEmpty()) {
            throw new ApiServer.Refusal("宝贝小名不能为空");
        }
        if (!request.param("gender").matches("[01]")) {
            throw new ApiServer.Refusal("请选择宝贝性别");
        }
        String birthday = request.param("brithday").trim();
        if (!birthday.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            try {
                if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}") || format.parse(birthday).after(new Date())) {
                    throw new ApiServer.Refusal("宝贝生日不正确");
                }
            } catch (ParseException e) {
                throw new ApiServer.Refusal("宝贝生日不正确");
            }
        }
        JsonObject profile = profileOf(request.user);
        profile.addProperty("name", name);
        profile.addProperty("gender", Integer.parseInt(request.param("gender")));
        profile.addProperty("brithday", birthday);
        profile.addProperty("parentName", request.param("parentName").trim());
        server.accounts.userByMobile(request.user.get("mobile").getAsString()).addProperty("userName", name);
        return AccountApi.message("保存成功");
    }

    private Object upload(ApiServer.Request request) throws ApiServer.Refusal {
        byte[] image = request.files.get("image");
        if (image == null || image.length == 0) {
            throw new ApiServer.Refusal("请选择要上传的文件");
        }
        String type = request.param("type");
        if (WareApi.TYPE_VOICE.equals(type)) {
            return WareApi.uploadVoice(server, request, image);
        }
        if (TYPE_HEAD.equals(type) && !isPicture(image)) {
            throw new ApiServer.Refusal("图片格式不正确");
        }
        JsonObject uploads = server.data.getAsJsonObject("uploads");
        String name = request.user.get("userId").getAsString() + "_" + (uploads.size() + 1);
        uploads.addProperty(name, Base64.getEncoder().encodeToString(image));
        String url = server.url() + "upload/file?name=" + name;
        if (TYPE_HEAD.equals(type)) {
            profileOf(request.user).addProperty("avatar", url);
            server.accounts.userByMobile(request.user.get("mobile").getAsString()).addProperty("avatar", url);
        }
        JsonObject result = new JsonObject();
        result.addProperty("fileurl", url);
        return result;
    }

    /** A JPEG or PNG file, by its first bytes. */
    private static boolean isPicture(byte[] data) {
        boolean jpeg = data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        boolean png = data.length > 8 && new String(data, 1, 3, StandardCharsets.ISO_8859_1).equals("PNG");
        return jpeg || png;
    }
}
