package com.calbenor.constants;

/**
 * Description: 常量返回码
 */
public interface ConstantsResultCode {
    /**
     * 成功
     */
    int SUCCESS_OPERATION = 10000;
    /**
     * 系统维护
     */
    int SYSTEM_UPDATE = 10001;
    /**
     * 未登录
     */
    int NO_LOGIN = 10005;
    /**
     * 被踢
     */
    int KICK_OUT = 10007;
    /**
     * 没有网络
     */
    int NO_NETWORK = 310000;
    /**
     * 未知错误
     */
    int UNKNOWN_ERROR = 300000;
    /**
     * RSA解密异常
     */
    int RAS_ERROR = 20101;
    /**
     * 时间差请求
     */
    int DATE_ERROR = 20102;
}
