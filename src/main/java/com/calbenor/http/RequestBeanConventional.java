/*
 * Static wrappers for general app requests: each method reads a URL constant from HttpUrlManager,
 * has HttpRequestBuilder build a POST, GET, upload or download request with fresh headers from
 * getHeaders(), and hands it to HttpRequestManager with ConstantsApp.HTTP_TIMEOUT. Callers pick
 * synchronous or asynchronous sending through bAsync where offered and receive the outcome through
 * their ResponseCallBack. The int each method returns is whatever the HttpRequestManager submit
 * call returns. No state is kept between calls.
 */
package com.calbenor.http;

import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.HttpUrlManager;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Has no fields, so its methods share nothing and may be called in any order.
 */
public class RequestBeanConventional {

    /**
     * 获取RSA公钥
     */
    public static int doPostGetPublicKey(boolean bAsync,ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.PUBLIC_KEY;
        // Null is passed as the parameter list, so the POST carries no form fields and the request
        // differs from the banner request only by its URL.
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoPostRequest(requestURL, null,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取客户端更新
     */
    public static int doGetCheckForUpdate(boolean bAsync,ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.CHECK_FOR_UPDATE;
        // An empty query string means the GET is sent to CHECK_FOR_UPDATE with no parameters.
        String params = "";
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(request, ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     *  下载文件
     * @param downloadKey
     * @param responseCallBack
     * @return
     */
    public static int doDownload(String downloadKey, ResponseCallBack responseCallBack) {
        // Downloads use their own build and submit calls: there is no bAsync flag here, and the
        // callback is handed to both the builder and the manager, whereas the plain request
        // methods give it only to the manager.
        return HttpRequestManager.submitDownLoadRequest(HttpRequestBuilder.buildDownlosdSubmitRequest(downloadKey,
                HttpRequestBuilder.getHeaders(), responseCallBack),
                ConstantsApp.HTTP_TIMEOUT,responseCallBack);
    }

    /**
     * 上传图片
     * @param fileParamName
     * @param fileAbsoluteName
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doUploadPictrue(String fileParamName, String fileAbsoluteName,boolean bAsync,
                                      ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.UPLOAD_PICTRUE;
        // fileParamName and fileAbsoluteName are passed to the builder in the reverse of this
        // method's parameter order, so a change to either signature must keep that mapping.
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildUploadSubmitRequest(requestURL, fileAbsoluteName,
                        fileParamName, HttpRequestBuilder.getHeaders()),
                ConstantsApp.HTTP_TIMEOUT,bAsync, responseCallBack);
    }

    /**
     * 上传语音
     *
     * @param fileParamName
     * @param fileAbsoluteName
     * @param responseCallBack
     * @return
     */
    public static int doUploadVoice(String fileParamName, String fileAbsoluteName,String voiceLength,
                                    String classID,String lessonID,
                               boolean bAsync, ResponseCallBack responseCallBack) {
        // Voice uploads read the same UPLOAD_PICTRUE constant as picture uploads; the length,
        // class and lesson values and the callback go to buildUploadVoiceSubmitRequest.
        String requestURL = HttpUrlManager.UPLOAD_PICTRUE;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildUploadVoiceSubmitRequest(requestURL, fileAbsoluteName,
                        fileParamName,voiceLength,classID,lessonID, HttpRequestBuilder.getHeaders(),responseCallBack),
                ConstantsApp.HTTP_TIMEOUT,bAsync, responseCallBack);
    }

    /**
     * 获取banner
     */
    public static int doPostGetBanner(boolean bAsync,ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.BANNER;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoPostRequest(requestURL, null,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }
}
