/*
 * Each row is built from one ChatRecordModel. The uid decides whether the name and avatar come
 * from fixed resources or from BroadcasterCache, and the chat type decides the preview text. The
 * time and the unread count are formatted locally. The adapter reads the caller's list in place
 * and sends no change notice itself.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.model.ChatRecordModel;
import com.weltatra.yizhiliao.utils.GlideUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the conversation list: the other user's avatar and name (from the broadcaster cache;
 * fixed names for the official account and the assistants), the latest message, its time and the
 * unread count. A tap on the avatar reports the user's id.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {

    public interface OnAvatarClickListener {
        void onAvatarClick(String uid);
    }

    private final Context context;
    private List<ChatRecordModel> records;
    private OnAvatarClickListener avatarListener;

    public MessageAdapter(Context context, List<ChatRecordModel> records) {
        this.context = context;
        // May be null, in which case getItemCount reports no rows.
        this.records = records;
    }

    public void setData(List<ChatRecordModel> records) {
        // Swaps the reference only, so the caller must notify the adapter for the rows to redraw.
        this.records = records;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        avatarListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ChatRecordModel record = records.get(position);
        String uid = record.getUid();
        // These ids get fixed names and resource icons and never query the cache.
        if ("9999".equals(uid)) {
            holder.nickname.setText(R.string.official_message);
            holder.avatar.setImageResource(R.mipmap.ic_launcher_round);
        } else if ("10000".equals(uid) || "10001".equals(uid) || "10002".equals(uid)) {
            holder.nickname.setText(R.string.assistant);
            holder.avatar.setImageResource(R.mipmap.cs_msg_icon);
        } else {
            // A user not yet in the cache shows the raw uid as name and passes a null portrait.
            SimpleBroadcaster user = BroadcasterCache.getInstance().get(uid);
            holder.nickname.setText(user != null ? user.getNickname() : uid);
            GlideUtils.loadAvatar(user != null ? user.getPortrait() : null, holder.avatar);
        }
        // Images and videos show a fixed label instead of their message. Every other type shows
        // the message text as is.
        switch (record.getChatType()) {
            case ChatRecord.TYPE_IMAGE:
                holder.message.setText(R.string.msg_image);
                break;
            case ChatRecord.TYPE_VIDEO:
                holder.message.setText(R.string.msg_video);
                break;
            default:
                holder.message.setText(record.getMessage());
                break;
        }
        holder.time.setText(formatTime(record.getTime()));
        if (record.getUnreadNum() > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, so 150 shows "99+". Zero or a negative count hides the
            // badge.
            holder.unread.setText(record.getUnreadNum() > 99 ? "99+" : String.valueOf(record.getUnreadNum()));
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        holder.avatar.setOnClickListener(v -> {
            if (avatarListener != null) {
                // The uid is captured at bind time, and the fixed accounts report their uid too.
                avatarListener.onAvatarClick(uid);
            }
        });
    }

    private static String formatTime(long time) {
        // A zero or negative time gives an empty label.
        if (time <= 0) {
            return "";
        }
        // Today shows hour and minute; any other day shows month and day without the year.
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView nickname;
        final TextView message;
        final TextView time;
        final TextView unread;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.view_avatar);
            nickname = itemView.findViewById(R.id.txt_nickname);
            message = itemView.findViewById(R.id.txt_message);
            time = itemView.findViewById(R.id.txt_time);
            unread = itemView.findViewById(R.id.txt_unread);
        }
    }
}
