/*
 * Static GET builders for the teacher list and teacher detail requests: each forms a query string,
 * pairs it with a HttpUrlManager URL and fresh headers, and submits through HttpRequestManager
 * with ConstantsApp.HTTP_TIMEOUT, the caller's bAsync flag and ResponseCallBack.
 */
package com.calbenor.http;

import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.HttpUrlManager;

public class RequestBeanTeacher {

    /**
     * 获取教师列表
     * @param courseType 课程类型
     * @return
     */
    public static int doGetTeacherList(int currentPage,int courseType, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.TEACHER_LIST;
        // Example: currentPage 1 and courseType 3 give "?page=1&coursetype=3".
        String params = "?page="+currentPage+"&coursetype="+courseType;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取教师详情
     * @param teacherId 教师id
     * @return
     */
    public static int doGetTeacherDetail(int teacherId, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.TEACHER_DETAIL;
        // teacherId is the only parameter and is always appended, so the detail query is never
        // empty.
        String params = "?teacherid ="+teacherId;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

}
