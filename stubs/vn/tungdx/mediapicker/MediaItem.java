package vn.tungdx.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stands in for the media picker library's MediaItem: one picked file, given as the Uri the
 * system picker returned.
 */
public class MediaItem {

    private final Uri uri;

    public MediaItem(Uri uri) {
        this.uri = uri;
    }

    /** The picked file's path on disk: the path of a file Uri, else the media store's DATA column. */
    public String getPathOrigin(Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
