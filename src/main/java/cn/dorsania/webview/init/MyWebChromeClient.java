/*
 * Answers web page file-input requests from a WebActivity by taking a photo with the camera or
 * picking from the gallery, cropping images with UCrop, and handing the result back to the page. A
 * request arrives through onShowFileChooser or an openFileChooser overload, which store the
 * pending callback. openFileChooserActivity then asks for storage permission and starts the camera
 * or gallery activity. The activity must forward its results to onActivityResult, which starts the
 * crop for images and delivers the cropped or chosen Uri, or null on cancel, to whichever callback
 * is pending. It also turns the result of a QR scan into a login URL.
 */
package cn.dorsania.webview.init;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import cn.dorsania.activity.WebActivity;
import cn.dorsania.bean.PhotoParametersBean;
import cn.dorsania.util.CameraUtil;
import cn.dorsania.util.HttpClient;
import cn.dorsania.util.L;
import cn.dorsania.util.LjDialog;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class MyWebChromeClient extends WebChromeClient
{
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult;
     * SCAN_QR_CODE_RESULT_CODE is only matched in this class, never started from it.
     */
    private static final int FILE_IMG_CHOOSER_RESULT_CODE = 10000;
    private static final int FILE_VIDEO_CHOOSER_RESULT_CODE = 10001;
    private static final int FILE_CAMERA_CHOOSER_RESULT_CODE = 10002;
    private static final int SCAN_QR_CODE_RESULT_CODE = 111;

    /**
     * Pending single-Uri callback from the openFileChooser overloads; set to null once answered so
     * a later result is not delivered to it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser; every delivery point checks it before
     * uploadMessage and clears it once answered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private File cameraSavePath;//照片路径
    /**
     * Uri handed to the camera as EXTRA_OUTPUT; below Android N it is also the source of the crop.
     */
    private Uri uri;
    private WebActivity mActivity;
    private String photoName;

    public MyWebChromeClient(WebActivity activity)
    {
        this.mActivity = activity;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
    {
        this.uploadMessage = uploadMsg;
        openFileChooserActivity(acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg)
    {
        this.uploadMessage = uploadMsg;
        // This combined string matches neither known type, so unless the activity type selects the
        // camera the request is answered as cancelled.
        openFileChooserActivity("video/*;image/*;audio/*;headimage");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
    {
        // The capture argument is ignored; camera versus gallery is decided by the activity's
        // type.
        this.uploadMessage = uploadMsg;
        openFileChooserActivity(acceptType);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
    {
        uploadMessageAboveL = filePathCallback;
        // Only the first accepted type is used; returning true tells WebView this client will call
        // filePathCallback itself.
        openFileChooserActivity(fileChooserParams.getAcceptTypes()[0]);
        return true;
    }

    private void openFileChooserActivity(final String acceptType)
    {
        L.i("acceptType===" + acceptType);
        // The permission request and the activity launches that follow run on the activity's UI
        // thread.
        mActivity.runOnUiThread(() -> {
            L.i("开始获取权限");
            //获取存储权限
            RxPermissions rxPermissions = new RxPermissions(mActivity);
            // requestEach emits one result per requested permission, so this subscriber runs once,
            // for storage.
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(permission -> {
                        if (permission.granted)
                        {
                            L.i("已经获取权限");
                            // Type 1 of the hosting activity selects the camera; any other value
                            // goes to the gallery with the page's accept type.
                            if (mActivity.getType() == 1)
                            {//相机
                                goCamera();
                            } else
                            { //相册
                                goPhotoAlbum(acceptType);
                            }
                        } else
                        {
                            // On denial the pending callback still gets an answer: a null array
                            // through onActivityResultAboveL, or null for the old callback.
                            if (uploadMessageAboveL != null)
                            {
                                onActivityResultAboveL(0, Activity.RESULT_CANCELED, null);
                            } else if (uploadMessage != null)
                            {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                            LjDialog.toast(mActivity, "没有权限，请到应用管理-权限中检查存储权限");
                        }
                    });
        });
    }

    private void goPhotoAlbum(String acceptType)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        //指定选择的文件类型
        intent.setType(acceptType);
        // Each picker type gets its own request code so onActivityResult knows whether to crop the
        // result (image) or pass the Uri through (video).
        if ("image/*".equals(acceptType))
        {
            mActivity.startActivityForResult(intent, FILE_IMG_CHOOSER_RESULT_CODE);
        } else if ("video/*".equals(acceptType))
        {
            mActivity.startActivityForResult(intent, FILE_VIDEO_CHOOSER_RESULT_CODE);
        } else
        {//其他类型不打开选择器，按取消回复页面
            // Reuses the cancel path of onActivityResult: RESULT_CANCELED skips every request-code
            // branch and sends null to the pending callback.
            onActivityResult(FILE_IMG_CHOOSER_RESULT_CODE, Activity.RESULT_CANCELED, null);
        }
    }


    private void goCamera()
    {
        //文件名称
        photoName = System.currentTimeMillis() + ".jpg";
        //创建文件
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + photoName);
        // Creates any missing parent folders; the camera app writes the file itself.
        if (!cameraSavePath.getParentFile().exists())
        {
            cameraSavePath.getParentFile().mkdirs();
        }

        //调起相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N the camera gets a FileProvider content Uri, under the authority package
        // name plus ".provider", with read permission; earlier versions use a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            //通过Uri获取FileProvider图片路径
            uri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider",
                    cameraSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else
        {
            //普通Uri.fromFile方法获取图片路径
            uri = Uri.fromFile(cameraSavePath);
        }

        // The camera writes the full image to this Uri, so the photo is read from cameraSavePath
        // rather than from the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        mActivity.startActivityForResult(intent, FILE_CAMERA_CHOOSER_RESULT_CODE);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        L.i("========================================处理相机相册选择================================");
        // Non-OK results for any request go to the final else, which answers the pending callback
        // with null.
        if (resultCode == Activity.RESULT_OK)
        {
            //图片库回调处理
            if (requestCode == FILE_IMG_CHOOSER_RESULT_CODE)
            {
                // With no page waiting, the picked image is not cropped at all.
                if (uploadMessage == null && uploadMessageAboveL == null)
                {
                    return;
                }
                //相册
                PhotoParametersBean photoParametersBean = mActivity.getPhotoParametersBean();
                // Crop settings come from the activity: x and y as the aspect ratio, width and
                // height as the maximum output size; e.g. x "4", y "3", width "800", height "600"
                // gives a 4:3 crop no larger than 800×600. Non-numeric values make the parse
                // throw.
                float x = Float.parseFloat(photoParametersBean.getX());
                float y = Float.parseFloat(photoParametersBean.getY());
                int width = Integer.valueOf(photoParametersBean.getWidth());
                int height = Integer.valueOf(photoParametersBean.getHeight());

                String pickCropPath = CameraUtil.createCropFile().getPath();//截剪图片保存路径
                // The crop runs as its own activity and returns under UCrop.REQUEST_CROP, where
                // the cropped Uri reaches the page.
                UCrop.of(data.getData(), Uri.parse(pickCropPath))
                        .withAspectRatio(x, y)//比例
                        .withMaxResultSize(width, height)
                        .start(mActivity);
            } else if (requestCode == FILE_VIDEO_CHOOSER_RESULT_CODE)
            {//视频选择处理
                // resultCode is already RESULT_OK here, so result is null only when the Intent is
                // missing.
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                if (uploadMessage == null && uploadMessageAboveL == null)
                {
                    return;
                }
                if (uploadMessageAboveL != null)
                {
                    // The Lollipop path rebuilds the Uri array from the Intent itself.
                    onActivityResultAboveL(FILE_VIDEO_CHOOSER_RESULT_CODE, resultCode, data);
                } else if (uploadMessage != null)
                {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            } else if (requestCode == FILE_CAMERA_CHOOSER_RESULT_CODE)
            {//相机拍摄处理
                // The crop output goes to a fresh file from CameraUtil, separate from the photo at
                // cameraSavePath.
                String pickCropPath = CameraUtil.createCropFile().getPath();//截剪图片保存路径

                PhotoParametersBean photoParametersBean = mActivity.getPhotoParametersBean();
                float x = Float.parseFloat(photoParametersBean.getX());
                float y = Float.parseFloat(photoParametersBean.getY());
                int width = Integer.valueOf(photoParametersBean.getWidth());
                int height = Integer.valueOf(photoParametersBean.getHeight());

                String photoPath;
                // From N the crop reads the photo through a file Uri built from cameraSavePath,
                // not the FileProvider Uri given to the camera; below N the stored file Uri serves
                // both roles. photoPath is only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    photoPath = String.valueOf(cameraSavePath);


                    UCrop.of(Uri.fromFile(cameraSavePath), Uri.parse(pickCropPath))
                            .withAspectRatio(x, y)//比例
                            .withMaxResultSize(width, height)
                            .start(mActivity);
                } else
                {
                    photoPath = uri.getEncodedPath();

                    UCrop.of(uri, Uri.parse(pickCropPath))
                            .withAspectRatio(x, y)//比例
                            .withMaxResultSize(width, height)
                            .start(mActivity);
                }
                Log.i("拍照返回图片路径:", photoPath);
            } else if (requestCode == UCrop.REQUEST_CROP)
            {
                // The old callback gets this Uri directly; the Lollipop callback gets it through
                // onActivityResultAboveL, which reads it again from the Intent.
                Uri resultUri = UCrop.getOutput(data);
                if (uploadMessageAboveL != null)
                {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (uploadMessage != null)
                {
                    uploadMessage.onReceiveValue(resultUri);
                    uploadMessage = null;
                }
            } else if (requestCode == SCAN_QR_CODE_RESULT_CODE)
            {//二维码扫码跳转
                // Scan results go on to HttpClient.qrCodeLogin and do not touch the file
                // callbacks.
                if (data != null)
                {
                    String codedContent = data.getStringExtra("codedContent");
                    String mobile = data.getStringExtra("INTENT_MOBILE");
                    String pwd = data.getStringExtra("INTENT_PWD");
                    String longitude = data.getStringExtra("INTENT_LONGITUDE");
                    String latitude = data.getStringExtra("INTENT_LATITUDE");

                    String url;
                    // Location is added only when both coordinates are present. Parameters are
                    // appended right after codedContent with no separator, e.g. codedContent "a?"
                    // gives "a?mobile=m&pwd=p".
                    if (longitude != null && latitude != null)
                    {
                        url = codedContent + "mobile=" + mobile + "&pwd=" + pwd + "&longitude=" + longitude + "&latitude=" + latitude;
                    } else
                    {
                        url = codedContent + "mobile=" + mobile + "&pwd=" + pwd;
                    }
                    HttpClient.qrCodeLogin(mActivity, url);
                }

            }
        } else
        {
            // The Lollipop callback gets a null array here, except for a video request whose
            // Intent still carries data.
            if (uploadMessageAboveL != null)
            {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null)
            {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent)
    {
        // Stays null unless a crop or a video pick supplies Uris; null is what the page receives
        // on cancel.
        Uri[] results = null;
        // A crop result gives a one-element array holding UCrop's output Uri.
        if (resultCode == Activity.RESULT_OK && uploadMessageAboveL != null && requestCode == UCrop.REQUEST_CROP)
        {
            results = new Uri[1];
            Uri resultUri = UCrop.getOutput(intent);
            results[0] = resultUri;
        } else if (requestCode == FILE_VIDEO_CHOOSER_RESULT_CODE && intent != null)
        {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Multiple selected items fill the array in order, but a non-null data string then
            // replaces it with a single Uri.
            if (clipData != null)
            {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++)
                {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
            {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Delivers and clears the pending callback, so each chooser request is answered once here.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
