/*
 * Static helpers that each turn one user-related server call into an HTTP request. Each one fills
 * a list of form name-value pairs (or, for a GET, a query string), builds the request with
 * HttpRequestBuilder using its shared headers, and hands it to HttpRequestManager.submitRequest
 * with the app-wide ConstantsApp.HTTP_TIMEOUT. The bAsync flag and the ResponseCallBack are passed
 * through unchanged, and the int each method returns is whatever submitRequest returns. The class
 * holds no fields, so nothing is shared between calls.
 */
package com.calbenor.http;

import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.HttpUrlManager;
import com.calbenor.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户相关业务请求
 */
public class RequestBeanUser {
    /*************************************************** 登录注册 相关 ***************************************************/
    /**
     * 获取验证码
     */
    public static int doGetValidationCode(String phoneNum,String authority, boolean bAsync, ResponseCallBack rcb) {
        // The phone number is posted under the key "object" and the authority string under "type".
        // The endpoint comes from HttpUrlManager, as it does in every method here.
        String url = HttpUrlManager.VALIDATION_CODE;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("object", phoneNum));
        params.add(new BasicNameValuePair("type", authority));
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    /**
     * Registration posts five form fields and takes the RSA version from the caller, unlike
     * doPostModifyPw. Note that bAsync comes before RSAversions in the parameter order, so call
     * sites must pass them in that order.
     */
    public static int doPostRegister(String phoneNum,String pw,String authCode,String invitationCode, boolean bAsync, String RSAversions,ResponseCallBack rcb) {
        String url = HttpUrlManager.REGISTER;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", phoneNum));
        params.add(new BasicNameValuePair("password", pw));
        params.add(new BasicNameValuePair("authCode", authCode));
        params.add(new BasicNameValuePair("inviteCode", invitationCode));
        params.add(new BasicNameValuePair("RSAversions", RSAversions));
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    /**
     * The login code is posted under "mobile", the same key that register and password recovery
     * use for the phone number.
     */
    public static int doPostLogin(String loginCode, String loginPw, boolean bAsync,
                                  ResponseCallBack rcb) {
        String url = HttpUrlManager.LOGIN;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", loginCode));
        params.add(new BasicNameValuePair("password", loginPw));
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    /**
     * The RSA version is not a parameter here: ConstantsApp.RSA_VERSION is always posted alongside
     * the two password values, which are sent exactly as given.
     */
    public static int doPostModifyPw(String oldPwDes, String newPwDes, boolean bAsync,
                                   ResponseCallBack rcb) {
        String url = HttpUrlManager.MODIFY_PW;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("oldPassword", oldPwDes));
        params.add(new BasicNameValuePair("newPassword", newPwDes));
        params.add(new BasicNameValuePair("RSAversions", ConstantsApp.RSA_VERSION));
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    public static int doPostLogout(boolean bAsync, ResponseCallBack rcb) {
        String url = HttpUrlManager.LOGOUT;
        // A null parameter list is handed to the builder, so anything the server needs for logout
        // must come from the URL and the shared headers.
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, null, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    /*
    * 课程表获取请求
    * */
    public static int doPostGetSchedule(boolean bAsync, ResponseCallBack rcb) {
        // Like logout, this passes a null parameter list and relies on the URL and headers alone.
        String url = HttpUrlManager.CURRICULUM;
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, null, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    public static int doPostFindPws(String withPhoneNumber, String newPwDes,String RSAversions, String code, boolean bAsync,
                                   ResponseCallBack rcb) {
        // This posts the same mobile, password, RSAversions and authCode fields as register,
        // without the invite code. The code argument comes last in the signature but is added
        // after RSAversions.
        String url = HttpUrlManager.FIND_PWS;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", withPhoneNumber));
        params.add(new BasicNameValuePair("password", newPwDes));
        params.add(new BasicNameValuePair("RSAversions", RSAversions));
        params.add(new BasicNameValuePair("authCode", code));
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    public static int doPostUploadToken(String token, boolean bAsync,
                                        ResponseCallBack rcb) {
        String url = HttpUrlManager.UPLOAD_TOKEN;
        List<NameValuePair> params = new ArrayList<>();
        // This request carries one field, the token exactly as passed in.
        params.add(new BasicNameValuePair("token", token));
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    public static int doGetPushList(int maxId, boolean bAsync,
                                    ResponseCallBack rcb) {
        String url = HttpUrlManager.PUSH_LIST;
        // The id is appended as a literal query suffix with no encoding, so maxId 25 gives the
        // string "?id =25", which is handed to buildDoGetRequest as is.
        String params = "?id =" + maxId;
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    /*************************************************** 其他附带相关 ***************************************************/

    public static int doPosFeedback(String feedbackStr, boolean bAsync,
                                    ResponseCallBack rcb) {
        String url = HttpUrlManager.FEEDBACK;
        List<NameValuePair> params = new ArrayList<>();
        // The feedback text is posted as one field, unchanged.
        params.add(new BasicNameValuePair("contant", feedbackStr));
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    public static int doPostPersonal(UserInfo userInfo, boolean bAsync, ResponseCallBack rcb) {
        String url = HttpUrlManager.PERSONAL_INFORMATION;
        List<NameValuePair> params = new ArrayList<>();
        // userInfo is read field by field, so a null userInfo throws here before any request is
        // built.
        params.add(new BasicNameValuePair("name", userInfo.name));
        // Concatenating with an empty string gives the text form of gender, so a value of 1 is
        // sent as "1". The other three fields are sent as stored.
        params.add(new BasicNameValuePair("gender", userInfo.gender + ""));
        params.add(new BasicNameValuePair("brithday", userInfo.brithday));
        params.add(new BasicNameValuePair("parentName", userInfo.parentName));
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }

    public static int doGetPersonal(boolean bAsync, ResponseCallBack rcb) {
        String url = HttpUrlManager.PERSONAL_INFO;
        // This is the read counterpart of doPostPersonal, passing an empty params string to the
        // GET builder.
        String params = "";
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoGetRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }
    /*
     *im是否已读
     * */
    public static int doPostImRead(String fromId, boolean bAsync, ResponseCallBack rcb) {
        String url = HttpUrlManager.IM_HAVE_READ;
        List<NameValuePair> params = new ArrayList<>();
        // Only the sender id fromId is posted to the IM read endpoint.
        params.add(new BasicNameValuePair("fromId", fromId));
        HttpUriRequest httpUriRequest = HttpRequestBuilder.buildDoPostRequest(url, params, HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(httpUriRequest, ConstantsApp.HTTP_TIMEOUT, bAsync, rcb);
    }


}
