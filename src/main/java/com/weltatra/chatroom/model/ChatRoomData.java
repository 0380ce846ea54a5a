/*
 * Holds a reply's result code and a room's two user lists, the top spenders and the users online.
 */
package com.weltatra.chatroom.model;

import java.util.List;

/**
 * Reply carrying a room's users: the top spenders and everyone online.
 */
public class ChatRoomData {

    public int result;
    public Data data;

    public static class Data {
        public List<ChatRoomUserModel> topUsers;
        public List<ChatRoomUserModel> listUsers;
    }
}
