/*
 * Room info dialog that also toggles following. InitView reads the ChatRoomModel from the
 * arguments and fills the views, with view_avatar showing the follow icon. initListener makes that
 * icon call followRoom with the opposite of the current state. On success followRoom updates the
 * model's "true"/"false" string and the icon on the UI thread, and when following it also sends a
 * CARE_ROOM room message.
 */
package com.weltatra.chatroom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomModel;
import com.weltatra.chatroom.rongcloud.ui.message.RoomMessage;
import com.weltatra.chatroom.view.BaseDiaogFragment;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.TagUtils;

import java.util.Map;

/**
 * Dialog with a room's id, name, follow state, note and labels. The room model travels in the
 * arguments, so the system can recreate the dialog with it.
 */
public class RoomInfoFragment extends BaseDiaogFragment {

    @BindView(R.id.txt_roomid)
    TextView txt_roomid;
    @BindView(R.id.txt_roomname)
    TextView txt_roomname;
    @BindView(R.id.view_avatar)
    ImageView view_avatar;
    @BindView(R.id.txt_node)
    TextView txt_node;
    @BindView(R.id.txt_roomLabel)
    LinearLayout txt_roomLabel;
    @BindView(R.id.iv_complaints)
    ImageView iv_complaints;

    private ChatRoomModel roomModel;

    /**
     * Empty constructor so the system can recreate the fragment; the saved arguments are then
     * restored.
     */
    public RoomInfoFragment() {
    }

    public RoomInfoFragment (ChatRoomModel roomModel) {
        super();
        Bundle args = new Bundle();
        args.putSerializable("room", roomModel);
        setArguments(args);
    }

    @Override
    protected int LayoutId() {
        return R.layout.fragment_room_info;
    }

    @Override
    protected void InitView(View view, Bundle savedInstanceState) {
        // Precondition: the arguments carry "room", as the one-argument constructor sets them;
        // otherwise getArguments() is null here.
        roomModel = (ChatRoomModel) getArguments().getSerializable("room");
        txt_roomid.setText(String.valueOf(roomModel.getRoomId()));
        txt_roomname.setText(roomModel.getRoomName());
        // The follow state is a string: exactly "true" shows the followed icon, and any other
        // value shows the unfollowed one.
        if (roomModel.getIsFollow().equals("true")) {
            view_avatar.setImageResource(R.mipmap.icon_follow_on_new);
        } else {
            view_avatar.setImageResource(R.mipmap.icon_follow_new);
        }
        txt_node.setText(roomModel.getNote());
        TagUtils.setTagText(getContext(), txt_roomLabel, roomModel.getRoomLabel());



        iv_complaints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ComplaintsActitvity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void logic() {

    }

    @Override
    protected void initListener() {
        view_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact "false" sends a follow request; "true" or any other value sends an
                // unfollow, so "true" calls followRoom(false).
                if (roomModel.getIsFollow().equals("false")) {
                    followRoom(true);
                } else {
                    followRoom(false);
                }
            }
        });
    }

    @Override
    @OnClick({R.id.view_body, R.id.ll_content})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_body) {
            dismiss();
        }
    }

    public void followRoom(Boolean isFollow) {
        // isFollow is sent as the text "true" or "false"; a null Boolean would throw when it is
        // unboxed in the callback.
        DialogUtil.showLoading(getActivity());
        ApiClient.getInstance().followRoom(String.valueOf(roomModel.getRoomId()), String.valueOf(isFollow), new HttpCallback() {
            @Override
            public void onSuccess(String message) {
                // Dismissed before the isAdded check, so the loading dialog closes even when the
                // fragment is detached.
                DialogUtil.dismissLoading();
                if (RoomInfoFragment.this.isAdded()) {
                    // runOnUiThread puts the view updates on the main thread, whatever thread
                    // delivers the callback.
                    RoomInfoFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFollow) {
                                // 发送聊天室消息，关注这个直播间
                                RongChatManager.sendMessage(new RoomMessage("CARE_ROOM", RoomInfoFragment.this.getString(R.string.follow_room)));
                                roomModel.setIsFollow("true");
                            } else {
                                roomModel.setIsFollow("false");
                            }
                            // The icon is recomputed from the updated model. view_avatar is null
                            // after the binder's unbind, which is why it is checked.
                            if (roomModel.getIsFollow().equals("true")) {
                                if (view_avatar != null){
                                    view_avatar.setImageResource(R.mipmap.icon_follow_on_new);
                                }

                            } else {
                                if (view_avatar != null){
                                    view_avatar.setImageResource(R.mipmap.icon_follow_new);
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public void onFailure(Map<String, ?> fields) {
                // On failure only the loading dialog closes; the model and icon keep their old
                // state.
                DialogUtil.dismissLoading();
            }
        });

    }
}
