/*
 * Shows a room member's profile in a dialog: the uid with any prefix stripped, nickname, avatar,
 * intro, sex symbol and age. Button taps go to a UserActionListener supplied at construction. Gag
 * and lift-gag buttons appear only when the caller allows gag controls, and the user's current gag
 * state picks which one. The gift button depends on whether the host ChatRoomActivity reports the
 * user on mic. Each action dismisses the dialog before calling the listener, and gagging first
 * asks for confirmation.
 */
package com.weltatra.chatroom.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import lib.chat.room.util.ToastUtils;
import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomUserModel;
import com.weltatra.chatroom.view.BaseDiaogFragment;
import com.weltatra.chatroom.view.DialogUi;
import com.weltatra.yizhiliao.activity.MemberInfoActivity;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.GlideUtils;

import java.util.Objects;

@SuppressLint("ValidFragment")
public class UserInfoFragment extends BaseDiaogFragment {
    @BindView(R.id.txt_nickname)
    TextView txt_nickname;
    @BindView(R.id.txt_uid)
    TextView txt_uid;
    @BindView(R.id.view_avatar)
    ImageView view_avatar;
    @BindView(R.id.btn_gag)
    ImageView btn_gag;
    @BindView(R.id.btn_gag_off)
    ImageView btn_gag_off;
    @BindView(R.id.txt_node)
    TextView txt_node;
    @BindView(R.id.btn_gift)
    ImageView btn_gift;
    @BindView(R.id.tv_age)
    TextView tv_age;

    /**
     * These are set only by the constructor and read in InitView and onClick. user must be
     * non-null before the view is built, because InitView dereferences it throughout.
     */
    private UserActionListener listener;
    private ChatRoomUserModel user;
    private boolean showGagControls = false;

    public UserInfoFragment(ChatRoomUserModel user, boolean showGagControls, UserActionListener listener) {
        this.listener = listener;
        this.user = user;
        this.showGagControls = showGagControls;
    }

    @Override
    protected int LayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    protected void InitView(View containView, Bundle savedInstanceState) {
        // Prefixed uids ("-") carry five leading characters before the plain id
        if (user.getUid().contains("-")) {
            txt_uid.setText(String.valueOf(user.getUid().substring(5)));
        } else {
            txt_uid.setText(String.valueOf(user.getUid()));
        }
        txt_nickname.setText(user.getNickname());
        // TextUtils.isEmpty also treats a null portrait as empty, so both cases fall back to the
        // bundled default avatar.
        if (!TextUtils.isEmpty(user.getPortrait()))
            GlideUtils.loadImage(Uri.parse(user.getPortrait()), view_avatar);
        else
            GlideUtils.loadImage(R.mipmap.default_avatar, view_avatar);

        txt_node.setText(user.getIntro());
        // Sex "1" shows ♀ and any other value shows ♂. The age string is parsed with Long.valueOf
        // before DateUtils.getAge, so a non-numeric age throws.
        if (user.getSex().equals("1"))
            tv_age.setText("♀" + DateUtils.getAge(Long.valueOf(user.getAge())));
        else
            tv_age.setText("♂" + DateUtils.getAge(Long.valueOf(user.getAge())));
        // With controls allowed, exactly one of the two buttons is visible: a gagged user gets
        // lift-gag and an ungagged user gets gag.
        if (showGagControls) {
            if (user.isGag()) {
                btn_gag_off.setVisibility(View.VISIBLE);
                btn_gag.setVisibility(View.GONE);
            } else {
                btn_gag_off.setVisibility(View.GONE);
                btn_gag.setVisibility(View.VISIBLE);
            }
        } else {
            btn_gag_off.setVisibility(View.GONE);
            btn_gag.setVisibility(View.GONE);
        }

        // The host activity must be a ChatRoomActivity, or the cast throws. The gift button shows
        // only when isUserOnMic finds the uid exactly as stored.
        if (Objects.requireNonNull((ChatRoomActivity) getActivity()).isUserOnMic(user.getUid())){
            btn_gift.setVisibility(View.VISIBLE);
        }else {
            if ((user.getUid().contains("-"))&&((ChatRoomActivity) getActivity()).isUserOnMic(user.getUid().substring(5)))
                btn_gift.setVisibility(View.GONE);
            else
                btn_gift.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void logic() {

    }

    @Override
    public void doHandler(Message msg) {

        // HAND_CODE_OK shows a success toast and closes the dialog, while what 10004 shows the
        // String carried in msg.obj.
        switch (msg.what) {
            case HAND_CODE_OK: {
                ToastUtils.show(Objects.requireNonNull(getActivity()), R.string.alert_succ);
                dismiss();
            }
            break;
            case 10004: {
                String status = (String) msg.obj;
                ToastUtils.show(getActivity(), status);
            }
            break;
        }
    }

    /**
     * Clicks reach this method through the listeners that UserInfoFragment_ViewBinding attaches to
     * these five ids.
     */
    @OnClick({R.id.btn_persion, R.id.btn_gag, R.id.btn_gag_off, R.id.btn_gift, R.id.view_body})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_persion: {
                Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
                // The uid is passed as displayed, so a prefixed uid arrives without its first five
                // characters.
                intent.putExtra("intend_data", txt_uid.getText().toString());
                intent.putExtra("com_framework_app_UI_2_UI_KEY_OBJECT", ChatRoomActivity.currentRoom);
                startActivity(intent);
            }

            break;
            case R.id.btn_gag: {
                DialogUi dialogUi = new DialogUi(getActivity());
                // Only gagging is confirmed: the dialog closes and the listener runs inside the
                // confirmation callback, whose string argument is ignored.
                dialogUi.showIosDDialog(new DialogUi.CallBack() {
                    @Override
                    public void callBack(String str) {
                        dismiss();
                        listener.onGagChanged(user, true);
                    }
                }, 0, 0, R.string.room_ban);
            }
            break;
            case R.id.btn_gag_off: {
                // Lifting a gag acts at once, with no confirmation.
                dismiss();
                listener.onGagChanged(user, false);
            }
            break;
            case R.id.view_body: {
                dismiss();
            }
            break;
            case R.id.btn_gift: {
                dismiss();
                listener.onGift(user);
            }
            break;
        }
    }

    /**
     * Implemented by RoomUserActionListener, which turns these calls into room messages and
     * gift-board actions.
     */
    public interface UserActionListener {
        void onGagChanged(ChatRoomUserModel user, boolean gagState);

        void onGift(ChatRoomUserModel user);
    }


}
