/*
 * Lists one broadcaster's photos in a three-column grid and lets the user add a photo, or set one
 * as cover or delete it from an item menu. Choosing camera or gallery leads to onActivityResult,
 * which starts ImageCompressTask to save a compressed copy and at once puts a placeholder entry at
 * index 0 of mediaList. After compression the file is handed to
 * TakePhotosManager.uploadImageAvatar; code 400 then registers it with the server through
 * uploadToServer, and that reply (code 20103) replaces the placeholder with the server's entry.
 * Code 1 writes progress into the placeholder meanwhile. loadMedia fetches the list, which code
 * 101 binds, and cover and delete go through sendMediaAction and come back as code 10101.
 */
package com.weltatra.yizhiliao.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.MediaAdapter;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.TakePhotosManager;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.result.MediaResult;
import com.weltatra.yizhiliao.result.MediaSingleEntity;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.BitmapUtil;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.StorageUtil;
import com.photoview.ImagePagerActivity;
import lib.chat.room.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Photo grid for one broadcaster, with upload, set-as-cover and delete. Network callbacks never
 * touch the list directly; they post codes to handler, and doHandler applies them to mediaList
 * and the views.
 */
public class MediaGalleryFragment extends BaseFragment {
    RecyclerView gridView;

    ImageView uploadButton;
    RelativeLayout emptyLayout;
    private MediaAdapter mediaAdapter;

    /**
     * Local path of the taken or picked image, also used as the placeholder's URL.
     */
    private String imagePath = "";
    /**
     * Used by both the grid layout manager and the adapter, so the two agree on the column count.
     */
    private int columnCount = 3;//默认三列
    private TakePhotosManager mTakePhotosManager;
    /**
     * Index 0 holds the upload placeholder while an upload runs; isCanBt false marks such an
     * entry, and taps and menus ignore it.
     */
    private List<MediaEntity> mediaList = new ArrayList<>();
    /**
     * Set only to true, in loadMedia, when the stored user id equals the broadcaster uid; passed
     * to the adapter when it is created.
     */
    private boolean isSelfBroadcaster;
    protected Broadcaster broadcaster;
    /**
     * Placeholder for the running upload, or null. startUpload sets it, clearUploadingItem and
     * fetchMediaList clear it, and code 20103 removes the entry from the list but leaves this
     * reference set.
     */
    MediaEntity uploadingMediaEntity;
    /**
     * Becomes true once code 20103 arrives for the current upload and is reset by fetchMediaList;
     * code 9 reloads only while it is true.
     */
    public Boolean hasUploadResponse = false;

    // 封面相关操作的参数临时存储
    private int selectedIndex;
    /**
     * -1 at each upload's start so its first positive progress value always differs and gets drawn.
     */
    private int lastProgress = -1;
    /**
     * Set together with selectedIndex by sendMediaAction and read when code 10101 arrives: the
     * cover URL marks only that index as selected, and any other action removes that index.
     */
    private String pendingAction;

    @Override
    protected int LayoutId() {
        return R.layout.fragment_media_new;
    }

