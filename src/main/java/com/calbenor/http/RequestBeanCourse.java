/*
 * Static builders for course, order, comment, leave, task and scheduling requests. GET methods
 * concatenate a query string beginning with "?" and pass it, with a HttpUrlManager URL, to
 * buildDoGetRequest; POST methods collect BasicNameValuePair form fields, or pass null, to
 * buildDoPostRequest. Every request gets fresh headers from getHeaders() and goes to
 * HttpRequestManager.submitRequest with the caller's bAsync flag and ResponseCallBack, whose int
 * result is returned unchanged. Most use ConstantsApp.HTTP_TIMEOUT, four pass the literal 25000
 * instead, and only the suspend and long-leave methods percent-encode text in their query strings.
 */
package com.calbenor.http;

import android.net.Uri;

import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.HttpUrlManager;
import com.calbenor.model.StudentComment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * Has no fields, so the methods share no state and need no call order.
 */
public class RequestBeanCourse {

    /**
     *  获取回顾和预览，准备课程
     * @param orderID
     * @param bAsync
     * @param responseCallBack
     * @return
     */

    public static int doGetReviewAndPreview(int orderID, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.REVIEW_AND_PREVIEW;
        String params = "?orderid = "+orderID;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取初级讲义列表
     * @param orderId 订单号
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doGetCourseHistory(int orderId, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.HISTORY_COURSE;
        // Example: orderId 42 yields the query "?orderid=42", which is passed alongside
        // HISTORY_COURSE to the GET builder.
        String params = "?orderid="+orderId;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取评论列表
     * @param orderID 订单号
     * @return
     */
    public static int doGetCommentsList(int orderID,int page, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COMMENTS_LIST;
        // The page number is placed before the order id; both are ints, so neither needs encoding.
        String params = "?p ="+page+"&orderid = "+orderID;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT, bAsync,
                responseCallBack);
    }

    /**
     * 获取课表
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doPostMyCourse(String startDate, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.CURRICULUM;
        // startDate is concatenated without encoding, so the caller must pass text that can sit in
        // a query string as it is.
        String params = "?firstdate ="+startDate;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取各种评价信息
     * @param classId 课程编号
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doGetCourseCommentInfo(int classId, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COURSE_COMMENT_INFO;
        String params = "?classid ="+classId;
        // classId is the only parameter, appended as an int, so this query is never empty.
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT, bAsync,
                responseCallBack);
    }

    /**
     * 发表评论
     * @param info
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doPostStudentComment(StudentComment info, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.STUDENT_COMMENT;
        // Form fields for the comment; info must not be null, since reading info.classId would
        // throw a NullPointerException before any request is built.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 课程编号
        params.add(new BasicNameValuePair("classId", info.classId + ""));
        // 评价内容
        params.add(new BasicNameValuePair("feedback", info.feedback + ""));
        // 评级等级
        params.add(new BasicNameValuePair("punctual", info.punctual + ""));
        // The four rating fields follow classId and feedback, each sent under its own name.
        params.add(new BasicNameValuePair("profession", info.profession + ""));
        params.add(new BasicNameValuePair("patient", info.patient + ""));
        params.add(new BasicNameValuePair("communicate", info.communicate + ""));
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoPostRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取上课中信息
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doGetInclassInfo(boolean bAsync, ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.GET_INCLASS;
        // No query parameters: the GET goes to GET_INCLASS exactly as the constant gives it.
        String params = "";
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(request, ConstantsApp.HTTP_TIMEOUT, bAsync,
                responseCallBack);
    }

    /**
     * 请假
     * @param classId 课程编号
     * @param reason  请假理由
     * @return
     */
    public static int doPostCourseLeave(int classId, String reason, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COURSE_LEAVE;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // classId is converted with + "", but reason is passed as is, so a null reason reaches
        // BasicNameValuePair as null rather than as the text "null".
        params.add(new BasicNameValuePair("classid", classId + ""));
        params.add(new BasicNameValuePair("reason", reason));
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoPostRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 检查是否有体验课程
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doPostCheckExperienceClass(boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.CHECK_FREE_ORDER;
        // A field-less POST like the others, except that 25000 is passed as the timeout argument
        // in place of ConstantsApp.HTTP_TIMEOUT.
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoPostRequest(requestURL, null,
                        HttpRequestBuilder.getHeaders()), 25000, bAsync,
                responseCallBack);
    }

    /**
     * 获取完整的体验课信息
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doGetExperienceClassInfo(boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.EXPERIENCE_CLASS_DETAIL;
        // Empty query string, so the details request depends only on the URL and headers.
        String params = "";
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(request, ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取我的推荐信息
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doGetMyRecommenInfo(boolean bAsync, ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.MY_RECOMMEN;
        // As with the other parameterless GETs, an empty string is passed rather than null.
        String params = "";
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(request, ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取我的订单
     * @return
     */
    public static int doGetMyOrder(int page, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.MY_ORDER;
        // Example: page 3 gives the query "?page=3".
        String params = "?page="+page;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取可选课程
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doGetCourseList(boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COURSE_LIST;
        // No filter is sent; the list is whatever COURSE_LIST returns for the request's headers.
        String params = "";
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(request, ConstantsApp.HTTP_TIMEOUT, bAsync,
                responseCallBack);
    }

    /**
     * 添加体验课
     * @param phone
     * @param tname
     * @param tuiguang
     * @param courseType
     * @param tid
     * @return
     */
    public static int doPostAddExperienceClass(String phone, String tname,
            String tuiguang, int courseType, int tid, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.ADD_EXPERIENCE_CLASS;
        // Fields go out as popularize, mobile, studentName, courseType and teaId; the first three
        // arguments are already Strings, so + "" matters only for null, which becomes the text
        // "null".
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("popularize", tuiguang + ""));
        params.add(new BasicNameValuePair("mobile", phone + ""));
        params.add(new BasicNameValuePair("studentName", tname + ""));
        params.add(new BasicNameValuePair("courseType", courseType + ""));
        params.add(new BasicNameValuePair("teaId", tid + ""));
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoPostRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取课程介绍
     * @param courseType
     * @return
     */
    public static int doGetCourseIntroduction(int courseType, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COURSE_INTRODUCE;
        // Example: courseType 2 gives "?coursetype=2".
        String params = "?coursetype=" + courseType;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取课程详情
     * @param orderid
     * @param page
     * @param type
     * @param date
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doGetCourseDetails(int orderid, int page, int type,
            String date, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COURSE_DETAILS;
        // date is appended after three int fields without encoding, so it must already be text
        // that a query string can carry.
        String params = "?orderid ="+orderid+"&page="+page+"&type="+type+"&date="+date;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT, bAsync,
                responseCallBack);
    }

    /**
     * 获取课程糖果个数
     * @param orderId
     * @return
     */
    public static int doGetCourseSugar(int orderId, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COURSE_SUGAR;
        // Only the order id is sent; the result arrives through responseCallBack like every other
        // call here.
        String params = "?orderid ="+orderId;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取飞行任务的列表
     *
     * @return
     */
    public static int doGetMedalList(boolean bAsync, ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.MEDAL;
        // No parameters; the list request is identified only by the MEDAL URL and the headers.
        String params = "";
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(request, ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 获取最近的课程
     * @param orderId
     * @return
     */
    public static int doGetRecentCourse(int orderId, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.RECENT_COURSE;
        String params = "?orderid="+orderId;
        // The timeout argument here is the literal 25000 rather than ConstantsApp.HTTP_TIMEOUT.
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), 25000,bAsync,
                responseCallBack);
    }

    /**
     * 获取课程数量
     * @param orderId
     * @param startTime
     * @param endTime
     * @return
     */
    public static int doGetCourseCount(int orderId, long startTime, long endTime,
            boolean bAsync, ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COURSE_COUNT;
        // endTime is sent under the key overtime. Example: orderId 7, startTime 1000, endTime 2000
        // give "?orderid=7&starttime=1000&overtime=2000"; both times are longs and print in full,
        // and this call also passes the literal 25000 timeout.
        String params = "?orderid="+orderId+"&starttime="+startTime+"&overtime="+endTime;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), 25000,bAsync,
                responseCallBack);
    }

    /**
     * 暂停
     * @param orderId
     * @param reason
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doGetSuspendCourse(int orderId, String reason,
            boolean bAsync, ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.SUSPEND_COURSE;
        // reason is percent-encoded, so spaces, "&" and the like reach the server as typed.
        String params = "?orderid="+orderId+"&reason="+Uri.encode(reason);
        // Only the query string is encoded here; requestURL is used exactly as HttpUrlManager
        // gives it.
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 长约暂停
     *
     * @param orderId
     * @param startTime
     * @param endTime
     * @param token
     * @param reason
     * @return
     */
    public static int doGetLongLeave(int orderId, long startTime, long endTime, String token,
            String reason, boolean bAsync, ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.LONG_LEAVE;
        // The token and reason are percent-encoded; the numeric values need no encoding.
        String params = "?orderid="+orderId+
                "&starttime="+startTime+
                "&overtime="+endTime+
                "&dataToken="+Uri.encode(token)+
                "&reason="+Uri.encode(reason);
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 任务反馈
     *
     * @param taskId
     * @param taskMark
     * @param tastStutas
     * @return
     */
    public static int doPostTaskReamtk(String taskId, String taskMark, int tastStutas,
            boolean bAsync, ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.TASK_REMATK;
        // taskStatus, from the int tastStutas, is added first; taskId and taskMark are Strings
        // passed without conversion, so a null stays null in its pair.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("taskStatus", tastStutas + ""));
        params.add(new BasicNameValuePair("taskId", taskId));
        params.add(new BasicNameValuePair("taskMark", taskMark));
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoPostRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 调课查询
     *
     * @param page
     * @param type
     * @return
     */
    public static int doGetAdjustCourseSchedule(int page, int type,
            boolean bAsync, ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.ADJUST_COURSE_SCHEDULE;
        // The page argument is sent under the key id, not page. Example: page 1 and type 2 give
        // "?id=1&type=2".
        String params = "?id="+page+"&type="+type;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 调整课程
     *
     * @param classId
     * @param planTime
     * @return
     */
    public static int doPostAdjustCourse(int classId, String planTime, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.ADJUST_COURSE;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // classId is converted to text; planTime is passed unchanged, so its format is decided
        // entirely by the caller.
        params.add(new BasicNameValuePair("classId", classId+""));
        params.add(new BasicNameValuePair("planTime", planTime));
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoPostRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 取消调课
     *
     * @param applcationNumber
     * @return
     */
    public static int doGetCancelAdjustCourse(int applcationNumber, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.CANCEL_ADJUST_COURSE;
        // applcationNumber is sent under the key resid. Example: 15 gives "?resid=15".
        String params = "?resid="+applcationNumber;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

    /**
     * 调课消息请求
     *
     * @param bAsync
     * @param responseCallBack
     * @return
     */
    public static int doGetAdjustCourseMessage(boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.ADJUST_COURSE_MESSAGE;
        // No parameters are sent for the message request.
        String params = "";
        HttpUriRequest request = HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                HttpRequestBuilder.getHeaders());
        return HttpRequestManager.submitRequest(request, ConstantsApp.HTTP_TIMEOUT, bAsync,
                responseCallBack);
    }

    /**
     * 检测新版课程是否结束
     *
     * @param classId
     * @return
     */
    public static int doGetCourseIsexpire(int classId, boolean bAsync,
            ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.COURSE_IS_EXPIRE;
        // Example: classId 9 gives "?classid=9"; this call passes the literal 25000 as its
        // timeout.
        String params = "?classid="+classId;
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoGetRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), 25000,bAsync,
                responseCallBack);
    }

    /**
     * 长约调整课程
     *
     * @param applicationNumber
     * @param planTime
     * @return
     */
    public static int doPostConfirmAdjustCourse(int applicationNumber, String planTime,
            boolean bAsync, ResponseCallBack responseCallBack) {
        String requestURL = HttpUrlManager.CONFIRM_ADJUST_COURSE_TIME;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // applicationNumber goes out as the form field resId and planTime as selectTime, both in
        // the POST body rather than in a query string.
        params.add(new BasicNameValuePair("resId", applicationNumber+""));
        params.add(new BasicNameValuePair("selectTime", planTime));
        return HttpRequestManager.submitRequest(
                HttpRequestBuilder.buildDoPostRequest(requestURL, params,
                        HttpRequestBuilder.getHeaders()), ConstantsApp.HTTP_TIMEOUT,bAsync,
                responseCallBack);
    }

}
