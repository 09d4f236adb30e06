/*
 * Crop screen that loads the image whose path arrives in the IMAGE_TO_CROP extra into a
 * CropImageView and lets the user rotate it in 90-degree steps, lock an aspect ratio taken from
 * two seek bars and pick a guideline mode. Each rotation redraws from the original file, so only
 * the bitmap shown in the crop view carries the turn. The crop button runs CropImageTask, which
 * takes the cropped bitmap in the background. Back on the UI thread, the task writes that bitmap
 * as a JPEG to a fixed cache file and returns the path in the crop_image_path extra with RESULT_OK
 * before finishing. Cancel only finishes, which leaves the activity's default canceled result.
 */
package com.ralravan.panelclient.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;

import com.edmodo.cropper.CropImageView;
import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;

import java.io.File;
import java.io.FileOutputStream;

public class MainActCrop extends Activity {

    /**
     * Absolute path of the file to crop, read once from the launching intent.
     */
    private String imagePath;

    ToggleButton fixedRatioToggle;
    SeekBar aspectXSeek;
    SeekBar aspectYSeek;
    Spinner guidelinesSpinner;
    CropImageView cropImageView;
    Button cropButton;
    Button cancelButton;
    ImageView rotateLeftView;
    ImageView rotateRightView;

    private LinearLayout progressContainer;
    private LinearLayout toolbar;

    private Uri imageUri;
    /**
     * Copy of imagePath taken after the first load; both rotate handlers decode from it, so every
     * turn starts from the untouched file.
     */
    private String sourcePath;
    /**
     * Running angle in degrees that is never wrapped: three right clicks give 270, and a left
     * click after that gives 180.
     */
    private int rotation = 0;

