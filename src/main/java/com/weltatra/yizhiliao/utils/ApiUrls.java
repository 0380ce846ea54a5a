/*
 * Holds the server and web-page addresses the app calls, as public static strings and as small
 * static builder methods. The builders join HOST with a private path field or with caller values
 * each time they run, and the page builders also insert the current page locale read from
 * MyApplication. Most other entries are complete literal addresses that repeat HOST's prefix
 * instead of referencing it. appendImageStyle is the one helper that rewrites a URL it is given
 * rather than producing one.
 */
package com.weltatra.yizhiliao.utils;

import com.weltatra.yizhiliao.base.MyApplication;

public class ApiUrls {
    /**
     * Ends with a slash, so every path joined to it is written without a leading one. Only methods
     * read it and no field references it, so editing it leaves the literal addresses below
     * unchanged.
     */
    private static final String HOST = "https://api.sample-app.example/api/";

    public static String getConfigUrl() {
        // configPath is declared further down, but static fields are initialized when the class
        // loads, before any call can run, so this yields HOST followed by "app/config".
        return HOST + configPath;
    }

    /**
     * A complete literal address. Like the other public fields it is not final, and callers read
     * it directly rather than through a method.
     */
    public static String mediaRemoveUrl = "https://api.sample-app.example/api/account/media/remove";

    public static String rtmTokenUrl = "https://api.sample-app.example/api/getRTMToken";

    public static String mediaCoverUrl = "https://api.sample-app.example/api/account/media/cover";

    /**
     * Points at a host other than HOST, as does submitTagsUrl, so loading and submitting tags go
     * to a separate host from the other account calls.
     */
    public static String loadTagsUrl = "https://service.sample-site.example/api/user/load-tags";

    public static String setMediaLockedUrl = "https://api.sample-app.example/api/setMediaLocked";

    public static String submitTagsUrl = "https://service.sample-site.example/api/user/submit-tags";

    public static String behaviorUrl = "https://api.sample-app.example/api/behavior";

    public static String thirdPartyPaymentUrl = "https://api.sample-app.example/api/pay/thirdPartyPayment/new";

    public static String heartbeatUrl = "https://api.sample-app.example/api/account/heartbeat";

    public static String giftsUrl = "https://api.sample-app.example/api/gifts";

    public static String sendGiftUrl = "https://api.sample-app.example/api/gift/send";

    public static String reportVideoUrl = "https://api.sample-app.example/api/chat/video/report";

    public static String robotMessageUrl = "https://api.sample-app.example/api/chat/message/robot";

    public static String hostSearchUrl = "https://api.sample-app.example/api/account/host/search";

    /**
     * The argument is appended as-is, with no URL encoding; for example "1" gives HOST followed by
     * "match?first=1".
     */
    public static String getMatchUrl(String first) {
        return HOST + "match?first=" + first;
    }

    public static String showNewUrl = "https://api.sample-app.example/api/account/show/new";

    /**
     * Path fields like this one are private and are joined to HOST each time their getter runs.
     */
    private static String hotListPath = "getHotList";
    public static String getHotListUrl() {
        return HOST + hotListPath;
    }

    private static String accountPath = "account/";
    /**
     * accountPath ends in a slash, so the result is the account base with a trailing slash, ready
     * for a sub-path.
     */
    public static String getAccountUrl() {
        return HOST + accountPath;
    }

    /**
     * A fixed literal with a versioned path segment; it uses neither HOST nor accountPath.
     */
    public static String getAccountV3Url() {
        return "https://api.sample-app.example/api/v3.1.0/account";
    }

    /**
     * Uses plain http and a host other than HOST.
     */
    public static String getUgcPolicyUrl() {
        return "http://www.sample-live.example/pages/UGCP.html?app=sampleapp";
    }

    public static String getPrivacyPolicyUrl(String vendor) {
        return "http://www.sample-app.example/pages/Privacy_Policy.html?app=sampleapp";
    }

    private static String recommendPath = "recommend";
    public static String getRecommendUrl() {
        return HOST + recommendPath;
    }

    public static String getRecommendUsersUrl() {
        return "https://api.sample-app.example/api/recommend/users";
    }

    public static String getAppVersionUrl() {
        return "https://api.sample-app.example/api/app/version";
    }

    public static String chatUserInfoUrl = "https://api.sample-app.example/api/account/chatuserinfo";

