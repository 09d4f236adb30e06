package com.ralravan.panelclient.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.activities.security.SetPaternActivity;
import com.ralravan.panelclient.activities.security.SetPinActivity;
import com.ralravan.panelclient.activities.security.SetSecurityActivity;
import com.ralravan.panelclient.api.LabelTables;
import com.ralravan.panelclient.api.PrefsStore;

/**
 * The program's start and hub. Without AUTHENTICATION=ALLOWED a set PIN or pattern sends the
 * user to its lock screen first; the lock screens start this activity again with the extra.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.currentActivity = this;

        if (!"ALLOWED".equals(getIntent().getStringExtra("AUTHENTICATION"))) {
            if (PrefsStore.isPinLockSet(this)) {
                startActivity(new Intent(this, SetPinActivity.class)
                        .putExtra("Pin", PrefsStore.getPinLockString(this)));
                finish();
                return;
            }
            if (PrefsStore.isPatternLockEnabled(this)) {
                startActivity(new Intent(this, SetPaternActivity.class)
                        .putExtra("Pattern", PrefsStore.getPatternLockString(this)));
                finish();
                return;
            }
        }

        LabelTables.initTables();
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SetSecurityActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.currentActivity = this;
    }
}
