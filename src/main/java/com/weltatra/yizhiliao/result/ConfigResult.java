/*
 * The settings sit two levels down, in data.config, so readers call getData().getConfig() and must
 * expect either level to be null. Every setting is kept as a String, including the two scale
 * values, so a reader that needs a number must parse it itself.
 */
package com.weltatra.yizhiliao.result;

/**
 * Reply carrying the remote app config (analytics keys, IM app key, revenue scales, contacts).
 */
public class ConfigResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ConfigBean config;

        public ConfigBean getConfig() {
            return config;
        }

        public static class ConfigBean {
            private String appsFlyerKey;
            private String rongcloun_app_id;
            /**
             * af_scale and fb_scale are text, not numbers, and nothing here checks that they
             * parse.
             */
            private String af_scale;
            private String adjustToken;
            private String fb_scale;
            private String email;
            private String whatsapp;
            private String facebook_app_id;

            public String getAppsFlyerKey() {
                return appsFlyerKey;
            }

            public String getRongcloun_app_id() {
                return rongcloun_app_id;
            }

            public String getAf_scale() {
                return af_scale;
            }

            public String getAdjustToken() {
                return adjustToken;
            }

            public String getFb_scale() {
                return fb_scale;
            }

            public String getEmail() {
                return email;
            }

            public String getWhatsapp() {
                return whatsapp;
            }

            public String getFacebook_app_id() {
                return facebook_app_id;
            }
        }
    }
}
