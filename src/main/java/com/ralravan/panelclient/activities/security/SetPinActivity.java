/*
 * Shows a full-screen PIN entry field that either records a new PIN or checks a typed one, chosen
 * by the "Pin" string extra. With JADID, the set button and setter layout are visible, and a
 * completed entry is stored as the PIN lock while the pattern lock is cleared. Any other value is
 * the expected PIN. A match opens MainActivity with AUTHENTICATION set to ALLOWED, and any other
 * entry leaves the screen open for another attempt.
 */
package com.ralravan.panelclient.activities.security;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mukesh.OtpView;
import com.mukesh.OnOtpCompletionListener;
import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.activities.MainActivity;
import com.ralravan.panelclient.api.PrefsStore;

public class SetPinActivity extends Activity {
    private RelativeLayout setterLayout;
    /**
     * Either JADID for setup mode or, in check mode, the PIN the typed entry must equal.
     */
    private String pin;

    private OtpView otpView;
    private Button setPinButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView because requestWindowFeature must run
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.securityactivity_pin);
        setterLayout = findViewById(R.id.setter);
        LinearLayout setPatternActivity = findViewById(R.id.set_pin_activity);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }
        int maxX = size.x;
        int maxY = size.y;

        // Half the screen in each direction, e.g. a 1080x2340 display gives 540x1170.
        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        maxX / 2,
                        maxY / 2);

        setPinButton = findViewById(R.id.setpinsecurity);
        Bundle extras = getIntent().getExtras();
        pin = extras.getString("Pin");
        // Setup mode shows the set button and setter layout; check mode hides them so only the PIN
        // field is used.
        if (pin.equalsIgnoreCase("JADID")) {
            setPinButton.setVisibility(View.VISIBLE);
        } else {
            setPinButton.setVisibility(View.GONE);
            setterLayout.setVisibility(View.GONE);
        }

        // The button only closes the screen; the PIN is saved when the entry completes, not by
        // this click.
        setPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        otpView = findViewById(R.id.otp_view);
        // Takes focus so input goes straight to the PIN field.
        otpView.requestFocus();
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                AppController.logDebug("PinLockView", "Pin complete: ");
                if (pin.equalsIgnoreCase("JADID")) {
                    // Storing the PIN and clearing the pattern string and flag keeps one lock type
                    // enabled, the reverse of SetPaternActivity.
                    PrefsStore.setPinLockString(SetPinActivity.this, otp);
                    PrefsStore.setPinLockSet(SetPinActivity.this, true);
                    PrefsStore.setPatternLockString(SetPinActivity.this, "");
                    PrefsStore.setPatternLockEnabled(SetPinActivity.this, false);

                    AppController.logDebug("SECURITY", "Pin complete:  SetPinLock  Is  OOK");

                    Toast.makeText(SetPinActivity.this, "رمز  تنظیم شد.", Toast.LENGTH_LONG).show();
                } else if (otp.equalsIgnoreCase(pin.toString())) {

                    AppController.logDebug("SECURITY", "Pin complete:  Welcome");
                    Intent intent = new Intent(SetPinActivity.this, MainActivity.class);
                    intent.putExtra("AUTHENTICATION", "ALLOWED");
                    startActivity(intent);

                } else {
                    // A wrong PIN returns before finish, so the screen stays up for another try.
                    return;
                }
                finish();
            }

        });
    }

}