    public static String giftUrl = "https://api.sample-app.example/api/gift";

    public static String subscriptionCommoditiesUrl = "https://api.sample-app.example/api/getSubscriptionCommodities";

    public static String createSubscriptionUrl = "https://api.sample-app.example/api/order/create/subscription";

    public static String gpaySubscriptionNotifyUrl = "https://api.sample-app.example/api/pay/gppay/subscription/notify";

    public static String rongCloudTokenUrl = "https://api.sample-app.example/api/rongCloudToken";

    public static String isLockUrl = "https://api.sample-app.example/api/media/isLock";

    public static String codapayVerifyUrl = "https://api.sample-app.example/api/pay/codapay/verify";

    //关注列表
    public static String followedListUrl = "https://api.sample-app.example/api/user/followedList";

    public static String followerListUrl = "https://api.sample-app.example/api/user/followerList";

    public static String paypalVerifyUrl = "https://api.sample-app.example/api/pay/paypal/verify";

    private static String loginPath = "account/login";
    public static String getLoginUrl() {
        return HOST + loginPath;
    }

    /**
     * Declared among the public fields; getRegisterUrl joins it to HOST.
     */
    private static String registerPath = "account/register";

    public static String countryCodeUrl = "https://api.sample-app.example/api/phoneNumber/getCountryCode";

    public static String sendSmsUrl = "https://api.sample-app.example/api/phoneNumber/sendSms";

    public static String chargeUrl = "https://api.sample-app.example/api/account/charge";

    public static String phoneBindUrl = "https://api.sample-app.example/api/phoneNumber/bind";

    public static String getRegisterUrl() {
        return HOST + registerPath;
    }

    public static String likeUrl = "https://api.sample-app.example/api/like";

    public static String phoneVerifyUrl = "https://api.sample-app.example/api/phoneNumber/verify";

    public static String citiesUrl = "https://api.sample-app.example/api/cities";

    public static String phoneRegisterUrl = "https://api.sample-app.example/api/phoneNumber/register";

    public static String uploadApplyUrl = "https://api.sample-app.example/api/storage/upload/apply";

    /**
     * Only URLs whose text contains either host marker get the image style query; a URL containing
     * aliyuncs and ending in a.jpg becomes one ending in a.jpg?x-oss-process=style/ttm-600, and
     * all others come back unchanged. The argument must not be null, because contains is called on
     * it.
     */
    public static String appendImageStyle(String imageUrlIn) {
        if (imageUrlIn.contains("aliyuncs") || imageUrlIn.contains("cdn.sample-site.example")) {
            return imageUrlIn + "?x-oss-process=style" + "/" + "ttm-600";
        }
        return imageUrlIn;
    }

    public static String changePasswordUrl = "https://api.sample-app.example/api/phoneNumber/changePassword";

    public static String logoutUrl = "https://api.sample-app.example/api/account/logout";

    public static String turntableCommodityUrl = "https://api.sample-app.example/api/game/turntable/commodity";

    public static String fundUrl = "https://api.sample-app.example/api/account/fund";

    public static String gamePlayUrl = "https://api.sample-app.example/api/game/play";

    public static String reportUrl = "https://api.sample-app.example/api/report";

    /**
     * The locale segment is fixed inside the literal, unlike the page builders below that ask
     * MyApplication for it.
     */
    public static String safetyPageUrl = "https://www.sample-site.example/pages/ar-sa/sampleapp_web/Safety.html";

    public static String blockUrl = "https://api.sample-app.example/api/block";

    public static String geographyUrl = "https://api.sample-app.example/api/geography";

    public static String createOrderUrl = "https://api.sample-app.example/api/order/create";

    public static String helloByAibUrl = "https://api.sample-app.example/api/hosts/newHelloByAIB";

    public static String gppayNotifyUrl = "https://api.sample-app.example/api/pay/gppay/notify";

    public static String callAibUrl = "https://api.sample-app.example/api/chat/callAIB";

    public static String mediaUrl = "https://api.sample-app.example/api/account/media";

    public static String newUserPayUrl = "https://api.sample-app.example/api/video/newUserPay";

    public static String payMediaLockedUrl = "https://api.sample-app.example/api/payMediaLocked";

    public static String createChatRoomUrl = "https://api.sample-app.example/api/chatroom/createChatRoom";

    public static String orderUrl = "https://api.sample-app.example/api/order";

