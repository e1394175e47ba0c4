/*
 * Holds app-wide settings: the protocol and key versions, an encoded public key, timeouts, the
 * server base address, gender codes, storage paths, photo sizes, request codes for activity
 * results and a support phone number. Several String fields are static but not final, so they can
 * be reassigned at runtime. HttpUrlManager reads HTTP_HOST into its own final fields when that
 * class initializes, so a later change to HTTP_HOST does not reach those URLs.
 */
package com.calbenor.constants;

import android.os.Environment;

import com.calbenor.uitl.UtilRes;

/**
 * The path fields are computed once, when this class is first loaded, so they do not follow later
 * storage changes.
 */
public class ConstantsApp {

    /**
     * 协议版本号
     */
    public static String HTTP_VERSION = "2.0";

    /**
     * 密码加密 公钥版本号
     */
    public static String RSA_VERSION = "1.0";

    /**
     * 密码加密 公钥
     */
    public static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCf3TtiWT9U8h0jMXVunBagh/lSmMoGpogN7me42kRy1q82ONWiWpfVKZ8nfHRk14GSXlSPh2x2X3i8EMp9P1RuULAWeJXnJf6TFDI489X1w/jA472GARliIJFN6HJFzEzGhbkZPFjq6MgTOZCaVBsB/ZnWfSrqjMGOn/jNngY00QIDAQAB";

    /**
     * 上传超时时间
     */
    public static final int UPLOAD_TIMEOUT = 30 * 1000;

    /**
     * http 超时
     */
    public static final int HTTP_TIMEOUT = 25 * 1000;

    /**
     * 获取经纬度间隔时间
     */
    public static final int LOCATION_INTERVAL = 15 * 60;

    /********************************************************************************************************
     * 地址配置常量
     ********************************************************************************************************/
    /**
     * 服务器地址
     */
    public static String HTTP_HOST = "http://uapp.example/";



    /**
     * 性别
     */
    public static final int MALE = 1;//男生
    public static final int FEMALE = 2;//女生

    /*********************************************************************************************************
     * public static final 常量
     ********************************************************************************************************/


    /**
     * 获取SDCARD  路径
     */
    public static final String DATA_DIRECTORY = Environment.getDataDirectory().getPath();// 获取手机储存路径
    public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath(); // 获取SD卡路径
    /**
     * Static fields initialize in textual order, so ROOT_PATH must stay above the paths built from
     * it; if it were moved below them, they would be built from null. Each derived path ends with
     * a slash, e.g. a root of /x gives /x/image/.
     */
    public static final String ROOT_PATH = UtilRes.getRootPath();//文件存放根路径
    public static final String IMAGE_PATH = ROOT_PATH + "/image/";//图像路径
    public static final String VOICE_PATH = ROOT_PATH + "/voice/";//声音路径
    public static final String FILE_PATH = ROOT_PATH + "/file/";//文件路径

    /**
     * 头像尺寸
     */
    public static final int DEFAULT_PHOTO_SIZE = 200;
    /**
     * 证件尺寸
     */
    public static final int CERTIFICATE_PHOTO_SIZE = 300;

    /**
     * Activity返回码
     */
    public static final int ACTIVITY_RESULTE_CODE = 11334;
    /**
     * 地图返回码
     */
    public static final int MAP_RESULTE_CODE = 11335;
    /**
     * 系统照相机
     */
    public static final int SYSTEM_CAMERA_CODE = 11336;
    /**
     * 系统相册
     */
    public static final int SYSTEM_PHOTO_CODE = 11337;

    /**
     * 系统裁剪照片
     */
    public static final int SYSTEM_CUT_PHOTO_CODE = 11338;

    /**
     * 美国服务器电话
     */
    public static final String US_MOBILE = "000-00000000";//美国服务器电话

}
