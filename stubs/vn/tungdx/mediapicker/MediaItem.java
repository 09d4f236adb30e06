/* Stand-in for the MediaPicker library (vn.tungdx.mediapicker), which no registry serves: one picked file. */
package vn.tungdx.mediapicker;

import android.content.Context;

public class MediaItem {
    private final String path;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPathOrigin(Context context) {
        return path;
    }
}