    public static String updateRoomInfoUrl = "https://api.sample-app.example/api/chatroom/postUpdateRoomInfo";

    public static String videoCallUrl = "https://api.sample-app.example/api/chat/video/call";

    /**
     * A field despite its get prefix, so it is read without parentheses.
     */
    public static String getChatRoomInfoUrl = "https://api.sample-app.example/api/chatroom/getChatRoomInfo";

    public static String chatRoomListUrl = "https://api.sample-app.example/api/chatroom/getChatRoomList";

    public static String videoJoinUrl = "https://api.sample-app.example/api/chat/video/join/new";

    public static String requestUpMicUrl = "https://api.sample-app.example/api/chatroom/RequestUpMicrophone";

    public static String createCallUrl = "https://api.sample-app.example/api/chat/video/createCall";

    public static String requestDownMicUrl = "https://api.sample-app.example/api/chatroom/RequestDownMicrophone";

    public static String renewUrl = "https://api.sample-app.example/api/chat/video/renew";

    public static String consumeRankingUrl = "https://api.sample-app.example/api/chatroom/user/consumeRanking";

    public static String endCallUrl = "https://api.sample-app.example/api/chat/video/end";

    public static String updateUpMikeTimeUrl = "https://api.sample-app.example/api/chatroom/postUpdateUpMikeTime";

    public static String leaveUrl = "https://api.sample-app.example/api/chat/video/leave";

    public static String upMicInfoUrl = "https://api.sample-app.example/api/chatroom/UpMicrophoneInfo";

    public static String refuseUrl = "https://api.sample-app.example/api/chat/video/refuse";

    public static String chatroomKeyUrl = "https://api.sample-app.example/api/chatroom/getChatroomKey";

    public static String cancelUrl = "https://api.sample-app.example/api/chat/video/cancel";

    public static String sendChatGiftUrl = "https://api.sample-app.example/api/chatroom/sendGift";

    /**
     * Auth 1 gives HOST + "pages/<locale>/share-result.html?auth=1".
     */
    public static String getShareResultUrl(int authentication) {
        // The three values are placed by position: HOST first, then the page locale, then the
        // number written as text.
        return String.format("%1$spages/%2$s/share-result.html?auth=%3$s", HOST,
                MyApplication.getInstance().getPageLocale(), Integer.valueOf(authentication));
    }

    /**
     * Used only by getConfigUrl.
     */
    private static String configPath = "app/config";

    public static String followRoomUrl = "https://api.sample-app.example/api/chatroom/followRoom";

    public static String shareUrl = "https://api.sample-app.example/api/account/share";

    /**
     * Holds the same address as reportUrl, so both reach one endpoint.
     */
    public static String chatroomReportUrl = "https://api.sample-app.example/api/report";

    public static String shareActivateUrl = "https://api.sample-app.example/api/account/share/activate";

    public static String getQaUrl() {
        // Fills HOST and the current page locale into the Q&A page path; the locale is read on
        // each call, so a locale change shows up in the next URL built.
        return String.format("%1spages/%2s/Q&A.html", HOST, MyApplication.getInstance().getPageLocale());
    }

    /**
     * A start of zero leaves out the begin parameter, and any other value, negatives included, is
     * appended; 20 gives "account/profit/history?begin=20" after HOST.
     */
    public static String getProfitHistoryUrl(int start) {
        if (start == 0) {
            return HOST + "account/profit/history";
        } else {
            return HOST + "account/profit/history?begin=" + start;
        }
    }

    public static String getShareUrl(String shareCode) {
        // The share code is appended without encoding, after a locale segment read from
        // MyApplication.
        return HOST + "pages/" + MyApplication.getInstance().getPageLocale() + "/share.html?code=" + shareCode;
    }

    public static String getUnipinDcbUrl(String payMode, int unipinServiceType, int amount) {
        // Unlike the other page builders the locale segment is fixed; payMode fills order,
        // unipinServiceType fills price and amount fills unipin, in that order.
        return HOST + "pages/id-id/unipin_dcb.html?order=" + payMode + "&price=" + unipinServiceType + "&unipin=" + amount;
    }

    /**
     * Separate from leaveUrl, which sits under the video chat path rather than the chatroom path.
     */
    public static String leaveChatroomUrl = "https://api.sample-app.example/api/chatroom/leave";
}
