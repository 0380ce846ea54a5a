/*
 * Seat view for one microphone slot. It inflates its layout, sets up a wave view, and keeps a
 * state flag and the seated user. upMic fills in the avatar and nickname and highlights the name
 * when the user is the signed-in one. downMic clears the avatar and shows the join prompt.
 * Touching the seat scales it up and back without consuming the touch.
 */
package com.weltatra.chatroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomUserModel;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

public class MicView extends LinearLayout implements View.OnTouchListener {
    private RelativeLayout view_mic;
    private ImageView img_mic;
    private TextView txt_nickname;
    private Context context;
    private WaterWaveView wwv_voic;
    /**
     * Becomes 1 in upMic and 0 in downMic; setState can store any other value.
     */
    private  int  state=0;
    private ChatRoomUserModel user=null;
    public MicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_mic, this);
        img_mic = findViewById(R.id.img_mic);
        txt_nickname = findViewById(R.id.txt_nickname);
        wwv_voic = findViewById(R.id.wwv_voic);
        wwv_voic.setWaveInfo(10, 1, 1, 5,30,-1);
        view_mic=findViewById(R.id.view_mic);
        setOnTouchListener(this);
    }

    public int getState() {
        return state;
    }

    public ChatRoomUserModel getUser() {
        return user;
    }

    public void setUser(ChatRoomUserModel user) {
        this.user = user;
    }

    public void setState(int state) {
        this.state = state;
    }
    /**
     * Starts the wave animation configured in the constructor.
     */
    public void startVoid(){
        wwv_voic.start();
    }
    /**
     * 上麦
     */
    public  void upMic(ChatRoomUserModel user){
        setUser(user);
        state=1;
        GlideUtils.loadAvatar(user.getPortrait(), img_mic);
        txt_nickname.setText(user.getNickname());
        String userId =  PrefsManager.getInstance().getUserId();
        // The uid, as a string, is compared with the locally tagged signed-in id. A match colors
        // the name with color_sign; any other user gets colorFff.
        if (String.valueOf(user.getUid()).equals(RongChatManager.getLocaleTag() + userId)) {
            txt_nickname.setTextColor(context.getResources().getColor(R.color.color_sign));
        } else {
            txt_nickname.setTextColor(context.getResources().getColor(R.color.colorFff));
        }
     }

    /**
     * 下麦
     */
     public  void  downMic(){
         // Resets the name to the same colorFff that upMic uses for other users, so a highlight
         // for the signed-in user does not carry over to the empty seat.
         setUser(null);
         state=0;
         GlideUtils.clearImage(img_mic);
         txt_nickname.setTextColor(context.getResources().getColor(R.color.colorFff));
         txt_nickname.setText(R.string.click_up_mic);
     }


    /**
     * The seat grows to 1.2x in 100 ms on press and shrinks back over 500 ms on release or
     * cancel. Returning false lets click handling still receive the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting a new animate() on the same properties cancels the running one, so a
                // release during the 100 ms grow shrinks back from the current scale.
                view_mic.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view_mic.animate().scaleX(1f).scaleY(1f).setDuration(500).start();
                break;
        }
        return false;
    }
}
