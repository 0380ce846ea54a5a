/*
 * Users and banners arrive together under data as two separate lists read through getData().
 * Either list may be null independently of the other.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.User;

import java.util.List;

/**
 * Reply carrying a page of online users and the banners above them.
 */
public class OnlineResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<User> users;

        public List<User> getUsers() {
            return users;
        }

        private List<BannersEntity> banners;

        public List<BannersEntity> getBanners() {
            return banners;
        }
    }
}
