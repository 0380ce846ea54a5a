/*
 * Lists the people in a live room as a mix of title rows and user rows, in the order they were
 * added. A row whose uid is "-1" becomes a title showing the entry's nickname, plus the room id on
 * the first row; any other becomes a user row with avatar, nickname and marks for the current
 * user, the room owner, a mic seat and a gag. Row taps and room-id taps go to the
 * OnUserClickListener. The context must be a ChatRoomActivity, which is cast to ask who is on a
 * mic, and whose static currentRoom supplies the owner's id.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomUserModel;
import com.weltatra.chatroom.ui.ChatRoomActivity;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间在线人员
 */
public class OnlineUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnUserClickListener listener;
    private String roomId;
    private List<ChatRoomUserModel> users = new ArrayList<>();
    private Context context;
    /**
     * Rows with an index below this show no owner, mic or gag marks; the default -1 leaves every
     * row eligible.
     */
    private int adminStartIndex = -1;

    public void setAdminStartIndex(int adminStartIndex) {
        this.adminStartIndex = adminStartIndex;
    }

    public OnlineUserAdapter(Context context, OnUserClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * clearUsers and addUsers change the list without notifying the RecyclerView, so a refresh is
     * up to the caller.
     */
    public void clearUsers(){
        users.clear();
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void addUsers(List<ChatRoomUserModel> users) {
        this.users.addAll(users);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Type 1 is the title layout and any other type the user layout, matching getItemViewType.
        if(viewType == 1){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_online_title, viewGroup, false);
            holder = new TitleHolder(view);
        }else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_onlie_user, viewGroup, false);
            holder = new UserHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof UserHolder) {
            bindUserHolder((UserHolder)viewHolder, i);
        } else if (viewHolder instanceof TitleHolder) {
            bindTitleHolder((TitleHolder)viewHolder, i);
        }
    }


    private void bindUserHolder(UserHolder userHolder, int i) {
        final ChatRoomUserModel user = users.get(i);
        // The tap captures this row's user, so a recycled holder gets a new listener on each bind.
        if (listener != null) {
            userHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(user);
                }
            });
        }
        GlideUtils.loadImage(user.getPortrait(), userHolder.avatarView,
                R.mipmap.point_org);
        userHolder.nicknameView.setText(user.getNickname());

        // The uid is compared as a string with the signed-in user id from preferences; a match
        // shows the own-user mark and a distinct nickname color, else both are reset for recycled
        // rows.
        String nowUserId = PrefsManager.getInstance().getUserId();
        if (String.valueOf(user.getUid()).equals(nowUserId)){
            userHolder.myMarkView.setVisibility(View.VISIBLE);
            userHolder.nicknameView.setTextColor(context.getResources().getColor(R.color.my_nicname_color));
        }else {
            userHolder.myMarkView.setVisibility(View.GONE);
            userHolder.nicknameView.setTextColor(context.getResources().getColor(R.color.colorFff));
        }

        // Rows before adminStartIndex hide the three marks and skip the room-state checks below;
        // e.g. with index 3, rows 0 to 2 never show owner, mic or gag.
        if (i < adminStartIndex) {
            userHolder.ownerMarkView.setVisibility(View.GONE);
            userHolder.micView.setVisibility(View.GONE);
            userHolder.gagView.setVisibility(View.GONE);
            return;
        }

        // ChatRoomActivity.currentRoom must be set before binding, since its user id identifies
        // the owner.
        if (user.getUid().equals(String.valueOf(ChatRoomActivity.currentRoom.getUserId()))) {
            userHolder.ownerMarkView.setVisibility(View.VISIBLE);
        } else {
            userHolder.ownerMarkView.setVisibility(View.GONE);
        }

        // Casts the adapter's context, so the adapter only works inside a ChatRoomActivity.
        if (((ChatRoomActivity)context).isUserOnMic(user.getUid())) {
            userHolder.micView.setVisibility(View.VISIBLE);
        } else {
            userHolder.micView.setVisibility(View.GONE);
        }

        if (user.isGag()) {
            userHolder.gagView.setVisibility(View.VISIBLE);
        } else {
            userHolder.gagView.setVisibility(View.GONE);
        }
    }

    private void bindTitleHolder(TitleHolder titleHolder, int i) {
        final ChatRoomUserModel user = users.get(i);
        // Only the first row shows the room id, and only once setRoomId has given one; other title
        // rows hide it.
        if (i == 0 && roomId != null) {
            titleHolder.roomIdView.setVisibility(View.VISIBLE);
            titleHolder.roomIdView.setText(roomId);
            if (listener != null) {
                titleHolder.roomIdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onCilckRoomId();
                    }
                });
            }
        } else {
            titleHolder.roomIdView.setVisibility(View.GONE);
        }
        titleHolder.titleView.setText(user.getNickname());
    }

    @Override
    public int getItemViewType(int position) {
        // A uid of "-1" marks a section title entry rather than a real user.
        return users.get(position).getUid().equals("-1") ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    class UserHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nicknameView;
        ImageView myMarkView;
        ImageView ownerMarkView;
        ImageView micView;
        ImageView gagView;

        public UserHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.view_avatar);
            nicknameView = itemView.findViewById(R.id.txt_nickname);
            myMarkView = itemView.findViewById(R.id.img_my);
            ownerMarkView = itemView.findViewById(R.id.img_owner);
            micView = itemView.findViewById(R.id.img_mic);
            gagView = itemView.findViewById(R.id.img_gag);
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {

        TextView roomIdView;
        TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            roomIdView = itemView.findViewById(R.id.txt_roomid);

        }
    }


    public interface OnUserClickListener {
        void onClick(ChatRoomUserModel user);

        void onCilckRoomId();
    }
}
