/*
 * Is a reply, extending BaseResult, whose data holds a single MediaEntity.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.MediaEntity;

/**
 * Reply carrying one media item (a new upload).
 */
public class MediaSingleEntity extends BaseResult {

    private MediaEntity data;

    public MediaEntity getData() {
        return data;
    }
}
