/*
 * Robolectric tests for the info rows of the user's own page and the screens they open: account,
 * call price, income, invite, settings, phone binding, online hours and customer service. Each
 * test starts from me(...) in MeTest and clicks a row. It then either checks the started intent or
 * builds the opened activity from it with Robolectric and drives that activity. Server state is
 * read and changed through account() and server, and the app's cached copy through
 * MyApplication.getUserInfo(), so saves are usually checked in both places.
 * controller.pause().resume() makes the home page show updated data again.
 */
package com.weltatra.yizhiliao.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.AccountVipActivity;
import com.weltatra.yizhiliao.activity.ChargeActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.IncomeActivity;
import com.weltatra.yizhiliao.activity.InviteActivity;
import com.weltatra.yizhiliao.activity.InviteCodeActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.RankActivity;
import com.weltatra.yizhiliao.activity.SettingActivity;
import com.weltatra.yizhiliao.activity.phone.ReBindActivity;
import com.weltatra.yizhiliao.activity.phone.SendSmsActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Gifts;

@RunWith(RobolectricTestRunner.class)
public class SelfChildInfoFragmentTest extends MeTest {

    @Test
    public void infoPageShowsTheAccountAndOpensItsScreens() {
        MainActivity home = me(true);
        // The account figure arrives asynchronously, so it is awaited before the other rows are
        // read directly.
        waitFor(() -> "60".equals(text(home, R.id.myAccountTv)));
        assertEquals("0", text(home, R.id.myIncomeTv));
        assertEquals("Not set", text(home, R.id.mychargeTv));
        assertEquals("Online 20:00 - 23:00", text(home, R.id.onlineTv));
        assertEquals(View.VISIBLE, home.findViewById(R.id.chargetLayout).getVisibility());
        // Each row pairs a clickable layout id with the activity its click must start.
        Object[][] rows = {{R.id.AccountLayout, AccountActivity.class}, {R.id.chargetLayout, ChargeActivity.class},
                {R.id.incomeLayout, IncomeActivity.class}, {R.id.inviteLayout, InviteActivity.class},
                {R.id.toInviteLayout, InviteCodeActivity.class}, {R.id.ll_package, AccountVipActivity.class},
                {R.id.setLayout, SettingActivity.class}, {R.id.view_ranking_list, RankActivity.class},
                {R.id.phoneLayout, SendSmsActivity.class}};
        for (Object[] row : rows) {
            click(home, (Integer) row[0]);
            Intent opened = nextStarted(home);
            assertEquals(((Class<?>) row[1]).getName(), opened.getComponent().getClassName());
            // The call-price screen is given the user as a Broadcaster, so its uid must be the
            // signed-in user id.
            if (row[1] == ChargeActivity.class) {
                assertEquals(PrefsManager.getInstance().getUserId(),
                        ((Broadcaster) opened.getSerializableExtra("intend_data")).getUid());
            } else if (row[1] == SendSmsActivity.class) {
                assertEquals(SendSmsActivity.MODE_BIND, opened.getStringExtra("intend_data"));
            }
        }

        // A phone and a nickname containing an ampersand are put on the server. A pull to refresh
        // then brings them into the app, so the next checks see a bound phone and an awkward name.
        account().addProperty("phone", "6281234");
        account().addProperty("nickname", "Rina & Co");
        IndexFrgTest.pull(page(home, SelfNewFragment.class).getView().findViewById(R.id.swipyRefreshLayout), true);
        waitFor(() -> "Rina & Co".equals(MyApplication.getUserInfo().getNickname()));
        click(home, R.id.phoneLayout);
        // With a phone bound, the same row opens the rebind screen instead.
        assertEquals(ReBindActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        click(home, R.id.customer_service);
        sheet(0);
        // getQueryParameter decodes the value, so finding the whole name shows the "&" was encoded
        // when the message link was built rather than splitting the query.
        assertTrue(nextStarted(home).getData().getQueryParameter("text").contains("\nName:Rina & Co\n"));
        click(home, R.id.customer_service);
        sheet(2);
        Intent chat = nextStarted(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10000", chat.getStringExtra("intend_data"));
    }

    @Test
    public void rowsThatNeedTheProfileSaySoWhileItIsMissing() throws Exception {
        MainActivity home = me(false);
        ThreadPoolExecutor requests = workers();
        // Waiting until the request pool is idle means no in-flight profile fetch can restore the
        // user info after it is cleared below.
        waitFor(() -> requests.getActiveCount() == 0);
        MyApplication.setUserInfo(null);
        // Each of these rows needs the profile. With it null, a click must show exactly one
        // network-error toast and start nothing.
        for (int row : new int[]{R.id.customer_service, R.id.phoneLayout, R.id.serviceImg}) {
            int shown = ShadowToast.shownToastCount();
            click(home, row);
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void phoneRowOfABoundPhoneChangesTheNumberBySmsCode() {
        signIn();
        account().addProperty("phone", "6281234");
        PrefsManager.getInstance().remove("apikey");
        // The page is built only after the account has a phone, so the phone row leads to the
        // rebind screen.
        MainActivity home = me(false);
        click(home, R.id.phoneLayout);
        ReBindActivity rebind = Robolectric.buildActivity(ReBindActivity.class, nextStarted(home)).setup().get();
        assertEquals("Change phone", text(rebind, R.id.top_bar_titleTv));
        // The country list loads asynchronously and is awaited before a number is entered.
        waitFor(() -> ((Spinner) rebind.findViewById(R.id.sp_country)).getCount() > 0);
        ((EditText) rebind.findViewById(R.id.et_phone)).setText("81235");
        click(rebind, R.id.btn_send_code);
        // The typed "81235" is sent as "6281235", so "62" is put in front of the typed digits. The
        // test then reads the issued code from the server.
        waitFor(() -> server.accounts.smsCodes.containsKey("6281235"));
        ((EditText) rebind.findViewById(R.id.et_code)).setText(server.accounts.smsCodes.get("6281235"));
        ((EditText) rebind.findViewById(R.id.et_password)).setText("secret");
        click(rebind, R.id.btn_confirm);
        waitFor(rebind::isFinishing);
        // Both the server account and the cached user must hold the new number.
        assertEquals("6281235", account().get("phone").getAsString());
        assertEquals("6281235", MyApplication.getUserInfo().getPhone());
    }

    @Test
    public void onlineHoursArePickedAndSavedToTheAccount() {
        MainActivity home = me(true);
        // Waits for the loaded profile (auth 2) before tapping the online row.
        waitFor(() -> MyApplication.getUserInfo().getAuth() == 2);
        click(home, R.id.onlineLayout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) popup.getContentView().findViewById(R.id.np_online_time)).setValue(9);
        ((NumberPicker) popup.getContentView().findViewById(R.id.np_offline_time)).setValue(18);
        popup.getContentView().findViewById(R.id.btn_time_ok).performClick();
        waitFor(() -> !popup.isShowing());
        // Hours 9 and 18 are shown zero-padded as 09:00 and 18:00, and the raw picker values are
        // stored as the options.
        assertEquals("Online 09:00 - 18:00", text(home, R.id.onlineTv));
        assertEquals(9, account().get("preferOnlineOption").getAsInt());
        assertEquals(18, account().get("preferOfflineOption").getAsInt());
    }

    @Test
    public void callPriceScreenSavesTheNewPrice() {
        MainActivity home = me(true);
        click(home, R.id.chargetLayout);
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, nextStarted(home)).setup().get();
        // A fresh account starts with a price of 0.
        assertEquals("0 diamonds/min", text(charge, R.id.priceTv));
        ((EditText) charge.findViewById(R.id.et_price)).setText("45");
        click(charge, R.id.btn_save);
        waitFor(() -> "45 diamonds/min".equals(text(charge, R.id.priceTv)));
        assertEquals(45, account().get("charge").getAsInt());
        assertEquals(45, MyApplication.getUserInfo().getCharge());
        // After a pause and resume, the home page row shows the saved price as well.
        controller.pause().resume();
        assertEquals("45 diamonds/min", text(home, R.id.mychargeTv));
    }

    @Test
    public void incomeScreenListsWhatTheUserEarnedNewestFirst() throws Exception {
        MainActivity home = me(true);
        // Account 100002 is funded with 100 and pays 30 then 20 to the user, which leaves two
        // income entries.
        JsonObject fan = account("100002");
        fan.addProperty("deposit", 100);
        Gifts.pay(fan, account(), 30);
        Gifts.pay(fan, account(), 20);
        click(home, R.id.incomeLayout);
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class, nextStarted(home)).setup().get();
        ListView list = income.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Newest first: row 0 is the later +20 and row 1 the earlier +30.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(i == 0 ? "+20" : "+30", ((TextView) row.findViewById(R.id.txt_diamonds)).getText().toString());
        }
    }

