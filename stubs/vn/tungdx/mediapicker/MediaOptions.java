/* Stand-in for the MediaPicker library (vn.tungdx.mediapicker): what the picker offers. */
package vn.tungdx.mediapicker;

/**
 * A builder that records only the photo and crop choices into a MediaOptions.
 */
public class MediaOptions {
    final boolean photos;
    final boolean cropped;

    MediaOptions(boolean photos, boolean cropped) {
        this.photos = photos;
        this.cropped = cropped;
    }

    public static class Builder {
        private boolean photos;
        private boolean cropped;

        public Builder selectPhoto() {
            photos = true;
            return this;
        }

        public Builder setIsCropped(boolean cropped) {
            this.cropped = cropped;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(photos, cropped);
        }
    }
}
