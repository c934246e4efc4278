package com.velmedex.project.util;

import android.os.Environment;

/**
 * 常量与设置
 */
public class Constant {
    /**
     * 接口服务器地址
     */
    public static String BASE_URL = "http://127.0.0.1:8089/";
    /**
     * 开屏图片链接的安装包保存路径
     */
    public static String APK_SAVE_PATH = Environment.getExternalStorageDirectory() + "/Download/recipe_ad.apk";
    /**
     * SharedPreferences 文件名
     */
    public static final String SHARE_APP_TAG = "velmedex_project";
    /**
     * 阅读的用户登录凭证
     */
    public static final String SDKAuth = "SDKAuth";
}
