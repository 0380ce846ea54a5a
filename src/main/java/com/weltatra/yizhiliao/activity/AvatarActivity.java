/*
 * Lets the user replace their own portrait in four steps that arrive through two callbacks. A
 * gallery result starts the cropping screen, the crop's result starts the upload,
 * TakePhotosManager posts the uploaded address to this activity's handler, and that address is
 * saved to the account with a POST whose answer returns as message 101. The new address is kept in
 * a field between those two messages, because the account reply is what decides whether to return
 * it. A loading dialog covers the time from the crop result to the final answer.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.os.Message;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.TakePhotosManager;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;

import java.util.Collections;
import java.util.Map;

/**
 * The own avatar screen: shows the portrait whose URL comes in "intend_data". Opened for a
 * result from the Me tab. A picture picked from the gallery is cropped (ClipImageActivity), the crop
 * uploaded (TakePhotosManager), made the account's portrait, and handed back in "intend_data".
 */
public class AvatarActivity extends BaseActivity {

    /**
     * Holds this activity and its handler, so gallery, crop and upload all report back here.
     */
    private TakePhotosManager takePhotosManager;
    /**
     * Set when the upload finishes and read when the account answer arrives.
     */
    private String portrait;

    /**
     * Started from the fragment, so the fragment's own onActivityResult receives the new portrait.
     */
    public static void start(Fragment fragment, String url, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AvatarActivity.class);
        intent.putExtra("intend_data", url);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_avatar;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.avatar_title));
        Glide.with(this).load(getIntent().getStringExtra("intend_data")).into((ImageView) findViewById(R.id.img_avatar));
        takePhotosManager = new TakePhotosManager(this, handler);
        // The null argument is passed as it is to openGalleryEvent.
        findViewById(R.id.btn_change).setOnClickListener(v -> takePhotosManager.openGalleryEvent(null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First step: a picked image's Uri goes to the cropper; a cancelled pick or one without
        // data does nothing.
        if (resultCode == RESULT_OK && requestCode == TakePhotosManager.GALLERY_REQUEST_CODE && data.getData() != null) {
            takePhotosManager.startImageZoom(data.getData());
        } else if (resultCode == RESULT_OK && requestCode == TakePhotosManager.RESULT_REQUEST_CODE) {
            // Second step: the crop hands back a file path in "intend_data", which is uploaded
            // while the loading dialog shows.
            DialogUtil.showLoading(this);
            takePhotosManager.getClipImageUpload(data.getStringExtra("intend_data"));
        }
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            // Third step: the upload's address, sent in the message bundle under "aliyunpath".
            case TakePhotosManager.MESSAGE_UPDATE_AVATAR:
                // Uploaded: its address becomes the account's portrait.
                portrait = msg.getData().getString("aliyunpath");
                // Only the portrait key is sent, so the POST changes just that one account field.
                Map<String, String> change = Collections.singletonMap("portrait", portrait);
                // The answer comes back to doHandler as what 101.
                ApiClient.getInstance().post(ApiUrls.getAccountUrl(), JsonUtils.toJson(change), reply(101));
                break;
            // Fourth step: the account reply.
            case 101:
                DialogUtil.dismissLoading();
                // A null from savedAccount leaves the screen open with the loading dialog gone,
                // and sets no result for the caller.
                if (savedAccount((String) msg.obj) != null) {
                    setResult(RESULT_OK, new Intent().putExtra("intend_data", portrait));
                    finish();
                }
                break;
            // An upload failure and message 104 are handled alike: the loading dialog closes and a
            // network error is shown.
            case TakePhotosManager.MESSAGE_UPDATE_ERR:
            case 104:
                DialogUtil.dismissLoading();
                showToast(getString(R.string.request_net_err));
                break;
        }
    }
}
