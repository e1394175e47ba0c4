/*
 * Part of the API server stand-in (see ApiServer): accounts. Verification codes per phone number
 * (kept in the state, where a run reads them: the text message that would carry them can't be
 * sent here), register, login, sessions and the auth header, log out, change and reset of the
 * password, feedback, and the server's own RSA key pair for the passwords the app encrypts.
 */
package apiserver;

import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsResultCode;
import com.calbenor.uitl.UtilComm;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

class AccountApi {

    /** A verification code lasts ten minutes. */
    static final long CODE_LIFETIME = 10 * 60 * 1000L;

    private final ApiServer server;
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();

    AccountApi(ApiServer server) {
        this.server = server;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        server.route("rsa/get", false, request -> {
            JsonObject key = new JsonObject();
            key.addProperty("versions", ConstantsApp.RSA_VERSION);
            key.addProperty("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            return key;
        });
        server.route("user/code_get", false, this::sendCode);
        server.route("user/register", false, this::register);
        server.route("user/login", false, this::login);
        server.route("user/loginout", true, request -> {
            server.data.getAsJsonObject("sessions").remove(request.user.get("sessionKey").getAsString());
            return message("已退出登录");
        });
        server.route("user/change_pwd", true, this::changePassword);
        server.route("user/find_pwd", false, this::findPassword);
        server.route("user/feedback", false, request -> {
            if (request.param("contant").trim().isEmpty()) {
                throw new ApiServer.Refusal("反馈内容不能为空");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userId", request.user == null ? "" : request.user.get("userId").getAsString());
            feedback.addProperty("content", request.param("contant"));
            server.data.getAsJsonArray("feedbacks").add(feedback);
            return message("感谢您的反馈");
        });
    }

    /** The user whose live session the auth header names, or null. */
    JsonObject userOf(String auth) {
        if (auth == null || auth.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, JsonElement> session : server.data.getAsJsonObject("sessions").entrySet()) {
            JsonObject value = session.getValue().getAsJsonObject();
            if (auth.equals(UtilComm.headerAuth(session.getKey(), value.get("key").getAsString()))) {
                JsonObject user = userByMobile(value.get("mobile").getAsString()).deepCopy();
                user.addProperty("sessionKey", session.getKey());
                return user;
            }
        }
        return null;
    }

    /** The verification code last made for this phone number, or null. */
    String codeFor(String mobile) {
        JsonObject code = server.data.getAsJsonObject("codes").getAsJsonObject(mobile);
        return code == null ? null : code.get("code").getAsString();
    }

    JsonObject userByMobile(String mobile) {
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private Object sendCode(ApiServer.Request request) throws ApiServer.Refusal {
        String mobile = request.param("object");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiServer.Refusal("手机号码格式不正确");
        }
        String type = request.param("type");
        boolean registered = userByMobile(mobile) != null;
        if ("1".equals(type) && registered) {
            throw new ApiServer.Refusal("该手机号已注册");
        }
        if ("2".equals(type) && !registered) {
            throw new ApiServer.Refusal("该手机号未注册");
        }
        JsonObject code = new JsonObject();
        code.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        code.addProperty("type", type);
        code.addProperty("time", System.currentTimeMillis());
        server.data.getAsJsonObject("codes").add(mobile, code);
        return message("验证码已发送");
    }

    private void checkCode(String mobile, String type, String given) throws ApiServer.Refusal {
        JsonObject code = server.data.getAsJsonObject("codes").getAsJsonObject(mobile);
        if (code == null || !code.get("type").getAsString().equals(type) || !code.get("code").getAsString().equals(given)) {
            throw new ApiServer.Refusal("验证码错误");
        }
        if (System.currentTimeMillis() - code.get("time").getAsLong() > CODE_LIFETIME) {
            throw new ApiServer.Refusal("验证码已过期，请重新获取");
        }
        server.data.getAsJsonObject("codes").remove(mobile);
    }

    /** The plain password the app encrypted with this server's public key. */
    private String decrypt(String encrypted, String version) throws ApiServer.Refusal {
        if (!ConstantsApp.RSA_VERSION.equals(version)) {
            throw new ApiServer.Refusal(ConstantsResultCode.RAS_ERROR, "公钥已更新，请重试");
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiServer.Refusal(ConstantsResultCode.RAS_ERROR, "公钥已更新，请重试");
        }
    }

    private Object register(ApiServer.Request request) throws ApiServer.Refusal {
        String mobile = request.param("mobile");
        String password = decrypt(request.param("password"), request.param("RSAversions"));
        if (userByMobile(mobile) != null) {
            throw new ApiServer.Refusal("该手机号已注册");
        }
        checkCode(mobile, "1", request.param("authCode"));
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(10000 + server.data.getAsJsonArray("users").size() + 1));
        user.addProperty("mobile", mobile);
        user.addProperty("userName", "学员" + mobile.substring(7));
        user.addProperty("avatar", "");
        user.addProperty("password", UtilComm.getMD5Str(password));
        user.addProperty("inviteCode", request.param("inviteCode"));
        server.data.getAsJsonArray("users").add(user);
        return startSession(user);
    }

    private Object login(ApiServer.Request request) throws ApiServer.Refusal {
        String mobile = request.param("mobile");
        JsonObject user = userByMobile(mobile);
        if (user == null) {
            throw new ApiServer.Refusal("该手机号未注册");
        }
        if (!UtilComm.pwFormat(user.get("password").getAsString(), mobile).equals(request.param("password"))) {
            throw new ApiServer.Refusal("密码错误");
        }
        return startSession(user);
    }

    /** A fresh session: the user's auth data, as ParseUserData.parseAuthInfo reads it. */
    private JsonObject startSession(JsonObject user) {
        String sessionKey = UtilComm.getMyUUID();
        JsonObject session = new JsonObject();
        session.addProperty("mobile", user.get("mobile").getAsString());
        session.addProperty("key", UtilComm.getMyUUID());
        server.data.getAsJsonObject("sessions").add(sessionKey, session);
        JsonObject auth = new JsonObject();
        for (String field : new String[]{"userId", "userName", "mobile", "avatar"}) {
            auth.add(field, user.get(field));
        }
        auth.addProperty("sessionKey", sessionKey);
        auth.add("key", session.get("key"));
        auth.addProperty("imToken", UtilComm.getMD5Str(user.get("userId").getAsString() + sessionKey));
        return auth;
    }

    private Object changePassword(ApiServer.Request request) throws ApiServer.Refusal {
        JsonObject user = userByMobile(request.user.get("mobile").getAsString());
        String newPassword = decrypt(request.param("newPassword"), request.param("RSAversions"));
        if (!UtilComm.pwFormat(user.get("password").getAsString(), user.get("mobile").getAsString())
                .equals(request.param("oldPassword"))) {
            throw new ApiServer.Refusal("原密码错误");
        }
        user.addProperty("password", UtilComm.getMD5Str(newPassword));
        return message("密码修改成功，请重新登录");
    }

    private Object findPassword(ApiServer.Request request) throws ApiServer.Refusal {
        String mobile = request.param("mobile");
        String password = decrypt(request.param("password"), request.param("RSAversions"));
        JsonObject user = userByMobile(mobile);
        if (user == null) {
            throw new ApiServer.Refusal("该手机号未注册");
        }
        checkCode(mobile, "2", request.param("authCode"));
        user.addProperty("password", UtilComm.getMD5Str(password));
        return message("密码已重置");
    }

    static JsonObject message(String text) {
        JsonObject result = new JsonObject();
        result.addProperty("message", text);
        return result;
    }
}
