/*
 * Keeps process-wide static state that the rest of the app reads: the application context and
 * typefaces set in onCreate, one lazily built Volley request queue, and one shared waiting dialog.
 * addToRequestQueue tags each request and hands it to the single queue from getRequestQueue, which
 * builds it from appContext, so onCreate must have run first. Both progress methods share
 * waitingDialog: a call with true opens a dialog on currentActivity only when none is showing and
 * starts a timer that later closes it, while every other call closes the current dialog.
 */
package com.ralravan.panelclient;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.google.android.material.snackbar.Snackbar;
import com.ralravan.panelclient.api.LogStore;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AppController extends Application {
    /**
     * Serves both as a log tag and as the tag on every queued request, so
     * RequestQueue.cancelAll(logTag) can drop them all together.
     */
    public static final String logTag = AppController.class.getSimpleName();
    public static Context appContext;
    /**
     * Window owner for ProgressDialog.show in both progress methods; it is not assigned in this
     * class, so it must be set before either method is called.
     */
    public static Activity currentActivity;
    public static Typeface typeface;
    public static Typeface boldTypeface;
    private static RequestQueue requestQueue;

    private static boolean showWaiting;
    /**
     * Holds at most one dialog: non-null while shown, and set back to null by whichever path
     * dismisses it.
     */
    private static ProgressDialog waitingDialog;

    public static void showSnackbar(View view, String txt) {
        Snackbar snackbar = Snackbar.make(view, txt, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        // setLayoutDirection exists from API 17 onward, so older devices keep the snackbar text in
        // its default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        snackbar.show();

    }

    public static <T> void addToRequestQueue(Request<T> request) {
        request.setTag(logTag);
        getRequestQueue().add(request);
    }

    public static void logDebug(String key, String value) {
        Log.d(key, value);
    }

    /** Logs and keeps the line for the log upload (SettingsSync.sendLogs). */
    public static void log(String key, String value) {
        Log.i(key, value);
        LogStore.add(key + ": " + value);
    }

    public static void setShowWaiting(boolean showWaiting) {
        AppController.showWaiting = showWaiting;
    }

    // Shows the waiting dialog and closes it after the given number of seconds
    public static void showProgressWithTimeout(boolean iswating, final int timeout, String titleText) {
        logDebug("progressdialog", "setIsShowWaiting:" + iswating + " - waitingDialog:" + waitingDialog);
        if (iswating && waitingDialog == null) {
            logDebug("progressdialog", "start progress");
            // An empty titleText falls back to the wait_message string resource.
            waitingDialog = ProgressDialog.show(currentActivity, "", titleText.isEmpty() ? appContext.getResources().getString(R.string.wait_message) : titleText);
            final ProgressDialog shownDialog = waitingDialog;

            // The timeout is in seconds, so 5 becomes 5000 ms; the one-second ticks do nothing and
            // only onFinish acts.
            new CountDownTimer(timeout * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    logError("progressdialog", "Close progress in Timer");
                    // The dialog may already have been dismissed by a call with false, or be a later one.
                    if (waitingDialog == shownDialog) {
                        waitingDialog.dismiss();
                        waitingDialog = null;
                    }

                }
            }.start();
        } else if (waitingDialog != null) {
            logError("progressdialog", "Close progress out of Timer");
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    public static void logError(String key, String value) {
        Log.e(key, value);
    }

    public static void showProgress(boolean iswating) {
        logDebug("progressdialog", "setIsShowWaiting:" + iswating + " - waitingDialog:" + waitingDialog);
        if (iswating && waitingDialog == null) {
            logDebug("progressdialog", "start progress");
            waitingDialog = ProgressDialog.show(currentActivity, "", appContext.getResources().getString(R.string.wait_message));
            final ProgressDialog shownDialog = waitingDialog;

            // Same lifecycle as showProgressWithTimeout, but with a fixed 10 * 1000 = 10000 ms
            // limit and the default message.
            new CountDownTimer(10 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    logError("progressdialog", "Close progress in Timer");
                    if (waitingDialog == shownDialog) {
                        waitingDialog.dismiss();
                        waitingDialog = null;
                    }

                }
            }.start();
        } else if (waitingDialog != null) {
            logError("progressdialog", "Close progress out of Timer");
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /**
     * The flag is only stored and returned; neither dialog method here reads it.
     */
    public static boolean isShowWaiting() {
        return showWaiting;
    }

    public static RequestQueue getRequestQueue() {
        // Built on first use from appContext, which onCreate assigns; every later call reuses the
        // same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/iransans.ttf");
        // The bold face is derived from the asset font rather than loaded from its own file.
        boldTypeface = Typeface.create(typeface, Typeface.BOLD);

        // Layouts get the same font by default, and the fontPath attribute lets a view name a
        // different asset.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iransans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }
}
