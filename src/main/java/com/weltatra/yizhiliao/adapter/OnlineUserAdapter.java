/*
 * The banner row exists only while the banner list is non-empty, so headerCount is the single
 * offset shared by the item count, the view type and the user lookup. setData replaces both lists
 * and redraws everything. The banner holder sends the banner list to its pager again on every
 * bind. The chat and call buttons go to separate listeners with the same signature.
 */
package com.weltatra.yizhiliao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.adapter.banner.BannerAdapter;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.User;
import com.weltatra.yizhiliao.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "online now" list of the home screen: a banner pager on top when there are banners, then one
 * row per online user with a chat and a call button, which report the user's id and nickname.
 */
public class OnlineUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_USER = 2;

    public interface OnUserActionListener {
        void onAction(String uid, String nickName);
    }

    private final Activity activity;
    private List<User> users;
    private List<BannersEntity> banners;
    private OnUserActionListener chatListener;
    private OnUserActionListener callListener;

    public OnlineUserAdapter(Activity activity, List<User> users, List<BannersEntity> banners) {
        this.activity = activity;
        // Null lists become empty, so headerCount and getItemCount need no null checks.
        this.users = users != null ? users : new ArrayList<>();
        this.banners = banners != null ? banners : new ArrayList<>();
    }

    public void setData(List<User> users, List<BannersEntity> banners) {
        this.users = users != null ? users : new ArrayList<>();
        this.banners = banners != null ? banners : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnChatClickListener(OnUserActionListener listener) {
        chatListener = listener;
    }

    public void setOnCallClickListener(OnUserActionListener listener) {
        callListener = listener;
    }

    private int headerCount() {
        // At most one header, however many banners there are.
        return banners.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_BANNER : TYPE_USER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(inflater.inflate(R.layout.item_online_banner, parent, false));
        }
        return new UserHolder(inflater.inflate(R.layout.item_online, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).adapter.setData(banners);
            return;
        }
        UserHolder userHolder = (UserHolder) holder;
        // Users are shifted by the header. With 2 banners and 5 users there are 6 rows: row 0 is
        // the pager and row 3 shows users[2]. Without banners, row 3 shows users[3].
        User user = users.get(position - headerCount());
        userHolder.nickname.setText(user.getNickname());
        GlideUtils.loadAvatar(user.getPortrait(), userHolder.avatar);
        // Both buttons capture the user bound here and read its uid and nickname at tap time.
        userHolder.chat.setOnClickListener(v -> {
            if (chatListener != null) {
                chatListener.onAction(user.getUid(), user.getNickname());
            }
        });
        userHolder.call.setOnClickListener(v -> {
            if (callListener != null) {
                callListener.onAction(user.getUid(), user.getNickname());
            }
        });
    }

    @Override
    public int getItemCount() {
        return headerCount() + users.size();
    }

    /**
     * Not static because it needs the enclosing activity for the screen width and for
     * BannerAdapter.
     */
    class BannerHolder extends RecyclerView.ViewHolder {
        final BannerAdapter adapter;

        BannerHolder(View itemView) {
            super(itemView);
            ViewPager pager = itemView.findViewById(R.id.vp_banner);
            LinearLayout indicators = itemView.findViewById(R.id.layout_indicators);
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            // Pages take the full screen width and the height set on the pager in the layout.
            adapter = new BannerAdapter(activity, pager, indicators, width, pager.getLayoutParams().height);
            pager.setAdapter(adapter);
            // The same BannerAdapter serves both as the page source and as the page-change
            // listener.
            pager.addOnPageChangeListener(adapter);
        }
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView nickname;
        final View chat;
        final View call;

        UserHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.view_avatar);
            nickname = itemView.findViewById(R.id.txt_nickname);
            chat = itemView.findViewById(R.id.btn_chat);
            call = itemView.findViewById(R.id.btn_call);
        }
    }
}
