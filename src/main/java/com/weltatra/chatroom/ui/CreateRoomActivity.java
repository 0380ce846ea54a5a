/*
 * Lets the user enter a chat room's name, labels and note and send them to the server, either as a
 * new room or as an update to a room passed in through the intent. initData picks the mode. The
 * click handler opens a label picker and EditFragment dialogs, and their callbacks write into the
 * active model and mirror the value on screen. createRoom checks the name and calls ApiClient. The
 * HTTP callbacks post messages that doHandler turns into a toast and, on success, a close of the
 * screen.
 */
package com.weltatra.chatroom.ui;

import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomModel;
import com.weltatra.chatroom.model.CommonModel;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.Constants;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.TagUtils;

import app.chat.dialog.LabelPickerDialog.SelectCallback;

import lib.chat.room.util.ChatRoomHelper;
import lib.chat.room.util.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * Screen for creating a room or editing the one from ChatRoomHelper.getIntentData. After initData
 * exactly one of editRoom and newRoom is non-null, and every handler writes to whichever one is
 * set.
 */
public class CreateRoomActivity extends BaseActivity {
    @BindView(R.id.txt_roomName)
    TextView txt_roomName;
    @BindView(R.id.txt_node)
    TextView txt_node;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.txt_roomLabel)
    LinearLayout txt_roomLabel;
    @BindView(R.id.btn_create)
    TextView btn_create;
    ChatRoomModel editRoom;
    ChatRoomModel newRoom;
    EditFragment editFragment;
    // Only one create request may be sent for a new room
    private boolean submitting = true;

    /**
     * Receives the label picker's answer. Each branch that changes the label also redraws the tag
     * views inside txt_roomLabel through TagUtils, so the screen keeps matching the model.
     */
    SelectCallback labelListener = new SelectCallback() {
        @Override
        public void onSelectedIndex(int i) {
            // An index of -1 on a new room clears its label and tags. Any other index, and -1
            // while editing, changes nothing.
            if (i == -1){
                if (newRoom != null){
                    newRoom.setRoomLabel("");
                    TagUtils.setTagText(CreateRoomActivity.this, txt_roomLabel, "");
                }
            }
        }

        @Override
        public void onSelectedItems(List<Integer> list) {
            // The picker reports positions in R.array.label_list, so the stored label is those
            // strings joined by commas in the order the list gives them.
            String[] labels = getResources().getStringArray(R.array.label_list);
            String s = "";
            for (Integer index : list) {
                s += (labels[index] + ",");
            }
            // Each chosen label adds a trailing comma, so the last character is cut: indexes 0 and
            // 2 build "entry0,entry2," and store "entry0,entry2". An empty list leaves s empty,
            // which has no comma, so nothing is cut.
            if (s.contains(",")) {
                s = s.substring(0, s.length() - 1);
            }
            if (newRoom != null){
                newRoom.setRoomLabel(s);
            } else {
                editRoom.setRoomLabel(s);
            }
            TagUtils.setTagText(CreateRoomActivity.this, txt_roomLabel, s);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_room;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // A non-null intent value means edit mode, and the name, tags, note and title are filled
        // from it so the screen opens with the current values. Otherwise a blank model collects
        // the input for a new room.
        if (ChatRoomHelper.getIntentData(this) != null) {
            editRoom = (ChatRoomModel) ChatRoomHelper.getIntentData(this);
            txt_roomName.setText(editRoom.getRoomName());
            TagUtils.setTagText(this, txt_roomLabel, editRoom.getRoomLabel());
            txt_node.setText(editRoom.getNote());
            tv_title.setText(getString(R.string.edit_message_room));
        } else {
            newRoom = new ChatRoomModel();
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void logic() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * What 10004 does: show the server's message, or the network error, and stay on the screen.
     * What 101 does: show success, set both Constants flags, then close.
     */
    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 10004:
                ToastUtils.show(this, (String) msg.obj);
                break;
            case 101:
                ToastUtils.show(this, R.string.alert_succ);
                Constants.defaultFlag = true;
                Constants.secondaryFlag = true;
                finish();
        }
    }


    /**
     * Checks the name shown on screen rather than the model. initData and the name dialog keep the
     * two in step, so empty text means no name has been set. In that case the field is marked with
     * an error and no request is sent.
     */
    private void createRoom() {
        if (TextUtils.isEmpty(txt_roomName.getText().toString())) {
            txt_roomName.setError(getString(R.string.enter_room_title));
            return;
        }
        // Shown when a request goes out. Every callback below dismisses it.
        if (editRoom != null) {
            DialogUtil.showLoading(this);
            // The room id is sent as a string, together with the name, label and note edited into
            // editRoom.
            ApiClient.getInstance().updateRoom(String.valueOf(editRoom.getRoomId()),
                    editRoom.getRoomName(), editRoom.getRoomLabel(), editRoom.getNote(), new HttpCallback() {
                        @Override
                        public void onFailure(Map<String, ?> errorMap) {
                            DialogUtil.dismissLoading();
                            handler.obtainMessage(10004, getString(R.string.request_net_err)).sendToTarget();
                        }

                        @Override
                        public void onSuccess(String data) {
                            DialogUtil.dismissLoading();
                            // A null body, or one JsonUtils cannot parse, posts no message, so
                            // only the loading dialog closes. A result of 0 means success. Any
                            // other code shows the server's result.message.
                            if (data != null) {
                                CommonModel result = JsonUtils.fromJson(data, CommonModel.class);
                                if (result != null) {
                                    if (result.result == 0) {
                                        handler.obtainMessage(101).sendToTarget();
                                    } else {
                                        handler.obtainMessage(10004, result.message).sendToTarget();
                                    }
                                }
                            }
                        }
                    });
        } else {
            // submitting starts true and is cleared before the request goes out. A second tap
            // while the request is in flight therefore sends nothing. An answer that created no
            // room re-arms it.
            if (submitting) {
                submitting = false;
                DialogUtil.showLoading(this);
                ApiClient.getInstance().createRoom(newRoom.getRoomName(), newRoom.getRoomLabel(), newRoom.getNote(), new HttpCallback() {
                    @Override
                    public void onFailure(Map<String, ?> errorMap) {
                        submitting = true;
                        DialogUtil.dismissLoading();
                        Log.e("zz", "onFailure: " + errorMap.toString());
                        LogUtils.log("zzz", errorMap.toString());
                        handler.obtainMessage(10004, getString(R.string.request_net_err)).sendToTarget();
                    }

                    @Override
                    public void onSuccess(String data) {
                        DialogUtil.dismissLoading();
                        // Re-armed unless the room was created: after success it stays false, so
                        // the screen that is about to close cannot send a second create.
                        submitting = true;
                        // As with the update, a null or unparsable body posts nothing, but
                        // submitting stays true, so the user can tap create again.
                        if (data != null) {
                            CommonModel result = JsonUtils.fromJson(data, CommonModel.class);
                            if (result != null) {
                                if (result.result == 0) {
                                    submitting = false;
                                    handler.obtainMessage(101).sendToTarget();
                                } else {
                                    handler.obtainMessage(10004, result.message).sendToTarget();
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * One handler serves all five clicks. Whether newRoom is non-null decides which model each
     * branch reads and writes.
     */
    @OnClick({R.id.btn_back, R.id.btn_create, R.id.ly_label, R.id.ly_roomName, R.id.ly_node})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ly_label:
                String labelStr;
                if (newRoom != null) {
                    labelStr = newRoom.getRoomLabel();
                } else {
                    labelStr = editRoom.getRoomLabel();
                }
                // The picker starts from the current label string and reports back through
                // labelListener.
                TagUtils.showLabelPicker(this, labelStr, labelListener);
                break;
            case R.id.btn_create:
                createRoom();
                break;
            case R.id.ly_roomName:
                String roomName;
                if (newRoom != null) {
                    roomName = newRoom.getRoomName();
                } else {
                    roomName = editRoom.getRoomName();
                }
                // Name dialog: one input line and not optional, so an empty name cannot be saved.
                // Its callback updates the model and the view and clears any error createRoom set
                // on the name field.
                editFragment = new EditFragment(getString(R.string.title), 1, roomName,false, new EditFragment.OnInputListener() {
                    @Override
                    public void onInput(String content) {
                        if (newRoom != null) {
                            newRoom.setRoomName(content);
                        } else {
                            editRoom.setRoomName(content);
                        }
                        txt_roomName.setText(content);
                        txt_roomName.setError(null);
                    }
                });
                editFragment.show(getSupportFragmentManager(), "");
                break;
            case R.id.ly_node:
                String note;
                if (newRoom != null) {
                    note = newRoom.getNote();
                } else {
                    note = editRoom.getNote();
                }
                // Note dialog: three lines and optional, so the note may be saved empty.
                editFragment = new EditFragment(getString(R.string.node), 3, note, true,new EditFragment.OnInputListener() {
                    @Override
                    public void onInput(String content) {
                        if (newRoom != null) {
                            newRoom.setNote(content);
                        } else {
                            editRoom.setNote(content);
                        }
                        txt_node.setText(content);
                    }
                });
                editFragment.show(getSupportFragmentManager(), "");
                break;
        }
    }
}