    @Override
    public void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop);   // Set the main layout file for Activity


        // The launching intent must carry extras with IMAGE_TO_CROP; with no extras at all,
        // getExtras returns null and this line throws.
        Bundle getExtras = getIntent().getExtras();
        imagePath = getExtras.getString("IMAGE_TO_CROP");

        TextView headerTxt = findViewById(R.id.crop_title_txtview);
        fixedRatioToggle = findViewById(R.id.fixedAspectRatioToggle);        // Click will toggle the fixedAspectRatio property
        TextView aspectXLabel = findViewById(R.id.aspectRatioX);
        aspectXSeek = findViewById(R.id.aspectRatioXSeek);                // Change cropImage X
        TextView aspectYLabel = findViewById(R.id.aspectRatioY);
        aspectYSeek = findViewById(R.id.aspectRatioYSeek);                // Change cropImage Y
        guidelinesSpinner = findViewById(R.id.showGuidelinesSpin);        // Set the cropImage view guidelines
        cropImageView = findViewById(R.id.CropImageView);                    // The instance of Croper View
        final ImageView croppedImageView = findViewById(R.id.croppedImageView);
        cropButton = findViewById(R.id.Button_crop);
        cancelButton = findViewById(R.id.Button_crop_cancel);
        rotateLeftView = findViewById(R.id.rotate_left);
        rotateRightView = findViewById(R.id.rotate_right);
        progressContainer = findViewById(R.id.crop_progressbar_container);
        ProgressBar progressBar = findViewById(R.id.crop_progressbar);
        toolbar = findViewById(R.id.commandToolbar);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Below API 24 a plain file URI is built; from API 24 on, a FileProvider content URI is
        // built under the authority of the package name plus ".provider".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(new File(imagePath));
            AppController.logDebug("addpost", imagePath);

        } else {
            imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(imagePath));
        }

        rotateLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog is made non-cancelable, so back cannot close it while it is up; the
                // same handler dismisses it at the end.
                final ProgressDialog ringProgressDialog = new ProgressDialog(MainActCrop.this);
                ringProgressDialog.setMessage("لطفا منتظر بمانید  ... ");
                ringProgressDialog.setCancelable(false);
                ringProgressDialog.show();

                // The angle is cumulative and applied to a fresh decode of sourcePath, so two left
                // clicks rotate the original by -180 rather than turning the previous result
                // again.
                rotation -= 90;
                Bitmap b = BitmapFactory.decodeFile(sourcePath);

                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);

                // Passing the matrix to createBitmap yields a new bitmap sized to the rotated
                // bounds, and filter=true smooths the resampling.
                Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
                        matrix, true);

                cropImageView.setImageBitmap(rotatedBitmap);

                ringProgressDialog.hide();
                ringProgressDialog.dismiss();
            }
        });
        rotateRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog ringProgressDialog = new ProgressDialog(MainActCrop.this);
                ringProgressDialog.setMessage("لطفا منتظر بمانید  ... ");
                ringProgressDialog.setCancelable(false);
                ringProgressDialog.show();
                // Mirror of the left handler with +90 per click; both handlers share rotation, so
                // a left click followed by a right click returns to 0.
                rotation += 90;

                Bitmap b = BitmapFactory.decodeFile(sourcePath);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
                        matrix, true);

                cropImageView.setImageBitmap(rotatedBitmap);

                ringProgressDialog.hide();
                ringProgressDialog.dismiss();


            }
        });

        // Software rendering for the crop view
        cropImageView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);

        // Initialize the imageView on the crop layout
        cropImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        // Assigned after the rotate listeners are attached, but they only read it on a click,
        // which can only come after onCreate returns.
        sourcePath = imagePath;

        //Sets fixed aspect ratio according to toggle button whenever it is clicked.
        fixedRatioToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The ratio comes straight from the seek bars' progress values, so 4 and 3 give
                // 4:3; the bars can only be changed while the ratio is fixed.
                cropImageView.setFixedAspectRatio(isChecked);
                cropImageView.setAspectRatio(aspectXSeek.getProgress(), aspectYSeek.getProgress());

                aspectXSeek.setEnabled(isChecked);
                aspectYSeek.setEnabled(isChecked);
            }
        });
        // Initialize fixedAspectRatio to match the toggle on startup
        cropImageView.setFixedAspectRatio(true);
        // Initialize aspect ratio to 1:1
        cropImageView.setAspectRatio(100, 100);

        guidelinesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int pos, long id) {
                // The spinner position is passed on as the guideline mode, so the spinner's item
                // order must match the crop view's mode numbers.
                cropImageView.setGuidelines(pos);
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Initialize the spinner to match the guidelines
        guidelinesSpinner.setSelection(1);

        // Crop button to crop the image
        cropButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The task reads no parameters; the cast only selects the array form of the
                // varargs execute.
                new CropImageTask(cropImageView).execute((String[]) null);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    // Asynctask to crop the image
    private class CropImageTask extends AsyncTask<String, Void, String> {
        final CropImageView cropView;
        Bitmap croppedBitmap;

        public CropImageTask(CropImageView imageView) {
            this.cropView = imageView;
        }

        protected String doInBackground(String... params) {
            try {
                // Runs off the UI thread. If this throws,
                // croppedBitmap stays null, compress then throws inside the try, and the returned
                // path is empty.
                croppedBitmap = cropView.getCroppedImage(); // the shown bitmap is already rotated

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned text has no effect, because onPostExecute works only from
            // croppedBitmap.
            return "Executed";
        }

        /**
         * Runs on the UI thread after doInBackground. A failure in creating the folder, opening
         * the file or compressing leaves the path empty, yet RESULT_OK is still set, so the caller
         * must treat an empty crop_image_path as a failed crop.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String cropedImagePath = "";
            FileOutputStream fOutputStream = null;
            File file;
            try {
                // mkdirs creates every missing level of the cache folder; if that fails, opening
                // the stream below throws and the catch empties the path.
                file = new File(Environment.getExternalStorageDirectory() + "/examplevendor/cache/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file name is fixed, so each crop overwrites the previous output.jpg.
                cropedImagePath = Environment.getExternalStorageDirectory() + "/examplevendor/cache/output.jpg";

                file = new File(cropedImagePath);
                fOutputStream = new FileOutputStream(file);

                // JPEG quality 20 out of 100; the stream is closed even when compress throws.
                try {
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, fOutputStream);
                } finally {
                    fOutputStream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                cropedImagePath = "";
            }

            Intent i = new Intent();
            i.putExtra("crop_image_path", cropedImagePath);
            setResult(RESULT_OK, i);
            // Swaps back the toolbar and progress view that onPreExecute changed, just before the
            // activity closes.
            progressContainer.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);

            finish();
        }

        @Override
        protected void onPreExecute() {
            // INVISIBLE keeps the toolbar's space, so the layout does not shift while the progress
            // container is shown.
            toolbar.setVisibility(View.INVISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
