/*
 * Static GET builders for courseware requests: each joins an id query string to a HttpUrlManager
 * URL, attaches fresh headers from getHeaders() and submits through HttpRequestManager with
 * ConstantsApp.HTTP_TIMEOUT, passing the caller's bAsync flag and ResponseCallBack through and
 * returning the manager's int.
 */
package com.calbenor.http;

import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.HttpUrlManager;

public class RequestBeanCourseware {

    /**
     * 获取课件详情
     * @param courseId
     * @return
     */
    public static int doGetCoursewareDetails(int courseId, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COURSEWARE_DETAILS;
        // The courseId argument is sent under the key coursewareid.
        String params = "?coursewareid ="+courseId;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取课程历史的详情
     * @param lessonId 节时id
     * @param courseId 课程id
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doGetCoursewearList(int lessonId,int courseId,
            boolean bAsync,ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COURSEWAR_LIST;
        // lessonId comes before courseId; both are ints, so nothing needs encoding.
        String params = "?lessonid ="+lessonId+"&courseid="+courseId;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

}
