package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * The own avatar screen: shows the portrait whose URL comes in "intend_data". Opened for a
 * result from the Me tab.
 */
public class AvatarActivity extends BaseActivity {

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
        TitleBar.init(this, getString(R.string.avatar_title));
        Glide.with(this).load(getIntent().getStringExtra("intend_data")).into((ImageView) findViewById(R.id.img_avatar));
    }
}
