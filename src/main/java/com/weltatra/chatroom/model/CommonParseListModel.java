/*
 * A chat-room reply whose data is a plain list of T.
 */
package com.weltatra.chatroom.model;

import java.util.List;

/**
 * A chat-room reply carrying a list of T.
 */
public class CommonParseListModel<T> {

    public int result;
    public List<T> data;
}
