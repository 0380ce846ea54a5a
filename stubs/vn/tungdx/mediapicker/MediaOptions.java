package vn.tungdx.mediapicker;

/**
 * Stands in for the media picker library's MediaOptions (vn.tungdx.mediapicker): what the picker
 * may return.
 */
public class MediaOptions {

    private final String mimeType;
    private final boolean multiple;

    private MediaOptions(String mimeType, boolean multiple) {
        this.mimeType = mimeType;
        this.multiple = multiple;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean canSelectMultiple() {
        return multiple;
    }

    public static class Builder {
        private String mimeType = "image/*";
        private boolean multiple;

        public Builder selectVideo() {
            mimeType = "video/*";
            return this;
        }

        public Builder canSelectMultiVideo(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(mimeType, multiple);
        }
    }
}
