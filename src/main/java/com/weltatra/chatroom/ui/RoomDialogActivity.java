/*
 * Confirm-or-cancel dialog screen about a room, whose title depends on whether a non-empty "type"
 * extra was passed. When a callback was set through CallbackHolder, confirm first makes any open
 * ChatRoomActivity leave its room and then runs the callback. Both buttons finish the activity.
 */
package com.weltatra.chatroom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.live.heyoar.R;
import common.util.app.activity.ActivityStack;

public class RoomDialogActivity extends Activity {
    /**
     * Static, so it must be set before the activity starts, and it stays set for later instances
     * until replaced.
     */
    private static CallbackHolder.Callback callback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_dialog);

        String type = getIntent().getStringExtra("type");
        if(!TextUtils.isEmpty(type)){
            ((TextView)findViewById(R.id.common_dialog_title_tv)).setText(getString(R.string.room_received_message_title));
            findViewById(R.id.common_dialog_message_tv).setVisibility(View.GONE);
        }else{
            ((TextView)findViewById(R.id.common_dialog_title_tv)).setText(getString(R.string.send_message_video));
        }

        findViewById(R.id.common_dialog_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, confirm only closes the dialog and the room is not left.
                if(callback != null){
                    Activity lastActivity = ActivityStack.getInstance().findActivity(ChatRoomActivity.class);
                    if(lastActivity != null){
                        ((ChatRoomActivity)lastActivity).leaveRoom(false);
                    }
                    callback.callback();
                }
                finish();
            }
        });

        findViewById(R.id.common_dialog_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static class CallbackHolder{
        public interface Callback{
            void callback();
        }

        public static void setCallback(Callback callback){
            RoomDialogActivity.callback = callback;
        }
    }
}