    /** The label of an info row: its first view. */
    private static String label(MainActivity home, int row) {
        // The casts assume the row is a ViewGroup whose first child is a TextView; any other
        // layout throws ClassCastException.
        return ((TextView) ((ViewGroup) home.findViewById(row)).getChildAt(0)).getText().toString();
    }

    @Test
    public void inviteShowsTheOwnCodeAndAnotherUsersCodeActivatesTheAccountOnce() {
        MainActivity home = me(false);
        click(home, R.id.inviteLayout);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, nextStarted(home)).setup().get();
        // The own code is the user id in base 36, upper-cased; for example, id 100001 gives
        // "255T".
        String code = Long.toString(Long.parseLong(PrefsManager.getInstance().getUserId()), 36).toUpperCase(Locale.US);
        waitFor(() -> code.equals(text(invite, R.id.txt_code)));
        // The invite screen's title must match the label of the row that opened it.
        assertEquals(text(invite, R.id.top_bar_titleTv), label(home, R.id.inviteLayout));
        assertEquals("Friends invited: 0", text(invite, R.id.txt_invited));
        click(invite, R.id.btn_share);
        // The share goes through a chooser, so the real share intent is its EXTRA_INTENT.
        Intent share = nextStarted(invite).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share.html?code=" + code));

        click(home, R.id.toInviteLayout);
        Intent enter = nextStarted(home);
        InviteCodeActivity first = Robolectric.buildActivity(InviteCodeActivity.class, enter).setup().get();
        assertEquals(text(first, R.id.top_bar_titleTv), label(home, R.id.toInviteLayout));
        ((EditText) first.findViewById(R.id.et_code)).setText(code);
        // The user's own code is refused as unknown.
        click(first, R.id.btn_confirm);
        waitFor(() -> "no such invitation code".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) first.findViewById(R.id.et_code)).setText(Long.toString(100001, 36));
        click(first, R.id.btn_confirm);
        waitFor(first::isFinishing);
        assertEquals("100001", account().get("inviter").getAsString());
        controller.pause().resume();
        // After a pause and resume, the enter-code row is hidden once an inviter is set.
        assertEquals(View.GONE, home.findViewById(R.id.toInviteLayout).getVisibility());

        // A second screen built from the same intent must refuse a further code (100002, "255u")
        // and stay open.
        InviteCodeActivity again = Robolectric.buildActivity(InviteCodeActivity.class, enter).setup().get();
        ((EditText) again.findViewById(R.id.et_code)).setText(Long.toString(100002, 36));
        click(again, R.id.btn_confirm);
        waitFor(() -> "an invitation code was already entered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void settingsLanguageRowPicksTheRegionAndTheLanguage() {
        MainActivity home = me(false);
        click(home, R.id.setLayout);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted(home)).setup().get();
        // One tap on this row sets the server-country preference, the language preference and the
        // default locale together.
        click(settings, R.id.arLayout);
        assertEquals(2, PrefsManager.getInstance().getInt("serverCountry"));
        assertEquals("2", PrefsManager.getInstance().getString("language"));
        assertEquals("ar", Locale.getDefault().getLanguage());
    }
}
