/*
 * Shows a full-screen camera barcode scanner and turns a scanned payload into stored login
 * settings. The scanner works only between onResume and onPause, which register this activity as
 * the handler and start or stop the camera. handleResult Base64-decodes the scanned text, falling
 * back to the raw text if decoding fails, strips the outer braces and reads fields by position.
 * When every field is present, it saves credentials and a token through PrefsStore: the "p" scan
 * type uses five fields, and any other type uses six, with a numeric port. The boolean result
 * extra tells whether that save happened.
 */
package com.ralravan.panelclient.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.api.PrefsStore;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    String scanType;

    private ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle getExtras = getIntent().getExtras();
        // The type extra is required, because handleResult calls equalsIgnoreCase on it and a
        // missing value makes that call throw.
        scanType = getExtras.getString("type");
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before startCamera on every resume, and paired with stopCamera in onPause.
        scannerView.setResultHandler(this);
        scannerView.startCamera();

    }

    @Override
    public void handleResult(Result result) {
        final String myResult = result.getText();
        String[] fields;
        String value;
        String decoded = myResult;
        // Base64.decode throws IllegalArgumentException on malformed input, which leaves decoded
        // as the raw scanned text.
        try {
            byte[] valueDecoded = Base64.decode(myResult, Base64.DEFAULT);
            decoded = new String(valueDecoded, "UTF-8");
            AppController.logDebug("decoded base64", decoded);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        boolean parsed = false;
        // Payload is a flat object; each value is read by position and stripped of its quotes
        if (decoded.length() >= 2) {
            // The first and last characters are dropped and the rest is split at every comma, so
            // {"u":"a","p":"b"} gives two fields; a comma inside a value would shift every later
            // position.
            fields = decoded.substring(1, decoded.length() - 1).split(",");
            if (scanType.equalsIgnoreCase("p")) {

                String username = fieldValue(fields, 0);
                String password = fieldValue(fields, 1);
                String iotName = fieldValue(fields, 2);
                String hostname = fieldValue(fields, 3);
                String token = fieldValue(fields, 4);
                if (username != null && password != null && iotName != null && hostname != null && token != null) {
                    PrefsStore.saveLogin(ScanActivity.this, username, password, "", iotName, hostname, "92");
                    PrefsStore.setToken(ScanActivity.this, token);
                    parsed = true;
                }

            } else {
                String username = fieldValue(fields, 0);
                String password = fieldValue(fields, 1);
                String iotName = fieldValue(fields, 2);
                String hostname = fieldValue(fields, 3);
                // Position 4 holds the port as text, and Integer.parseInt rejects anything that is
                // not an integer, which leaves parsed false.
                value = fieldValue(fields, 4);
                String token = fieldValue(fields, 5);
                if (username != null && password != null && iotName != null && hostname != null && value != null && token != null) {
                    try {
                        int port = Integer.parseInt(value);
                        PrefsStore.saveDpLogin(ScanActivity.this, username, password, "", iotName, hostname, port);
                        PrefsStore.setDpToken(ScanActivity.this, token);
                        parsed = true;
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", parsed && !decoded.isEmpty());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    /**
     * Takes the piece after the first colon, up to any second colon, and drops its first and last
     * characters, so "host":"abc" gives abc. Returns null when the index is past the end, there is
     * no colon, or that piece is shorter than two characters.
     */
    private static String fieldValue(String[] fields, int index) {
        if (index >= fields.length) {
            return null;
        }
        String[] parts = fields[index].split(":");
        if (parts.length < 2 || parts[1].length() < 2) {
            return null;
        }
        return parts[1].substring(1, parts[1].length() - 1);
    }


}
