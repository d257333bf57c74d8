/*
 * Read-only holder of an update offer: the version as text (for example "2.0.0"), the APK URL and
 * the message. Each stays null when absent from the parsed JSON.
 */
package cn.dorsania.bean;

/**
 * @Title: AutoUpdateApkBean
 * @Description: h5页面下发的apk更新数据
 */
public class AutoUpdateApkBean {
    private String versionCode;
    private String apkUrl;
    private String updateMsg;

    public String getVersionCode() {
        return versionCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }
}
