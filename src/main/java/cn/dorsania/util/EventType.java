/*
 * Action names that the page sends as the type to teacherApp.execute. The tests send these exact
 * names as strings, so renaming a constant changes what the page must send.
 */
package cn.dorsania.util;

/**
 * @Title: EventType
 * @Description: h5页面调用teacherApp.execute时的type
 */
public enum EventType {
    DEVICE_CODE,
    AP_VERSION,
    H5_DO_RELOAD_WEB_VIEW,
    H5_DO_SCAN_QR_CODE,
    SI_xcx_Auth,
    SI_HOME_KEY,
    H5_STUDENT_ATTENDANCE,
    VOCAL_EXPRESSION,
    EXPRESSION,
    H5_DO_MAILTO,
    H5_DO_PDF_DETAIL,
    AUTO_UPDATE_APK_BEGIN,
    PAGE_ROTATE,
    RECOVER_ROTATE
}
