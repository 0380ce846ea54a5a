/*
 * Lets a user file a complaint against the current chat room: a reason must be checked in the
 * radio group, then the text in searchEdit is sent with the room's user id. The network callbacks
 * post message codes to the activity's handler, and doHandler turns them into a toast and, on
 * success, closes the screen. The canSubmit flag keeps a second tap from starting another request
 * while one is pending.
 */
package com.weltatra.chatroom.ui;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.view.ClearEditText;

import java.util.Map;

public class ComplaintsActitvity extends BaseActivity {

    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView top_bar_backImg;
    @BindView(R.id.btn_create)
    TextView btn_create;
    @BindView(R.id.searchEdit)
    ClearEditText searchEdit;


    @BindView(R.id.rb_item)
    RadioGroup rb_item;
    /**
     * Cleared when a request starts and set again in both callbacks, so it is false while a report
     * is in flight.
     */
    private boolean canSubmit = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complaints_actitvity;
    }

    @Override
    protected void initView() {
        topBarTitleTv.setText(R.string.complaitnts_title);
    }

    @Override
    protected void logic() {

    }

    @Override
    protected void initData() {

    }

    /**
     * 101 is the server's answer: the complaint is sent and the screen closes. A failed request
     * posts 104, which says so and keeps the screen open for another try.
     */
    @Override
    public void doHandler(Message msg) {
        // Any code other than 104 takes the success path, so another code would also close the
        // screen.
        if (msg.what == 104) {
            showToast(getString(R.string.request_net_err));
            return;
        }
        showToast(getString(R.string.alert_succ));
        finish();
    }

    @Override
    protected void initListener() {
        top_bar_backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no button in the group is checked; the checked item itself is not sent,
                // it only gates submission.
                if (rb_item.getCheckedRadioButtonId() == -1) {
                    showToast("请选择投诉的条目");
                    return;
                }
                if (canSubmit) {
                    // block further submits until the request finishes
                    canSubmit = false;
                    // ChatRoomActivity.currentRoom is a static that must be set before this screen
                    // is used, or this line throws.
                    ApiClient.getInstance().report(String.valueOf(ChatRoomActivity.currentRoom.getUserId()), searchEdit.getText().toString(), new HttpCallback() {
                        @Override
                        public void onFailure(Map<String, ?> token) {
                            canSubmit = true;
                            // The callbacks only post to the handler, so the toast and finish run
                            // in doHandler, which does not read the attached token or body.
                            handler.obtainMessage(104, token).sendToTarget();
                        }

                        @Override
                        public void onSuccess(String s) {
                            canSubmit = true;
                            handler.obtainMessage(101, s).sendToTarget();
                        }
                    });
                } else {
                    canSubmit = false;
                }

            }
        });

    }
}
