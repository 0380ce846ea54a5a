/*
 * Turns each endpoint call into one HTTP request. Public methods only pick a URL and list
 * name/value pairs; postJson or get turn those into a JSON body or a query string on the caller's
 * thread, and send does the network work on ThreadUtil's executor. Each outcome comes back through
 * mainHandler, so callbacks can update views. Apart from the singleton and its Handler, requests
 * share no state, and only addBlacklist looks at an answer itself; every other caller parses the
 * raw body.
 */
package com.weltatra.yizhiliao.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.BlockManager;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's client of its backend: one method per endpoint of ApiUrls. Reads are GETs with query
 * parameters, writes POST a JSON body. Each request runs on a background thread and carries the
 * stored session key (header "apikey"); the body of a 2xx answer goes to onSuccess, anything else to
 * onFailure with {"code": HTTP status or -1, "message"}, both on the main thread. When the system
 * property api.origin is set (e.g. http://127.0.0.1:8080), requests go to that origin with the
 * URL's own path and query.
 */
public class ApiClient {

    /**
     * Created eagerly; the Handler field names the main looper explicitly, so first use from any
     * thread works.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    /**
     * Both success and failure are posted here, so callbacks never run on the network thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    // ---- account and users

    public void login(String type, String openId, int serverCountry, HttpCallback callback) {
        // serverCountry goes out as a JSON number and the other values as strings; a null value
        // drops its key from the body.
        postJson(ApiUrls.getLoginUrl(), callback, "type", type, "openId", openId, "serverCountry", serverCountry);
    }

    public void loginPhone(String countryCode, String phone, String password, int serverCountry, HttpCallback callback) {
        // Uses the same URL as login and is told apart only by the fixed type "phone".
        postJson(ApiUrls.getLoginUrl(), callback, "type", "phone", "countryCode", countryCode, "phone", phone,
                "password", password, "serverCountry", serverCountry);
    }

    public void register(String type, String openId, String nickname, int serverCountry, HttpCallback callback) {
        postJson(ApiUrls.getRegisterUrl(), callback, "type", type, "openId", openId, "nickname", nickname,
                "serverCountry", serverCountry);
    }

    public void logout(HttpCallback callback) {
        // With no pairs the body is "{}", still sent as a JSON POST.
        postJson(ApiUrls.logoutUrl, callback);
    }

    /**
     * With no pairs, get sends the URL unchanged.
     */
    public void getCountryCodes(HttpCallback callback) {
        get(ApiUrls.countryCodeUrl, callback);
    }

    public void sendSms(String countryCode, String phone, HttpCallback callback) {
        postJson(ApiUrls.sendSmsUrl, callback, "countryCode", countryCode, "phone", phone);
    }

    public void verifySms(String countryCode, String phone, String code, HttpCallback callback) {
        postJson(ApiUrls.phoneVerifyUrl, callback, "countryCode", countryCode, "phone", phone, "code", code);
    }

    public void registerPhone(String countryCode, String phone, String code, String password, int serverCountry,
                              HttpCallback callback) {
        postJson(ApiUrls.phoneRegisterUrl, callback, "countryCode", countryCode, "phone", phone, "code", code,
                "password", password, "serverCountry", serverCountry);
    }

    public void changePassword(String countryCode, String phone, String code, String password, HttpCallback callback) {
        postJson(ApiUrls.changePasswordUrl, callback, "countryCode", countryCode, "phone", phone, "code", code,
                "password", password);
    }

    public void bindPhone(String countryCode, String phone, String code, String password, HttpCallback callback) {
        postJson(ApiUrls.phoneBindUrl, callback, "countryCode", countryCode, "phone", phone, "code", code,
                "password", password);
    }

    public void request(HttpCallback callback) {
        get(ApiUrls.getConfigUrl(), callback);
    }

    public void getUserInfo(HttpCallback callback) {
        get(ApiUrls.getAccountUrl(), callback);
    }

    /**
     * get skips a null value, so a null uid means the request has no uid parameter at all.
     */
    public void getBroadcasterInfo(String uid, HttpCallback callback) {
        get(ApiUrls.getAccountV3Url(), callback, "uid", uid);
    }

    public void getAppVersion(HttpCallback callback) {
        get(ApiUrls.getAppVersionUrl(), callback);
    }

    public void getMemberInfo(String uid, HttpCallback callback) {
        get(ApiUrls.chatUserInfoUrl, callback, "uid", uid);
    }

    public void requestAnchorInfo(HttpCallback callback) {
        // Sends an empty "{}" body to the heartbeat URL.
        postJson(ApiUrls.heartbeatUrl, callback);
    }

    /**
     * Values are URL-encoded: a nickname "Ann Lee" goes out as nickname=Ann+Lee, and a null
     * portrait leaves that parameter out.
     */
    public void requestRongToken(String nickname, String portrait, HttpCallback callback) {
        get(ApiUrls.rongCloudTokenUrl, callback, "nickname", nickname, "portrait", portrait);
    }

    public void getRTMToken(HttpCallback callback) {
        get(ApiUrls.rtmTokenUrl, callback);
    }

    /**
     * page 2 and size 20 give ...?page=2&size=20, with '?' before the first pair because the URL
     * has no query yet.
     */
    public void getHotList(int page, int size, HttpCallback callback) {
        get(ApiUrls.getHotListUrl(), callback, "page", page, "size", size);
    }

    public void getOnlineUsers(int page, int size, HttpCallback callback) {
        get(ApiUrls.getRecommendUsersUrl(), callback, "page", page, "size", size);
    }

    /**
     * Paged by offset and limit, unlike the page and size of the hot and online lists.
     */
    public void getBroadcasterFollowList(int offset, int limit, HttpCallback callback) {
        get(ApiUrls.followerListUrl, callback, "offset", offset, "limit", limit);
    }

    public void getUserFollowList(int offset, int limit, HttpCallback callback) {
        get(ApiUrls.followedListUrl, callback, "offset", offset, "limit", limit);
    }

    public void searchHost(String keyword, HttpCallback callback) {
        get(ApiUrls.hostSearchUrl, callback, "keyword", keyword);
    }

    /**
     * state is sent as a JSON number.
     */
    public void follow(String uid, int state, HttpCallback callback) {
        postJson(ApiUrls.likeUrl, callback, "uid", uid, "state", state);
    }

    public void report(String uid, String reason, HttpCallback callback) {
        postJson(ApiUrls.reportUrl, callback, "uid", uid, "reason", reason);
    }

    /**
     * Once the server has taken it, the user is also blocked locally (BlockManager).
     */
    public void addBlacklist(final String uid, final HttpCallback callback) {
        // Wraps the caller's callback so that the local block happens before the caller hears of
        // success.
        postJson(ApiUrls.blockUrl, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The body is parsed here only to read result; a body that does not parse gives
                // null and skips the local block.
                BaseResult res = JsonUtils.fromJson(result, BaseResult.class);
                if (res != null && res.getResult() == 0) {
                    // Only result 0 blocks locally; any other result still reaches the caller as a
                    // success with the raw body.
                    BlockManager.getInstance().block(uid);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                // Failures pass straight through and leave the local block list as it was.
                callback.onFailure(error);
            }
        }, "uid", uid);
    }

    /**
     * All location parts go as strings; a null one is dropped from the body.
     */
    public void uploadLocation(String latitude, String longitude, String country, String adminArea, String locality,
                               HttpCallback callback) {
        postJson(ApiUrls.geographyUrl, callback, "latitude", latitude, "longitude", longitude, "country", country,
                "adminArea", adminArea, "locality", locality);
    }

    /**
     * since is sent as given; a null since sends no such parameter.
     */
    public void getRobotMessages(String since, HttpCallback callback) {
        get(ApiUrls.robotMessageUrl, callback, "since", since);
    }

    // ---- media and uploads

    public void getStorageKey(HttpCallback callback) {
        // "private" is sent as the JSON boolean false, not as a string.
        postJson(ApiUrls.uploadApplyUrl, callback, "private", false);
    }

    /**
     * lockInfo becomes the text true or false in the query.
     */
    public void getMediaList(String type, String uid, boolean lockInfo, HttpCallback callback) {
        get(ApiUrls.mediaUrl, callback, "type", type, "uid", uid, "lock", lockInfo);
    }

    public void uploadMedia(String type, String cover, String url, String name, HttpCallback callback) {
        postJson(ApiUrls.mediaUrl, callback, "type", type, "cover", cover, "url", url, "name", name);
    }

    /**
     * url is ApiUrls.mediaCoverUrl (make the media the cover) or ApiUrls.mediaRemoveUrl.
     */
    public void operateMedia(String url, String mediaId, HttpCallback callback) {
        postJson(url, callback, "mediaId", mediaId);
    }

    /**
     * locked goes as a JSON string, exactly as the caller gives it.
     */
    public void setMediaLock(String mediaId, String locked, HttpCallback callback) {
        postJson(ApiUrls.setMediaLockedUrl, callback, "mediaId", mediaId, "locked", locked);
    }

    public void checkVideoUnlock(String mediaId, String uid, HttpCallback callback) {
        get(ApiUrls.isLockUrl, callback, "mediaId", mediaId, "uid", uid);
    }

    /**
     * diamonds is a JSON number; type and the ids are strings.
     */
    public void buyMedia(String type, String uid, String mediaId, int diamonds, HttpCallback callback) {
        postJson(ApiUrls.payMediaLockedUrl, callback, "type", type, "uid", uid, "mediaId", mediaId, "diamonds", diamonds);
    }

    // ---- invitations and income

    public void getShareInfo(HttpCallback callback) {
        get(ApiUrls.shareUrl, callback);
    }

    public void activateShareCode(String code, HttpCallback callback) {
        postJson(ApiUrls.shareActivateUrl, callback, "code", code);
    }

    /**
     * begin is built into the URL by ApiUrls, so get adds no query pairs.
     */
    public void getProfitHistory(int begin, HttpCallback callback) {
        get(ApiUrls.getProfitHistoryUrl(begin), callback);
    }

    // ---- gifts

    public void getGiftList(HttpCallback callback) {
        get(ApiUrls.giftsUrl, callback);
    }

    public void getGiftInfo(String giftId, HttpCallback callback) {
        get(ApiUrls.giftUrl, callback, "giftId", giftId);
    }

    /**
     * A gift in a video call.
     */
    public void sendGift(String giftId, String targetId, String count, HttpCallback callback) {
        // count is sent as a JSON string, e.g. "3", not as the number 3.
        postJson(ApiUrls.sendGiftUrl, callback, "giftId", giftId, "targetId", targetId, "count", count);
    }

    /**
     * A gift in a chat room; diamonds is the price of one gift.
     */
    public void sendGift(String toUid, String giftId, String count, String diamonds, String roomId, HttpCallback callback) {
        // count and diamonds both go as strings: three gifts at 10 each are sent as count "3" and
        // diamonds "10", not as a total of 30.
        postJson(ApiUrls.sendChatGiftUrl, callback, "toUid", toUid, "giftId", giftId, "count", count,
                "diamonds", diamonds, "roomId", roomId);
    }

    /**
     * The turntable game's price and prizes.
     */
    public void getTurntableCommodity(HttpCallback callback) {
        get(ApiUrls.turntableCommodityUrl, callback);
    }

    /**
     * One turn of the turntable in a call with uid; the answer names the prize.
     */
    public void playGame(String uid, HttpCallback callback) {
        postJson(ApiUrls.gamePlayUrl, callback, "uid", uid);
    }

    // ---- payments

    public void getPaymentList(HttpCallback callback) {
        get(ApiUrls.chargeUrl, callback);
    }

    public void createOrder(String commodityId, String broadcasterId, int payType, int channelId, int couponId,
                            HttpCallback callback) {
        // payType, channelId and couponId are JSON numbers; commodityId and broadcasterId are
        // strings.
        postJson(ApiUrls.createOrderUrl, callback, "commodityId", commodityId, "broadcasterId", broadcasterId,
                "payType", payType, "channelId", channelId, "couponId", couponId);
    }

    /**
     * An order paid on a web payment's page; the answer gives the page's address.
     */
    public void thirdPartyPayment(String commodityId, int payType, String broadcasterId, HttpCallback callback) {
        postJson(ApiUrls.thirdPartyPaymentUrl, callback, "commodityId", commodityId, "payType", payType,
                "broadcasterId", broadcasterId);
    }

    public void getSubscribeList(HttpCallback callback) {
        get(ApiUrls.subscriptionCommoditiesUrl, callback);
    }

    public void createSubscribeOrder(String productId, HttpCallback callback) {
        postJson(ApiUrls.createSubscriptionUrl, callback, "productId", productId);
    }

    /**
     * Reports a purchase event of an order with its revenue as scaled for AppsFlyer and Facebook;
     * result 0 once the order is paid and the event recorded.
     */
    public void reportPurchase(String orderId, String productId, int totalFee, float afRevenue, float fbRevenue,
                               HttpCallback callback) {
        // The revenues are widened to double before they go into the body. A NaN or infinite value
        // makes JSONObject throw, and postJson rethrows that on the calling thread.
        postJson(ApiUrls.behaviorUrl, callback, "event", "purchase", "oid", orderId, "productId", productId,
                "totalFee", totalFee, "afRevenue", (double) afRevenue, "fbRevenue", (double) fbRevenue);
    }

    public void checkCodapayOrder(String txnId, HttpCallback callback) {
        postJson(ApiUrls.codapayVerifyUrl, callback, "txnId", txnId);
    }

    // ---- video calls

    public void videoCall(String uid, HttpCallback callback) {
        postJson(ApiUrls.videoCallUrl, callback, "uid", uid);
    }

    public void getJoinKey(String channel, HttpCallback callback) {
        postJson(ApiUrls.videoJoinUrl, callback, "channel", channel);
    }

    public void createCall(String channel, String joinKey, String expireAt, HttpCallback callback) {
        // expireAt is sent as a string, exactly as given.
        postJson(ApiUrls.createCallUrl, callback, "channel", channel, "joinKey", joinKey, "expireAt", expireAt);
    }

    public void renewKey(String channel, HttpCallback callback) {
        postJson(ApiUrls.renewUrl, callback, "channel", channel);
    }

    public void newUserPay(String channel, HttpCallback callback) {
        postJson(ApiUrls.newUserPayUrl, callback, "channel", channel);
    }

    /**
     * Leaves a connected call; the answer tells what it earned.
     */
    public void endChat(String channel, String reason, HttpCallback callback) {
        postJson(ApiUrls.leaveUrl, callback, "channel", channel, "reason", reason);
    }

    /**
     * Ends a call that was never connected.
     */
    public void cancelCall(String channel, HttpCallback callback) {
        postJson(ApiUrls.cancelUrl, callback, "channel", channel);
    }

    /**
     * Refuses an incoming call; payFlag (null for a plain call) tells for a server-made call whether
     * the user has ever paid.
     */
    public void rejectCall(String channel, String payFlag, String uid, HttpCallback callback) {
        // JSONObject.put with a null value removes the key, so for a plain call the body holds
        // only channel and uid.
        postJson(ApiUrls.refuseUrl, callback, "channel", channel, "payFlag", payFlag, "uid", uid);
    }

    /**
     * Ends whatever call the server still counts this user in.
     */
    public void endLastCall(HttpCallback callback) {
        // Sends "{}"; no channel is named.
        postJson(ApiUrls.endCallUrl, callback);
    }

    /**
     * isNew is an int, sent as text in the query.
     */
    public void requestBroadcaster(int isNew, HttpCallback callback) {
        get(ApiUrls.callAibUrl, callback, "isNew", isNew);
    }

    /**
     * json is the JSON array of the finished calls.
     */
    public void uploadCallRecords(String json, HttpCallback callback) {
        // Unlike postJson, the string is sent unchanged, so it can be a JSON array rather than an
        // object.
        post(ApiUrls.reportVideoUrl, json, callback);
    }

    // ---- chat rooms

    public void createRoom(String roomName, String roomLabel, String note, HttpCallback callback) {
        postJson(ApiUrls.createChatRoomUrl, callback, "roomName", roomName, "roomLabel", roomLabel, "note", note);
    }

    public void updateRoom(String roomId, String roomName, String roomLabel, String note, HttpCallback callback) {
        postJson(ApiUrls.updateRoomInfoUrl, callback, "roomId", roomId, "roomName", roomName, "roomLabel", roomLabel,
                "note", note);
    }

    /**
     * The rooms: type 0 all, 1 the ones the user follows.
     */
    public void getRoomList(int type, HttpCallback callback) {
        get(ApiUrls.chatRoomListUrl, callback, "type", type);
    }

    public void getRoomInfo(String roomId, HttpCallback callback) {
        get(ApiUrls.getChatRoomInfoUrl, callback, "roomId", roomId);
    }

    /**
     * Same name as getOnlineUsers(int, int); a String argument selects this overload, which reads
     * the room's ranking URL.
     */
    public void getOnlineUsers(String roomId, HttpCallback callback) {
        get(ApiUrls.consumeRankingUrl, callback, "roomId", roomId);
    }

    public void getMicUsers(String roomId, HttpCallback callback) {
        get(ApiUrls.upMicInfoUrl, callback, "roomId", roomId);
    }

    public void getChatRoomKey(String roomId, HttpCallback callback) {
        get(ApiUrls.chatroomKeyUrl, callback, "roomId", roomId);
    }

    /**
     * index goes as a JSON string.
     */
    public void upMic(String roomId, String index, HttpCallback callback) {
        postJson(ApiUrls.requestUpMicUrl, callback, "roomId", roomId, "index", index);
    }

    public void downMic(String roomId, String index, HttpCallback callback) {
        postJson(ApiUrls.requestDownMicUrl, callback, "roomId", roomId, "index", index);
    }

    public void updateUpMicTime(String roomId, HttpCallback callback) {
        postJson(ApiUrls.updateUpMikeTimeUrl, callback, "roomId", roomId);
    }

    /**
     * isFollow is sent as a string flag.
     */
    public void followRoom(String roomId, String isFollow, HttpCallback callback) {
        postJson(ApiUrls.followRoomUrl, callback, "roomId", roomId, "isFollow", isFollow);
    }

    public void exitRoom(String roomId, HttpCallback callback) {
        postJson(ApiUrls.leaveChatroomUrl, callback, "roomId", roomId);
    }

    // ---- transport

    /**
     * POSTs json as it is to url.
     */
    public void post(String url, String json, HttpCallback callback) {
        // Public so that callers with ready JSON, such as uploadCallRecords, skip building a
        // JSONObject.
        send("POST", url, json, callback);
    }

    /**
     * fields alternate name and value: ("uid", "7", "state", 1) gives {"uid":"7","state":1}. An
     * odd count throws ArrayIndexOutOfBoundsException and a non-String name ClassCastException,
     * both on the caller's thread before anything is sent.
     */
    private void postJson(String url, HttpCallback callback, Object... fields) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                // A later pair with the same name replaces the earlier one; a null value removes
                // the name.
                body.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            // JSONObject throws here for a null name or a NaN or infinite number; wrapping it in
            // an unchecked exception means endpoint methods need no throws clause.
            throw new IllegalArgumentException(e);
        }
        send("POST", url, body.toString(), callback);
    }

    /**
     * query alternates name and value like postJson's fields. Names are appended unencoded, values
     * URL-encoded as UTF-8, and null values skipped.
     */
    private void get(String url, HttpCallback callback, Object... query) {
        StringBuilder sb = new StringBuilder(url);
        try {
            for (int i = 0; i < query.length; i += 2) {
                if (query[i + 1] == null) {
                    continue;
                }
                // Checks the builder, not the original url, so a URL that already has a query, and
                // every pair after the first, gets '&': .../list?x=1 plus type 0 gives
                // .../list?x=1&type=0.
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(query[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(query[i + 1]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
        // A null body tells send not to write one.
        send("GET", sb.toString(), null, callback);
    }

    private void send(final String method, final String url, final String body, final HttpCallback callback) {
        // The key is read now: a request sent just before logging out still carries it.
        final String apiKey = PrefsManager.getInstance().getString("apikey");
        ThreadUtil.INSTANCE.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // resolve runs here on the worker thread, so api.origin is read anew for every
                // request; a malformed URL throws an IOException and ends as a -1 failure.
                connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
                connection.setRequestMethod(method);
                // 15 s to connect and 30 s to read; a timeout is an IOException and ends as a -1
                // failure.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // Without a stored key, for example before login, no apikey header is sent at all.
                if (!TextUtils.isEmpty(apiKey)) {
                    connection.setRequestProperty("apikey", apiKey);
                }
                // Only POSTs have a body; setDoOutput has to come before getOutputStream.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // try-with-resources closes the output stream before the response is read.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                // HttpURLConnection throws from getInputStream for codes of 400 and up, so their
                // body is read from the error stream, which may be null.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String text = in == null ? "" : readAll(in);
                // Only 2xx counts as success; a 3xx that was not followed reads the normal stream
                // but still goes to onFailure.
                if (code >= 200 && code < 300) {
                    mainHandler.post(() -> callback.onSuccess(text));
                } else {
                    // The message is the body when there is one, otherwise the status line's text,
                    // such as "Not Found" for a 404 with an empty body.
                    fail(callback, code, TextUtils.isEmpty(text) ? connection.getResponseMessage() : text);
                }
            } catch (IOException e) {
                // Network, timeout and URL errors all give code -1 with the exception's text.
                fail(callback, -1, e.toString());
            } finally {
                if (connection != null) {
                    // Runs on every path and releases the connection once its streams have been
                    // read.
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * code is stored as an Integer in the map, so handlers read it as a number, not as text.
     */
    private void fail(HttpCallback callback, int code, String message) {
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("message", message);
        mainHandler.post(() -> callback.onFailure(error));
    }

    /**
     * The address a request for url goes to: url itself, or, when api.origin is set, that origin
     * with url's path and query.
     */
    public static String resolve(String url) throws IOException {
        // Read on each call, so setting or clearing the property takes effect from the next
        // request.
        String origin = System.getProperty("api.origin");
        if (TextUtils.isEmpty(origin)) {
            return url;
        }
        // Only one trailing slash is trimmed, so the origin and the path's own leading slash do
        // not make a double slash.
        if (origin.endsWith("/")) {
            origin = origin.substring(0, origin.length() - 1);
        }
        // getFile is the path plus the query: a url whose path is /api/list with query page=1
        // becomes the origin followed by /api/list?page=1, and any #fragment is dropped.
        return origin + new URL(url).getFile();
    }

    /**
     * Closes the stream it is given, whether reading succeeds or fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decodes once at the end, so a multi-byte UTF-8 character split across two 8192-byte
            // reads still decodes correctly.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
