/*
 * Loads the remote app configuration and pushes its values into application-wide settings.
 * fetchConfig requests it through ApiClient; a usable response is applied and its raw JSON is
 * stored under "app_config", while a failed or unusable response falls back to the last stored
 * copy. applyConfig is shared by both paths and writes into MyApplication and OrderRecorder static
 * state. The caller's Handler hears back only through message 299, sent once Facebook
 * initialization finishes.
 */
package com.weltatra.yizhiliao.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.ConfigResult;

import java.util.Map;

public class AppConfigUtil {

    public void fetchConfig(final Handler handler) {
        // The request is asynchronous; results arrive in the callback, which captures the Handler
        // for the Facebook step.
        ApiClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> error) {
                LogUtils.error("AppConfigUtil:error");
                applyCachedConfig(handler);
            }

            @Override
            public void onSuccess(String jsonString) {
                LogUtils.info("AppConfigUtil:", jsonString);
                ConfigResult configResult = JsonUtils.fromJson(jsonString, ConfigResult.class);
                // A response counts as usable only when it parses, its result code is 0 and it
                // carries a config object; anything else is handled like a network failure.
                if (configResult != null && configResult.getResult() == 0
                    && configResult.getData() != null && configResult.getData().getConfig() != null) {
                    ConfigResult.DataBean.ConfigBean bean = configResult.getData().getConfig();
                    applyConfig(bean, handler);
                    // Saved after applying, so the stored copy only ever holds a response that
                    // passed the check above; 0 is the same value as Context.MODE_PRIVATE.
                    StorageUtil.writeFile("app_config", jsonString, 0);
                } else {
                    applyCachedConfig(handler);
                }
            }
        });
    }

    private void applyCachedConfig(Handler handler) {
        String cache = StorageUtil.readFile("app_config");
        // With no stored copy nothing is applied, so message 299 is never sent.
        if (!TextUtils.isEmpty(cache)) {
            ConfigResult configResult = JsonUtils.fromJson(cache, ConfigResult.class);
            if (configResult != null && configResult.getResult() == 0
                && configResult.getData() != null && configResult.getData().getConfig() != null) {
                applyConfig(configResult.getData().getConfig(), handler);
            }
        }
    }

    private void applyConfig(ConfigResult.DataBean.ConfigBean bean, Handler handler) {
        // Each value is applied only when non-empty, so a blank field keeps whatever was set
        // before.
        if (bean.getAppsFlyerKey() != null && !TextUtils.isEmpty(bean.getAppsFlyerKey())) {
            MyApplication.getInstance().setAppsFlyerKey(bean.getAppsFlyerKey());
        }
        if (bean.getRongcloun_app_id() != null && !TextUtils.isEmpty(bean.getRongcloun_app_id())) {
            MyApplication.getInstance().setRongCloudAppId(bean.getRongcloun_app_id());
        }
        if (bean.getAf_scale() != null && !TextUtils.isEmpty(bean.getAf_scale())) {
            // A value that is not a number, such as "abc", is logged and leaves the previous scale
            // in place, while "1.5" sets it to 1.5.
            try {
                OrderRecorder.afScale = Float.parseFloat(bean.getAf_scale());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (bean.getAdjustToken() != null && !TextUtils.isEmpty(bean.getAdjustToken())) {
            MyApplication.getInstance().setAdjustToken(bean.getAdjustToken());
        }
        if (bean.getFb_scale() != null && !TextUtils.isEmpty(bean.getFb_scale())) {
            try {
                OrderRecorder.fbScale = Float.parseFloat(bean.getFb_scale());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (bean.getEmail() != null && !TextUtils.isEmpty(bean.getEmail())) {
            MyApplication.serviceEmail = bean.getEmail();
        }
        if (bean.getWhatsapp() != null && !TextUtils.isEmpty(bean.getWhatsapp())) {
            MyApplication.whatsappNumber = bean.getWhatsapp();
        }
        if (bean.getFacebook_app_id() != null && !TextUtils.isEmpty(bean.getFacebook_app_id())) {
            // Without a Facebook id the Handler never receives message 299.
            MyApplication.getInstance().initFacebook(bean.getFacebook_app_id(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    handler.sendEmptyMessage(299);
                }
            });
        }
    }
}
