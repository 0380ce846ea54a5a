/*
 * requestRooms asks ApiClient for the list of type(), and its success callback posts the raw
 * response as message 101. doHandler parses that response and refills rooms, the list the adapter
 * was built on. The refresh spinner and item taps both work from that same rooms list, so a
 * ListView position indexes straight into it.
 */
package com.weltatra.chatroom.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomModel;
import com.weltatra.chatroom.model.CommonParseListModel;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.CommonAdapter;
import com.weltatra.yizhiliao.adapter.ViewHolder;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.Constants;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.view.RefreshDirection;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import lib.chat.room.util.ChatRoomHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rooms with a refresh layout: all rooms (type 0) or the followed ones (type 1, the
 * "type" argument). A pull reloads it, and so does coming back after CreateRoomActivity raised the
 * list's flag (Constants.defaultFlag for all rooms, secondaryFlag for the followed ones). A tap
 * enters the room.
 */
public class RoomFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;
    @BindView(R.id.list_view)
    ListView list_view;

    /**
     * Final and refilled in place, because the CommonAdapter keeps this reference.
     */
    private final List<ChatRoomModel> rooms = new ArrayList<>();
    private CommonAdapter<ChatRoomModel> adapter;

    /**
     * type is stored in the arguments, so type() can still read it after the system recreates the
     * fragment.
     */
    public static RoomFragment newInstance(int type) {
        RoomFragment fragment = new RoomFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private int type() {
        // Missing arguments fall back to 0, the all-rooms list.
        return getArguments() == null ? 0 : getArguments().getInt("type");
    }

    protected int LayoutId() {
        return R.layout.fragment_room_list;
    }

    protected void InitView(View view, Bundle savedInstanceState) {
        adapter = new CommonAdapter<ChatRoomModel>(getContext(), rooms, R.layout.item_room) {
            @Override
            public void convert(ViewHolder holder, ChatRoomModel room, int position) {
                GlideUtils.loadAvatar(room.getHostPortrait(), (ImageView) holder.getView(R.id.view_avatar));
                holder.setText(R.id.txt_roomname, room.getRoomName());
                holder.setText(R.id.txt_nickname, room.getHostNickname());
            }
        };
        list_view.setAdapter(adapter);
    }

    protected void logic() {
        requestRooms();
    }

    protected void initListener() {
        swipyRefreshLayout.setOnRefreshListener(this);
        // position indexes rooms directly, the same list the adapter renders.
        list_view.setOnItemClickListener((parent, view, position, id) ->
                ChatRoomHelper.openActivity(getActivity(), ChatRoomActivity.class, rooms.get(position)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each flag is reset before the reload, so one raise causes one extra request. A flag for
        // the other type is left for the fragment showing that list.
        if (type() == 0 && Constants.defaultFlag) {
            Constants.defaultFlag = false;
            requestRooms();
        } else if (type() == 1 && Constants.secondaryFlag) {
            Constants.secondaryFlag = false;
            requestRooms();
        }
    }

    @Override
    public void onRefresh(RefreshDirection direction) {
        requestRooms();
    }

    private void requestRooms() {
        ApiClient.getInstance().getRoomList(type(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Only the raw string is posted; parsing waits for doHandler.
                handler.obtainMessage(101, result).sendToTarget();
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        if (msg.what == 101) {
            // Stopped before parsing, so the spinner stops even when the response cannot be used.
            swipyRefreshLayout.setRefreshing(false);
            CommonParseListModel<ChatRoomModel> model = JsonUtils.fromJson((String) msg.obj,
                    new TypeToken<CommonParseListModel<ChatRoomModel>>() {
                    }.getType());
            // A null parse or a nonzero result keeps the current rooms on screen. With result 0,
            // data is expected to be non-null for addAll.
            if (model != null && model.result == 0) {
                rooms.clear();
                rooms.addAll(model.data);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
