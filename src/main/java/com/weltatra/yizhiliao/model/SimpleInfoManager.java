/*
 * Keeps a list of `SimpleBroadcaster` records as one JSON file in app storage, named by
 * `Constants.mapStyle`. Every write reads the whole file, parses it with a Gson `TypeToken` for
 * `List<SimpleBroadcaster>`, changes the list in memory and writes the whole list back in private
 * mode. Lookups read and parse the file the same way.
 */
package com.weltatra.yizhiliao.model;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.utils.Constants;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.StorageUtil;

import java.util.List;

public class SimpleInfoManager {

    private static SimpleInfoManager instance = new SimpleInfoManager();
    private Context context;

    public static SimpleInfoManager getInstance() {

        if (instance == null) {
            instance = new SimpleInfoManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * With `overwrite` the given list replaces the file. Without it the list is appended to the
     * stored one with no uid check, so one uid can end up stored twice. If the stored data parses
     * to null, nothing is written. Null or empty input returns at once.
     */
    public void save(List<SimpleBroadcaster> broadcasters, boolean overwrite) {
        if (null == broadcasters || broadcasters.size() <= 0) {
            return;
        }
        if (overwrite) {
            String str = JsonUtils.toJson(broadcasters);
            StorageUtil.writeFile(Constants.mapStyle, str, Context.MODE_PRIVATE);
        } else {
            String data = StorageUtil.readFile(Constants.mapStyle);
            List<SimpleBroadcaster> dataBroadcasters = JsonUtils.fromJson(data, new TypeToken<List<SimpleBroadcaster>>() {
            }.getType());
            if (null != dataBroadcasters) {
                dataBroadcasters.addAll(broadcasters);
                String str = JsonUtils.toJson(dataBroadcasters);
                StorageUtil.writeFile(Constants.mapStyle, str, Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * Inserts or replaces by uid. For example, stored [A, B] plus a new B' with B's uid gives
     * index 1, so the result is [A, B']. An unknown uid is appended. If the file parses to null,
     * nothing is saved.
     */
    public void save(SimpleBroadcaster broadcaster) {
        String data = StorageUtil.readFile(Constants.mapStyle);
        List<SimpleBroadcaster> dataBroadcasters = JsonUtils.fromJson(data, new TypeToken<List<SimpleBroadcaster>>() {
        }.getType());
        if (null != dataBroadcasters) {
            int index = indexOfUid(dataBroadcasters, broadcaster);
            if (index == -1) {
                dataBroadcasters.add(broadcaster);
            } else {
                dataBroadcasters.set(index, broadcaster);
            }
            String str = JsonUtils.toJson(dataBroadcasters);
            StorageUtil.writeFile(Constants.mapStyle, str, Context.MODE_PRIVATE);
        }
    }

    /**
     * Linear scan comparing uids. It returns the position of the first match, or -1 when none
     * matches.
     */
    private int indexOfUid(List<SimpleBroadcaster> broadcasters, SimpleBroadcaster broadcaster) {
        int index = 0;
        for (SimpleBroadcaster stored : broadcasters) {
            if (stored.getUid().equals(broadcaster.getUid())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns the first stored record whose uid equals the argument. It returns null when the file
     * parses to null or no record matches.
     */
    public SimpleBroadcaster getBroadcaster(String uid) {
        String data = StorageUtil.readFile(Constants.mapStyle);
        List<SimpleBroadcaster> dataBroadcasters = JsonUtils.fromJson(data, new TypeToken<List<SimpleBroadcaster>>() {
        }.getType());
        if (dataBroadcasters == null) {
            return null;
        }
        for (SimpleBroadcaster broadcaster : dataBroadcasters) {
            if (broadcaster.getUid().equals(uid)) {
                return broadcaster;
            }
        }
        return null;
    }
}
