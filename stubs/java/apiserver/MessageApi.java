/*
 * Part of the API server stand-in (see ApiServer): messages. The notices pushed to each user
 * (push list: those newer than the id the app already holds) and the read marks of the IM
 * sessions the app opens (IM read: per user, the accounts whose messages were read and when).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MessageApi {

    MessageApi(ApiServer server) {
        server.route("push/pushlist", true, request -> {
            int maxId = request.param("id").isEmpty() ? 0 : Integer.parseInt(request.param("id"));
            JsonArray list = new JsonArray();
            for (JsonElement element : server.data.getAsJsonArray("notices")) {
                JsonObject notice = element.getAsJsonObject();
                if (notice.get("userId").getAsString().equals(request.user.get("userId").getAsString())
                        && notice.get("id").getAsInt() > maxId) {
                    JsonObject item = notice.deepCopy();
                    item.remove("userId");
                    list.add(item);
                }
            }
            JsonObject result = new JsonObject();
            result.add("msList", list);
            return result;
        });
        server.route("im/haveread", true, request -> {
            if (request.param("fromId").isEmpty()) {
                throw new ApiServer.Refusal("缺少会话账号");
            }
            JsonObject reads = server.data.getAsJsonObject("imReads");
            String userId = request.user.get("userId").getAsString();
            if (!reads.has(userId)) {
                reads.add(userId, new JsonObject());
            }
            reads.getAsJsonObject(userId).addProperty(request.param("fromId"), System.currentTimeMillis());
            return AccountApi.message("已读");
        });
    }
}