    @Override
    protected void InitView(View contentView, Bundle savedInstanceState) {
        gridView = contentView.findViewById(R.id.gridview);
        uploadButton = contentView.findViewById(R.id.btn_upload);
        emptyLayout = contentView.findViewById(R.id.emptyLayout);
        uploadButton.setOnClickListener(this);
        // Gets handler so its results can come back through doHandler.
        mTakePhotosManager = new TakePhotosManager(getActivity(), handler);
        // The grid column count comes from columnCount, the same value later given to the adapter.
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 400:
                LogUtils.debug("GalleryFragment", "上传成功");
                // The file upload has finished, so the server is now told about it; its reply
                // comes back as 20103 or 20104.
                uploadToServer();
                break;
            case 101://查询媒体数据成功
                DialogUtil.dismissLoading();
                setupAdapter();
                break;
            case 10101:
                DialogUtil.dismissLoading();
                // sendMediaAction stores pendingAction before its request, and only that request's
                // success posts 10101, so pendingAction is set here.
                if (pendingAction.equals(ApiUrls.mediaCoverUrl)) {
                    // Exactly one entry ends up selected, the one at selectedIndex, e.g. index 2
                    // of 5 gives false, false, true, false, false.
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (selectedIndex == i) {
                            mediaList.get(i).setSelected(true);
                        } else {
                            mediaList.get(i).setSelected(false);
                        }
                    }
                    mediaAdapter.notifyDataSetChanged();
                } else {
                    // Removes by the index recorded when the menu was opened.
                    mediaList.remove(selectedIndex);
                    if (mediaList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    mediaAdapter.notifyDataSetChanged();

                }
                mediaAdapter.notifyDataSetChanged();
                break;
            case 20103:
                DialogUtil.dismissLoading();
                LogUtils.debug("GalleryFragment", (String) msg.obj);
                hasUploadResponse = true;
                MediaSingleEntity response = JsonUtils.fromJson((String) msg.obj,
                        MediaSingleEntity.class);
                if (response != null) {
                    int result = response.getResult();
                    if (result == 0) {
                        if (mediaList != null && mediaList.size() > 0) {
                            // Only a placeholder at the front is dropped, so a finished first
                            // entry is kept; the server's entry then goes to index 0.
                            if (!mediaList.get(0).isCanBt()) {
                                mediaList.remove(0);
                            }
                        }
                        addMediaItem(response.getData());
                    } else if (result == 35) {
                        DialogUtil.showAlert(getActivity(), R.string.under_review_tips);
                    } else {
                        clearUploadingItem();
                        showFgToast(response.getMessage());
                    }
                } else {
                    // An unparsable reply drops the placeholder and is reported through the 20104
                    // failure path.
                    clearUploadingItem();
                    handler.obtainMessage(20104,
                            getString(R.string.request_net_err)).sendToTarget();
                }
                break;
            case 104:
                DialogUtil.dismissLoading();
                // Shared failure path for list loads and for cover or delete requests; it also
                // drops any placeholder and shows the message passed in obj.
                clearUploadingItem();
                showFgToast((String) msg.obj);
                break;
            case 1://上传进度
                LogUtils.debug("GalleryFragment", "-- 上传进度->>>" + msg.arg1);
                int progress = msg.arg1;
                // Values of 0 or below are ignored and a repeated value returns early, so 30, 30,
                // 45 redraws the placeholder only for 30 and 45.
                if (progress > 0) {
                    if (lastProgress == progress) {
                        return;
                    }
                    lastProgress = progress;
                    updateUploadProgress(lastProgress);

                }
                break;
            case 40001://上传失败
                // A failed file upload removes the placeholder; the toast needs an attached
                // fragment for its resources.
                clearUploadingItem();
                if (isAdded()) {
                    ToastUtils.show(getActivity(),
                            getActivity().getResources().getString(R.string.video_upload_faild));
                }
                break;
            case 20104:
                // Reached when registering the file failed or its reply could not be parsed; the
                // placeholder is dropped and both the upload-failed toast and the passed message
                // are shown.
                clearUploadingItem();
                if (isAdded()) {
                    ToastUtils.show(getActivity(),
                            getActivity().getResources().getString(R.string.video_upload_faild));
                }
                DialogUtil.dismissLoading();
                clearUploadingItem();
                showFgToast((String) msg.obj);
                break;
            case 9:
                // Reloads only after the server has replied to this upload and the placeholder has
                // reached 100; with such a first entry loadMedia does fetch.
                if (hasUploadResponse) {
                    if (uploadingMediaEntity != null && uploadingMediaEntity.getProgressBar() == 100) {
                        loadMedia();
                    }
                }
                break;
        }
    }

    @Override
    protected void initListener() {
        // Registers handler with RongChatManager so messages from it also reach doHandler;
        // onDestroyView removes it again, so the two calls stay paired.
        RongChatManager.addHandler(handler);
    }

    @Override
    protected void logic() {
        updateUploadButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled camera or gallery result starts nothing, so no placeholder is added.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 100: {//拍照
                // The camera result is handled without reading data; the path is read back from
                // TakePhotosManager instead.
                imagePath = mTakePhotosManager.getImagePath();
                // Compression runs in the background while startUpload adds the placeholder at
                // once, so the placeholder shows before the compressed file exists.
                new ImageCompressTask(BitmapUtil.
                        decodeBitmap(requireContext().getContentResolver(), imagePath)).
                        execute("");
                startUpload();
                break;
            }
            case 200: {//选择相册
                // A gallery result without a URI adds nothing.
                if (data.getData() != null) {
                    LogUtils.debug("imgpath", mTakePhotosManager.getFilePath(data.getData()));
                    imagePath = mTakePhotosManager.getFilePath(data.getData());
                    new ImageCompressTask(BitmapUtil.
                            decodeBitmap(requireContext().getContentResolver(), imagePath)).
                            execute("");
                    startUpload();
                }

            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload:
                // While a placeholder that is not finished exists, a new pick is refused with a
                // wait message, so a second upload cannot start from here.
                if (uploadingMediaEntity != null) {
                    if (!uploadingMediaEntity.isCanBt()) {
                        showFgToast(getString(R.string.download_wait));
                        break;
                    }
                }
                showPickerDialog();
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongChatManager.removeHandler(handler);
    }


    private void setupAdapter() {
        // The adapter is created once over mediaList and reused, so later list changes show after
        // a notify call.
        if (mediaAdapter == null) {
            mediaAdapter = new MediaAdapter(getActivity(), mediaList, isSelfBroadcaster, columnCount);

        }
        gridView.setAdapter(mediaAdapter);
        // The menu and the tap both ignore entries whose isCanBt is false, such as the upload
        // placeholder.
        mediaAdapter.setOnItemMenuListener(i -> {
            MediaEntity data = mediaList.get(i);
            if (data.isCanBt()) {
                showMediaOptions(i, data);
            }
        });
        mediaAdapter.setOnItemClickListener(i -> {
            if (mediaList.get(i).isCanBt()) {
                openImagePager(i);
            }
        });
        // The empty view follows the list size: shown for zero entries, hidden otherwise.
        if (mediaList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            mediaAdapter.notifyDataSetChanged();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateUploadButton() {
        if (MyApplication.getUserInfo() != null) {
            // The upload button shows only for a user whose auth value is 2; with no user info it
            // stays hidden.
            if (MyApplication.getUserInfo().getAuth() == 2) {
                uploadButton.setVisibility(View.VISIBLE);
            } else {
                uploadButton.setVisibility(View.GONE);
            }
        } else {
            uploadButton.setVisibility(View.GONE);
        }
    }

    private void startUpload() {
        emptyLayout.setVisibility(View.GONE);
        // Builds the placeholder: local path as URL, not a video, and not tappable until it is
        // replaced.
        uploadingMediaEntity = new MediaEntity();
        uploadingMediaEntity.setCanBt(false);
        uploadingMediaEntity.setUrl(imagePath);
        uploadingMediaEntity.setVideo(false);
        lastProgress = -1;
        // Inserted at index 0, the position where updateUploadProgress and code 20103 expect it.
        addMediaItem(uploadingMediaEntity);

    }

    private void showPickerDialog() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity());
        actionSheetDialog.builder();
        actionSheetDialog.setCancelable(false);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem("" + getResources()
                .getString(R.string.camera), ActionSheetDialog.SheetItemColor.Blue,
                i -> mTakePhotosManager.takePhotoEvent(this));
        actionSheetDialog.addSheetItem("" + getResources()
                .getText(R.string.Gallery), ActionSheetDialog.SheetItemColor.Blue,
                i -> mTakePhotosManager.openGalleryEvent(this));
        actionSheetDialog.show();
    }

    private void uploadToServer() {
        // The name and remote path of the uploaded file are read back from TakePhotosManager.
        String imageName = mTakePhotosManager.getLocalImageName();
        String aliyunPath = mTakePhotosManager.getAliyunPath();
        DialogUtil.showLoading(getActivity());
        // Registers the uploaded file as a photo; success posts 20103, and failure posts 20104
        // only while the fragment is attached, since getString needs it.
        ApiClient.getInstance().uploadMedia("photo", "", aliyunPath, imageName, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> errorMap) {
                LogUtils.debug("GalleryFragment", "onFailure " + errorMap.toString());
                if (isAdded()) {
                    handler.obtainMessage(20104,
                            getString(R.string.request_net_err)).sendToTarget();
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.debug("GalleryFragment", "uploadToServer " + result);
                handler.obtainMessage(20103, result).sendToTarget();
            }
        });
    }

    public void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    public void loadMedia() {
        if (broadcaster == null) {
            return;
        }
        // Comparing the stored user id with the broadcaster uid decides isSelfBroadcaster, which
        // stays true once set.
        String userId = PrefsManager.getInstance().getUserId();
        if (userId.equals(broadcaster.getUid())) {
            isSelfBroadcaster = true;
        }

        // Fetches when the list is empty, its first item is a finished entry, or its first item is
        // an upload that reached 100. While that upload is still going, nothing is fetched.
        if (mediaList != null && mediaList.size() > 0) {
            if (mediaList.get(0).isCanBt()) {
                if (isSelfBroadcaster) {
                    fetchMediaList(userId);
                } else {
                    fetchMediaList(broadcaster.getUid());
                }
            } else if (!mediaList.get(0).isCanBt())
                if (mediaList.get(0).getProgressBar() == 100) {
                    if (isSelfBroadcaster) {
                        fetchMediaList(userId);
                    } else {
                        fetchMediaList(broadcaster.getUid());
                    }
                }
        } else {
            if (isSelfBroadcaster) {
                fetchMediaList(userId);
            } else {
                fetchMediaList(broadcaster.getUid());
            }
        }


    }

    /**
     * Removes the placeholder, if it is still in the list. Does nothing when no upload is pending.
     * Visibility changes go through runOnUiThread so this can be called from any thread.
     */
    void clearUploadingItem() {
        if (uploadingMediaEntity != null) {
            // With an empty list nothing is removed and the reference stays set.
            if (mediaList != null && mediaList.size() > 0) {
                mediaList.remove(uploadingMediaEntity);
                uploadingMediaEntity = null;
                mediaAdapter.setData(mediaList);
                if (mediaList.size() == 0) {
                    getActivity().runOnUiThread(() -> emptyLayout.setVisibility(View.VISIBLE));
                } else {
                    getActivity().runOnUiThread(() -> emptyLayout.setVisibility(View.GONE));
                }

            }
        }
    }

    private void addMediaItem(MediaEntity response) {
        LogUtils.debug("GalleryFragment", response.toString());
        // An upload can begin before the first list load, so the adapter may be created here.
        if (mediaAdapter == null) {
            mediaAdapter = new MediaAdapter(getActivity(), mediaList, isSelfBroadcaster,
                    columnCount);
            gridView.setAdapter(mediaAdapter);
        }
        // New items always go to the front, and the progress and reply handling rely on that
        // position.
        mediaList.add(0, response);
        mediaAdapter.notifyDataSetChanged();
    }

    private void updateUploadProgress(int progress) {
        if (uploadingMediaEntity != null) {
            LogUtils.log("====>刷新" + progress);
            // Only index 0 is redrawn, the position startUpload gives the placeholder.
            uploadingMediaEntity.setProgressBar(progress);
            mediaAdapter.notifyItemChanged(0);
        }
    }

    private void sendMediaAction(int index, MediaEntity item, String action) {
        // Both values are stored for code 10101, which runs after the reply and needs them.
        selectedIndex = index;
        pendingAction = action;
        DialogUtil.showLoading(getActivity(), true);
        // Sends the item's uid as a string; result 0 posts 10101, any other result posts 104 with
        // the server message, and an unparsable reply posts 104 with the network error text.
        ApiClient.getInstance().operateMedia(action, String.valueOf(item.getUid()), new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> errorMap) {
                LogUtils.debug("media", "err");
                if (isAdded()) {
                    handler.obtainMessage(104,
                            getString(R.string.request_net_err)).sendToTarget();
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.debug("media", result);
                BaseResult response = JsonUtils.fromJson(result,
                        BaseResult.class);
                if (response != null) {
                    if (response.getResult() == 0) {
                        handler.obtainMessage(10101)
                                .sendToTarget();
                    } else {
                        handler.obtainMessage(104,
                                response.getMessage()).sendToTarget();
                    }
                } else {
                    if (isAdded()) {
                        handler.obtainMessage(104,
                                getString(R.string.request_net_err)).sendToTarget();
                    }
                }
            }
        });
    }

    private void openImagePager(int index) {
        // Passes every entry's URL in list order so image_index points at the tapped entry; a
        // placeholder still in the list contributes its local path.
        String[] array = new String[mediaList.size()];

        for (int j = 0; j < mediaList.size(); j++) {
            array[j] = mediaList.get(j).getUrl();
            LogUtils.log("imgurl:" + mediaList.get(j).getUrl());
        }
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", array);
        intent.putExtra("image_index", index);
        startActivity(intent);// 跳转到影集查看页面
    }

    private void fetchMediaList(String userId) {
        LogUtils.debug("GalleryFragment", "getMedia photo");
        DialogUtil.showLoading(getActivity());
        // A fetch resets the upload state: the reply flag and the placeholder reference are
        // cleared, while the list itself changes only when the server returns items.
        hasUploadResponse = false;
        if (uploadingMediaEntity != null) {
            uploadingMediaEntity = null;
        }
        ApiClient.getInstance().getMediaList("image", userId, false, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> errorMap) {
                if (isAdded()) {
                    handler.obtainMessage(104,
                            getString(R.string.request_net_err)).sendToTarget();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    MediaResult response = JsonUtils.
                            fromJson(result, MediaResult.class);
                    if (response != null) {
                        if (response.getResult() == 0) {
                            // An empty or missing data list keeps the current contents,
                            // placeholder included; 101 is posted either way so the empty view is
                            // updated.
                            if (response.getData() != null && response.getData().size() >
                                    0) {
                                mediaList.clear();
                                mediaList.addAll(response.getData());
                            }
                            handler.obtainMessage(101).sendToTarget();
                        } else {
                            handler.obtainMessage(104,
                                    response.getMessage()).sendToTarget();
                        }
                    } else {
                        if (isAdded()) {
                            handler.obtainMessage(104,
                                    getString(R.string.request_net_err)).sendToTarget();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        handler.obtainMessage(104,
                                getString(R.string.request_net_err)).sendToTarget();
                    }
                }
            }
        });

    }

    private void showMediaOptions(int index, MediaEntity item) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity());
        actionSheetDialog.builder();
        actionSheetDialog.setCancelable(false);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        // Both entries carry the index and the item of the tapped position.
        actionSheetDialog.addSheetItem(getString(R.string.set_to_cover), ActionSheetDialog.SheetItemColor.Blue,
                i -> sendMediaAction(index, item, ApiUrls.mediaCoverUrl));
        actionSheetDialog.addSheetItem(getString(R.string.delete), ActionSheetDialog.SheetItemColor.Blue,
                i -> sendMediaAction(index, item, ApiUrls.mediaRemoveUrl));
        actionSheetDialog.show();
    }

    // region 图片压缩 + 上传 异步任务
    class ImageCompressTask extends AsyncTask<String, Integer, Boolean> {
        private Bitmap bitmap;
        private String savePath;

        private ImageCompressTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            // One file name per user, so each compression overwrites the previous copy; building
            // it reads user info, which has to be present.
            savePath = StorageUtil.captureDir + "/" + MyApplication.getUserInfo().getUid() + "_crop.png";
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Any exception yields null, which onPostExecute treats like a failed save.
                return BitmapUtil.saveBitmap(bitmap, savePath, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            DialogUtil.dismissLoading();
            // Runs on the main thread after the save; only a true result hands the file to
            // TakePhotosManager for upload, and a failed save just logs, leaving the placeholder
            // in the list.
            if (aBoolean != null && aBoolean) {
                LogUtils.debug("GalleryFragment", "上传图片 压缩图片：" + savePath);
                mTakePhotosManager.uploadImageAvatar(savePath);
            } else {
                LogUtils.log("图片保存失败");
            }
        }
    }


}
