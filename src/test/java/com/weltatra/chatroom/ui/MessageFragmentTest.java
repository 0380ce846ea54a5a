/*
 * Drives the messages tab of the main screen under Robolectric, using the IM senders and the chat
 * store ImTest sets up. Conversations appear with unread counts and a tab badge, and opening one
 * clears its count. Rows can be deleted one at a time, or marked read or cleared through the
 * top-bar menu. A reload changes the shown rows only once its records reach the main thread. Each
 * test first calls openMessagesTab, which also stores the MessageFragment that the helpers read.
 */
package com.weltatra.chatroom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.chat.ImTest;
import com.weltatra.yizhiliao.data.local.ChatDatabase;


import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest extends ImTest {

    /**
     * Set by openMessagesTab; rows(), menu() and the assertions read its view.
     */
    private MessageFragment list;

    @Test
    public void conversationsShowUnreadCountsAndOpeningOneMarksItRead() {
        openMessagesTab();
        connect("100001");
        connect("100003");
        send("100001", "Ayu", text("hello"));
        send("100001", "Ayu", text("are you there?"));
        send("100003", null, text("hi"));
        // The badge shows 3 as the unread total: two messages from 100001 plus one from 100003.
        waitFor(() -> rows().getChildCount() == 2 && "3".equals(badge()));
        // the sender who came without a name was looked up at the server
        assertEquals("Mai", text(0, R.id.txt_nickname));
        // Row 0 is the conversation with the latest message, here 100003's "hi"; Ayu's two
        // messages put her in row 1 with 2 unread.
        assertEquals("hi", text(0, R.id.txt_message));
        assertEquals("1", text(0, R.id.txt_unread));
        assertEquals("Ayu", text(1, R.id.txt_nickname));
        assertEquals("2", text(1, R.id.txt_unread));

        // Opening Ayu's row starts ChatActivity with her id as "intend_data" and clears her unread
        // count in the store, so the badge falls from 3 to the 1 that 100003 still holds.
        rows().getChildAt(1).performClick();
        Intent chat = nextStarted(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("100001", chat.getStringExtra("intend_data"));
        assertEquals(0, ChatDatabase.getInstance().getUnreadCount("100001"));
        waitFor(() -> "1".equals(badge()));
    }

    @Test
    public void deleteOneMarkAllReadAndClearAll() {
        openMessagesTab();
        connect("100001");
        connect("100003");
        send("100001", "Ayu", text("hello"));
        send("100003", null, text("hey"));
        waitFor(() -> rows().getChildCount() == 2);

        // This reference is held without calling rows() again, so its children keep the positions
        // from this layout after the first row is deleted.
        RecyclerView shown = rows();
        // Row 0 is 100003, whose message came last; the first item of its long-press dialog
        // deletes that conversation's records.
        shown.getChildAt(0).performLongClick();
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(delete).clickOnItem(0);
        assertEquals(0, ChatDatabase.getInstance().getLatestRecords("100003", 10).size());
        // the other row, not laid out since, has no position yet: a long press on it does nothing
        shown.getChildAt(1).performLongClick();
        // The latest dialog is still the delete dialog, which shows the second long press opened
        // none.
        assertEquals(delete, ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> rows().getChildCount() == 1);

        // Mark all read empties the unread records and hides the badge layout on the messages tab.
        menu(R.id.mune_read);
        assertEquals(0, ChatDatabase.getInstance().getUnreadRecords().size());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.main2_layout).findViewById(R.id.unReadLayout).getVisibility());

        menu(R.id.mune_clear);
        // Clear asks for confirmation first; after the positive button, the main looper runs 1.5 s
        // of delayed work before the store and the empty view are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, ChatDatabase.getInstance().loadAllRecords().size());
        assertEquals(0, rows().getChildCount());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void aReloadChangesTheShownRowsOnlyWhenItsRecordsReachTheMainThread() throws Exception {
        openMessagesTab();
        connect("100001");
        connect("100003");
        send("100001", "Ayu", text("hello"));
        send("100003", null, text("hey"));
        ThreadPoolExecutor workers = workers();
        // Waiting until the load pool has no active task ensures no earlier load is still running
        // when the reload under test starts.
        waitFor(() -> rows().getChildCount() == 2 && workers.getActiveCount() == 0);
        // Delivers whatever those loads posted back, so the adapter starts from the two rows.
        shadowOf(Looper.getMainLooper()).idle();
        // The conversation is removed from the store only; nothing refreshes the list until
        // loadMessages below.
        ChatDatabase.getInstance().deleteRecord("100003");
        // The completed-task count is taken before the reload so the loop can tell when the
        // reload's task has finished.
        long done = workers.getCompletedTaskCount();
        list.loadMessages();
        // the load has read the store on its worker; until the main thread takes its records, the
        // adapter holds the rows on the screen
        for (int i = 0; i < 6000 && (workers.getCompletedTaskCount() == done || workers.getActiveCount() > 0); i++) {
            Thread.sleep(5);
        }
        // The adapter still holds both rows because the worker's result is still waiting on the
        // main looper.
        assertEquals(2, rows().getAdapter().getItemCount());
        // Once that result is delivered, the deleted 100003 conversation is gone and one row is
        // left.
        waitFor(() -> rows().getChildCount() == 1);
    }

    private void openMessagesTab() {
        home();
        // Clicks the messages tab on the main screen that home() opened.
        click(home, R.id.main2_layout);
        // Keeps the last MessageFragment among the main screen's fragments; if there is none, list
        // stays null and the assertion below throws.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                list = (MessageFragment) fragment;
            }
        }
        assertTrue(list.isVisible());
        // a list load still running when a message comes drops the reload that message asks for
        for (int i = 0; i < 5; i++) {
            click(home, R.id.main2_layout);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so the helper needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    private void menu(int item) {
        // Opens the popup menu from the top bar's right image, then calls its click listener
        // directly with the item found by id, as a tap on that item would.
        list.getView().findViewById(R.id.top_bar_rightImg).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
        // One second of main-looper time lets the work the item started finish before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView rows() {
        RecyclerView rows = list.getView().findViewById(R.id.swipe_target);
        // measure(0, 0) is an unspecified measure; laying out at 480×1600 then places the
        // children, so each call reflects the adapter's current items.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        return rows;
    }

    private String text(int row, int id) {
        // row is a child index in the latest layout, meaning a shown row rather than an adapter
        // position.
        return ((TextView) rows().getChildAt(row).findViewById(id)).getText().toString();
    }

    private String badge() {
        // The unread count inside the messages tab's own view on the main screen.
        return ((TextView) home.findViewById(R.id.main2_layout).findViewById(R.id.unreadView)).getText().toString();
    }
}
