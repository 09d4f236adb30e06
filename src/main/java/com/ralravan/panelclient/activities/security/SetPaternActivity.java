/*
 * Shows a 3x3 pattern grid that either records a new pattern or checks a drawn one, depending on
 * the "Pattern" string extra. When the extra is JADID, the cancel button and setter layout stay
 * visible, and a completed pattern is saved through PrefsStore as the pattern lock while the PIN
 * lock is cleared, so only one lock type stays enabled. Any other non-empty extra is treated as
 * the expected pattern string. A matching drawing opens MainActivity with AUTHENTICATION set to
 * ALLOWED, and a mismatch leaves the screen open for another try.
 */
package com.ralravan.panelclient.activities.security;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.activities.MainActivity;
import com.ralravan.panelclient.api.PrefsStore;

import java.util.List;

public class SetPaternActivity extends Activity {

    private PatternLockView patternLockView;
    private RelativeLayout setterLayout;
    /**
     * Read once in onCreate from the launching intent and then used by the completion listener:
     * JADID selects setup mode, and any other value is the pattern string the drawing must equal.
     */
    private String Pattern;
    private Button cancelButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.securityactivity_pattern);
        setterLayout = findViewById(R.id.setter);
        LinearLayout setPatternActivity = findViewById(R.id.set_pattern_activity);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize measures the whole display including system bars; the catch falls back to
        // getSize on platforms where that method does not exist.
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }
        int maxX = size.x;

        // Width is a third of the full screen width, e.g. 1080 px gives 360 px, with content
        // height.
        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        maxX / 3,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        patternLockView = findViewById(R.id.patternView);
        // patternToString encodes each dot by its place in this grid, so a saved string and a
        // drawn one can only match when both come from the same dot count.
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_selected_size));
        patternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(2);
        patternLockView.setViewMode(0);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.white));
        patternLockView.setInStealthMode(false);
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);


        cancelButton = findViewById(R.id.cancelsetpatternsecurity);

        Bundle extras = getIntent().getExtras();
        // getExtras is used without a check, so this screen expects to be started with a Pattern
        // extra.
        Pattern = extras.getString("Pattern");
        AppController.logDebug("SECURITY", "onCreate: FROM MAIN  ACT  ");

        // Setup mode shows the cancel button and setter layout; check mode hides both, so the only
        // way forward is drawing the right pattern.
        if (Pattern.equalsIgnoreCase("JADID")) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            setterLayout.setVisibility(View.GONE);
        }

        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                AppController.logDebug("SECURITY", "Pattern complete: ");
                // An empty extra makes a completed pattern do nothing, and the screen stays open.
                if (!Pattern.equalsIgnoreCase("")) {
                    if (Pattern.equalsIgnoreCase("JADID")) {
                        // Saving the pattern and clearing the PIN string and flag keeps a single
                        // lock type enabled; SetPinActivity does the mirror image.
                        PrefsStore.setPatternLockString(SetPaternActivity.this, PatternLockUtils.patternToString(patternLockView, pattern).toString());
                        PrefsStore.setPatternLockEnabled(SetPaternActivity.this, true);
                        PrefsStore.setPinLockString(SetPaternActivity.this, "");
                        PrefsStore.setPinLockSet(SetPaternActivity.this, false);

                        AppController.logDebug("SECURITY", "Pattern complete:  SetPatternLock  Is  OOK");

                        Toast.makeText(SetPaternActivity.this, "الگو تنظیم شد.", Toast.LENGTH_LONG).show();
                    } else {
                        AppController.logDebug("SECURITY", "Pattern complete: ");
                        // The drawn pattern's string form is compared case-insensitively with the
                        // expected string from the extra.
                        if (!PatternLockUtils.patternToString(patternLockView, pattern).equalsIgnoreCase(Pattern.toString())) {
                            // View mode 2 is set and the method returns before finish, so the user
                            // stays here and can draw again.
                            patternLockView.setViewMode(2);
                            return;
                        }
                        // Puts the view back in mode 0, the mode chosen during setup, before
                        // leaving.
                        patternLockView.setViewMode(0);
                        Intent intent;
                        intent = new Intent(SetPaternActivity.this, MainActivity.class);
                        intent.putExtra("AUTHENTICATION", "ALLOWED");
                        startActivity(intent);
                        AppController.logDebug("SECURITY", "Pattern complete:  Welcome");
                    }
                    // Reached after a save or a match but never after a mismatch, so the activity
                    // closes only on success.
                    finish();
                }
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {
            }

            @Override
            public void onCleared() {

            }
        });

        // Cancel closes without saving anything, leaving the earlier lock settings in PrefsStore
        // untouched.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


    }
}
