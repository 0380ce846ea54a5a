/*
 * Has the same frame as every reply, with the user's media as a list of MediaEntity in data.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.MediaEntity;

import java.util.List;

/**
 * Reply carrying a user's media list.
 */
public class MediaResult extends BaseResult {

    private List<MediaEntity> data;

    public List<MediaEntity> getData() {
        return data;
    }
}
