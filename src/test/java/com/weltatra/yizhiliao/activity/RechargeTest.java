/*
 * Walks the diamond top-up and VIP package flows from the home screen against the test server,
 * checking what the app shows, the orders the server records and the screens it starts. Helpers
 * open the screens in order: topUp and packages wait for their data, buy taps a pack and waits
 * until the order exists both on the server and in the pay_orders preference, and purchase then
 * hands the store's result over as a broadcast. Static state outlives a test, so the @Before
 * resets ActivityInitHelper's client and handlers and the @After resets AccountActivity.isResumed.
 * Web payments go through WebActivity, whose WebViewClient is driven directly with the completion
 * address.
 */
package com.weltatra.yizhiliao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.JsonObject;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.pay.ActivityInitHelper;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imlib.RongHub;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Top-up, payment choice, web payment and VIP packages from the app's start. Play Billing finds no
 * store here; a purchase reaches the app only as the Play store hands it over: a test's broadcast
 * to the billing library, which passes it to the listener ActivityInitHelper registered.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends ServerTest {

    /** MainActivity connects billing once per process; each test's application gets its own client. */
    @Before
    public void newBillingClient() throws Exception {
        // Both fields are static, so get and set take null as the instance; a renamed field makes
        // this setup throw NoSuchFieldException and fail every test here.
        Field client = ActivityInitHelper.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        // The handler list is cleared in place, so it must be a mutable list.
        Field handlers = ActivityInitHelper.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((List<?>) handlers.get(null)).clear();
    }

    /** The top-up screens a test leaves open would count as busy (AppUtil.isInVideoCall) in the next tests. */
    @After
    public void leaveTopUp() {
        // @After runs after a failing test too, so one failure does not leave the flag set for the
        // tests that follow.
        AccountActivity.isResumed = false;
    }

    @Test
    public void topUpShowsThePacksWithStorePricesOrdersThroughPlayAndReports() throws Exception {
        AccountActivity account = topUp(home(false)).get();
        // The signed-in balance is 60; pack 0 carries the VIP label and pack 1 does not.
        assertEquals("60", text(account, R.id.balanceTv));
        assertEquals("$1.99", text(pack(account, 0), R.id.txt_price));
        assertEquals(View.VISIBLE, pack(account, 0).findViewById(R.id.txt_vip).getVisibility());
        assertEquals(View.GONE, pack(account, 1).findViewById(R.id.txt_vip).getVisibility());

        // the store's local prices, as ActivityInitHelper posts them once the store answers
        account.doHandler(Message.obtain(null, 24091, Collections.singletonList(new SkuDetails(
                "{\"productId\":\"diamond_100\",\"type\":\"inapp\",\"price\":\"Rp 30.000\",\"title\":\"100\"}"))));
        // Idling the main looper runs what doHandler posted, after which pack 0 shows the store's
        // price in place of $1.99.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rp 30.000", text(pack(account, 0), R.id.txt_price));

        JsonObject order = buy(account, 0);
        // totalFee is in cents: $1.99 is recorded as 199.
        assertEquals("199", order.get("totalFee").getAsString());
        waitFor(() -> dialog("Google Pay is not available") != null);
        // With no store present the unavailable dialog appears and the order stays unpaid.
        assertFalse(order.get("paid").getAsBoolean());

        click(account, R.id.top_bar_rightImg);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(report).clickOnItem(2);
        // Item 2 of the report list sends the report; its toast is the second toast shown in this
        // test.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Report sent. Thank you.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlayPurchaseIsCreditedReportedAndShowsTheSuccessScreenOnlyOnceBought() throws Exception {
        ActivityController<AccountActivity> controller = topUp(home(false));
        AccountActivity account = controller.get();
        JsonObject order = buy(account, 0);

        // cancelled, then pending: nothing is notified; then bought
        purchase(1, "diamond_100", order, 0);
        // Response code 1 is the billing library's user-cancelled code, and the pending state 4
        // that follows starts nothing either.
        assertEquals("", AccountActivity.commodityId);
        purchase(0, "diamond_100", order, 4);
        purchase(0, "diamond_100", order, 0);
        // Only the bought result starts the success screen.
        Intent success = nextStarted(account);
        assertEquals(RechargeSuccesActivity.class.getName(), success.getComponent().getClassName());
        // diamond_100 takes the balance from 60 to 160, and the VIP line then shows an end date.
        waitFor(() -> "160".equals(text(account, R.id.balanceTv)));
        assertEquals(View.VISIBLE, account.findViewById(R.id.vipImg).getVisibility());
        assertTrue(text(account, R.id.vipDescTv).startsWith("VIP until "));
        // Both steps are awaited together: the order reported on the server and its oid gone from
        // pay_orders.
        waitFor(() -> order.get("reported").getAsBoolean()
                && !PrefsManager.getInstance().getString("pay_orders").contains(order.get("oid").getAsString()));
        RechargeSuccesActivity screen = Robolectric.buildActivity(RechargeSuccesActivity.class, success).setup().get();
        // The line read is the second child of the fragment container's parent, the text beside
        // the container.
        View line = ((ViewGroup) screen.findViewById(R.id.fragmentContainer).getParent()).getChildAt(1);
        assertEquals("Recharge successful", ((TextView) line).getText().toString());

        // back from the success screen, the next purchase lands here too
        controller.pause().stop().restart().resume();
        JsonObject second = buy(account, 1);
        purchase(0, "diamond_550", second, 0);
        assertEquals(RechargeSuccesActivity.class.getName(), nextStarted(account).getComponent().getClassName());
        // 160 plus 550 from diamond_550 gives 710.
        waitFor(() -> "710".equals(text(account, R.id.balanceTv)));
    }

    @Test
    public void severalPaymentsOpenThePaymentChoiceWhereAWebPaymentOpensItsPage() throws Exception {
        // On the Indonesian region a pack offers two payment ways, so tapping it opens
        // PaySelectActivity.
        PaySelectActivity select = paySelect(topUp(home(true)).get());
        ListView list = select.findViewById(R.id.list_payments);
        // Each row joins the channel name and its price with two spaces.
        assertEquals("Google Play  $1.99", list.getAdapter().getItem(0));
        assertEquals("Codapay  $1.79", list.getAdapter().getItem(1));

        clickRow(list, 1);
        Intent page = nextStarted(select);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        JsonObject order = orders().get(0);
        // Codapay's $1.79 is recorded as 179, and the page URL ends with the order's txnId.
        assertEquals("179", order.get("totalFee").getAsString());
        assertTrue(page.getStringExtra("url").endsWith("txn_id=" + order.get("txnId").getAsString()));

        clickRow(list, 0);
        waitFor(() -> dialog("Google Pay tidak tersedia") != null);
        // The Google Play row creates a second order, for diamond_100, and shows the unavailable
        // dialog in Indonesian.
        assertEquals("diamond_100", orders().get(1).get("productId").getAsString());

        click(select, R.id.top_bar_rightImg);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Report item 0 sends the report here, and the toast comes in the chosen language.
        waitFor(() -> "Laporan terkirim. Terima kasih.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theWebPaymentPageIsVerifiedOnCompletionAndTheRechargePushEndsIt() throws Exception {
        MainActivity home = home(true);
        PaySelectActivity select = paySelect(topUp(home).get());
        clickRow(select.findViewById(R.id.list_payments), 1);
        Intent page = nextStarted(select);
        String txnId = orders().get(0).get("txnId").getAsString();

        // a completion address without its query part still asks the server, which refuses it
        WebActivity bare = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // Only the WebViewClient is called, with no page load, so the activity reacts to the URL
        // string alone.
        shadowOf(bare.webview).getWebViewClient().shouldOverrideUrlLoading(bare.webview,
                "https://airtime.codapayments.com/airtime/complete");
        waitFor(bare::isFinishing);

        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // A fresh WebActivity loads the url extra first.
        assertEquals(page.getStringExtra("url"), shadowOf(web.webview).getLastLoadedUrl());
        complete(web, txnId);
        waitFor(web::isFinishing);
        // An unpaid order fails the server's check and the page closes with a toast.
        assertEquals("payment not completed", ShadowToast.getTextOfLatestToast());

        // Once the txnId is marked paid the next check passes, and the balance becomes 60 + 100 =
        // 160.
        server.pay.markPaid(txnId);
        WebActivity paid = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        complete(paid, txnId);
        assertEquals(RechargeSuccesActivity.class.getName(), nextStarted(paid).getComponent().getClassName());
        assertTrue(paid.isFinishing());
        assertEquals(160, (int) MyApplication.getUserInfo().getDeposit());

        WebActivity pushed = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        String uid = PrefsManager.getInstance().getUserId();
        // The push carries the order's oid and the new deposit in its extra and goes to the
        // signed-in user's tag, which ends the open payment page.
        TextMessage push = TextMessage.obtain("{\"contentType\":20,\"content\":\"Recharge done\"}");
        push.setExtra("{\"oid\":\"" + orders().get(0).get("oid").getAsString() + "\",\"deposit\":160}");
        RongHub.connect("system", (message, left) -> false);
        RongHub.send("system", Conversation.ConversationType.SYSTEM, RongChatManager.getLocaleTag() + uid, push);
        assertEquals(RechargeSuccesActivity.class.getName(), nextStarted(pushed).getComponent().getClassName());
        assertTrue(pushed.isFinishing());
        // The pushed order is reported to the server afterwards.
        waitFor(() -> orders().get(0).get("reported").getAsBoolean());
    }

    @Test
    public void packagesSubscribeThroughPlayAndAreRefusedWhileOneIsValid() throws Exception {
        MainActivity home = home(false);
        ActivityController<AccountVipActivity> controller = packages(home);
        AccountVipActivity vip = controller.get();
        assertEquals("14.99 / month", text(vip, R.id.txt_month));
        click(vip, R.id.btn_subscribe_week);
        // Without a store the weekly subscription fails, though its vip_week order is already on
        // the server.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed purchase"));
        JsonObject order = orders().get(0);
        assertEquals("vip_week", order.get("productId").getAsString());

        // the user left the screen while paying and came back
        controller.pause().stop().restart().resume();
        // The bought result arrives after the restart and still closes the package screen.
        purchase(0, "vip_week", order, 0);
        waitFor(vip::isFinishing);
        assertEquals(1, MyApplication.getUserInfo().getIsValid());
        assertEquals(1, MyApplication.getUserInfo().getLevel());
        long left = Long.parseLong(MyApplication.getUserInfo().getEndDate()) - System.currentTimeMillis();
        // The end date is about 7 days ahead: 604,800,000 ms less the time elapsed, divided by
        // 86,400,000 and rounded, gives 7.
        assertEquals(7, Math.round(left / 86400000.0));

        AccountVipActivity again = packages(home).get();
        click(again, R.id.btn_subscribe_month);
        // While a package is valid the new subscription is refused before any order is made, so
        // the server still holds one.
        assertEquals("Your subscription has not expired yet", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders().size());
    }

    @Test
    public void aPackageBoughtOnTheVipScreenStaysOneWhenItLandsOnTheTopUpScreen() throws Exception {
        MainActivity home = home(false);
        AccountVipActivity vip = packages(home).get();
        click(vip, R.id.btn_subscribe_month);
        // The order must exist before the screen is left; the purchase result is then delivered
        // with the VIP screen closed.
        waitFor(() -> orders().size() == 1);
        click(vip, R.id.top_bar_backImg);

        AccountActivity account = topUp(home).get();
        purchase(0, "vip_month", orders().get(0), 0);
        nextStarted(account);
        // The top-up screen takes the package result: the package icon appears, level becomes 2,
        // and the diamond balance stays at 60.
        waitFor(() -> account.findViewById(R.id.img_package).getVisibility() == View.VISIBLE);
        assertEquals(2, MyApplication.getUserInfo().getLevel());
        assertEquals("60", text(account, R.id.balanceTv));
    }

    /** Signs in (on the Indonesian region when asked) and opens the home screen. */
    private static MainActivity home(boolean indonesia) {
        if (indonesia) {
            // The login screen is built only for its language switch; signIn follows in both
            // cases.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, R.id.btn_change_language);
            click(login, R.id.indisaLayout);
        }
        return Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
    }

    /** The home tab's top-up button, with the packs loaded. */
    private static ActivityController<AccountActivity> topUp(MainActivity home) {
        // The click only records the intent; AccountActivity is built from it and kept as a
        // controller so tests can pause and resume it.
        click(home, R.id.btn_first_account);
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class,
                nextStarted(home)).setup();
        GridView grid = controller.get().findViewById(R.id.gridview);
        // Two packs mark the grid as loaded; every test here relies on exactly two.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        return controller;
    }

    /** The Me tab's packages row, with the plans loaded. */
    private static ActivityController<AccountVipActivity> packages(MainActivity home) {
        click(home, R.id.main3_layout);
        click(home, R.id.ll_package);
        ActivityController<AccountVipActivity> controller = Robolectric.buildActivity(AccountVipActivity.class,
                nextStarted(home)).setup();
        // The weekly price text marks that the plans have arrived.
        waitFor(() -> "4.99 / week".equals(text(controller.get(), R.id.txt_week)));
        return controller;
    }

    private static PaySelectActivity paySelect(AccountActivity account) {
        // Tapping pack 0 on the Indonesian region starts the payment choice.
        clickRow(account.findViewById(R.id.gridview), 0);
        return Robolectric.buildActivity(PaySelectActivity.class, nextStarted(account)).setup().get();
    }

    /** Taps a pack; the order is the one the server then holds, once the app has recorded it. */
    private static JsonObject buy(AccountActivity account, int position) {
        // The count before the tap is the index of the new order: with one earlier order,
        // orders().get(1) is returned.
        int before = orders().size();
        clickRow(account.findViewById(R.id.gridview), position);
        // The pay_orders check makes sure the app has saved the order locally before a purchase
        // result for it is sent.
        waitFor(() -> orders().size() > before && PrefsManager.getInstance().getString("pay_orders")
                .contains(orders().get(before).get("oid").getAsString()));
        return orders().get(before);
    }

    private static List<JsonObject> orders() {
        return server.pay.orders(PrefsManager.getInstance().getUserId());
    }

    private static void clickRow(AdapterView<?> list, int position) {
        // A null view is enough for the item click listener, and the position doubles as the id;
        // idling then runs the work the click posted.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Play store hands over a purchase result (response code; purchase state 0 bought, 4 pending)
     * for the order, as it does after its purchase sheet.
     */
    private static void purchase(int responseCode, String productId, JsonObject order, int state) throws Exception {
        // The oid appears both in orderId after the GPA. prefix and in the profile id field, next
        // to the signed-in user id.
        JSONObject json = new JSONObject().put("orderId", "GPA." + order.get("oid").getAsString())
                .put("packageName", "com.live.heyoar").put("productId", productId).put("purchaseState", state)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", "token-" + System.nanoTime())
                .put("obfuscatedAccountId", PrefsManager.getInstance().getUserId())
                .put("obfuscatedProfileId", order.get("oid").getAsString()).put("acknowledged", false);
        // The result goes out as the broadcast the billing library listens for, with one purchase
        // and one placeholder signature; idling lets the listener run before this method returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", responseCode)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(json.toString())))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(List.of("signature"))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payment page goes on to Codapay's completion address. */
    private static void complete(WebActivity web, String txnId) {
        // TxnId in the query names the order to check; OrderId is a fixed value.
        shadowOf(web.webview).getWebViewClient().shouldOverrideUrlLoading(web.webview,
                "https://airtime.codapayments.com/airtime/complete?TxnId=" + txnId + "&OrderId=1");
    }

    private static AlertDialog dialog(String text) {
        // Scans every dialog shown so far and keeps one still showing whose message contains the
        // text; it returns null until such a dialog appears.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static View pack(AccountActivity account, int position) {
        GridView grid = account.findViewById(R.id.gridview);
        // A null convertView makes the adapter build a new view from its current data, so price
        // updates show without touching the cell on screen.
        return grid.getAdapter().getView(position, null, grid);
    }
}
