/*
 * Runs a three-seat voice chat room. It joins the IM room named in the intent, then loads room
 * details, online users, seated users and a channel key; the key triggers joining the voice
 * channel muted. Taking a seat is a handshake: handleMicClick asks the server, the success
 * callback broadcasts UP_MIC, and takeMic unmutes only when that message is handled in
 * handleMessage. IM traffic reaches handleMessage through uiHandler by what code, and RTC events
 * arrive in AgoraEventListener and are replayed on the UI thread. Seat state is shared in
 * audioMuted, myMicIndex, isOnMic, uidToMicIndex and the micActionReady and downMicReady flags.
 */
package com.weltatra.chatroom.ui;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.weltatra.chatroom.model.ChatRoomData;
import com.weltatra.chatroom.model.ChatRoomModel;
import com.weltatra.chatroom.model.ChatRoomUserModel;
import com.weltatra.chatroom.model.CommonModel;
import com.weltatra.chatroom.model.CommonParseListModel;
import com.weltatra.chatroom.rongcloud.ui.animation.HeartLayout;
import com.weltatra.chatroom.rongcloud.ui.animation.OnlieLayout;
import com.weltatra.chatroom.rongcloud.ui.message.RoomDownMessage;
import com.weltatra.chatroom.rongcloud.ui.message.RoomMessage;
import com.weltatra.chatroom.view.DialogUi;
import com.weltatra.chatroom.view.GiftShowView;
import com.weltatra.chatroom.view.MicView;
import com.weltatra.chatroom.view.ScaleImageView;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.CommonParseModel;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.GiftAnimUtils;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.DensityUtils;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.web.callback.HttpCallback;

import app.chat.adapter.MessageListAdapter;

import lib.chat.room.util.AppManager;
import lib.chat.room.util.ChatRoomHelper;
import lib.chat.room.util.ClickUtils;
import lib.chat.room.util.KeyboardUtils;
import lib.chat.room.util.MicState;
import lib.chat.room.util.TimeUtil;
import lib.chat.room.util.ToastUtils;

import io.agora.openvcall.model.AGEventHandler;
import io.agora.rtc.IRtcEngineEventHandler;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Handler.Callback lets uiHandler deliver IM events to handleMessage on the looper of the thread
 * that built the handler, which is the thread constructing the activity.
 */
