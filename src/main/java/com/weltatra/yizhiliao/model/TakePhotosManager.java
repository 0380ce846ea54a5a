/*
 * Launches the system camera, gallery picker and video recorder with `startActivityForResult` and
 * fixed request codes. It records where the captured output goes, so callers can read the path
 * back through the getters. A chosen image is handed to `ClipImageActivity` for cropping. The
 * cropped file is uploaded by first fetching a storage key from `ApiClient`, then parsing it in
 * `AliyunKeyAsync` to build the object host and path, then starting `AliyunUploader`. The uploader
 * reports back through `ownHandler`, which relays progress, failure and completion messages to the
 * `Handler` the caller supplied.
 */
package com.weltatra.yizhiliao.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.entity.AliyunKey;
import com.weltatra.yizhiliao.result.StorageResult;
import com.weltatra.yizhiliao.upload.AliyunUploader;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.StorageUtil;
import com.weltatra.yizhiliao.view.clip.ClipImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class TakePhotosManager {

    private static final String TAG = "TakePhotosManager";
    /**
     * The request codes below come back to the caller's `onActivityResult`.
     * `MESSAGE_UPDATE_AVATAR` and `MESSAGE_UPDATE_ERR` are the `what` values the caller's handler
     * receives.
     */
    public static final int CAMERA_REQUEST_CODE = 100;
    public static final int VIDEO_REQUEST_CODE = 101;
    public static final int GALLERY_REQUEST_CODE = 200;
    public static final int RESULT_REQUEST_CODE = 301;
    public static final int MESSAGE_UPDATE_AVATAR = 400;
    public static final int MESSAGE_UPDATE_ERR = 40001;

    public static final String SEND_IMAGE_KEY = "sendimg.png";

    private Activity mContext;
    private Handler callerHandler;
    /**
     * Used as the final segment of every uploaded object path.
     */
    private String strImageName = "avatar.png";
    private String strVideoName = "mine.mp4";
    /**
     * Starts as `StorageUtil.avatarDir` and is replaced by the capture target once
     * `takePhotoEvent` picks one.
     */
    private String strImagePath = "";
    /**
     * Set only on the temp-file branch of `takePhotoEvent`, so it stays empty after a capture on
     * Android 10.
     */
    private String outImageName = "";
    private String strVideoPath = "";


    private AliyunUploader manager;
    /**
     * Object key relative to the bucket, built just before each upload starts.
     */
    private String aliyunPath;
    /**
     * Endpoint with the bucket inserted as a subdomain. It prefixes the key in the completion
     * message.
     */
    private String aliyunHost;

    /**
     * Relays uploader events to callerHandler: 1 forwards progress in arg1, MESSAGE_UPDATE_ERR keeps
     * its data, 1200 becomes MESSAGE_UPDATE_AVATAR.
     */
    @SuppressLint("HandlerLeak")
    private Handler ownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 上传进度
                case 1:
                    Message progress = callerHandler.obtainMessage(1);
                    progress.arg1 = msg.arg1;
                    progress.sendToTarget();
                    break;
                // 上传失败
                case MESSAGE_UPDATE_ERR:
                    Message failure = callerHandler.obtainMessage(MESSAGE_UPDATE_ERR);
                    failure.setData(msg.getData());
                    failure.sendToTarget();
                    break;
                // 上传完成
                case 1200:
                    Bundle data = msg.getData();
                    Message message = callerHandler.obtainMessage(MESSAGE_UPDATE_AVATAR);
                    Bundle b = new Bundle();
                    LogUtils.debug("takePhoto", "上传图片成功 localpath" + data.getString("picpath"));
                    LogUtils.debug("takePhoto", "上传图片成功 ALIYUN_PATH_KEY" + aliyunHost + "/" + data.getString("aliyunpath"));
                    b.putString("picpath", data.getString("picpath"));
                    b.putString("aliyunpath", aliyunHost + "/" + data.getString("aliyunpath"));
                    message.setData(b);
                    message.sendToTarget();
                    break;
                default:
                    LogUtils.error("ownHandler" + msg.what);
                    break;
            }
        }
    };


    /**
     * Both directories are read from `StorageUtil` once, at construction.
     */
    public TakePhotosManager(Activity context, Handler callerHandler) {
        this.mContext = context;
        this.callerHandler = callerHandler;
        this.strImagePath = StorageUtil.avatarDir;
        this.strVideoPath = StorageUtil.videoDir;

    }

    public void takePhotoEvent(Fragment fragment) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //判断一下摄像头是否可用
        if (intent.resolveActivity(mContext.getPackageManager()) == null && !mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_ANY)) {
            Toast.makeText(mContext.getApplicationContext(), R.string.msg_no_camera_easy_photos, Toast.LENGTH_SHORT).show();
            return;
        }
        //兼容Android 10系统
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            Uri imageUri = createImageUri();
            if (imageUri != null) {
                // The path comes from the row's DATA column. It becomes null if the lookup throws
                // `FileNotFoundException`.
                this.strImagePath = getFilePath(imageUri);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (fragment == null) {
                mContext.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            } else {
                fragment.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }
            // Returning here keeps the temp-file branch from launching a second camera intent.
            return;
        }
        File file = createCameraTempImageFile();
        // `createTempFile` creates an empty file on disk, so `isFile` holds on success. Null means
        // the file could not be created.
        if (null != file && file.isFile()) {
            outImageName = file.getName();
            strImagePath = file.getAbsolutePath();
            Uri uri = getUri(mContext, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            if (fragment == null) {
                mContext.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            } else {
                fragment.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(), R.string.camera_temp_file_error_easy_photos, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a picker over external images. The choice returns under `GALLERY_REQUEST_CODE`. Launch
     * errors are only printed.
     */
    public void openGalleryEvent(Fragment fragment) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (fragment == null) {
                mContext.startActivityForResult(intent, GALLERY_REQUEST_CODE);
            } else {
                fragment.startActivityForResult(intent, GALLERY_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every recording targets the same file name in the video directory. The URI form follows the
     * same Android N split as `getUri`.
     */
    public void takeVideoEvent(Fragment fragment) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            //兼容android7.0 使用共享文件的形式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // A 20-second cap.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
            // 100 × 1024 × 1024 = 104,857,600 bytes.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100 * 1024 * 1024);//限制大小
            intent.putExtra(MediaStore.EXTRA_FULL_SCREEN, true);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);//播完关闭
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.live.heyoar.fileprovider", new File(strVideoPath, strVideoName));
            } else {
                uri = Uri.fromFile(new File(strVideoPath, strVideoName));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Per `MediaStore`, 1 requests high quality and 0 low.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            if (fragment == null) {
                mContext.startActivityForResult(intent, VIDEO_REQUEST_CODE);
            } else {
                fragment.startActivityForResult(intent, VIDEO_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the selection to a file path before cropping. The cropped result returns under
     * `RESULT_REQUEST_CODE`.
     */
    public void startImageZoom(Uri selectUri) {
        try {
            ClipImageActivity.start(mContext, getFilePath(selectUri), RESULT_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startImageZoom(String path, Fragment fragment) {
        ClipImageActivity.start(fragment, path, RESULT_REQUEST_CODE);
    }

    public void startImageZoom(String path) {
        ClipImageActivity.start(mContext, path, RESULT_REQUEST_CODE);
    }

    public void getClipImageUpload(String imagepath) {
        uploadImageAvatar(imagepath);
    }

    /**
     * `file` URIs yield their path directly; any other scheme is resolved through the content
     * resolver. It returns null if that lookup throws `FileNotFoundException`.
     */
    public String getFilePath(Uri selectUri) {
        //1.获取选中文件的路径
        String fileUrl = "";
        try {
            if (selectUri.getScheme().equals("file")) {
                fileUrl = selectUri.getPath();
            } else {
                fileUrl = getFilePathByUri(selectUri);
            }
        } catch (FileNotFoundException e) {
            return null;
        }
        return fileUrl;
    }

    /**
     * Read later by `AliyunKeyAsync` when the key response arrives. Starting a second upload
     * before then replaces it.
     */
    private String cropPicPath;

    /**
     * 上传图片
     *
     * @param localPath 本地图片路径
     */
    public void uploadImageAvatar(String localPath) {
        this.cropPicPath = localPath;
        ApiClient.getInstance().getStorageKey(new HttpCallback() {

            @Override
            public void onSuccess(String response) {
                AliyunKeyAsync keyAsync = new AliyunKeyAsync();
                keyAsync.execute(response);
            }

        });
    }


    /**
     * `doInBackground` returns its input unchanged, so parsing and starting the upload both happen
     * in `onPostExecute` on the main thread.
     */
    class AliyunKeyAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            StorageResult storageResult = JsonUtils.fromJson(result, StorageResult.class);
            // A result other than 0 or an unparsable response stops here as a failed upload.
            if (null == storageResult || storageResult.getResult() != 0) {
                Message failed = callerHandler.obtainMessage(MESSAGE_UPDATE_ERR);
                // `Message.getData()` creates an empty `Bundle` when none is set, so the local
                // path can be added directly.
                failed.getData().putString("picpath", cropPicPath);
                failed.sendToTarget();
                return;
            }
            String[] protocls = new String[]{"http://", "https://"};
            for (String protocl : protocls) {
                if (storageResult.getData().getEndpoint().contains(protocl)) {
                    aliyunHost = storageResult.getData().getEndpoint().replace(protocl, protocl + storageResult.getData().getBucket() + ".");
                }
            }
            LogUtils.debug("aliyun host", aliyunHost);
            // An expire value of `"-1"` ends here without starting an upload or sending any
            // message to the caller.
            if (storageResult.getData().getExpire().equals("-1")) {
                return;
            }
            String date = DateUtils.getDate();
            AliyunKey aliyunKey = storageResult.getData();
            String uid = PrefsManager.getInstance().getUserId();
            // For example, key path P, date D, user U and millis T give
            // `P/media/D/U_T_avatar.png`.
            aliyunPath = aliyunKey.getPath() + "/media/" + date + "/" + uid + "_" + new Date().getTime() + "_" + strImageName;
            LogUtils.debug("takePhoto", "testObject  aliyunPath:" + aliyunPath);
            // Uploader events arrive at `ownHandler`, which translates them for `callerHandler`.
            manager = new AliyunUploader(ownHandler, mContext, aliyunKey, 2);
            manager.setResumable(true);
            manager.upload(cropPicPath, aliyunPath);
        }

    }

    /**
     * Reads the DATA column of the first row. The cursor is closed in `finally`, even when the
     * column is missing.
     */
    private String getFilePathByUri(Uri selecturi) throws FileNotFoundException {
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = cr.query(selecturi, null, null, null, null);
        try {
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            c.close();
        }
    }

    /**
     * Inserts an image row named by the current millis, placed under Pictures on API 29 and above.
     * It returns the new row's URI, or whatever `insert` yields on failure.
     */
    private Uri createImageUri() {
        String time = String.valueOf(System.currentTimeMillis());
        ContentValues value = new ContentValues();
        value.put(MediaStore.Images.Media.DISPLAY_NAME, time);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            value.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        value.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        return mContext.getContentResolver().insert(MediaStore.Images.Media.getContentUri("external"), value);
    }

    /**
     * Falls back in order: public Pictures, then DCIM/Camera, then app external files, then app
     * internal files, then a path under the package's data cache directory. A folder later in the
     * list is tried only when the earlier one is missing or cannot be created.
     */
    private File createCameraTempImageFile() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = new File(Environment.getExternalStorageDirectory(), File.separator + "DCIM" + File.separator + "Camera" + File.separator);
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            folder = mContext.getExternalFilesDir(null);
            if (folder == null || !folder.exists()) {
                folder = mContext.getFilesDir();
                if (folder == null || !folder.exists()) {
                    folder = mContext.getFilesDir();
                    if (folder == null || !folder.exists()) {
                        final String cache_path = File.separator + "data" + File.separator + "data" + File.separator + mContext.getPackageName() + File.separator + "cache" + File.separator;
                        folder = new File(cache_path);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                    }
                }
            }
        }
        Log.e(TAG, folder.getAbsolutePath());
        File tmpFile = null;
        try {
            // Creates a uniquely named empty file, `IMG<random>.jpg`, in the chosen folder.
            tmpFile = File.createTempFile(ALBUM_PREFIX, ALBUM_SUFFIX, folder);
            return tmpFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 调用系统相机所拍摄的照片临时存放的文件名前缀
    private static final String ALBUM_PREFIX = "IMG";
    // 调用系统相机所拍摄的照片临时存放的文件名后缀(图片的保存格式)
    private static final String ALBUM_SUFFIX = ".jpg";


    public static Uri getUri(Context context, File file) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context, "com.live.heyoar.fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * Holds the camera target only after `takePhotoEvent` has run; before that it is the avatar
     * directory.
     */
    public String getImagePath() {
        return strImagePath;
    }

    public String getStrVideoName() {
        return strVideoName;
    }

    public String getLocalImageName() {
        return outImageName;
    }

    /**
     * Returns the key without the host. The host-prefixed form is delivered in the completion
     * message.
     */
    public String getAliyunPath() {
        return aliyunPath;
    }
}
