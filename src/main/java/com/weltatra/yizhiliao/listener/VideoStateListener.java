/*
 * Lets player code report a state change to one listener through a single call.
 */
package com.weltatra.yizhiliao.listener;

/** Callback for a player state change, with the video's URL and the player's screen mode. */
public interface VideoStateListener {
    void onState(String url, int screen);
}
