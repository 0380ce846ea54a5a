/*
 * Both the regular coin packs and the offline channels use the same Countrys type, held as two
 * lists under data. A reader picks one list by its getter, and each list is null unless filled.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.model.Countrys;

import java.util.List;

/**
 * Reply carrying the coin packs per country and payment channel, and the offline channels.
 */
public class PayMentResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Countrys> commodities;

        public List<Countrys> getCommodities() {
            return commodities;
        }

        private List<Countrys> offlineChannels;

        public List<Countrys> getOfflineChannels() {
            return offlineChannels;
        }
    }
}
