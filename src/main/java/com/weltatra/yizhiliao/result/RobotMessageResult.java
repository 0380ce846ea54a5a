/*
 * Has the same frame as every reply, with data as the list of RobotMessage items.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.RobotMessage;

import java.util.List;

/**
 * Reply carrying the robot greetings since a time.
 */
public class RobotMessageResult extends BaseResult {

    private List<RobotMessage> data;

    public List<RobotMessage> getData() {
        return data;
    }
}
