/*
 * Shows the room's online users in a RecyclerView as a header block (headList) followed by ranked
 * users (dataList). addOnline, removeOnline, initUser and setGag change dataList and each ends
 * with refresh, which sorts it, reports the count and rebuilds the adapter's contents. Adapter
 * clicks, the background and the close icon are forwarded to the OnOnlineClick listener, which may
 * be null until setOnOnlineClick is called.
 */
package com.weltatra.chatroom.rongcloud.ui.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomUserModel;
import com.weltatra.chatroom.ui.ChatRoomActivity;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.utils.PrefsManager;

import app.chat.adapter.OnlineUserAdapter;
import lib.chat.room.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OnlieLayout extends LinearLayout {

    private RecyclerView recyclerView;

    private View view_bg;

    private ImageView ivClose;

    private Context context;

    private OnlineUserAdapter adapter;



    /**
     * Header rows placed before the users; changes from setHeadList show at the next refresh.
     */
    private List<ChatRoomUserModel> headList = new ArrayList<>();

    private List<ChatRoomUserModel> dataList = new ArrayList<>();

    public OnlieLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public OnlieLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.view_online, this);


        recyclerView = findViewById(R.id.recyclerView);


        view_bg = findViewById(R.id.view_bg);
        ivClose = findViewById(R.id.iv_close);
        // Events are forwarded only when a listener is set; otherwise they are dropped.
        adapter = new OnlineUserAdapter(context, new OnlineUserAdapter.OnUserClickListener() {
            @Override
            public void onClick(ChatRoomUserModel user) {
                if (onOnlineClick!=null){
                    onOnlineClick.onClickUser(user);
                }
            }

            @Override
            public void onCilckRoomId() {
                if (onOnlineClick!=null){
                    onOnlineClick.onClickRoomId();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        view_bg.setOnClickListener(onClickListener);
        ivClose.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onOnlineClick != null){
                onOnlineClick.onClose();
            }
        }
    };

    /**
     * Sets sort plus a tier offset, checked in order: room owner (owner id, bare or prefixed by
     * the locale tag) 2000000, on mic 1900000, current user 1800000, else none; e.g. sort 1000 on
     * mic gives 1901000. Needs context to be a ChatRoomActivity and currentRoom to be set.
     */
    private void sortAdd(ChatRoomUserModel m, int sort){
        if(m.getUid().equals(String.valueOf(ChatRoomActivity.currentRoom.getUserId()))||m.getUid().equals(RongChatManager.getLocaleTag()+ChatRoomActivity.currentRoom.getUserId())){//房主
            m.setSort(sort + 2000000);
        }else if (((ChatRoomActivity) context).isUserOnMic(m.getUid())){//麦上
            m.setSort(sort + 1900000);
        }else if(m.getUid().equals(PrefsManager.getInstance().getUserId())){//自己
            m.setSort(sort + 1800000);
        }else{
            m.setSort(sort);
        }
        // Appended unsorted; refresh applies the ordering.
        dataList.add(m);
    }

    public void addOnline(ChatRoomUserModel data){
        Log.d("zzz", "addOnline: "+data.getNickname());
        // A uid already listed is ignored, so repeated join events add no duplicate row.
        if(dataList.size()>0){
            for(int i=0;i<dataList.size();i++){
                if(dataList.get(i).getUid().equals(data.getUid())){
                    return;
                }
            }
        }

        sortAdd(data, (int) (TimeUtil.now() / 1000));

        refresh();
    }

    /**
     * Replaces the list; unlike addOnline, duplicate uids are not checked.
     */
    public void initUser(List<ChatRoomUserModel> list){
        dataList.clear();
        for(int i=0;i<list.size();i++){
            sortAdd(list.get(i), (int) (TimeUtil.now() / 1000));
        }
        refresh();
    }

    public void refresh(){
        Collections.sort(dataList);
        // The count covers users only, not header rows.
        if(onOnlineClick!=null)
            onOnlineClick.onLineCount(dataList.size());
        adapter.clearUsers();
        adapter.addUsers(headList);
        // User entries begin right after the header rows.
        adapter.setAdminStartIndex(headList.size());
        adapter.addUsers(dataList);
        adapter.notifyDataSetChanged();

    }

    /**
     * Only the first matching entry is removed; refresh runs even when none matched.
     */
    public void removeOnline(String uid){
        if(dataList.size()>0){
            for(int i=0;i<dataList.size();i++){
                if(dataList.get(i).getUid().equals(uid)){
                    dataList.remove(i);
                    break;
                }
            }
        }
        refresh();
    }

    /**
     * Muting adds 1900000 to the sort value and unmuting subtracts it, so mute then unmute
     * restores it.
     */
    public void setGag(String uid, boolean gag){
        Iterator<ChatRoomUserModel> iterator = dataList.iterator();
        while (iterator.hasNext()){
            ChatRoomUserModel data = iterator.next();
            if(data.getUid().equals(uid)){
                if(gag){
                    data.setSort(data.getSort() + 1900000);
                }else{
                    data.setSort(data.getSort() - 1900000);
                }
                data.setGag(gag);
                break;
            }
        }

        refresh();
    }

    /**
     * A non-empty list gives a title row, the entries, then a second title row; null or empty
     * input leaves only the second title. Title rows use uid "-1".
     */
    public void setHeadList(List<ChatRoomUserModel> headList) {
        this.headList.clear();
        if (headList!=null && headList.size()>0){
            ChatRoomUserModel topTitle = new ChatRoomUserModel("-1", context.getString(R.string.online_title_1),"",0);
            this.headList.add(topTitle);
            this.headList.addAll(headList);
        }
        ChatRoomUserModel botttomTitle = new ChatRoomUserModel("-1", context.getString(R.string.online_title_2),"",0);
        this.headList.add(botttomTitle);
    }

    public void setRoomId(String roomId) {
        adapter.setRoomId(roomId);
    }

    public interface OnOnlineClick{

        void onClose();

        void onLineCount(int count);

        void onClickRoomId();

        void onClickUser(ChatRoomUserModel chatRoomUserModel);
    }

    private OnOnlineClick onOnlineClick;

    public void setOnOnlineClick(OnOnlineClick onOnlineClick) {
        this.onOnlineClick = onOnlineClick;
    }
}
