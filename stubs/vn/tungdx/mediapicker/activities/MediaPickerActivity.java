/*
 * Stand-in for the MediaPicker library's activity (vn.tungdx.mediapicker), which no registry
 * serves: lists the image files in external storage (its root, DCIM and Pictures) to pick one,
 * or, for the camera call, asks the camera (a device) for a picture into a file; either way it
 * returns the picked file's path.
 */
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * Picks one image file and returns its path in a string list extra, which getMediaItemSelected
 * turns into MediaItems. The camera call stores the picture under DCIM and returns it only when
 * the camera reports success and the file exists.
 */
public class MediaPickerActivity extends Activity {
    private static final String EXTRA_CAMERA = "camera";
    private static final String EXTRA_PATHS = "paths";
    private static final int CAMERA_REQUEST = 1;

    private File cameraFile;

    public static void open(Fragment fragment, int requestCode, MediaOptions options) {
        // The options, like photo and cropped in openCamera, are ignored here, so this picker
        // always lists images and never crops, while the library's picker follows them.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), MediaPickerActivity.class), requestCode);
    }

    public static void openCamera(Fragment fragment, int requestCode, boolean photo, boolean cropped) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), MediaPickerActivity.class)
                .putExtra(EXTRA_CAMERA, true), requestCode);
    }

    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_PATHS);
        if (paths == null) {
            return null;
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        for (String path : paths) {
            items.add(new MediaItem(path));
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File storage = Environment.getExternalStorageDirectory();
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            cameraFile = new File(storage, "DCIM/camera_" + System.currentTimeMillis() + ".jpg");
            cameraFile.getParentFile().mkdirs();
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), CAMERA_REQUEST);
            return;
        }
        final ArrayList<String> images = new ArrayList<>();
        for (File folder : new File[]{storage, new File(storage, "DCIM"), new File(storage, "Pictures")}) {
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".bmp"))) {
                    images.add(file.getAbsolutePath());
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, images));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(images.get(position));
            }
        });
        setContentView(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && cameraFile.exists()) {
            pick(cameraFile.getAbsolutePath());
        } else {
            finish();
        }
    }

    private void pick(String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_PATHS, paths));
        finish();
    }
}
