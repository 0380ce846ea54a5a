package vn.tungdx.mediapicker.activities;

import android.content.ClipData;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

import java.util.ArrayList;

/**
 * Stands in for the media picker library's MediaPickerActivity: instead of its own gallery screen
 * it opens the system picker for the options' media type, and reads back what that returned.
 */
public final class MediaPickerActivity {

    private MediaPickerActivity() {
    }

    public static void open(Fragment fragment, int requestCode, MediaOptions options) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(options.getMimeType());
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.canSelectMultiple());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        ArrayList<MediaItem> items = new ArrayList<>();
        if (data == null) {
            return items;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                items.add(new MediaItem(clip.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            items.add(new MediaItem(data.getData()));
        }
        return items;
    }
}
