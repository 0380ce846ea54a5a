/*
 * Has the same frame as every reply, with the AliyunKey that AliyunUploader uploads with as data.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.AliyunKey;

/**
 * Reply carrying an upload permission.
 */
public class StorageResult extends BaseResult {

    private AliyunKey data;

    public AliyunKey getData() {
        return data;
    }
}
