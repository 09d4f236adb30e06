package com.ralravan.panelclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralravan.panelclient.activities.MainActivity;
import com.ralravan.panelclient.api.PrefsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import panelstandin.Api;
import panelstandin.Panel;

/**
 * Test helper: the outside parties of the app under Robolectric. Debian's mosquitto as the broker
 * (started here when nothing listens on its port), the panel and API stand-ins of stubs/, the
 * HTTP settings pointed at this machine, and Paho's MqttService bound as the OS would bind it
 * (Device.pointAt).
 */
public class PanelLink {
    public static final String DEVICE_ID = "test-device";
    public static final int BROKER_PORT = 1883;
    private static Process broker;
    private static int links;
    private final String user;

    public final Panel panel;
    public final Api api;
    public final int logPort;
    public final File storage;
    private ActivityController<MainActivity> app;

    public PanelLink() throws Exception {
        ensureBroker();
        storage = Files.createTempDirectory("panel").toFile();
        // a user of its own, so a topic of its own: clients of earlier tests hear none of it
        org.json.JSONObject data = Panel.load(new File("stubs/panel-data.json"));
        user = "demo" + (++links);
        data.getJSONObject("account").put("username", user);
        panel = new Panel(data, storage);
        logPort = freePort();
        panel.start("tcp://127.0.0.1:" + BROKER_PORT, logPort);
        api = new Api(panel);
        int apiPort = api.start(0);
        Device.pointAt("http://127.0.0.1:" + apiPort + "/app_api/");
        RuntimeEnvironment.getApplication().getSharedPreferences("client_data", 0).edit()
                .putString("DEVICE_ID", DEVICE_ID).commit();
    }

    /** The panel login of the data file, as the QR login saves it (the log port as USER_IPT). */
    public void saveLogin() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsStore.saveLogin(app, user, "demo-pass", "", "panel-1", "127.0.0.1", "" + logPort);
        PrefsStore.setToken(app, "tok-123");
    }

    /** Logs in as a client the panel already knows. */
    public void saveRegisteredLogin() {
        saveLogin();
        panel.registered.add(DEVICE_ID);
    }

    /** Starts the app as the launcher does; stop() closes it, and with it its broker connection. */
    public MainActivity startApp() {
        if (app != null) {
            app.destroy();
        }
        app = Robolectric.buildActivity(MainActivity.class).setup();
        return app.get();
    }

    public void stop() throws Exception {
        if (app != null) {
            app.destroy();
        }
        panel.stop();
        api.stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Device.fireDueAlarms();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The shown views with that id under a root, in layout order (rows of a list, say). */
    public static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static synchronized void ensureBroker() throws Exception {
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress("127.0.0.1", BROKER_PORT), 500);
            return;
        } catch (Exception notRunning) {
            // start one below
        }
        if (broker == null) {
            broker = new ProcessBuilder("mosquitto", "-p", "" + BROKER_PORT).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
        }
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress("127.0.0.1", BROKER_PORT), 500);
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("no MQTT broker on port " + BROKER_PORT);
    }
}
