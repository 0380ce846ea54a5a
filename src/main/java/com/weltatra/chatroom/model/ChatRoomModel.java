/*
 * A serialisable chat-room record that can travel in an Intent or Bundle between screens. The room
 * id, owner id and the host's name and avatar have no setters, so they keep whatever the object
 * was built or deserialised with. Name, labels, note and the follow flag can be edited in place.
 */
package com.weltatra.chatroom.model;

import java.io.Serializable;

/**
 * A voice chat room: its id, owner (userId, host name and avatar), name, comma-separated labels,
 * note and whether the user follows it ("true"/"false").
 */
public class ChatRoomModel implements Serializable {

    private int roomId;
    private int userId;
    private String roomName;
    private String roomLabel;
    private String note;
    /**
     * Kept as the string "true" or "false", not as a boolean.
     */
    private String isFollow;
    private String hostNickname;
    private String hostPortrait;

    public int getRoomId() {
        return roomId;
    }

    public int getUserId() {
        return userId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomLabel() {
        return roomLabel;
    }

    public void setRoomLabel(String roomLabel) {
        this.roomLabel = roomLabel;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public String getHostNickname() {
        return hostNickname;
    }

    public String getHostPortrait() {
        return hostPortrait;
    }
}
