/*
 * Settings screen with two switches that choose between a pattern lock and a PIN lock, shown
 * according to what PrefsStore holds. Turning a switch on unchecks the other one, opens
 * SetPaternActivity or SetPinActivity in setup mode with the value JADID, and finishes this
 * screen. Turning a switch off clears that lock's stored string and flag. Switch states are read
 * back from PrefsStore in onCreate, onPause and onPostResume, with the PIN checked first, so only
 * the PIN switch is turned on when both flags are set.
 */
package com.ralravan.panelclient.activities.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.codesgood.views.JustifiedTextView;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.api.PrefsStore;

public class SetSecurityActivity extends Activity {

    private Switch patternSwitch, pinSwitch;
    private JustifiedTextView paragraph;
    /**
     * Shared by both switch listeners to carry the setup-mode extra to the lock screen being
     * opened.
     */
    private Bundle extras;
    private RelativeLayout closeLayout;

    /**
     * The empty body makes the back key do nothing; the screen closes only through the close
     * control or a switch.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.securityactivity_main);

        patternSwitch = findViewById(R.id.sw_pattern);
        pinSwitch = findViewById(R.id.sw_pin);
        closeLayout = findViewById(R.id.btn_close_security_settings);
        extras = new Bundle();

        paragraph = findViewById(R.id.tv_justified_paragraph);
        paragraph.setText(R.string.lorem_ipsum_extended);


        // This runs before the listeners below are attached, so restoring the saved state starts
        // no activity and clears no setting.
        if (PrefsStore.isPinLockSet(SetSecurityActivity.this)) {
            pinSwitch.setChecked(true);
        } else if (PrefsStore.isPatternLockEnabled(SetSecurityActivity.this)) {
            patternSwitch.setChecked(true);
        } else {
            patternSwitch.setChecked(false);
            pinSwitch.setChecked(false);
        }
        patternSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // If the PIN switch was on, unchecking it fires its own listener, which clears
                    // the stored PIN and flag before the pattern screen opens.
                    pinSwitch.setChecked(false);
                    Intent intent = new Intent(SetSecurityActivity.this, SetPaternActivity.class);
                    extras.putString("Pattern", "JADID");
                    intent.putExtras(extras);
                    startActivity(intent);
                    // Finishing here means this screen is gone from the back stack while the setup
                    // screen runs.
                    finish();
                } else {
                    // Turning the pattern switch off clears both the stored pattern string and its
                    // enabled flag.
                    PrefsStore.setPatternLockString(SetSecurityActivity.this, "");
                    PrefsStore.setPatternLockEnabled(SetSecurityActivity.this, false);

                }
            }
        });

        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // If the pattern switch was on, unchecking it fires its listener, which clears
                    // the stored pattern and flag first.
                    patternSwitch.setChecked(false);
                    Intent intent = new Intent(SetSecurityActivity.this, SetPinActivity.class);
                    extras.putString("Pin", "JADID");
                    intent.putExtras(extras);
                    startActivity(intent);
                    finish();
                } else {
                    // Turning the PIN switch off clears both the stored PIN string and its set
                    // flag.
                    PrefsStore.setPinLockString(SetSecurityActivity.this, "");
                    PrefsStore.setPinLockSet(SetSecurityActivity.this, false);

                }
            }
        });


        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same PIN-first rule as onCreate, now with listeners attached, so a state change here
        // runs the matching switch listener.
        if (PrefsStore.isPinLockSet(SetSecurityActivity.this)) {
            pinSwitch.setChecked(true);
        } else if (PrefsStore.isPatternLockEnabled(SetSecurityActivity.this)) {
            patternSwitch.setChecked(true);
        } else {
            patternSwitch.setChecked(false);
            pinSwitch.setChecked(false);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Re-applies the stored lock state after resume using the same PIN-first order.
        if (PrefsStore.isPinLockSet(SetSecurityActivity.this)) {
            pinSwitch.setChecked(true);
        } else if (PrefsStore.isPatternLockEnabled(SetSecurityActivity.this)) {
            patternSwitch.setChecked(true);
        } else {
            patternSwitch.setChecked(false);
            pinSwitch.setChecked(false);
        }
    }

}