public class ChatRoomActivity extends BaseActivity implements Handler.Callback {
    /**
     * Seat views in index order; the index into this array is the same seat position sent to and
     * read from the server, so mic_0 is position 0.
     */
    @BindViews({R.id.mic_0, R.id.mic_1, R.id.mic_2})
    MicView[] view_mic;
    @BindView(R.id.view_gift_show)
    GiftShowView view_gift_show;
    @BindView(R.id.chat_listview)
    ListView chatListView;
    @BindView(R.id.onlie_layout)
    OnlieLayout onlie_view;
    @BindView(R.id.view_control)
    LinearLayout view_control;
    @BindView(R.id.btn_change)
    ScaleImageView btnVoiceChange;
    @BindView(R.id.btn_reverb)
    ScaleImageView btnVoiceReverb;
    @BindView(R.id.btn_voice_muted)
    ScaleImageView btn_voice_muted;
    @BindView(R.id.iv_dj_icon)
    ImageView ivDjIcon;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.txt_roomname)
    TextView txt_roomname;
    @BindView(R.id.ll_ranking_list)
    LinearLayout llRankingList;
    @BindView(R.id.img_speaker)
    ScaleImageView img_speaker;

    /**
     * True whenever the user holds no seat. It is pushed to the RTC engine as the local stream
     * mute flag, and the voice effect and music controls refuse to act while it is set.
     */
    private volatile boolean audioMuted = true;
    /**
     * Seat the current user occupies, or -1 when seated nowhere; takeMic sets it and releaseMic
     * resets it.
     */
    private int myMicIndex = -1;
    private boolean isOwner = false;
    private int screenHeight = 0;
    /**
     * Cleared when a seat request is sent, and set again only on its failure, a refused result, or
     * after a down-mic succeeds, so a second tap cannot send another up-mic request meanwhile.
     */
    private boolean micActionReady = true;    //确认上麦下麦完成

    public String roomId;
    ChatRoomModel roomInfo;
    private boolean isGagged = false;    //是否禁言中
    /**
     * Cleared by downMic while its request is pending; handleMicClick checks it before offering to
     * leave a seat, and takeMic, a failure or an error result set it back.
     */
    private boolean downMicReady = true;//下麦确认
    /**
     * Audio route value delivered by RTC callback type 18; 3 shows the horn icon, anything else
     * the earphone icon, and the speaker button reads it to choose the next route.
     */
    private volatile int speakerMode = 3;
    /**
     * Static, so it outlives the instance; set from the intent in initRoomFromIntent and compared
     * with the current user id to allow owner-only actions such as music.
     */
    public static ChatRoomModel currentRoom;
    @BindView(R.id.big_gift_view)
    LottieAnimationView big_gift_view;
    /**
     * isActive is set in onResume and cleared in finish, isResumed follows onResume and onPause;
     * both are static, so they describe whichever instance last changed them.
     */
    public static volatile boolean isActive = false;
    public static volatile boolean isResumed = false;
    /**
     * Created by showTopUsers; until then online-count updates from the online panel are dropped
     * by the null check in onLineCount.
     */
    private TextView onlineCountView;
    @BindView(R.id.heart_layout)
    HeartLayout heartLayout;
    BottomPanelFragment bottomPanel;
    /**
     * Registered with RongChatManager in initUIandEvent and removed in deInitUIandEvent and again
     * in leaveRoom.
     */
    private Handler uiHandler = new Handler(this);
    private AgoraEventListener agoraEventListener = new AgoraEventListener();
    private Random random = new Random();
    private MessageListAdapter messageAdapter;
    /**
     * Maps a seated user's uid to seat index. The current user is stored under the bare user id,
     * which the volume callback relies on to recognise its own entry.
     */
    private HashMap<String, Integer> uidToMicIndex = new HashMap<>();
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Static time of the last up-mic heartbeat in TimeUtil.now() units; reset when the user takes
     * a seat, so the first heartbeat comes about one interval later.
     */
    private static long lastHeartbeatTime;
    /**
     * Gift animation URLs waiting to play; the entry at index 0 is the one on screen, and it is
     * removed when its animation ends.
     */
    private static List<String> giftAnimQueue;
    /**
     * Set when an UP_MIC message seats the user and cleared on DOWN_MIC or releaseMic;
     * showLeaveDialog and leaveRoom check it to decide whether the server seat must be freed
     * first.
     */
    private boolean isOnMic = false;
    /**
     * User-chosen microphone mute while seated, separate from audioMuted: it sets the recording
     * volume, not whether the stream is sent.
     */
    private boolean voiceMuted = false;
    private MusicPlayer musicPlayer = new MusicPlayer();
    private VoiceEffectController voiceEffects = new VoiceEffectController();
    /**
     * True while the owner's picked track is mixing; onUserJoined uses it to tell late joiners who
     * is playing.
     */
    private boolean isPlayingMusic = false;

    /**
     * Holds the seated user's voice effect choices and keeps the effect buttons' icons in step
     * with what was sent to the RTC engine.
     */
    class VoiceEffectController {
        /**
         * reverbPreset is either 0 or 6 and voiceChanger cycles 0 to 4; picking one effect resets
         * the other's field so the icons show only one active.
         */
        private int reverbPreset = 0;
        private int voiceChanger = 0;

        /**
         * Shows or hides the effect panel on the UI thread. Showing it also reapplies the current
         * voiceMuted state through toggleMute, setting recording and music volume for a fresh
         * seat.
         */
        public void setControlsVisible(Boolean isAnchorAndOnMic) {
            runOnUiThread(() -> {
                if (isAnchorAndOnMic) {
                    view_control.setVisibility(View.VISIBLE);
                    voiceEffects.toggleMute();
                } else {
                    view_control.setVisibility(View.GONE);
                }
            });
        }

        public void toggleReverb() {
            // Without a seat there is no outgoing stream, so the panel is hidden and nothing
            // reaches the engine; toggleMute and nextVoiceChanger start with the same guard.
            if (audioMuted) {
                view_control.setVisibility(View.GONE);
                return;
            }
            // Flips 0 to 6 and 6 to 0; turning reverb on also zeroes the voiceChanger field, so
            // refreshVoiceIcons shows the changer as off.
            if (reverbPreset == 0) {
                reverbPreset = 6;
                voiceChanger = 0;
            } else {
                reverbPreset = 0;
            }
            refreshVoiceIcons();
            rtcEngine().setLocalVoiceReverbPreset(reverbPreset);
        }

        /**
         * Despite the name it flips nothing: it applies the current voiceMuted value, which
         * controlOnclick flips before calling. Muted sets recording volume 0, unmuted 100, and
         * then the music volume is rebalanced.
         */
        public void toggleMute() {
            if (audioMuted) {
                view_control.setVisibility(View.GONE);
                return;
            }
            if (voiceMuted) {
                btn_voice_muted.setImageResource(R.mipmap.voice_off);
                rtcEngine().adjustRecordingSignalVolume(0);
            } else {
                btn_voice_muted.setImageResource(R.mipmap.voice_on);
                rtcEngine().adjustRecordingSignalVolume(100);
            }
            // Music volume depends on the same voiceMuted flag, so it has to follow every change
            // to it.
            musicPlayer.adjustMusicVolume();
        }

        /**
         * Maps voiceChanger 0 to 4 onto five icons; a value outside that range leaves the icon as
         * it was.
         */
        public void refreshVoiceIcons() {
            switch (voiceChanger) {
                case 0:
                    btnVoiceChange.setImageResource(R.mipmap.voice_change);
                    break;
                case 1:
                    btnVoiceChange.setImageResource(R.mipmap.voice_change_1);
                    break;
                case 2:
                    btnVoiceChange.setImageResource(R.mipmap.voice_change_2);
                    break;
                case 3:
                    btnVoiceChange.setImageResource(R.mipmap.voice_change_3);
                    break;
                case 4:
                    btnVoiceChange.setImageResource(R.mipmap.voice_change_4);
                    break;
            }
            // Only preset 6 counts as reverb on and shows voice_reverb_no; any other value shows
            // voice_reverb.
            if (reverbPreset == 6) {
                btnVoiceReverb.setImageResource(R.mipmap.voice_reverb_no);
            } else {
                btnVoiceReverb.setImageResource(R.mipmap.voice_reverb);
            }
        }

        public void nextVoiceChanger() {
            if (audioMuted) {
                view_control.setVisibility(View.GONE);
                return;
            }
            // Cycles 0, 1, 2, 3, 4 and back: from 4 the increment gives 5, which is reset to 0.
            // Reverb is cleared in the field so only the changer icon shows active.
            voiceChanger++;
            if (voiceChanger > 4) voiceChanger = 0;
            reverbPreset = 0;
            refreshVoiceIcons();
            rtcEngine().setLocalVoiceChanger(voiceChanger);
        }
    }

    /**
     * Lets the room owner mix a picked audio file into the channel, and shows a spinning DJ icon
     * with the player's nickname on each client through play_music and stop_music room messages.
     */
    class MusicPlayer {
        /**
         * Non-null exactly while the DJ icon spins; stopMusic and onMusicButtonClick use it as the
         * is-playing test.
         */
        Animation djAnimation;
        /**
         * These three are passed unchanged to startAudioMixing for every picked track.
         */
        int mixingCycle = -1;
        boolean mixingLoopback = false;
        boolean mixingReplace = false;

        /**
         * Acts only while the spin is running and the current user owns the room: it stops mixing,
         * tells the room with stop_music and resets the local label, so other users never stop the
         * mix from here.
         */
        private void stopMusic() {
            if (djAnimation != null) {
                if (PrefsManager.getInstance().getUserId().equals(String.valueOf(currentRoom.getUserId()))) {
                    rtcEngine().stopAudioMixing();
                    RongChatManager.sendMessage(new RoomMessage("stop_music", ""));
                    isPlayingMusic = false;
                    resetDjName();
                }
            }
        }

        /**
         * Owner only. With the microphone muted the music goes to 80, with it live the music drops
         * to 10, so the track sits under the voice while speaking.
         */
        public void adjustMusicVolume() {
            if (PrefsManager.getInstance().getUserId().equals(String.valueOf(currentRoom.getUserId()))) {
                if (voiceMuted) {
                    rtcEngine().adjustAudioMixingVolume(80);
                } else {
                    rtcEngine().adjustAudioMixingVolume(10);
                }
            }
        }

        /**
         * Stops the spin and restores the default DJ name; with no spin running the label is left
         * as is.
         */
        public void resetDjName() {
            if (djAnimation != null) {
                djAnimation.cancel();
                djAnimation = null;
                tvNickname.setText(getString(R.string.dj_default_name));
            }
        }

        /**
         * Starts the spin and label locally only; callers send play_music themselves when others
         * must see it.
         */
        public void startDjAnimation(String nickname) {
            djAnimation = AnimationUtils.loadAnimation(ChatRoomActivity.this, R.anim.rotary_animation);
            ivDjIcon.startAnimation(djAnimation);
            tvNickname.setText(nickname);
        }
        /**
         * Non-owners and users without a seat are ignored. With nothing playing it opens the
         * system picker for openable audio, behind a loader that onActivityResult dismisses; with
         * a track playing the same button stops it.
         */
        public void onMusicButtonClick() {
            if (!PrefsManager.getInstance().getUserId().equals(String.valueOf(currentRoom.getUserId()))) return;
            if (audioMuted) return;
            if (djAnimation == null) {
                DialogUtil.showLoading(ChatRoomActivity.this);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 2 is the value onMusicPicked checks for.
                startActivityForResult(intent, 2);
            } else {
                stopMusic();
            }
        }

        /**
         * Any request code other than 2 is ignored. After the copy, the new track replaces any
         * mix, the owner's voice is muted, the local DJ spin starts and the room is told.
         */
        public void onMusicPicked(int requestCode, Intent intent) {
            if (requestCode == 2) {
                Uri uri = intent.getData();
                // The picked audio is copied to a file: the picker hands a content URI, whose
                // MediaStore DATA path is not readable from Android 10 on.
                File file = new File(getCacheDir(), "room_music");
                // The copy is streamed in 8192-byte chunks into one fixed cache file, so each pick
                // overwrites the previous track; try-with-resources closes both streams even when
                // reading fails.
                try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // A read failure returns before mixing is stopped, so a track already playing
                    // keeps going.
                    LogUtils.log("music not read: " + e);
                    return;
                }
                String selectedMusicPath = file.getAbsolutePath();
                // The previous mix is stopped first so only one track plays.
                rtcEngine().stopAudioMixing();
                rtcEngine().startAudioMixing(selectedMusicPath, mixingLoopback, mixingReplace, mixingCycle);
                // As a track starts, the owner's recording volume goes to 0 and the music to 80;
                // the mute button brings the voice back.
                voiceMuted = true;
                voiceEffects.toggleMute();
                String nickname = MyApplication.getUserInfo().getNickname();
                startDjAnimation(nickname);
                // The broadcast carries the owner's nickname as content, which the play_music
                // handler shows as the DJ name elsewhere.
                RongChatManager.sendMessage(new RoomMessage("play_music", nickname));
                isPlayingMusic = true;
            }
        }
    }

    //小喇叭还是耳机
    public void setSpeakerMode(int mode) {
        // Stores the route the engine reported and picks the matching icon; 3 shows the horn,
        // every other value the earphone.
        speakerMode = mode;
        if (speakerMode == 3) {
            img_speaker.setImageResource(R.mipmap.icon_horn);
        } else {
            img_speaker.setImageResource(R.mipmap.icon_ears);
        }
    }

    //上麦,下麦
    public void handleMicClick(MicView micView, int index) {
        // First branch: an empty seat, no seat held, no request pending and no gag sends an up-mic
        // request for this index; micActionReady is cleared first so repeated taps wait for the
        // answer.
        if (micView.getState() == 0 && audioMuted && micActionReady && !isGagged) {
            //上麦
            micActionReady = false;
            DialogUtil.showLoading(this);
            // The other branches, in order: the user's own occupied seat, matched by locale tag
            // plus user id, asks to step down once no down request is pending; someone else's
            // occupied seat opens their profile; an empty seat while gagged shows the gag alert.
            // Any other combination does nothing.
            ApiClient.getInstance().upMic(roomId, String.valueOf(index), new UpMicRequestCallback(index));
        } else if (micView.getState() == 1 && micView.getUser().getUid().equals(RongChatManager.getLocaleTag() + PrefsManager.getInstance().getUserId()) && downMicReady) {
            //需要确认下麦的
            downMic(index, false, false);
        } else if (micView.getState() == 1 && !micView.getUser().getUid().equals(PrefsManager.getInstance().getUserId())) {
            //已经上麦的其他人
            showUserProfile(micView.getUser());
        } else if (micView.getState() == 0 && audioMuted && micActionReady && isGagged) {
            //禁言中
            DialogUtil.showAlert(this, "", getString(R.string.you_have_been_here), null);
        }
    }

    /**
     * Effect and music buttons. The mute button flips voiceMuted here and toggleMute then applies
     * it; a tap on view_control itself falls to the default case.
     */
    @OnClick({R.id.btn_change, R.id.btn_reverb, R.id.btn_voice_muted, R.id.ll_music_control, R.id.view_control})
    public void controlOnclick(View view) {
        switch (view.getId()) {
            case R.id.btn_change:
                voiceEffects.nextVoiceChanger();
                break;
            case R.id.btn_reverb:
                voiceEffects.toggleReverb();
                break;
            case R.id.btn_voice_muted:
                // XOR with true flips the flag: false becomes true and true becomes false.
                voiceMuted ^= true;
                voiceEffects.toggleMute();
                break;
            case R.id.ll_music_control:
                musicPlayer.onMusicButtonClick();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.ll_ranking_list, R.id.btn_close, R.id.img_share, R.id.img_speaker})
    public void onImgClick(View view) {
        switch (view.getId()) {
            case R.id.img_speaker:
                // Asks for the route opposite to the one last reported: speakerphone off when
                // speakerMode is 3, on otherwise. The icon is updated from callback type 18, not
                // here.
                rtcEngine().setEnableSpeakerphone(speakerMode != 3);
                break;
            case R.id.ll_ranking_list:
                //展示排行
                inAnimation = AnimationUtils.loadAnimation(this, R.anim.online_user_in_anim);
                onlie_view.startAnimation(inAnimation);
                onlie_view.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_close:
                showLeaveDialog();
                break;
        }
    }

    @OnClick({R.id.mic_0, R.id.mic_1, R.id.mic_2})
    public void onMicClick(View view) {
        // ClickUtils.canClick filters rapid repeat taps; the view id maps to the seat index, which
        // is passed on with the view.
        if (ClickUtils.canClick()) {
            int index = 0;
            switch (view.getId()) {
                case R.id.mic_0:
                    index = 0;
                    break;
                case R.id.mic_1:
                    index = 1;
                    break;
                case R.id.mic_2:
                    index = 2;
                    break;
            }
            handleMicClick((MicView) view, index);
        }
    }

    @OnClick(R.id.background)
    public void onBackClick(View v) {
        bottomPanel.handleBackAction();
    }

    /**
     * Dismisses the loader shown before the picker in every outcome, then ignores cancelled picks
     * or missing data before handing the result on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DialogUtil.dismissLoading();
        if (resultCode != RESULT_OK || data == null) return;
        musicPlayer.onMusicPicked(requestCode, data);
    }

    /**
     * Receives RTC engine events and runs every view or engine change through runOnUiThread; work
     * posted after the activity starts finishing is dropped.
     */
    class AgoraEventListener implements AGEventHandler {
        @Override
        public void onExtraCallback(int type, Object... data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    handleAgoraCallback(type, data);
                }
            });
        }


        @Override
        public void onJoinChannelSuccess(String channelID, int uid, int elapsed) {
            // Masking with 0xFFFFFFFFL prints the int uid as unsigned, so -1 appears as
            // 4294967295.
            String msg = "onJoinChannelSuccess " + channelID + " " + (uid & 0xFFFFFFFFL) + " " + elapsed;
            LogUtils.logWithTag("abc", msg);
            logAgora(msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // Reapplies seat state on join: a user without a seat keeps sending nothing,
                    // and one seated before the join completed starts sending.
                    rtcEngine().muteLocalAudioStream(audioMuted);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
        }

        @Override
        public void onLastmileQuality(final int quality) {
        }

        @Override
        public void onRemoteVideoStateChanged(final int state) {
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            LogUtils.logWithTag("onUserJoined", uid + "");
            // While the owner's track is playing, each newcomer is sent a play_music message
            // addressed through toId so their client shows the DJ; the local spin is restarted
            // too.
            if (isPlayingMusic) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String nickname = MyApplication.getUserInfo().getNickname();
                        musicPlayer.startDjAnimation(nickname);
                        RoomMessage roomMessage = new RoomMessage("play_music", nickname);
                        roomMessage.setToId(uid);
                        RongChatManager.sendMessage(roomMessage);
                    }
                });
            }
        }
    }

    /**
     * Posts to the UI thread because showUserProfile also calls it from an HTTP callback; the
     * fragment gets the owner flag and an action listener bound to this user.
     */
    public void showUserInfoDialog(final ChatRoomUserModel userModel) {
        runOnUiThread(() -> {
            UserInfoFragment userInfoFragment = new UserInfoFragment(userModel, isOwner,
                    new RoomUserActionListener(ChatRoomActivity.this, userModel));
            userInfoFragment.show(getSupportFragmentManager(), "");
        });
    }

    /**
     * Answers the up-mic request for one seat. Success does not seat the user: it keeps
     * micActionReady cleared and broadcasts UP_MIC with the index, and takeMic runs when an UP_MIC
     * RoomMessage is handled.
     */
    class UpMicRequestCallback extends HttpCallback {
        private int index;

        public UpMicRequestCallback(int index) {
            this.index = index;
        }

        @Override
        public void onFailure(Map<String, ?> map) {
            LogUtils.logWithTag(UpMicRequestCallback.class.getSimpleName(), "上麦失败：" + map.toString());
            // Any failure frees the seat buttons for another attempt.
            micActionReady = true;
            DialogUtil.dismissLoading();
        }

        @Override
        public void onSuccess(String result) {
            LogUtils.logWithTag(UpMicRequestCallback.class.getSimpleName(), "上麦信息" + result);
            DialogUtil.dismissLoading();
            // An empty body, or one that does not parse, leaves micActionReady as the tap left it,
            // cleared.
            if (!TextUtils.isEmpty(result)) {
                CommonModel model = JsonUtils.fromJson(result, CommonModel.class);
                if (model != null) {
                    if (model.result == 0) {
                        micActionReady = false;
                        RongChatManager.sendMessage(new RoomMessage("UP_MIC", ChatRoomActivity.this.getString(R.string.up_mic), 0, index));
                    } else {
                        // A non-zero result code means the server refused; taps are accepted
                        // again.
                        micActionReady = true;
                    }
                }
            }
        }
    }

    /**
     * Scans the three seats by uid; seats without a user are skipped.
     */
    public boolean isUserOnMic(String uid) {
        boolean onMic = false;
        for (MicView mic : view_mic) {
            if (mic.getUser() != null && mic.getUser().getUid().equals(uid)) {
                onMic = true;
                break;
            }
        }
        return onMic;
    }

    /**
     * Local half of taking a seat: unmutes the outgoing stream, records the index under the user's
     * own id, fills the seat view and shows the effect panel, whose toggleMute applies the
     * voiceMuted reset made here. The caller sets isOnMic.
     */
    private void takeMic(int index) {
        audioMuted = false;
        voiceMuted = false;
        myMicIndex = index;
        uidToMicIndex.put(PrefsManager.getInstance().getUserId(), index);
        rtcEngine().muteLocalAudioStream(audioMuted);
        view_mic[index].upMic(new ChatRoomUserModel(RongChatManager.getCurrentUser()));
        downMicReady = true;
        voiceEffects.setControlsVisible(true);
    }

    /**
     * Local half of leaving a seat, used for forced removal and DOWN_MIC. Music is stopped first
     * because stopMusic acts only while djAnimation is still set; then the stream is muted and the
     * seat emptied.
     */
    private void releaseMic(int index) {
        musicPlayer.stopMusic();
        voiceEffects.setControlsVisible(false);
        // Hidden directly as well as through setControlsVisible, whose change is posted and so
        // lands later.
        view_control.setVisibility(View.GONE);
        audioMuted = true;
        isOnMic = false;
        myMicIndex = -1;
        rtcEngine().muteLocalAudioStream(audioMuted);
        uidToMicIndex.remove(PrefsManager.getInstance().getUserId());
        view_mic[index].downMic();
        onlie_view.refresh();
    }

    /**
     * Payloads by type: 8 an AudioVolumeInfo array, 9 a uid and text that are logged, 13 an error
     * code, 18 the audio route, 20 quality values; 7 and any other type do nothing.
     */
    private void handleAgoraCallback(int type, Object... data) {
        switch (type) {
            case 7:
                break;
            case 8:
                // Each report entry is checked against every seated key, so the inner work runs
                // once per entry and key pair.
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                for (int i = 0; i < infos.length; i++) {
                    for (String key : uidToMicIndex.keySet()) {
                        if (infos[i].uid == 0 && key.equals(PrefsManager.getInstance().getUserId())) {
                            long now = TimeUtil.now();
                            // An entry with uid 0 while the user's own id is seated sends a seat
                            // heartbeat when more than 30000 has passed: last send at 100000 and
                            // now 130001 sends, now 130000 does not.
                            if (now - lastHeartbeatTime > 30000) {
                                Log.e("zz", "发送心跳包");
                                updateUpMicTime();
                                lastHeartbeatTime = TimeUtil.now();
                            }
                            // Volumes above 2 light the seat; quieter reports leave it unchanged.
                            if (infos[i].volume > 2) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view_mic[uidToMicIndex.get(key)].startVoid();
                                    }
                                });
                            }
                        } else {
                            if (infos[i].volume > 2) {
                                final int index = i;
                                // Other speakers are matched by the uid on the seat views rather
                                // than by the map.
                                runOnUiThread(() -> highlightMicByUid(String.valueOf(infos[index].uid)));
                            }
                        }
                    }
                }
                break;
            case 9:
                int uid = (int) data[0];
                String msg = (String) data[1];
                logAgora(uid + " " + msg);
                break;
            case 13:
                int error = (int) data[0];
                if (error == 3) {
                    ToastUtils.show(this, getString(R.string.request_net_err) + "(RTC13)");
                }
                break;
            case 18:
                setSpeakerMode((int) data[0]);
                break;
            case 20:
                int txQuality = (int) data[0];
                int rxQuality = (int) data[1];
                // Transmit quality is printed through the unsigned mask; the third and fourth
                // payload items are read as short.
                logAgora("quality: " + (txQuality & 0xFFFFFFFFL) + " " + rxQuality + " " + (short) data[2] + " " + (short) data[3]);
                break;
        }
    }

    private void logAgora(String msg) {
        LogUtils.logWithTag(ChatRoomActivity.class.getSimpleName(), "agora===" + msg);
    }

    /**
     * Accepts 0 to 2 for the three seats; indexes from room messages are checked here before
     * indexing view_mic.
     */
    private boolean isValidMicIndex(int index) {
        return index >= 0 && index < view_mic.length;
    }

    /**
     * Frees the first occupied seat whose user has this uid and drops the uid from the map; it
     * changes views only, not the server or the RTC engine.
     */
    private void downMicByUid(String uid) {
        for (MicView mv : view_mic) {
            if (mv.getState() == 1 && mv.getUser() != null) {
                if (mv.getUser().getUid().equals(uid)) {
                    uidToMicIndex.remove(uid);
                    mv.downMic();
                    onlie_view.refresh();
                    break;
                }
            }
        }
    }

    /**
     * silent means forced: the local seat is released at once and no DOWN_MIC is broadcast,
     * whereas otherwise the seat stays until a DOWN_MIC message is handled. quit chains leaveRoom
     * after the server agrees. An index of -1 skips the local release but still goes to the
     * server.
     */
    private void downMic(int index, boolean silent, boolean quit) {
        downMicReady = false;
        if (silent) {
            //需要强制下麦
            if (index != -1) {
                releaseMic(index);
            }
        }
        DialogUtil.showLoading(this);
        // On success micActionReady is restored so a new seat can be requested; downMicReady stays
        // cleared unless the server returns an error code.
        ApiClient.getInstance().downMic(roomId, String.valueOf(index), new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                downMicReady = true;
                DialogUtil.dismissLoading();
                LogUtils.log("下麦失败：" + map.toString());
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.log("下麦信息" + result + "====>" + index);
                DialogUtil.dismissLoading();
                micActionReady = true;
                if (!TextUtils.isEmpty(result)) {
                    CommonModel model = JsonUtils.fromJson(result, CommonModel.class);
                    if (model != null) {
                        if (model.result == 0) {
                            // Only a voluntary step-down is broadcast; a forced one has already
                            // emptied the seat locally.
                            if (!silent) {
                                RongChatManager.sendMessage(new RoomMessage("DOWN_MIC", getString(R.string.down_mic), 0, index));
                            }
                            // Leaving waits for the server to free the seat, so if this request
                            // fails the user stays in the room.
                            if (quit) {
                                leaveRoom(true);
                            }
                        } else {
                            //接口返回错误
                            downMicReady = true;
                        }
                    }
                }
            }
        });


    }

    /**
     * 更新上麦时间
     */
    private void updateUpMicTime() {
        //上麦后更新上麦时间.
        ApiClient.getInstance().updateUpMicTime(roomId, new UpMicTimeCallback());
    }

    /**
     * Heartbeat results are only logged; a failed heartbeat changes no seat state.
     */
    class UpMicTimeCallback extends HttpCallback {

        @Override
        public void onFailure(Map<String, ?> params) {
            LogUtils.logWithTag(UpMicTimeCallback.class.getSimpleName(), "postUpdateUpMikeTime：" + params.toString());
        }

        @Override
        public void onSuccess(String msg) {
            LogUtils.logWithTag(UpMicTimeCallback.class.getSimpleName(), "postUpdateUpMikeTime：" + msg);
        }
    }

    /**
     * On confirm, a seated user is first taken off the server's seat with quit set, so the exit
     * happens in downMic's success path; anyone else leaves at once.
     */
    private void showLeaveDialog() {
        new DialogUi(ChatRoomActivity.this).showIosDDialog(new DialogUi.CallBack() {
            @Override
            public void callBack(String limit) {
                if (isOnMic) {
                    downMic(myMicIndex, false, true);
                } else {
                    leaveRoom(true);
                }
            }
        }, R.string.leave_the_room, R.string.room_dialog_message_leave, R.string.room_leave);
    }

    /**
     * The loader shown here is dismissed when the IM room join succeeds. The user becomes owner
     * when the room's user id matches theirs. The rest of setup reads currentRoom, so this runs
     * before the header and gag code.
     */
    private void initRoomFromIntent() {
        DialogUtil.showLoading(this);
        audioMuted = true;
        myMicIndex = -1;
        currentRoom = (ChatRoomModel) ChatRoomHelper.getIntentData(this);
        String userId = PrefsManager.getInstance().getUserId();
        if (String.valueOf(currentRoom.getUserId()).equals(userId)) {
            isOwner = true;
        }
        // joinRongRoom starts the whole load chain; setRoomId gives the online panel the id it
        // requests by.
        roomId = String.valueOf(currentRoom.getRoomId());
        txt_roomname.setText(currentRoom.getRoomName());
        joinRongRoom(roomId);
        onlie_view.setRoomId(roomId);
    }

    /**
     * Lights the first seat held by this uid; with no match nothing changes.
     */
    private void highlightMicByUid(String uid) {
        for (int m = 0; m < view_mic.length; m++) {
            if (view_mic[m].getUser() != null && view_mic[m].getUser().getUid().equals(uid)) {
                view_mic[m].startVoid();
                return;
            }
        }
    }

    /**
     * Fires four independent requests whose callbacks may finish in any order; each hands its
     * result to the UI through handler messages or runOnUiThread.
     */
    private void loadRoomDetails() {
        ApiClient.getInstance().getRoomInfo(roomId, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                LogUtils.log("获取房间详细信息onFailure" + map.toString());
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.log("获取房间详细信息：onSuccess" + s);
                if (s != null) {
                    CommonParseModel<ChatRoomModel> result = JsonUtils.fromJson(s, new TypeToken<CommonParseModel<ChatRoomModel>>() {
                    }.getType());
                    if (result != null) {
                        if (result.getResult() == 0) {
                            // roomInfo is stored before message 101 is posted, because doHandler
                            // reads it there.
                            roomInfo = result.data;
                            Message msg = handler.obtainMessage(101);
                            msg.sendToTarget();
                        } else {
                            // Non-zero results are posted as 10004 carrying the server's message.
                            Message msg = handler.obtainMessage(10004, result.getMessage());
                            msg.sendToTarget();
                        }
                    }

                }
            }
        });
        ApiClient.getInstance().getOnlineUsers(roomId, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                LogUtils.log("获取在线用户" + "onFailure" + map.toString());
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.log("获取在线用户" + "onSuccess：" + s);
                if (!TextUtils.isEmpty(s)) {
                    ChatRoomData roomData = JsonUtils.fromJson(s, new TypeToken<ChatRoomData>() {
                    }.getType());
                    if (roomData != null) {
                        if (roomData.result == 0) {
                            // An empty user list skips the update, leaving the ranking row without
                            // avatars or a count view.
                            if (roomData.data.listUsers.size() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTopUsers(roomData.data.topUsers);
                                        onlie_view.setHeadList(roomData.data.topUsers);
                                        onlie_view.initUser(roomData.data.listUsers);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        ApiClient.getInstance().getMicUsers(roomId, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                LogUtils.log("获取在麦列表" + "onFailure" + map.toString());
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.log("获取上麦用户" + "onSuccess：" + s);
                if (!TextUtils.isEmpty(s)) {
                    CommonParseListModel<ChatRoomUserModel> model = JsonUtils.fromJson(s, new TypeToken<CommonParseListModel<ChatRoomUserModel>>() {
                    }.getType());
                    if (model != null) {
                        if (model.result == 0) {
                            if (model.data.size() > 0) {
                                // Only a non-empty seat list is posted, as message 90001 with the
                                // parsed model.
                                handler.obtainMessage(90001, model).sendToTarget();
                            }
                        }
                    }
                }
            }
        });
        // fetch the key for joining the voice channel, then join it
        ApiClient.getInstance().getChatRoomKey(roomId, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                LogUtils.logWithTag("zzz", map.toString());
            }

            @Override
            public void onSuccess(String s) {
                JoinKeyResult model = JsonUtils.fromJson(s, JoinKeyResult.class);
                if (model != null) {
                    // The key is saved under joinKey before joining; only a zero result joins, so
                    // a refused key leaves the user in the text room without voice.
                    if (model.getResult() == 0) {
                        String token = model.getData().getValue();
                        PrefsManager.getInstance().putString("joinKey", token);
                        joinVoiceChannel();
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_room;
    }

    @Override
    protected void initData() {
    }

    /**
     * Wires the online panel: picking a user or the room id also closes the panel, and its size
     * reports update the count view.
     */
    @Override
    protected void initListener() {
        onlie_view.setOnOnlineClick(new OnlieLayout.OnOnlineClick() {
            @Override
            public void onClickUser(ChatRoomUserModel userModel) {
                hideOnlinePanel();
                showUserProfile(userModel);
            }

            @Override
            public void onClose() {
                hideOnlinePanel();
            }

            @Override
            public void onClickRoomId() {
                // The owner goes to the room editor with the loaded roomInfo, others get an info
                // dialog; roomInfo stays null until the details request succeeds.
                if (PrefsManager.getInstance().getUserId().equals(String.valueOf(currentRoom.getUserId()))) {
                    ChatRoomHelper.openActivity(ChatRoomActivity.this, CreateRoomActivity.class, roomInfo);
                } else {
                    RoomInfoFragment roomInfoFragment = new RoomInfoFragment(roomInfo);
                    roomInfoFragment.show(getSupportFragmentManager(), "");
                }
                hideOnlinePanel();
            }

            @Override
            public void onLineCount(int size) {
                if (onlineCountView != null) {
                    onlineCountView.setText(String.valueOf(size));
                }
            }
        });
    }


    /**
     * The bottom panel and currentRoom must be set before the list header and gag state read them.
     * Setup errors are logged and swallowed so the rest of the UI still builds.
     */
    @Override
    protected void initUIandEvent() {
        LogUtils.log("initUIandEvent==>");
        bottomPanel = (BottomPanelFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_bar);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        try {
            initRoomFromIntent();
            // On API level 28 and above the IM client is initialised here with DateUtils.appKey
            // before the handler is registered.
            if (Build.VERSION.SDK_INT >= 28) {
                RongChatManager.init(MyApplication.getInstance(), DateUtils.appKey);
            }
            // From here RTC and IM events flow to this activity until deInitUIandEvent removes
            // both listeners.
            event().addEventHandler(agoraEventListener);
            RongChatManager.addHandler(uiHandler);
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }
        KeyboardUtils.init(this);
        messageAdapter = new MessageListAdapter();
        // Two fixed header rows sit above the messages, the room note first and then the limit
        // notice; both are added before setAdapter.
        View messageLimitView = LayoutInflater.from(this).inflate(R.layout.item_message_limit, null);
        TextView messageLimit = (TextView) messageLimitView.findViewById(R.id.username);
        messageLimit.setText(getString(R.string.room_limit_message));

        View headerView = LayoutInflater.from(this).inflate(R.layout.view_item_message, null);
        TextView headerMessage = (TextView) headerView.findViewById(R.id.tv_text);
        headerMessage.setText(currentRoom.getNote());
        chatListView.addHeaderView(headerView);
        chatListView.addHeaderView(messageLimitView);
        chatListView.setAdapter(messageAdapter);
        // Text typed in the bottom panel goes out as a TextMessage carrying the app's extra value.
        bottomPanel.setPanelListener(text -> {
            TextMessage tm = TextMessage.obtain(text);
            tm.setExtra(String.valueOf(MyApplication.getInstance().getMessageExtra()));
            RongChatManager.sendMessage(tm);
        });
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger on the list closes the input panel; returning false lets the
                // list still scroll.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    bottomPanel.handleBackAction();
                }
                return false;
            }
        });
        // A gag is stored per room as its start time in milliseconds under the room id and lapses
        // after 2 * 60 * 60 * 1000 = 7200000 ms. A gag set 7300000 ms ago is cleared and its key
        // removed; one set 7000000 ms ago still applies.
        String gagTime = PrefsManager.getInstance().getString(String.valueOf(currentRoom.getRoomId()));
        if (TextUtils.isEmpty(gagTime)) {
            isGagged = false;
        } else {
            Long gagStartTime = Long.parseLong(gagTime);
            if (System.currentTimeMillis() - gagStartTime > 2 * 60 * 60 * 1000) {
                isGagged = false;
                //clear
                PrefsManager.getInstance().remove(String.valueOf(currentRoom.getRoomId()));
            } else {
                isGagged = true;
            }
        }
        // The queue is recreated on each screen setup, so animations queued by an earlier instance
        // are dropped.
        giftAnimQueue = new ArrayList<>();
        big_gift_view.setVisibility(View.GONE);
        big_gift_view.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                big_gift_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The finished entry is at index 0; the next head plays, or the view returns to
                // GONE, which addGiftAnimations reads as idle.
                giftAnimQueue.remove(0);
                if (giftAnimQueue.size() > 0) {
                    playGiftAnimation(giftAnimQueue.get(0));
                } else {
                    big_gift_view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancel hides the view and leaves the queue as it is.
                big_gift_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Age and sex come from the broadcaster cache; a missing entry, or one without sex, is
     * fetched, cached and then shown. A failed fetch shows nothing.
     */
    private void showUserProfile(ChatRoomUserModel userModel) {
        SimpleBroadcaster bc = BroadcasterCache.getInstance().get(userModel.getUid());
        if (bc == null || TextUtils.isEmpty(bc.getSex())) {
            ApiClient.getInstance().getBroadcasterInfo(userModel.getUid(), new HttpCallback() {

                @Override
                public void onSuccess(String s) {
                    try {
                        BroadcasterInfoResult res = JsonUtils.fromJson(s, BroadcasterInfoResult.class);
                        if (res != null && res.getResult() == 0) {
                            Broadcaster broadcaster = res.getData();
                            SimpleBroadcaster sbc = new SimpleBroadcaster(broadcaster);
                            // The model is filled from the fresh data before the dialog reads it.
                            userModel.setSex(String.valueOf(broadcaster.getGender()));
                            userModel.setAge(broadcaster.getBirthday());
                            BroadcasterCache.getInstance().put(sbc);
                            showUserInfoDialog(userModel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Map<String, ?> params) {
                }
            });
        } else {
            userModel.setSex(bc.getSex());
            userModel.setAge(bc.getAge());
            showUserInfoDialog(userModel);
        }
    }

    /**
     * Joins the IM room; only on success does it announce INTO_ROOM, load details and remove the
     * loader, while a join error shows an alert whose button closes the screen.
     */
    private void joinRongRoom(String roomId) {
        RongChatManager.joinRoom(roomId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                RongChatManager.sendMessage(new RoomMessage("INTO_ROOM", getString(R.string.join_room)));
                LogUtils.log("登陆房间成功");
                //获取在线的用户
                //获取上麦用户.
                loadRoomDetails();
                DialogUtil.dismissLoading();
            }

            @Override
            public void onError(final RongIMClient.ErrorCode e) {
                LogUtils.logWithTag("登陆房间失败", e.toString());
                DialogUtil.showAlert(ChatRoomActivity.this, getString(R.string.msg_tips), getString(R.string.failure_to_join_the_room) + e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getInstance().finishActivity(ChatRoomActivity.this);
                    }
                });
            }
        });
    }

    /**
     * The user id doubles as the channel uid, so it must parse as an int. The mute flag is set
     * before joining so nothing is sent until a seat is taken; STREAM_VOICE_CALL makes the volume
     * keys adjust call volume.
     */
    private void joinVoiceChannel() {
        String myUid = PrefsManager.getInstance().getUserId();
        config().mChannel = roomId;
        config().mUid = Integer.parseInt(myUid);
        rtcEngine().muteLocalAudioStream(audioMuted);
        rtcEngine().setDefaultAudioRoutetoSpeakerphone(true);
        worker().joinChannel(roomId, config().mUid);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * A non-null outAnimation means a hide is already running, and starting again would restart
     * it; onAnimationEnd resets the field once the panel is gone.
     */
    private void hideOnlinePanel() {
        if (outAnimation != null) {
            return;
        }
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.online_user_out_anim);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                onlie_view.setVisibility(View.GONE);
                outAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        onlie_view.startAnimation(outAnimation);
    }

    /**
     * Adds up to five 30dp avatars with a 4dp end margin, then the online count view, all sharing
     * one params object. Each call appends to llRankingList again.
     */
    private void showTopUsers(List<ChatRoomUserModel> topUsers) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 30), DensityUtils.dp2px(this, 30));
        params.setMarginEnd(DensityUtils.dp2px(this, 4));
        if (topUsers != null && topUsers.size() > 0) {
            // With 8 top users, avatars 0 to 4 are shown and the rest are skipped.
            for (int i = 0; i < topUsers.size() && i < 5; i++) {
                RoundedImageView iv = new RoundedImageView(this);
                iv.setCornerRadius(DensityUtils.dp2px(this, 40));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(params);
                GlideUtils.loadImage(topUsers.get(i).getPortrait(), iv, R.drawable.chat_room_text_bg);
                llRankingList.addView(iv);
            }
        }
        onlineCountView = new TextView(this);
        onlineCountView.setGravity(Gravity.CENTER);
        onlineCountView.setBackgroundResource(R.drawable.chat_room_text_bg);
        onlineCountView.setTextColor(getResources().getColor(R.color.light_white));
        onlineCountView.setTextSize(12);
        onlineCountView.setLayoutParams(params);
        llRankingList.addView(onlineCountView);
    }

    /**
     * Setting INVISIBLE at once marks the view busy, because addGiftAnimations starts playback
     * only from GONE. The last path segment, slash included, becomes the animation's cache name.
     * Playback starts on the UI thread after the download; a file error is printed and the queue
     * does not advance.
     */
    private void playGiftAnimation(String url) {
        big_gift_view.setVisibility(View.INVISIBLE);
        final String fileName = url.substring(url.lastIndexOf("/"));
        GiftAnimUtils.download(url, localPath -> runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    big_gift_view.setVisibility(View.VISIBLE);
                    big_gift_view.setAnimation(new FileInputStream(localPath), fileName);
                    big_gift_view.playAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Adds the gift's effect URL once per unit, so a quantity of 3 queues three runs; gifts
     * without an effect add nothing. Playback starts only when the view is idle, otherwise the
     * running animation's end handler picks the new entries up.
     */
    private void addGiftAnimations(int giftId, int num) {
        for (Gifts gift : MyApplication.getInstance().getGifts()) {
            if (gift.getUid() == giftId) {
                if (!TextUtils.isEmpty(gift.getAnimEffectUrl())) {
                    for (int i = 0; i < num; i++) {
                        giftAnimQueue.add(gift.getAnimEffectUrl());
                    }
                }
                break;
            }
        }
        if (giftAnimQueue.size() > 0) {
            if (big_gift_view.getVisibility() == View.GONE) {
                playGiftAnimation(giftAnimQueue.get(0));
            }
        }
    }

    /** However the screen closes, the engine and the IM stop calling it. */
    @Override
    protected void deInitUIandEvent() {
        event().removeEventHandler(agoraEventListener);
        RongChatManager.removeHandler(uiHandler);
    }


    /**
     * The flag is cleared here rather than in onPause, so it stays true while the screen is only
     * covered.
     */
    @Override
    public void finish() {
        super.finish();
        isActive = false;
    }

    /**
     * 101 sets the bottom panel's gift recipient to the host from roomInfo; 90001 fills seats from
     * the server's seat list.
     */
    @Override
    public void doHandler(Message message) {
        Log.e("doHandler", "doHandler: ===>" + message.toString());
        switch (message.what) {
            case 101://房间详情已加载
                bottomPanel.setGiftUser(new ChatRoomUserModel(String.valueOf(roomInfo.getUserId()),
                        roomInfo.getHostNickname(), roomInfo.getHostPortrait(), 0));
                break;
            case 90001://在麦用户数据.
                CommonParseListModel<ChatRoomUserModel> model = (CommonParseListModel<ChatRoomUserModel>) message.obj;
                for (int i = 0; i < model.data.size(); i++) {
                    //上麦用户是自己
                    if (model.data.get(i).getUid().equals(PrefsManager.getInstance().getUserId())) {
                        // A seat the server still lists under the current user is freed through a
                        // normal, announced down-mic instead of being shown as taken.
                        downMic(model.data.get(i).getPosition(), false, false);
                    } else {
                        // Other users are placed by their server position and recorded so volume
                        // reports can find their seats.
                        uidToMicIndex.put(model.data.get(i).getUid(), model.data.get(i).getPosition());
                        view_mic[model.data.get(i).getPosition()].upMic(model.data.get(i));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * IM events by what code: 0 plain message, 1 room message, 2 heart, 3 gift, 4 room event, 25
     * down-mic request. Branches that return early skip the shared append at the end of case 1.
     */
    @Override
    public boolean handleMessage(Message item) {
        LogUtils.log("handleMessage: ===>" + item.toString());
        switch (item.what) {
            case 0:
                appendMessage((MessageContent) item.obj);
                break;
            case 1:
                // chat room message
                MessageContent msg = (MessageContent) item.obj;
                // Exact class comparison, so a subclass of RoomMessage or GiftMessage gets only
                // the plain append.
                if (msg.getClass() == RoomMessage.class) {
                    RoomMessage roomMessage = (RoomMessage) item.obj;
                    int upMicIndex = 0;
                    switch (roomMessage.getType()) {
                        case "UP_MIC":
                            upMicIndex = roomMessage.getUpMicIndex();
                            // takeMic seats the current user, and only when the index is valid and
                            // the seat empty; isOnMic and the heartbeat clock start with it.
                            if (isValidMicIndex(upMicIndex) && view_mic[upMicIndex].getState() == 0) {
                                takeMic(upMicIndex);
                                onlie_view.refresh();
                                roomMessage.setContent(getString(R.string.up_mic));
                                isOnMic = true;
                                lastHeartbeatTime = TimeUtil.now();
                            }
                            break;
                        case "MY_DOWN_MIC":
                            // Taken off one's own seat: off the air and off the server's seat too.
                            if (isOnMic && roomMessage.getUpMicIndex() == myMicIndex) {
                                downMic(myMicIndex, true, false);
                            }
                            // Also frees whichever seat holds the uid recorded by the last handled
                            // down-mic request.
                            downMicByUid(downMicUid);
                            break;
                        case "DOWN_MIC":
                            upMicIndex = roomMessage.getUpMicIndex();
                            // Any valid index runs releaseMic, which mutes the local stream and
                            // empties that seat.
                            if (isValidMicIndex(upMicIndex)) {
                                releaseMic(upMicIndex);
                                roomMessage.setContent(getString(R.string.down_mic));
                                isOnMic = false;
                            }
                            break;
                        // Gag events in this branch only update the panel mark and seat, and are
                        // not appended to the chat.
                        case "GAG_ON":
                            onlie_view.setGag(String.valueOf(roomMessage.getToId()), true);
                            downMicByUid(String.valueOf(roomMessage.getToId()));
                            return false;
                        case "GAG_OFF":
                            onlie_view.setGag(String.valueOf(roomMessage.getToId()), false);
                            return false;
                    }
                } else if (msg.getClass() == GiftMessage.class) {
                    // The gift is shown in the banner, queued for the big animation and appended
                    // once; the return stops the second append below.
                    view_gift_show.addGift((GiftMessage) msg);
                    int giftId = ((GiftMessage) item.obj).getGiftId();
                    int quantity = ((GiftMessage) item.obj).getQuantity();
                    addGiftAnimations(giftId, quantity);
                    appendMessage(msg);
                    return false;
                }
                appendMessage(msg);
                break;
            case 2:
                heartLayout.post(() -> {
                    // nextInt(255) gives 0 to 254 per channel, so each heart gets a random colour;
                    // the add is posted to the heart view.
                    int rgb = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
                    heartLayout.addHeart(rgb);
                });
                break;
            case 3:
                // Same handling as a gift arriving in case 1.
                view_gift_show.addGift((GiftMessage) item.obj);
                int giftId = ((GiftMessage) item.obj).getGiftId();
                int quantity = ((GiftMessage) item.obj).getQuantity();
                addGiftAnimations(giftId, quantity);
                appendMessage((MessageContent) item.obj);
                break;
            case 4:
                RoomMessage roomMessage = (RoomMessage) item.obj;
                LogUtils.logWithTag("zz", "进出房间消息" + roomMessage.getContent() + "===>" + roomMessage.getType());
                // Each type updates the online list or seats and appends its message where a
                // notice is wanted.
                switch (roomMessage.getType()) {
                    case "OUT_ROOM":
                        onlie_view.removeOnline(roomMessage.getUserInfo().getUserId());
                        appendMessage(roomMessage);
                        break;
                    case "INTO_ROOM":
                        onlie_view.addOnline(new ChatRoomUserModel(roomMessage.getUserInfo()));
                        appendMessage(roomMessage);
                        break;
                    case "CARE_ROOM":
                        appendMessage(roomMessage);
                        break;
                    case "GAG_ON":
                        // The target is compared with the user id parsed as int. For the current
                        // user this sets the gag, marks the panel, forces a silent down-mic if on
                        // air, appends the notice and saves the start time for the two-hour check
                        // on the next open. For anyone else only their seat is cleared locally.
                        if (roomMessage.getToId() == Integer.parseInt(PrefsManager.getInstance().getUserId())) {
                            isGagged = true;
                            onlie_view.setGag(String.valueOf(roomMessage.getToId()), isGagged);
                            if (!audioMuted) { // 下麦并且禁言
                                if (myMicIndex > -1) {
                                    downMic(myMicIndex, true, false);
                                }
                            }
                            appendMessage(roomMessage);
                            PrefsManager.getInstance().putString(String.valueOf(ChatRoomActivity.currentRoom.getRoomId()), String.valueOf(System.currentTimeMillis()));
                        } else {
                            downMicByUid(String.valueOf(roomMessage.getToId()));
                        }
                        break;
                    case "GAG_OFF":
                        // Only the target lifts its own gag and forgets the stored start time;
                        // other clients ignore it here.
                        if (roomMessage.getToId() == Integer.parseInt(PrefsManager.getInstance().getUserId())) {
                            isGagged = false;
                            onlie_view.setGag(String.valueOf(roomMessage.getToId()), isGagged);
                            PrefsManager.getInstance().remove(String.valueOf(currentRoom.getRoomId()));
                        }
                        break;
                    case "UP_MIC":
                        // A user already seated is not seated twice, and a taken or invalid seat
                        // is ignored; when placed, the seat notice is appended.
                        boolean senderOnMic = false;
                        for (MicView mic : view_mic) {
                            if (mic.getState() == 1 && mic.getUser().getUid().equals(roomMessage.getUserInfo().getUserId())) {
                                senderOnMic = true;
                                break;
                            }
                        }
                        if (!senderOnMic && isValidMicIndex(roomMessage.getUpMicIndex())
                                && view_mic[roomMessage.getUpMicIndex()].getState() == 0) {
                            ChatRoomUserModel roomUser = new ChatRoomUserModel(roomMessage.getUserInfo());
                            view_mic[roomMessage.getUpMicIndex()].upMic(roomUser);
                            onlie_view.refresh();
                            uidToMicIndex.put(roomUser.getUid(), roomMessage.getUpMicIndex());
                            roomMessage.setContent(getString(R.string.up_mic));
                            appendMessage(roomMessage);
                        }
                        break;
                    case "DOWN_MIC":
                        // The sender's seat is emptied by uid, whichever seat it was.
                        downMicByUid(roomMessage.getUserInfo().getUserId());
                        roomMessage.setContent(getString(R.string.down_mic));
                        appendMessage(roomMessage);
                        break;
                    case "stop_music":
                        musicPlayer.resetDjName();
                        break;
                    case "play_music":
                        // The content is the DJ nickname the owner sent.
                        musicPlayer.startDjAnimation(roomMessage.getContent());
                        break;
                }
                break;
            case 25:
                // the message content is the uid of a seated user who is taken off the mic
                RoomDownMessage downMicRequest = (RoomDownMessage) ((io.rong.imlib.model.Message) item.obj).getContent();
                // After 500 ms on the UI thread, each seated entry mapped to the uid in the
                // request's content gets a MY_DOWN_MIC broadcast with its index; the nickname and
                // uid are kept for the MY_DOWN_MIC handler.
                runOnUiThread(() -> uiHandler.postDelayed(() -> {
                    for (String uid : uidToMicIndex.keySet()) {
                        if (String.valueOf(downMicRequest.getContent()).equals(uid)
                                && view_mic[uidToMicIndex.get(uid)].getState() == 1) {
                            RoomMessage downMessage = new RoomMessage("MY_DOWN_MIC",
                                    getString(R.string.down_mic), -2, uidToMicIndex.get(uid));
                            Integer index = uidToMicIndex.get(uid);
                            MicState.downMicNickname = view_mic[index].getUser().getNickname();
                            downMicUid = view_mic[index].getUser().getUid();
                            RongChatManager.sendMessage(downMessage);
                        }
                    }
                }, 500L));
                break;
        }
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Adapter changes are posted to the UI thread, so callers on any thread can use this.
     */
    public void appendMessage(final MessageContent msg) {
        runOnUiThread(() -> {
            messageAdapter.addMessage(msg);
            messageAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Written by the down-mic request handler and read when MY_DOWN_MIC is handled; null until the
     * first request.
     */
    private String downMicUid;

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        isResumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    /**
     * Back first closes the online panel or whatever the bottom panel has open; only when neither
     * consumes it does it ask to leave.
     */
    @Override
    public void onBackPressed() {
        if (onlie_view.getVisibility() != View.VISIBLE && !bottomPanel.handleBackAction()) {
            showLeaveDialog();
            return;
        }
        hideOnlinePanel();
    }

    /**
     * With downMic false and the user seated, a down-mic request is sent alongside the exit
     * without waiting for it; the exit request is sent either way.
     */
    public void leaveRoom(boolean downMic) {
        if (!downMic) {
            if (isOnMic) {
                ApiClient.getInstance().downMic(roomId, String.valueOf(myMicIndex), new HttpCallback() {
                    @Override
                    public void onFailure(Map<String, ?> map) {
                        downMicReady = true;
                        DialogUtil.dismissLoading();
                        LogUtils.log("下麦失败：" + map.toString());
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.log("下麦信息" + result + "====>" + myMicIndex);
                        DialogUtil.dismissLoading();
                        micActionReady = true;
                        if (!TextUtils.isEmpty(result)) {
                            CommonModel model = JsonUtils.fromJson(result, CommonModel.class);
                            if (model != null) {
                                if (model.result == 0) {
                                    //下麦成功
                                    RongChatManager.sendMessage(new RoomMessage("DOWN_MIC", getString(R.string.down_mic), 0, myMicIndex));
                                }
                            }
                        }
                    }
                });
            }
        }

        ApiClient.getInstance().exitRoom(roomId, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> params) {
                // The room is left here too: a server that can't be told must not keep the user in it.
                onSuccess(null);
            }

            @Override
            public void onSuccess(String msg) {
                // Teardown order: announce OUT_ROOM while still in the IM room, leave the voice
                // channel, release the RTC login, stop receiving IM events, then quit the IM room.
                runOnUiThread(() -> {
                    RongChatManager.sendMessage(new RoomMessage("OUT_ROOM", getString(R.string.exit_the_room)));
                    worker().leaveChannel(config().mChannel);
                    AgoraLoginManager.getInstance().release();
                    RongChatManager.removeHandler(uiHandler);
                    RongChatManager.quitRoom(new QuitRoomCallback(ChatRoomActivity.this));
                });
            }
        });
    }

}
