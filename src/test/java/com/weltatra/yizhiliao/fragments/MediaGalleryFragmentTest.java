/*
 * Tests the Me tab's photo page for a host. A photo picked from the gallery shows in the grid at
 * once, is uploaded and then waits for review. It is listed on the server only after reviewed().
 * The photo menu sets the cover or deletes, and a tap on a photo opens the image viewer at that
 * photo. The tests check the grid, the server account and the intents that were started.
 */
package com.weltatra.yizhiliao.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.live.heyoar.R;
import com.photoview.ImagePagerActivity;
import com.weltatra.yizhiliao.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaGalleryFragmentTest extends MeTest {

    @Test
    public void photoPickedBeforeTheListLoadedIsUploadedAndListedOnceReviewedAndSoIsASmallOneAfterIt() throws Exception {
        MainActivity home = me(true);
        View photos = page(home, MediaGalleryFragment.class).getView();
        RecyclerView grid = photos.findViewById(R.id.gridview);
        photos.findViewById(R.id.btn_upload).performClick();
        // The second row of the upload sheet opens the gallery picker, as the ACTION_PICK check
        // confirms.
        sheet(1);
        Intent pick = nextStarted(home);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        answer(home, pick, Activity.RESULT_OK, new Intent().setData(file("photo.png", new byte[]{1, 2, 3})));
        // The picked photo is in the grid right away, before its upload finishes.
        assertEquals(1, grid.getAdapter().getItemCount());
        waitFor(() -> "Your upload is under review".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        reviewed();
        // Both conditions are awaited: the server listing the photo, and the grid cell's progress
        // label hidden.
        waitFor(() -> account().getAsJsonArray("photos").size() == 1
                && cell(grid, 0).findViewById(R.id.txt_progress).getVisibility() == View.GONE);
        String url = account().getAsJsonArray("photos").get(0).getAsJsonObject().get("url").getAsString();
        // The stored url begins with the server's origin and a slash. Stripping them gives the
        // path of the uploaded file, which must not be empty.
        assertTrue(server.file(url.substring(server.origin().length() + 1)).length > 0);
        cell(grid, 0).performClick();
        assertArrayEquals(new String[]{url}, nextStarted(home).getStringArrayExtra("image_urls"));

        // a small one after it: its only progress report is the 100 the first one ended on
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        photos.findViewById(R.id.btn_upload).performClick();
        sheet(1);
        answer(home, nextStarted(home), Activity.RESULT_OK, new Intent().setData(file("small.png", new byte[]{4})));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first && "Your upload is under review".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The new photo takes the first cell and shows "100%" until its review passes.
        assertEquals("100%", text(cell(grid, 0), R.id.txt_progress));
        reviewed();
        waitFor(() -> account().getAsJsonArray("photos").size() == 2
                && cell(grid, 0).findViewById(R.id.txt_progress).getVisibility() == View.GONE);
    }

    @Test
    public void photoMenuSetsTheCoverAndDeletesAndATapOpensTheViewer() {
        MainActivity home = me(true);
        // The array is added to the account by reference, so the server's later changes can be
        // read back through seeded.
        JsonArray seeded = JsonParser.parseString("[{\"uid\":60,\"type\":\"photo\",\"url\":\"/media/a.png\",\"locked\":false,"
                + "\"diamonds\":0},{\"uid\":61,\"type\":\"photo\",\"url\":\"/media/b.png\",\"locked\":false,\"diamonds\":0}]")
                .getAsJsonArray();
        account().add("photos", seeded);
        tab(home, 1);
        RecyclerView grid = page(home, MediaGalleryFragment.class).getView().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);

        cell(grid, 1).performClick();
        Intent viewer = nextStarted(home);
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getStringArrayExtra("image_urls").length);
        // The viewer opens at the tapped photo's position among all the photos' urls.
        assertEquals(1, viewer.getIntExtra("image_index", -1));

        cell(grid, 1).findViewById(R.id.img_menu).performClick();
        // The menu's first row sets the cover. The server then marks the second photo selected,
        // and its cell shows the cover label.
        sheet(0);
        waitFor(() -> cell(grid, 1).findViewById(R.id.txt_cover).getVisibility() == View.VISIBLE);
        assertTrue(((JsonObject) seeded.get(1)).get("selected").getAsBoolean());
        cell(grid, 0).findViewById(R.id.img_menu).performClick();
        // The menu's second row deletes the first photo, leaving only uid 61 at the server and one
        // grid item.
        sheet(1);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(1, seeded.size());
        assertEquals(61, seeded.get(0).getAsJsonObject().get("uid").getAsInt());
    }
}
