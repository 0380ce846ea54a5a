/*
 * Each record picks one of three view types from its chat type and direction. The left and right
 * bubble layouts share one holder class, and the views a layout contains decide what its row can
 * show. Binding first resets every view that a previous record might have changed, then fills the
 * parts for this record's type, and finally the send state on layouts that have it. Taps return
 * through one listener with the row position. The caller's records list is read in place,
 * including the previous record when deciding on a time line.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The bubbles of a private chat: received messages on the left with the peer's avatar, sent ones on
 * the right with the own avatar and their send state (spinner while sending, a resend mark after a
 * failure), tips centred without a bubble. Text, image, video (cover, play and lock marks), gift
 * (icon and text) and call records (tap to call back); a time line above a message that comes more
 * than five minutes after the one before.
 */
public class ChatRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_RECEIVED = 0;
    private static final int VIEW_SENT = 1;
    private static final int VIEW_TIPS = 2;
    /**
     * Five minutes in milliseconds (300000). A gap must exceed this value, not just equal it, for
     * a time line to show.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    public interface OnItemActionListener {
        void onImageClick(int position);

        void onResendClick(int position);

        void onVideoClick(int position);

        void onVideoChatClick(int position);
    }

    private final Context context;
    private List<ChatRecord> records;
    private OnItemActionListener listener;

    public ChatRecordAdapter(Context context, List<ChatRecord> records) {
        this.context = context;
        // May be null, in which case getItemCount reports no rows.
        this.records = records;
    }

    public void setData(List<ChatRecord> records) {
        // Replaces the reference without a change notice, so the caller must notify the adapter
        // for the list to redraw.
        this.records = records;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        ChatRecord record = records.get(position);
        // Tips are tested first, so a tip is always centred whatever its direction.
        if (record.getChatType() == ChatRecord.TYPE_TIPS) {
            return VIEW_TIPS;
        }
        // Direction 1 picks the sent layout; any other value picks the received one.
        return record.getDirection() == 1 ? VIEW_SENT : VIEW_RECEIVED;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VIEW_TIPS) {
            return new TipsHolder(inflater.inflate(R.layout.item_chat_tips, parent, false));
        }
        // Both bubble layouts are bound through BubbleHolder, so they must carry the same view
        // ids. The only exception is the send-state views, which only some layouts contain.
        int layout = viewType == VIEW_SENT ? R.layout.item_chat_right : R.layout.item_chat_left;
        return new BubbleHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ChatRecord record = records.get(position);
        if (viewHolder instanceof TipsHolder) {
            ((TipsHolder) viewHolder).text.setText(record.getMessage());
            // Returns before the time line and the avatar are bound, so a tip never shows a time
            // of its own. A later message still measures its gap against the tip's time.
            return;
        }
        BubbleHolder holder = (BubbleHolder) viewHolder;
        bindTime(holder.time, position);
        bindAvatar(holder.avatar, record);

        // Holders are recycled across chat types, so everything a previous record may have shown
        // is hidden or cleared first. Without this, a text row reused from a video row would keep
        // its cover and play mark, or a call row's phone icon.
        holder.content.setVisibility(View.GONE);
        holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.mediaLayout.setVisibility(View.GONE);
        holder.play.setVisibility(View.GONE);
        holder.lock.setVisibility(View.GONE);
        // Cleared so that only image, video and call bubbles react to taps.
        holder.bubble.setOnClickListener(null);

        switch (record.getChatType()) {
            case ChatRecord.TYPE_IMAGE:
                holder.mediaLayout.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(record.getMessage(), holder.picture);
                holder.bubble.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onImageClick(holder.getAdapterPosition());
                    }
                });
                break;
            case ChatRecord.TYPE_VIDEO:
                holder.mediaLayout.setVisibility(View.VISIBLE);
                holder.play.setVisibility(View.VISIBLE);
                // The record's extra is JSON whose own extra field is again JSON holding the
                // media. If either level is missing, the cover and the lock stay unset.
                MediaEntity media = parseMedia(record.getExtra());
                if (media != null) {
                    GlideUtils.loadImage(media.getCover(), holder.picture);
                    // The lock shows only on received videos (direction 0), so a sent video never
                    // shows it.
                    holder.lock.setVisibility(media.isLocked() && record.getDirection() == 0 ? View.VISIBLE : View.GONE);
                }
                holder.bubble.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVideoClick(holder.getAdapterPosition());
                    }
                });
                break;
            case ChatRecord.TYPE_GIFT:
                // The gift's image address is the extra field of the parsed extra. Without it,
                // only the text is shown.
                ExtraEntity extra = parseExtra(record.getExtra());
                if (extra != null && !TextUtils.isEmpty(extra.getExtra())) {
                    holder.mediaLayout.setVisibility(View.VISIBLE);
                    GlideUtils.loadImage(extra.getExtra(), holder.picture);
                }
                showText(holder, record.getMessage());
                break;
            case ChatRecord.TYPE_CALL:
                // The message of a call record is its duration; none means the call was missed.
                String duration = record.getMessage();
                // An empty message or "0" shows the missed-call text. Any other value is passed as
                // the duration argument of the call-time string.
                showText(holder, TextUtils.isEmpty(duration) || "0".equals(duration)
                        ? context.getString(R.string.call_miss1)
                        : context.getString(R.string.video_chat_time, duration));
                holder.content.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.sym_action_call, 0, 0, 0);
                holder.bubble.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVideoChatClick(holder.getAdapterPosition());
                    }
                });
                break;
            default:
                showText(holder, record.getMessage());
                break;
        }

        // These views are null on layouts without them, since findViewById finds no such id, so
        // those rows skip this block. State 2 shows the spinner, state 1 shows the resend mark,
        // and any other value shows neither.
        if (holder.sending != null) {
            holder.sending.setVisibility(record.getSendState() == 2 ? View.VISIBLE : View.GONE);
            holder.resend.setVisibility(record.getSendState() == 1 ? View.VISIBLE : View.GONE);
            holder.resend.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onResendClick(holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Shared by every type that shows text. It also makes the text view visible again after the
     * reset above.
     */
    private void showText(BubbleHolder holder, String text) {
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setText(text);
    }

    private void bindTime(TextView time, int position) {
        long current = records.get(position).getTime();
        // Shown when the record has a positive time and is either first or more than TIME_GAP
        // after the previous record. For example, 10:00:00 followed by 10:05:00 is exactly 300000
        // ms apart and gets no line, while 10:05:01 gets one.
        boolean show = current > 0 && (position == 0 || current - records.get(position - 1).getTime() > TIME_GAP);
        time.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Messages from today show only hour and minute; older ones also show the date,
            // formatted in the device locale.
            String pattern = DateUtils.isToday(current) ? "HH:mm" : "yyyy-MM-dd HH:mm";
            time.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(current)));
        }
    }

    /**
     * Sent records use the signed-in user's portrait, and received ones use the cached broadcaster
     * with the record's uid. When neither is available, the portrait passed on is null.
     */
    private void bindAvatar(ImageView avatar, ChatRecord record) {
        String portrait = null;
        if (record.getDirection() == 1) {
            if (MyApplication.getUserInfo() != null) {
                portrait = MyApplication.getUserInfo().getPortrait();
            }
        } else {
            SimpleBroadcaster peer = BroadcasterCache.getInstance().get(record.getUid());
            if (peer != null) {
                portrait = peer.getPortrait();
            }
        }
        GlideUtils.loadAvatar(portrait, avatar);
    }

    private static ExtraEntity parseExtra(String json) {
        return TextUtils.isEmpty(json) ? null : JsonUtils.fromJson(json, ExtraEntity.class);
    }

    /**
     * Returns null when the outer JSON is empty or its extra field is empty, so callers need only
     * one null check.
     */
    private static MediaEntity parseMedia(String json) {
        ExtraEntity extra = parseExtra(json);
        if (extra == null || TextUtils.isEmpty(extra.getExtra())) {
            return null;
        }
        return JsonUtils.fromJson(extra.getExtra(), MediaEntity.class);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    static class TipsHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TipsHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txt_tips);
        }
    }

    static class BubbleHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final ImageView avatar;
        final View bubble;
        final TextView content;
        final View mediaLayout;
        final ImageView picture;
        final ImageView play;
        final ImageView lock;
        final View sending;
        final View resend;

        BubbleHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.txt_time);
            avatar = itemView.findViewById(R.id.view_avatar);
            bubble = itemView.findViewById(R.id.layout_bubble);
            content = itemView.findViewById(R.id.txt_content);
            mediaLayout = itemView.findViewById(R.id.layout_media);
            picture = itemView.findViewById(R.id.img_content);
            play = itemView.findViewById(R.id.img_play);
            lock = itemView.findViewById(R.id.img_lock);
            sending = itemView.findViewById(R.id.progress_sending);
            resend = itemView.findViewById(R.id.img_resend);
        }
    }
}
