/*
 * Drives the search flow end to end under Robolectric against the test server that ServerTest
 * provides. The home screen's top-bar icon must start SearchActivity exactly once. The search
 * screen rejects an empty query with a toast. It lists hosts whose names contain the text, and it
 * finds a host by an ID with spaces around it. Tapping a result opens that host's profile, with
 * the ID passed in the "intend_data" extra.
 */
package com.weltatra.yizhiliao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.fragments.IndexFrg;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ServerTest {

    @Test
    public void theSearchIconOpensSearchOnceWhichFindsHostsByIdOrName() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        // The icon is clicked in every IndexFrg the manager holds, so the assertNull below also
        // proves that several pages do not open search twice.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof IndexFrg) {
                page.getView().findViewById(R.id.top_bar_backImg).performClick();
            }
        }
        // Runs the queued click work on the main looper; without it, no started activity would be
        // recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = nextStarted(home);
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        ListView results = search.findViewById(R.id.listview);
        click(search, R.id.btn_search);
        // The field is still empty here, so the search button only shows a toast.
        assertEquals("Enter an ID or a name to search", ShadowToast.getTextOfLatestToast());

        // The upper-case "AY" matches "Ayu" and "Layla", so name matching ignores case and matches
        // inside the name; the results are expected in that order.
        find(search, "AY");
        // Results arrive from the server off the click, so the count is polled rather than read at
        // once.
        waitFor(() -> results.getCount() == 2);
        assertEquals("Ayu", ((Broadcaster) results.getItemAtPosition(0)).getNickname());
        assertEquals("Layla", ((Broadcaster) results.getItemAtPosition(1)).getNickname());
        // The padded ID must still give exactly one hit, which shows the query is trimmed before
        // it is sent.
        find(search, " 100004 ");
        waitFor(() -> results.getCount() == 1);
        shadowOf(results).performItemClick(0);
        Intent profile = nextStarted(search);
        assertEquals(MemberInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("100004", profile.getStringExtra("intend_data"));
    }

    /**
     * Types the text into the search field and presses the search button; it does not wait for
     * results.
     */
    private static void find(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        click(search, R.id.btn_search);
    }
}
