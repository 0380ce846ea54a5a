/*
 * Shows a grid of a user's videos and, for the owner, runs the whole path of adding a new one: a
 * recorded or picked video gets a saved thumbnail, is compressed, is uploaded with its cover to
 * Aliyun storage, and is then submitted to the app server. The asynchronous steps report back
 * mostly by posting messages to the shared handler, and doHandler starts the next step. The order
 * is compression, storage key, video upload, cover upload, server submission, then a list refetch.
 * While this runs, a pending MediaEntity at index 0 of mediaList shows the progress, and it is
 * removed on failure. Existing items can be locked, unlocked, set as cover or deleted through
 * action sheets, with selectedIndex and actionType carrying the chosen item from the request to
 * its result message.
 */
package com.weltatra.yizhiliao.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.MediaAdapter;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.upload.AliyunUploader;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.entity.AliyunKey;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.TakePhotosManager;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.result.MediaResult;
import com.weltatra.yizhiliao.result.MediaSingleEntity;
import com.weltatra.yizhiliao.result.StorageResult;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.BitmapUtil;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.StorageUtil;

import com.vincent.videocompressor.VideoCompress;

import lib.chat.room.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class MediaManageFragment extends BaseFragment {
    RecyclerView gridView;
    ImageView uploadButton;
    RelativeLayout emptyLayout;
    /**
     * Pending row for the upload in progress. It sits at index 0 of mediaList, and its canBt is
     * false, so taps and the upload button are blocked. It is set back to null on failure or on
     * refetch.
     */
    MediaEntity uploadingEntity;
    ProgressDialog progressDialog;
    private MediaAdapter adapter;
    /**
     * Tells the adapter whether to build the owner's view. reloadMedia sets it when the logged-in
     * user id equals the broadcaster's uid.
     */
    public boolean isOwner;

    /**
     * Set by performMediaAction and read by message 10101 to tell a cover change from a delete.
     */
    private String actionType;
    /**
     * Index of the item last acted on. The result messages 20102 and 10101 apply their change at
     * this position of mediaList.
     */
    private int selectedIndex;
    protected Broadcaster broadcaster;
    /**
     * Replaced as a whole by each successful fetch. It stays null until the first fetch or
     * addMedia.
     */
    private List<MediaEntity> mediaList;
    /**
     * Local path of the video to upload. It is set from the picker or the recording, then replaced
     * by the compressed file's path once compression succeeds.
     */
    private String videoPath;
    private AliyunKey aliyunKey;
    private String remoteCoverPath;
    private String remoteVideoPath;
    private TakePhotosManager takePhotosManager;
    private AliyunUploader uploader;

    private List<MediaItem> selectedItems;
    private String videoFileName;
    private String coverFileName;
    private String coverLocalPath;
    /**
     * True between the server accepting a submission (message 20103) and the next fetchMediaList,
     * which clears it.
     */
    public Boolean hasUploadResponse = false;

    @Override
    protected int LayoutId() {
        return R.layout.fragment_media_new;
    }

    /**
     * Starts at -1, so the first progress value reported never matches it and is always drawn.
     */
    private int lastProgress = -1;
    /**
     * Grid span count, also passed to the adapter.
     */
    public int columnCount = 3;

    @Override
    protected void InitView(View view, Bundle savedInstanceState) {
        gridView = view.findViewById(R.id.gridview);
        uploadButton = view.findViewById(R.id.btn_upload);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        // The fragment itself handles the click in onClick.
        uploadButton.setOnClickListener(this);


        gridView.setLayoutManager(new GridLayoutManager(getActivity(),columnCount));
        // Registers the fragment's handler with RongChatManager; initListener registers it as
        // well.
        RongChatManager.addHandler(handler);
    }

    @Override
    protected void initListener() {
        RongChatManager.addHandler(handler);
    }

    @Override
    protected void logic() {
        setupUploadButton();

    }

    @Override
    public void doHandler(Message msg) {
        // The network, storage and compression callbacks post their results here, and this switch
        // both updates the grid and starts the next step of the upload chain.
        switch (msg.what) {
            case 101://载入视频列表数据
                DialogUtil.dismissLoading();
                // fetchMediaList's callback has already replaced mediaList before posting this
                // message.
                refreshAdapter();
                break;
            // Refetches the own list only after the server has accepted the submission and the
            // pending row shows 100. The refetch replaces the local list, including the pending row.
            case 9:
                if (hasUploadResponse) {
                    if (uploadingEntity != null && uploadingEntity.getProgressBar() == 100) {
                        fetchMediaList(PrefsManager.getInstance().getUserId());
                    }

                }
                break;
            case 1://进度条
                int progress = msg.arg1;
                if (progress > 0) {
                    // Squeezes arg1 into the upper half of the bar, 50 to 100, using integer
                    // division: 40 gives 70 and 100 gives 100. A value of 0 is ignored.
                    progress = progress / 2 + 50;
                    handler.obtainMessage(20106, progress).sendToTarget();
                }
                break;
            case 1200:
                // arg1 picks the next step: 1 moves on to the cover upload and 2 to the server
                // submission. Any other value does nothing.
                int uploadType = msg.arg1;

                if (uploadType == 1) {//视频上传完成到阿里
                    LogUtils.logWithTag("videoUpload", "-- 上传视频成功- 马上上传图片>>>");
                    if (progressDialog != null) {
                        progressDialog.hide();
                    }
                    uploadCover();
                } else if (uploadType == 2) {//此时视频的封面图片上传完成 。要将转换后的阿里地址将提交到服务器
                    LogUtils.logWithTag("ImageUpload", "图片上传成功-- 链接地址提交到服务器 >>>");
                    uploadToServer();
                }
                break;
            case 20102:
                DialogUtil.dismissLoading();
                // Flips the local lock flag instead of reading it back from the server, so it
                // relies on selectedIndex still pointing at the item passed to lockMedia.
                mediaList.get(selectedIndex).setLocked(!mediaList.get(selectedIndex).isLocked());
                adapter.setData(mediaList);
                break;
            case 40001:
                //视频上传失败
                resetUploadState();
                // getActivity is dereferenced for the toast text, so the toast is shown only while
                // the fragment is attached.
                if (isAdded()) {
                    ToastUtils.show(getActivity(), getActivity().getResources().getString(R.string.video_upload_faild));
                }
                break;
            case 20105://视频压缩成功，获取阿里云上传凭证
                // The reply comes back as message 20107 with the raw json, or as 20104 with an
                // error text if the fragment is still attached.
                ApiClient.getInstance().getStorageKey(new HttpCallback() {
                    @Override
                    public void onSuccess(String json) {
                        handler.obtainMessage(20107, json).sendToTarget();
                    }

                    @Override
                    public void onFailure(Map<String, ?> extra) {
                        if (isAdded()) {
                            // getString needs an attached fragment. When detached, nothing is
                            // posted, and the pending row stays.
                            handler.obtainMessage(20104, getString(R.string.request_net_err)).sendToTarget();
                        }
                    }
                });
                break;
            // Sets hasUploadResponse so a later message 9 can trigger the refetch.
            case 20103://视频上传成功 已经提交给服务端审核
                LogUtils.logWithTag("upload2", (String) msg.obj);
                hasUploadResponse = true;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                DialogUtil.dismissLoading();

                // A null parse result is handled like a failed upload.
                MediaSingleEntity baseResult = JsonUtils.fromJson((String) msg.obj, MediaSingleEntity.class);
                if (baseResult != null) {
                    // Results 35 and 0 keep the pending row so that message 9 can later refetch
                    // the list. Any other code removes the row and shows the server's message.
                    switch (baseResult.getResult()) {
                        case 35://待审核
                            DialogUtil.showAlert(getActivity(), R.string.under_review_tips);

                            break;
                        case 0:
                            break;
                        default:
                            resetUploadState();
                            showFgToast(baseResult.getMessage());
                            break;
                    }
                } else {
                    resetUploadState();
                    if (isAdded()) {
                        ToastUtils.show(getActivity(), getActivity().getResources().getString(R.string.video_upload_faild));
                    }
                }
                break;
            //更换封面或删除
            case 10101:
                DialogUtil.dismissLoading();
                // actionType was stored by performMediaAction. Any value other than the cover url
                // is treated as a delete.
                if (actionType.equals(ApiUrls.mediaCoverUrl)) {
                    // Exactly one item ends up selected, the one at selectedIndex. showItemMenu
                    // then offers no lock or cover action for it.
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (selectedIndex == i) {
                            mediaList.get(i).setSelected(true);
                        } else {
                            mediaList.get(i).setSelected(false);
                        }

                    }
                    adapter.setData(mediaList);
                } else {
                    // Looks the entity up through selectedIndex and removes it, so the item at
                    // that position is dropped.
                    mediaList.remove(mediaList.get(selectedIndex));
                    if (mediaList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    adapter.setData(mediaList);
                }
                break;
            case 20106:
                int cachedProgress = (Integer) msg.obj;
                // Drops a repeat of the last value only above 49, so repeated low values still
                // redraw. For example, last 70 and new 70 is skipped, while last 20 and new 20 is
                // applied.
                if (!(lastProgress == cachedProgress && cachedProgress > 49)) {
                    lastProgress = cachedProgress;
                    updateProgress(lastProgress);
                }
                break;
            case 20107://获取阿里云token。上传视频。
                StorageResult storageResult = JsonUtils.fromJson((String) msg.obj, StorageResult.class);
                if (storageResult != null && storageResult.getResult() == 0) {
                    aliyunKey = storageResult.getData();
                    // Remote object key built from the storage path. For example, path p and file
                    // 123_42.mp4 give p/auth/123_42.mp4. remoteVideoPath is later sent to the
                    // server.
                    remoteVideoPath = aliyunKey.getPath() + "/auth/" + videoFileName;
                    // A new uploader is created for each storage step, and it is given the handler
                    // to report through.
                    uploader = new AliyunUploader(handler, getActivity(), aliyunKey, 1);
                    uploader.setIsVideo(true);

                    uploader.upload(videoPath, remoteVideoPath);
                } else {
                    resetUploadState();
                    showFgToast(getString(R.string.request_net_err));
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                break;
            case 20104:
                // Shared failure path for the storage key and server submission requests. Unlike
                // message 104, it also drops the pending row.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                resetUploadState();
                DialogUtil.dismissLoading();
                showFgToast((String) msg.obj);
                break;
            case 104:

                // Failure message for list fetches and item actions. It leaves any pending upload
                // row in place.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                DialogUtil.dismissLoading();
                showFgToast((String) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Inserts the placeholder row at index 0, using the local thumbnail path as its image. canBt
     * false keeps it untappable and makes onClick refuse a second upload.
     */
    private void addPendingEntity() {
        emptyLayout.setVisibility(View.GONE);
        uploadingEntity = new MediaEntity();
        uploadingEntity.setCanBt(false);
        uploadingEntity.setUrl(coverLocalPath);
        uploadingEntity.setVideo(true);
        addMedia(uploadingEntity);
    }

    /**
     * Offers recording through takePhotosManager or picking a video from the gallery. The gallery
     * picker opens with request code 1, which onActivityResult handles.
     */
    private void showPickerDialog() {

        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        dialog.builder();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);

        dialog.addSheetItem("" + getResources().getString(R.string.video), ActionSheetDialog.SheetItemColor.Blue,
                v -> {
                    // 底部弹窗 拍摄视频
                    takePhotosManager.takeVideoEvent(this);
                });
        dialog.addSheetItem("" + getResources().getText(R.string.select_from_Gallery), ActionSheetDialog.SheetItemColor.Blue,
                v -> {
                    // 底部弹窗 相册选择视频
                    try {
                        // Single-video selection, so only the first picked item is used later.
                        MediaOptions.Builder config = new MediaOptions.Builder();
                        config.selectVideo();
                        config.canSelectMultiVideo(false);
                        MediaPickerActivity.open(this, 1, config.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing. Both branches prepare videoPath, a timestamped
        // cover name with its local path, and a video name of the form millis_userId.mp4 (for
        // example 123_42.mp4), then start compression.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                selectedItems = MediaPickerActivity.getMediaItemSelected(data);
                if (selectedItems != null && selectedItems.size() > 0) {
                    MediaItem item = selectedItems.get(0);
                    videoPath = item.getPathOrigin(getActivity());//本地视频地址
                    // Two separate currentTimeMillis calls are made, so the cover and video names
                    // can carry different times.
                    coverFileName = System.currentTimeMillis() + ".png";
                    coverLocalPath = StorageUtil.getFilePath(coverFileName);
                    String userId = PrefsManager.getInstance().getUserId();
                    videoFileName = System.currentTimeMillis() + "_" + userId + ".mp4";
                    // Grabs a full-screen frame from the video and stores its bytes at
                    // coverLocalPath. That file becomes the pending row's image and the uploaded
                    // cover.
                    Bitmap newBmp = createThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    LogUtils.log(videoPath + "=====>" + newBmp);
                    if (newBmp != null) {
                        StorageUtil.saveFile(coverLocalPath, BitmapUtil.bitmapToBytes(newBmp));
                        LogUtils.logWithTag("缩略图" + coverLocalPath, "sizi" + newBmp.getByteCount());
                    } else {
                        LogUtils.log("原图获取图片失败");
                        Bitmap secMap = createThumbnail(coverLocalPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        if (secMap != null) {
                            StorageUtil.saveFile(coverLocalPath, BitmapUtil.bitmapToBytes(secMap));
                        }
                    }
                    // The compressed copy goes into videoDir with a compress_ prefix and the name
                    // takePhotosManager reports. compressVideo then drives the rest of the upload.
                    compressVideo(getActivity(), videoPath, StorageUtil.videoDir + "/compress_" + takePhotosManager.getStrVideoName(), 0);
                }

            } else if (requestCode == 101) {
                String name = takePhotosManager.getStrVideoName();
                videoPath = StorageUtil.videoDir + "/" + name;
                coverFileName = System.currentTimeMillis() + ".png";
                LogUtils.logWithTag("缩略图1", coverFileName);
                coverLocalPath = StorageUtil.getFilePath(coverFileName);
                LogUtils.logWithTag("缩略图2", coverLocalPath);
                String userId = PrefsManager.getInstance().getUserId();
                videoFileName = System.currentTimeMillis() + "_" + userId + ".mp4";
                Bitmap newBmp = createThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                LogUtils.log(videoPath + "=====>" + newBmp);
                if (newBmp != null) {
                    StorageUtil.saveFile(coverLocalPath, BitmapUtil.bitmapToBytes(newBmp));
                    LogUtils.logWithTag("缩略图" + coverLocalPath, "sizi" + newBmp.getByteCount());
                } else {
                    LogUtils.log("原图获取图片失败");
                    Bitmap secMap = createThumbnail(coverLocalPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    if (secMap != null) {
                        StorageUtil.saveFile(coverLocalPath, BitmapUtil.bitmapToBytes(secMap));
                    }
                }
                // The target name puts the current time before the recorded name, for example
                // compress_123clip.mp4 for the name clip.mp4.
                compressVideo(getActivity(), videoPath, StorageUtil.videoDir + "/compress_" + new Date().getTime() + name, 0);
            }


        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_upload:
                // While a pending row exists and is still untappable, a new upload is refused with
                // a wait message.
                if (uploadingEntity != null && !uploadingEntity.isCanBt()) {
                    showFgToast(getString(R.string.download_wait));
                } else {

                    onUploadClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Second storage step, run after message 1200 arrives with arg1 1. It builds remoteCoverPath
     * the same way as the video key and sends the local thumbnail.
     */
    private void uploadCover() {
        remoteCoverPath = aliyunKey.getPath() + "/auth/" + coverFileName;
        uploader = new AliyunUploader(handler, getActivity(), aliyunKey, 2);
        uploader.setIsVideo(false);
        uploader.setUploadType(2);

        LogUtils.logWithTag("upload_img", coverLocalPath);
        uploader.upload(coverLocalPath, remoteCoverPath);
    }

    /**
     * Last step: sends both remote keys and the video file name to the server. Success posts 20103
     * with the raw json, and failure posts 20104.
     */
    private void uploadToServer() {
        LogUtils.logWithTag("upload", "uploadToServer");
        ApiClient.getInstance().uploadMedia("video", remoteCoverPath, remoteVideoPath, videoFileName, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.logWithTag("upload", "uploadToServer");
                handler.obtainMessage(20103, json).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> extra) {
                LogUtils.logWithTag("upload", "提交失败");
                if (isAdded()) {
                    handler.obtainMessage(20104, getString(R.string.request_net_err)).sendToTarget();
                }
            }
        });
    }

    /**
     * Called from logic. It also creates takePhotosManager, which showPickerDialog and
     * onActivityResult use, so the upload flow depends on this having run.
     */
    public void setupUploadButton() {
        takePhotosManager = new TakePhotosManager(getActivity(), handler);
        // The button shows when getAuth is 2 or getIsValid is 1. Otherwise the upload flow cannot
        // be started from this screen.
        if (MyApplication.getUserInfo().getAuth() == 2 || MyApplication.getUserInfo().getIsValid() == 1) {
            uploadButton.setVisibility(View.VISIBLE);
        } else {
            uploadButton.setVisibility(View.GONE);
        }
    }

    public void reloadMedia() {
        // Does nothing until setBroadcaster has supplied a broadcaster.
        if (broadcaster == null) {
            return;
        }
        String id = PrefsManager.getInstance().getUserId();
        // Only sets isOwner to true. A mismatch leaves the earlier value.
        if (id.equals(broadcaster.getUid())) {
            isOwner = true;
        }

        // Skips the fetch while the first item is an untappable pending row, so a running upload's
        // placeholder is not wiped. A null or empty list always fetches.
        if (mediaList == null || mediaList.size() <= 0 || mediaList.get(0).isCanBt()) {
            if (isOwner) {
                fetchMediaList(id);
            } else {
                fetchMediaList(broadcaster.getUid());
            }
        }
    }

    protected void onUploadClick() {
        showPickerDialog();
    }

    /**
     * Undoes addPendingEntity. It acts only when a pending entity and a non-empty list exist, and
     * it removes index 0 on the assumption that the placeholder is still first.
     */
    void resetUploadState() {
        if (mediaList != null && mediaList.size() > 0 && uploadingEntity != null) {
            uploadingEntity = null;
            mediaList.remove(0);
            adapter.setData(mediaList);
            if (mediaList.size() == 0) {
                // Posted to the UI thread because compressVideo's onFail calls this method
                // directly rather than through the handler.
                getActivity().runOnUiThread(() -> {
                    emptyLayout.setVisibility(View.VISIBLE);
                });
            } else {
                getActivity().runOnUiThread(() -> {
                    emptyLayout.setVisibility(View.GONE);
                });
            }

        }

    }

    /**
     * Only stores the broadcaster; reloadMedia must be called afterwards to load its list.
     */
    public void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;

    }

    /**
     * Clears hasUploadResponse and the pending entity because the server list replaces everything shown.
     */
    private void fetchMediaList(String uid) {
        LogUtils.log("重新获取媒体信息");
        // The loading dialog shows only while the fragment is resumed. It is dismissed by message
        // 101 or 104.
        if (isAdded() && isResumed()) {
            DialogUtil.showLoading(getActivity(), true);
        }
        hasUploadResponse = false;
        if (uploadingEntity != null) {
            uploadingEntity = null;
        }
        // Success stores the parsed list before posting 101, so refreshAdapter sees the new data.
        // Parse errors, null results and non-zero results post 104 instead.
        ApiClient.getInstance().getMediaList("video", uid, true, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.log("重新获取媒体信息" + json);
                try {
                    MediaResult mediaResult = JsonUtils.fromJson(json, MediaResult.class);
                    if (mediaResult != null && mediaResult.getResult() == 0) {
                        mediaList = mediaResult.getData();
                        handler.obtainMessage(101).sendToTarget();
                    } else {
                        if (mediaResult != null) {
                            handler.obtainMessage(104, mediaResult.getMessage()).sendToTarget();
                        } else {
                            if (isAdded()) {
                                handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                    }
                }
            }

            @Override
            public void onFailure(Map<String, ?> extra) {

                if (isAdded()) {
                    handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                }
            }
        });
    }

    /**
     * Writes the value into the pending entity and redraws only position 0, where addPendingEntity
     * put it. With no pending entity, the value is dropped.
     */
    private void updateProgress(int progress) {
        LogUtils.log("当前进度------>" + progress);
        if (uploadingEntity != null) {
            LogUtils.log("====>刷新" + progress);
            uploadingEntity.setProgressBar(progress);
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Starts preloading the url through the application's proxy, then opens the player with the
     * video url and cover as the extras intend_data and thumbnail.
     */
    private void openVideoPlayer(String videoUrl, String coverUrl) {
        Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
        MyApplication.getProxy(getActivity()).preload(videoUrl);

        intent.putExtra("intend_data", videoUrl);

        intent.putExtra("thumbnail", coverUrl);
        startActivity(intent);
    }


    /**
     * Builds the options from the item's state. A locked item offers only unlock. An unlocked item
     * that is not selected offers lock, set as cover and delete. A selected one offers only
     * delete.
     */
    private void showItemMenu(int index, MediaEntity media) {
        // 底部 提示弹窗
        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        dialog.builder();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        if (media.isLocked()) {
            dialog.addSheetItem("" + getResources().getString(R.string.str_unlook), ActionSheetDialog.SheetItemColor.Blue,
                    v -> {
                        lockMedia(index, media.getUid(), 0);
                    });
        } else {
            if (!media.isSelected()) {
                dialog.addSheetItem("" + getResources().getString(R.string.str_look), ActionSheetDialog.SheetItemColor.Blue,
                        v -> {
                            lockMedia(index, media.getUid(), 1);
                        });
                dialog.addSheetItem("" + getResources().getString(R.string.set_to_cover), ActionSheetDialog.SheetItemColor.Blue,
                        v -> {
                            performMediaAction(index, media, ApiUrls.mediaCoverUrl);

                        });
            }
            dialog.addSheetItem("" + getResources().getText(R.string.delete), ActionSheetDialog.SheetItemColor.Blue,
                    v -> {
                        performMediaAction(index, media, ApiUrls.mediaRemoveUrl);
                    });
        }
        dialog.show();
    }

    /**
     * Serves both cover changes and deletes, chosen by the url passed as actionType. Success posts
     * 10101, which reads the stored index and type.
     */
    public void performMediaAction(int index, MediaEntity mediaEntity, String actionType) {
        selectedIndex = index;
        this.actionType = actionType;

        DialogUtil.showLoading(getActivity(), true);

        ApiClient.getInstance().operateMedia(actionType, String.valueOf(mediaEntity.getUid()), new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.logWithTag("media", json);
                BaseResult result = JsonUtils.fromJson(json, BaseResult.class);
                if (result != null && result.getResult() == 0) {
                    handler.obtainMessage(10101).sendToTarget();
                } else {
                    if (result != null) {
                        handler.obtainMessage(104, result.getMessage()).sendToTarget();
                    } else {
                        if (isAdded()) {
                            handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Map<String, ?> extra) {
                LogUtils.logWithTag("media", "err");
                if (isAdded()) {
                    handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                }
            }
        });
    }

    /**
     * On success, message 20102 toggles the local flag at selectedIndex instead of using the lock
     * value sent here.
     */
    public void lockMedia(int position, int uid, int lock) {//1锁定，0是解锁
        DialogUtil.showLoading(getActivity(), true);
        selectedIndex = position;
        ApiClient.getInstance().setMediaLock(String.valueOf(uid), String.valueOf(lock), new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.logWithTag("aaa", "lock:" + json);
                BaseResult result = JsonUtils.fromJson(json, BaseResult.class);
                if (result != null && result.getResult() == 0) {
                    handler.obtainMessage(20102).sendToTarget();
                } else {
                    if (result != null) {
                        handler.obtainMessage(104, result.getMessage()).sendToTarget();
                    } else {
                        if (isAdded()) {
                            handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Map<String, ?> extra) {
                if (isAdded()) {
                    handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                }
            }
        });
    }

    /**
     * Creates the adapter on first use and otherwise hands it the new list. The listeners are set
     * again each time and look items up in mediaList when tapped.
     */
    public void refreshAdapter() {
        if (adapter == null) {
            adapter = new MediaAdapter(getActivity(), mediaList, isOwner, columnCount);
            gridView.setAdapter(adapter);
        } else {
            adapter.setData(mediaList);
        }
        // A tap opens the action menu and a long press plays the video. Both act only for items
        // with canBt true, so the pending row ignores them.
        adapter.setOnItemClickListener(i -> {
            if (mediaList.get(i).isCanBt()) {
                showItemMenu(i, mediaList.get(i));
            }
        });
        adapter.setOnItemLongClickListener(i -> {
            if (mediaList.get(i).isCanBt()) {
                if (i >= mediaList.size() || i < 0) {
                    return;
                }
                openVideoPlayer(mediaList.get(i).getUrl(), mediaList.get(i).getCover());

            }
        });
        // Needs mediaList to be non-null, which holds after a successful fetch.
        if (mediaList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The new item goes in at position 0, where the pending row is expected. If no list has been
     * fetched yet, the grid gets an adapter of a new list.
     */
    public void addMedia(MediaEntity media) {
        if (adapter == null) {
            // Keeps any list already present, so earlier items stay below the new one.
            mediaList = mediaList == null ? new ArrayList<>() : mediaList;
            adapter = new MediaAdapter(getActivity(), mediaList, isOwner, columnCount);
            gridView.setAdapter(adapter);
        }
        mediaList.add(0, media);
        adapter.notifyDataSetChanged();
    }

    /**
     * ThumbnailUtils returns null when no frame can be read, and onActivityResult checks for that.
     */
    private Bitmap createThumbnail(String uri, int type) {
        return ThumbnailUtils.createVideoThumbnail(uri, type);
    }

    /**
     * Adds the pending row first so that progress messages have a row to update, then compresses
     * path into pathTarget.
     */
    private void compressVideo(Context context, String path, String pathTarget, int rotation) {
        // 显示预加载图
        addPendingEntity();
        VideoCompress.compressVideoMedium(path, pathTarget, new VideoCompress.CompressListener() {
            @Override
            public void onSuccess() {
                LogUtils.logWithTag("压缩成功", "-------" + "压缩成功后的路径" + videoPath + "-------" + "压缩成功前的路径" + path);
                // From here on, the compressed file is what gets uploaded.
                videoPath = pathTarget;
                handler.obtainMessage(20105).sendToTarget();
            }

            @Override
            public void onFail() {
                LogUtils.logWithTag("压缩失败", "-------");
                // Cleans up only when a pending row exists.
                if (uploadingEntity != null) {

                    // Removes the pending row and shows a toast only while attached.
                    resetUploadState();

                    if (isAdded()) {
                        ToastUtils.show(getActivity(), getActivity().getResources().getString(R.string.video_upload_faild));
                    }
                }
            }

            @Override
            public void onProgress(float progress) {
                LogUtils.logWithTag("压缩进度", "" + progress);
                // Compression fills the lower part of the bar: the value is halved and truncated,
                // so 63.0 posts 31.
                handler.obtainMessage(20106, (int) (progress * 0.5f)).sendToTarget();
            }

            @Override
            public void onStart() {

            }


        });
    }

}
