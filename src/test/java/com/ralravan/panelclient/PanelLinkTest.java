/*
 * Tests of the app's link to the panel under Robolectric, each run against a fresh PanelLink that
 * is built before the test and stopped after it. One test follows a registered client from start
 * to "panel available": its announcement, the status flash, the log upload and its goodbye on
 * destroy. One follows an unknown client through registration to the app's exit with status 0 and
 * the alarm that relaunches MainActivity. One checks that a wrong token or an unreachable settings
 * URL leaves the app unconnected.
 */
package com.ralravan.panelclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.ralravan.panelclient.api.ApiUrls;
import com.ralravan.panelclient.api.LogStore;
import com.ralravan.panelclient.api.PrefsStore;
import com.ralravan.panelclient.api.SettingsSync;

import com.ralravan.panelclient.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PanelLinkTest {
    private PanelLink link;

    @Before
    public void setUp() throws Exception {
        link = new PanelLink();
        // The upload stays off until the panel's log settings turn it on, and the log store is
        // emptied, so each test sees only the lines it makes itself.
        SettingsSync.logUploadEnabled = false;
        LogStore.clear();
    }

    @After
    public void tearDown() throws Exception {
        // stop() destroys only the activity started through startApp; the first test builds its
        // own controller and destroys it itself.
        link.stop();
    }

    @Test
    public void connectsAnnouncesItselfAndHearsThePanel() throws Exception {
        link.saveRegisteredLogin();
        // Built here rather than through startApp, so that the test holds the controller and can
        // destroy it to watch for the disconnect message.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView status = main.findViewById(R.id.connection_status);
        PanelLink.await("panel available", () -> main.isPanelAccessible());
        // INTERNAL_MQTT_SERVER_RESPONDING blinks the status bar
        PanelLink.await("flash", () -> ((ColorDrawable) status.getBackground()).getColor() == main.getColor(R.color.flash_green));
        PanelLink.await("status shown", () -> status.getText().toString().equals(main.getString(R.string.status_doorphone_available))
                || status.getText().toString().equals(main.getString(R.string.status_panel_available)));
        // Checked outright, not awaited, once the status is shown.
        assertTrue(link.panel.received().contains("-2,-8,client_connect"));
        PanelLink.await("socket log line", () -> link.panel.socketLog().contains("3|test-device,-2,-8,panel_is_available,'',''"));
        PanelLink.await("log upload", () -> link.api.clientLogs().contains("panel: connected"));
        // Once the panel's log service has kept the upload, the local store is emptied.
        PanelLink.await("log cleared once kept", () -> LogStore.getLogs() == null);
        controller.destroy();
        // Destroying the activity closes its broker connection, and the panel hears the client
        // leave.
        PanelLink.await("goodbye", () -> link.panel.received().contains("-2,-8,client_disconnect"));
    }

    @Test
    public void aNewClientIsRegisteredAndTheAppRestarts() throws Exception {
        link.saveLogin();
        MainActivity main = link.startApp();
        PanelLink.await("registered", () -> PrefsStore.isClientRegistered(main));
        PanelLink.await("door-phone message", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(main.getString(R.string.doorphone_client_added)));
        // System.exit is turned into a SecurityException that carries the status, so the test JVM
        // survives and the status can be checked. The empty checkPermission lets every other check
        // pass, and the old manager is put back in finally.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // The exit is due within 1.6 s of simulated main-looper time after the registration
            // message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
        AlarmManager alarms = main.getSystemService(AlarmManager.class);
        // The restart is scheduled as an alarm; its PendingIntent holds the intent that relaunches
        // the app.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void settingsErrorsLeaveTheAppUnconnected() throws Exception {
        link.saveRegisteredLogin();
        PrefsStore.setToken(RuntimeEnvironment.getApplication(), "wrong-token");
        MainActivity refused = link.startApp();
        // The real sleep lets the background request finish; idle() then runs what it posted to
        // the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refused.isPanelAccessible());
        assertTrue(link.panel.received().isEmpty());

        // freePort closes its socket, so nothing listens there and the settings request fails.
        ApiUrls.mqttServerSettingsUrl = "http://127.0.0.1:" + PanelLink.freePort() + "/app_api/get_mqtt_server_settings.php";
        MainActivity unreachable = link.startApp();
        TextView status = unreachable.findViewById(R.id.connection_status);
        PanelLink.await("settings error", () -> status.getText().toString().equals(unreachable.getString(R.string.status_settings_error)));
        // the upload is off until the panel turns it on
        SettingsSync.sendLogs(unreachable);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(link.api.clientLogs().isEmpty());
        assertEquals(1, LogStore.getLogs().size());
    }
}
