/*
 * Keeps the three section fragments in one container, shown one at a time, next to a WebView
 * section that gets a JsBridge and receives its answers through callPage. The fragments' ready
 * callbacks (onReady, onViewReady and onListReady) register them as listeners on the single
 * message handler. Their commands, like the page's, are wrapped into envelopes in publish. The
 * fields panelClient, linkUp and panelAccessible carry the link's state between the connection
 * callback, the status line and the tap checks. A back press works through the web view, the
 * thermostats, the back stack, the media folders and the controller levels before it leaves the
 * activity.
 */
package com.ralravan.panelclient.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.activities.security.SetPaternActivity;
import com.ralravan.panelclient.activities.security.SetPinActivity;
import com.ralravan.panelclient.activities.security.SetSecurityActivity;
import com.ralravan.panelclient.api.ApiUrls;
import com.ralravan.panelclient.api.JsBridge;
import com.ralravan.panelclient.api.LabelTables;
import com.ralravan.panelclient.api.MqttPanelClient;
import com.ralravan.panelclient.api.PrefsStore;
import com.ralravan.panelclient.api.SettingsSync;
import com.ralravan.panelclient.api.model.iot.IotDevice;
import com.ralravan.panelclient.irremote.AirConditionerFragment;
import com.ralravan.panelclient.irremote.ControllersFragment;
import com.ralravan.panelclient.irremote.IrRemoteFireplaceFragment;
import com.ralravan.panelclient.irremote.IrRemoteTvFragment;
import com.ralravan.panelclient.irremote.MusicPlayerFragment;
import com.ralravan.panelclient.irremote.ScenariosFragment;
import com.ralravan.panelclient.irremote.ThermostatFragment;
import com.ralravan.panelclient.media.util.NetworkUtils;
import com.ralravan.panelclient.messaging.ServerMessageHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

/**
 * The program's start and hub. Without AUTHENTICATION=ALLOWED a set PIN or pattern sends the
 * user to its lock screen first; the lock screens start this activity again with the extra.
 * With a saved login it fetches the broker settings, connects to the panel and hands the panel's
 * messages to one ServerMessageHandler; every screen's command goes to the panel through
 * sendToPanel.
 */
public class MainActivity extends AppCompatActivity implements
        MqttPanelClient.ConnectionListener,
        ControllersFragment.ToggleListener, ControllersFragment.CommandListener,
        ControllersFragment.ReadyListener, ControllersFragment.GroupSaveListener,
        ControllersFragment.EventLogger, ControllersFragment.StateChecker,
        ControllersFragment.ControllersHost, ControllersFragment.MessageListener,
        ScenariosFragment.PreferenceWriter, ScenariosFragment.ItemStateListener,
        ScenariosFragment.DataLoadedListener, ScenariosFragment.ViewReadyListener,
        MusicPlayerFragment.PlaylistSyncListener, MusicPlayerFragment.PlayerCommandListener,
        MusicPlayerFragment.PlaybackListListener,
        AirConditionerFragment.TitleListener, AirConditionerFragment.RemoteSender,
        AirConditionerFragment.RefreshListener,
        IrRemoteTvFragment.TitleListener, IrRemoteTvFragment.CommandSender, IrRemoteTvFragment.RefreshListener,
        IrRemoteFireplaceFragment.TitleListener, IrRemoteFireplaceFragment.CommandSender,
        IrRemoteFireplaceFragment.RefreshListener,
        ThermostatFragment.StateRequester, ThermostatFragment.CommandSender, ThermostatFragment.OnBackListener,
        com.ralravan.panelclient.thermostat.ThermostatFragment.StateRequester,
        com.ralravan.panelclient.thermostat.ThermostatFragment.CommandSender,
        com.ralravan.panelclient.thermostat.ThermostatFragment.NavigationListener {

    /**
     * Both scanner launches use this code, so onActivityResult can tell their results apart from
     * others and rebuild the link.
     */
    public static final int REQUEST_SCAN = 21;
    /**
     * This counts characters of Base64 text, not file bytes, per chunk. For example, 20,000
     * characters give (20000 + 7499) / 7500 = 3 chunks of 7500, 7500 and 5000 characters.
     */
    private static final int MEDIA_CHUNK_SIZE = 7500;

    /**
     * Created once in onCreate and handed to the MQTT client for incoming messages; the fragments
     * become its listeners later.
     */
    private ServerMessageHandler messageHandler;
    /**
     * Stays null until the broker settings arrive. Both startPanelLink and its onServer callback
     * check it, so at most one client is built.
     */
    private MqttPanelClient panelClient;
    private ControllersFragment controllersFragment;
    private ScenariosFragment scenariosFragment;
    private MusicPlayerFragment musicPlayerFragment;
    private WebView webView;
    private TextView statusText;
    /**
     * Set only through setPanelAccessible and cleared when the link drops; the two availability
     * checks only read it.
     */
    private boolean panelAccessible;
    /**
     * The last connection state acted on, so a repeated report neither publishes connect_string
     * twice nor resets the status again.
     */
    private boolean linkUp;
    /**
     * The last logType given to logEvent; onBackPressed leaves the activity only when this is
     * "categories" and nothing else handles the press.
     */
    private String navigationLevel = "";

    @Override
    protected void attachBaseContext(Context base) {
        // the app font (AppController sets it as Calligraphy's default)
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field ends up naming the activity created or resumed last, because onResume
        // sets it again. It is set even when the lock screen takes over below.
        AppController.currentActivity = this;

        // A missing extra counts as not allowed, because equals is called on the literal and null
        // never matches. The PIN is checked before the pattern, so with both set, the PIN screen
        // wins.
        if (!"ALLOWED".equals(getIntent().getStringExtra("AUTHENTICATION"))) {
            if (PrefsStore.isPinLockSet(this)) {
                startActivity(new Intent(this, SetPinActivity.class)
                        .putExtra("Pin", PrefsStore.getPinLockString(this)));
                // Finishing and returning means this instance builds no views and opens no link.
                // The lock screen later starts a new instance carrying the extra.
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
        statusText = findViewById(R.id.connection_status);
        webView = findViewById(R.id.web_view);
        // The handler exists before the commitNow below, which attaches the fragments at once; the
        // ready callbacks then register them on it.
        messageHandler = new ServerMessageHandler(this, null, null, null);

        controllersFragment = new ControllersFragment();
        scenariosFragment = new ScenariosFragment();
        musicPlayerFragment = new MusicPlayerFragment();
        // All three fragments share one container and differ only by tag. commitNow makes them
        // attached and hidden before showSection hides and shows them, with no transaction still
        // pending.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, controllersFragment, "controllers")
                .add(R.id.main_container, scenariosFragment, "scenarios")
                .add(R.id.main_container, musicPlayerFragment, "media")
                .hide(scenariosFragment).hide(musicPlayerFragment)
                .commitNow();

        onClick(R.id.btn_home, new Runnable() {
            public void run() {
                showHomeSection();
            }
        });
        // Each visit to the scenarios tab also requests the list again through onDataLoaded.
        onClick(R.id.btn_scenarios, new Runnable() {
            public void run() {
                showSection(scenariosFragment);
                onDataLoaded();
            }
        });
        onClick(R.id.btn_media, new Runnable() {
            public void run() {
                showSection(musicPlayerFragment);
            }
        });
        onClick(R.id.btn_web, new Runnable() {
            public void run() {
                showWebSection();
            }
        });
        onClick(R.id.btn_refresh, new Runnable() {
            public void run() {
                controllersFragment.fetchControllers();
            }
        });
        onClick(R.id.btn_section_photo, new Runnable() {
            public void run() {
                controllersFragment.showImageSourceDialog();
            }
        });
        onClick(R.id.btn_send_photos, new Runnable() {
            public void run() {
                messageHandler.prepareImageChunks();
            }
        });
        // Passes "toggle" to whichever thermostat fragments are present; with neither present the
        // tap does nothing.
        onClick(R.id.btn_extras, new Runnable() {
            public void run() {
                navigateThermostat("toggle");
            }
        });
        onClick(R.id.btn_security, new Runnable() {
            public void run() {
                startActivity(new Intent(MainActivity.this, SetSecurityActivity.class));
            }
        });
        // The panel login passes "p" and the doorphone login below passes "d"; both results return
        // under REQUEST_SCAN.
        onClick(R.id.btn_login_panel, new Runnable() {
            public void run() {
                startActivityForResult(new Intent(MainActivity.this, ScanActivity.class).putExtra("type", "p"), REQUEST_SCAN);
            }
        });
        onClick(R.id.btn_login_doorphone, new Runnable() {
            public void run() {
                startActivityForResult(new Intent(MainActivity.this, ScanActivity.class).putExtra("type", "d"), REQUEST_SCAN);
            }
        });

        // This runs last, after statusText is found, because the settings callbacks write the
        // status line.
        startPanelLink();
    }

    /**
     * Each id must exist in activity_main, because the looked-up view is used without a null
     * check.
     */
    private void onClick(int id, final Runnable action) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        // The client is still null after a redirect to a lock screen, or when no login is saved.
        // disconnect_string is published only while connected, and then the client unsubscribes
        // and disconnects.
        if (panelClient != null) {
            if (panelClient.isConnected()) {
                publishPlain(getString(R.string.disconnect_string));
            }
            panelClient.unsubscribe();
            panelClient.disconnect();
        }
        super.onDestroy();
    }

    // ---- the panel link ----

    /** With a saved login: the broker settings, then a client for the server they name. */
    private void startPanelLink() {
        // Runs again after every scan, so the login area and the doorphone button disappear once
        // their logins are saved.
        findViewById(R.id.login_container).setVisibility(PrefsStore.hasLogin(this) ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_login_doorphone).setVisibility(PrefsStore.hasDpLogin(this) ? View.GONE : View.VISIBLE);
        // Without a login, or with a client already built, nothing is fetched, so repeated scans
        // never create a second client.
        if (!PrefsStore.hasLogin(this) || panelClient != null) {
            return;
        }
        SettingsSync.fetchSettings(this, new SettingsSync.SettingsCallback() {
            @Override
            public void onServer(String host, String port, String username, String password) {
                // Two fetches can be in flight, for example after two scans in a row; only the
                // first answer builds a client.
                if (panelClient != null) {
                    return;
                }
                panelClient = new MqttPanelClient(MainActivity.this, "tcp://" + host + ":" + port, "",
                        username, password, messageHandler, getClientDeviceId(), PrefsStore.getMobile(MainActivity.this),
                        PrefsStore.getUserName(MainActivity.this), PrefsStore.getPanelAid(MainActivity.this), MainActivity.this);
                panelClient.connect();
            }

            @Override
            public void onError(String message) {
                AppController.log("panel", "settings not fetched: " + message);
                // panelClient stays null, so a later startPanelLink call, such as the one after a
                // scan, fetches again.
                showStatus(getString(R.string.status_settings_error));
            }
        });
    }

    @Override
    public void onConnectionChanged(final boolean connected) {
        AppController.log("panel", connected ? "connected" : "disconnected");
        // The body runs on the UI thread because it updates statusText.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the client reports a connection both when it connects and when it completes
                if (connected == linkUp) {
                    return;
                }
                // On connect, the panel is greeted with connect_string. On a drop, panelAccessible
                // is cleared, so both availability checks show "not connected" until it is set
                // again.
                linkUp = connected;
                showStatus(getString(connected ? R.string.status_connected : R.string.status_not_connected));
                if (connected) {
                    publishPlain(getString(R.string.connect_string));
                } else {
                    panelAccessible = false;
                }
            }
        });
    }

    /** Sends connect_string or disconnect_string, which the handler leaves unencrypted. */
    private void publishPlain(String message) {
        // Goes through sendToPanel, so with no client the message is only logged and dropped.
        sendToPanel(-2, -8, message);
    }

    private void showStatus(String text) {
        statusText.setText(text);
    }

    /** A stable id of this install, made once. */
    public String getClientDeviceId() {
        // The first call stores a random UUID under DEVICE_ID in client_data, and later calls
        // return it. apply writes in the background, but the new id is returned at once.
        SharedPreferences prefs = getSharedPreferences("client_data", MODE_PRIVATE);
        String id = prefs.getString("DEVICE_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("DEVICE_ID", id).apply();
        }
        return id;
    }

    public void sendToPanel(int controllerId, int deviceType, String message) {
        // The numbers become strings, so sendToPanel(-1, -1, "get_scenarios") publishes with
        // controller id "-1" and device type "-1".
        publish("" + controllerId, "" + deviceType, message);
    }

    /** Wraps a message in the envelope for the panel's device and publishes it. */
    private boolean publish(String controllerId, String deviceType, String message) {
        // The client is null before the settings arrive or without a login. A client that exists
        // but is disconnected still gets the publish; isAllowed checks the connection itself.
        if (panelClient == null) {
            AppController.logError("panel", "not connected, dropped: " + message);
            return false;
        }
        // The mobile number fills two places in the envelope; the client's publish result is
        // returned as it is.
        return panelClient.publish(ServerMessageHandler.buildJsonMessage(PrefsStore.getUserName(this),
                PrefsStore.getMobile(this), getClientDeviceId(), PrefsStore.getMobile(this),
                controllerId, deviceType, message));
    }

    public void sendStatus(String status) {
        sendToPanel(-1, -1, status);
    }

    public void setPanelAccessible(boolean accessible) {
        panelAccessible = accessible;
    }

    public boolean isPanelAccessible() {
        return panelAccessible;
    }

    public void checkTouchPanelAvailability() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both checks only show what panelAccessible holds; neither sends anything to the
                // panel.
                showStatus(getString(panelAccessible ? R.string.status_panel_available : R.string.status_not_connected));
            }
        });
    }

    public void checkPanelAvailability() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStatus(getString(panelAccessible ? R.string.status_doorphone_available : R.string.status_not_connected));
            }
        });
    }

    /** The panel's internal server answered: the status bar blinks once. */
    public void flashWifiIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The background turns green, and after 400 ms it is set to colorPrimaryDark
                // whatever it was before.
                statusText.setBackgroundColor(getResources().getColor(R.color.flash_green));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }, 400);
            }
        });
    }

    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** The panel's client_settings|client_log-… turns the log upload on, and the log goes now. */
    public void setWifiConfigured(boolean configured) {
        // The static flag is set before sendLogs, so this upload already sees the new value.
        SettingsSync.logUploadEnabled = configured;
        SettingsSync.sendLogs(this);
    }

    public void handleDoorphoneClientAdded(final String[] parts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The second part is appended only when there are at least two parts; for example,
                // ["added", "Hall"] adds ": Hall".
                showErrorMessage(getString(R.string.doorphone_client_added)
                        + (parts.length > 1 ? ": " + parts[1] : ""));
            }
        });
    }

    /**
     * The panel is ready for a media file: its bytes go as Base64 chunks in the JSON form the
     * section images use, and the panel answers received_whole_media_file once it has them all.
     */
    public void startMediaFileSend(final String fileName, final int fileNo) {
        // Reading and publishing run on a new thread for each call, away from the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(fileName);
                    // The array is sized from the file length, and the loop reads until it is
                    // full.
                    byte[] bytes = new byte[(int) file.length()];
                    try (FileInputStream in = new FileInputStream(file)) {
                        int read = 0;
                        while (read < bytes.length) {
                            read += in.read(bytes, read, bytes.length - read);
                        }
                    }
                    String data = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    // This is the number of chunks rounded up, and at least 1, so an empty file
                    // still sends one chunk with empty data. For 16,000 characters, (16000 + 7499)
                    // / 7500 = 3, and the chunks cover 0 to 7500, 7500 to 15000 and 15000 to
                    // 16000.
                    int chunks = Math.max(1, (data.length() + MEDIA_CHUNK_SIZE - 1) / MEDIA_CHUNK_SIZE);
                    // Chunks are numbered from 1, and each one carries the total, so chunk i of n
                    // holds characters (i - 1) * 7500 up to i * 7500 or the end.
                    for (int i = 1; i <= chunks; i++) {
                        JSONObject chunk = new JSONObject();
                        chunk.put("fileName", fileName);
                        chunk.put("itemIndex", fileNo);
                        chunk.put("chunkNumber", i);
                        chunk.put("wholeChunksNumber", chunks);
                        chunk.put("mediaDataPart", data.substring((i - 1) * MEDIA_CHUNK_SIZE,
                                Math.min(data.length(), i * MEDIA_CHUNK_SIZE)));
                        // Any exception stops the loop and is logged; chunks already published
                        // stay sent.
                        sendToPanel(-4, -1, chunk.toString());
                    }
                } catch (Exception e) {
                    AppController.logError("media", "not sent: " + fileName + " " + e.getMessage());
                }
            }
        }).start();
    }

    // ---- screens ----

    private void showSection(Fragment fragment) {
        // The given fragment must be one of the three added in onCreate. One transaction hides all
        // three and shows it, and commitNow applies that before returning.
        webView.setVisibility(View.GONE);
        findViewById(R.id.main_container).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .hide(controllersFragment).hide(scenariosFragment).hide(musicPlayerFragment)
                .show(fragment).commitNow();
    }

    public void showHomeSection() {
        // runOnUiThread lets callers on other threads use this; on the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSection(controllersFragment);
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void showWebSection() {
        findViewById(R.id.main_container).setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // getUrl is null only before the first load. The bridge and the login page are therefore
        // set up once, and later visits keep the page as it was.
        if (webView.getUrl() == null) {
            webView.getSettings().setJavaScriptEnabled(true);
            // The page reaches the bridge under the JavaScript name Android.
            webView.addJavascriptInterface(new JsBridge(this, webView), "Android");
            webView.loadUrl(ApiUrls.loginUrl);
        }
    }

    /** Hands an answer to the page by calling its JavaScript function with one argument. */
    private void callPage(final String function, final String argument) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote turns the argument into a quoted, escaped JavaScript string.
                // For example, callPage("setCookie", "a\"b") evaluates setCookie("a\"b").
                webView.evaluateJavascript(function + "(" + JSONObject.quote(argument) + ")", null);
            }
        });
    }

    public void sendAppVersion() {
        try {
            // The page gets the version name, or an empty string when the package is not found.
            callPage("setAppVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            callPage("setAppVersion", "");
        }
    }

    /** The new IoT device's broker settings go to the panel, which keeps the device. */
    public void sendIotCommand(String deviceId, String displayName, IotDevice device) {
        // The JSON text follows the command name after a bar, for example
        // addNewIOTDevice|{"deviceId":…}. On a JSONException nothing is sent.
        try {
            JSONObject command = new JSONObject();
            command.put("deviceId", deviceId);
            command.put("displayName", displayName);
            command.put("ip", device.getIp());
            command.put("port", device.getPort());
            command.put("brokerAddress", device.getBrokerAddress());
            command.put("username", device.getUsername());
            command.put("password", device.getPassword());
            sendToPanel(-1, -1, "addNewIOTDevice|" + command);
        } catch (JSONException e) {
            AppController.logError("iot", e.getMessage());
        }
    }

    public void scanWifiNetworks() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        JSONArray ssids = new JSONArray();
        // The names come from the last scan results, in their order, duplicates included.
        for (ScanResult result : wifi.getScanResults()) {
            ssids.put(result.SSID);
        }
        // The array is sent as its text, so the page receives a quoted string such as "[\"Home\"]"
        // that it must parse.
        callPage("setWifiSSIDs", ssids.toString());
    }

    public void sendWifiConnected() {
        com.ralravan.panelclient.media.item.NetworkInfo info = NetworkUtils.getNetworkInfo(this);
        JSONObject network = new JSONObject();
        try {
            network.put("ssid", info.getSsid());
            // A null host address becomes an empty string. A null ssid or mac makes JSONObject.put
            // drop that key instead.
            network.put("ip", info.getHostAddress() == null ? "" : info.getHostAddress());
            network.put("mac", info.getMacAddress());
        } catch (JSONException e) {
            AppController.logError("wifi", e.getMessage());
        }
        // The object is sent even after a JSONException, holding whatever keys were put before it.
        callPage("setWifiConnected", network.toString());
    }

    /** The page's getCookie: the stored value goes back to the page. */
    public void sendCookie(String name) {
        callPage("setCookie", PrefsStore.getCookie(this, name));
    }

    /** The page's createCookie. */
    public void createCookie(String name, String value) {
        PrefsStore.setCookie(this, name, value);
    }

    /** The page's removeCookie. */
    public void removeCookie(String name) {
        PrefsStore.removeCookie(this, name);
    }

    // ---- the controllers screen ----

    @Override
    public void toggle(int controllerId, int deviceType, String message) {
        sendToPanel(controllerId, deviceType, message);
    }

    @Override
    public void sendCommand(int controllerId, int deviceType, String message) {
        sendToPanel(controllerId, deviceType, message);
    }

    @Override
    public void setMode(String mode) {
        // Only logs the mode; nothing is sent.
        AppController.logDebug("picker", mode);
    }

    @Override
    public void refreshState() {
        controllersFragment.fetchControllers();
    }

    @Override
    public void onReady() {
        // From here on, the handler is given controllersFragment as its controller listener.
        messageHandler.setControllerListener(controllersFragment);
    }

    /** The devices of the section on screen: the panel answers with their state. */
    @Override
    public void saveGroup(String groupName) {
        // The group name is only sent, for example get_devices_status|Kitchen; nothing is stored
        // here.
        sendToPanel(-1, -1, "get_devices_status|" + groupName);
    }

    @Override
    public void logEvent(String logType, String log) {
        // This value is what onBackPressed compares with "categories".
        navigationLevel = logType;
        AppController.logDebug("navigation", logType + " " + log);
    }

    /** A tap's command goes to the panel while the link is up. */
    @Override
    public boolean isAllowed(int controllerType, String controllerId, String command) {
        // Needs a connected client; otherwise the user sees the "not connected" text and the tap
        // is refused. The controller id goes into the envelope as it is given.
        if (panelClient == null || !panelClient.isConnected()) {
            showErrorMessage(getString(R.string.status_not_connected));
            return false;
        }
        return publish(controllerId, "" + controllerType, command);
    }

    @Override
    public void display(String message) {
        showErrorMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, a cancel included, reruns startPanelLink.
        if (requestCode == REQUEST_SCAN) {
            // The scanner's result is not trusted alone: the saved login decides.
            startPanelLink();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty result or a denial does nothing.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Code 165 opens the camera and 167 the gallery in the controllers fragment; other codes
        // are ignored.
        if (requestCode == 165) {
            controllersFragment.openCamera();
        } else if (requestCode == 167) {
            controllersFragment.openGallery();
        }
    }

    @Override
    public void onBackPressed() {
        // The order matters: the web view, then the thermostats, the back stack, the media folders
        // and the controller levels. The default back press runs only when none of them takes it.
        if (webView.getVisibility() == View.VISIBLE) {
            showHomeSection();
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag("FragmentThermostat") != null
                || manager.findFragmentByTag("FragmentThermostatIOT") != null) {
            // A thermostat on screen gets "back" even when the back stack has entries; the
            // fragment handles it.
            navigateThermostat("back");
        } else if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            setTitle(R.string.app_name);
        } else if (musicPlayerFragment.isVisible() && !musicPlayerFragment.isAtRoot()) {
            musicPlayerFragment.goUpIfNotRoot();
        } else if (controllersFragment.isVisible() && !"categories".equals(navigationLevel)) {
            controllersFragment.navigateBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both tags are looked up, and each thermostat fragment found gets the action, so both can act
     * on one press; with neither present nothing happens.
     */
    private void navigateThermostat(String action) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment thermostat = manager.findFragmentByTag("FragmentThermostat");
        if (thermostat instanceof ThermostatFragment) {
            ((ThermostatFragment) thermostat).handleNavigation(action);
        }
        Fragment iotThermostat = manager.findFragmentByTag("FragmentThermostatIOT");
        if (iotThermostat instanceof com.ralravan.panelclient.thermostat.ThermostatFragment) {
            ((com.ralravan.panelclient.thermostat.ThermostatFragment) iotThermostat).handleNavigation(action);
        }
    }

    // ---- scenarios ----

    @Override
    public void saveValue(String key, String value) {
        AppController.logDebug("navigation", key + " " + value);
    }

    @Override
    public void onItemToggled(int itemId, boolean run) {
        // The scenario id goes as the controller id with device type -1, and the command is
        // run_scenario or stop_scenario.
        sendToPanel(itemId, -1, run ? "run_scenario" : "stop_scenario");
    }

    @Override
    public void onDataLoaded() {
        // Also called on each scenarios tab click, so the list is requested every time it is
        // shown.
        sendToPanel(-1, -1, "get_scenarios");
    }

    @Override
    public void onViewReady() {
        messageHandler.setScenarioListener(scenariosFragment);
    }

    // ---- media ----

    @Override
    public boolean syncItems(String path, boolean all, int count) {
        // The handler's boolean answer goes back to the media fragment.
        return messageHandler.sendMediaFile(path, false, count);
    }

    @Override
    public void sendCommand(String command) {
        sendToPanel(-1, -1, command);
    }

    @Override
    public void sendPlaylist(String command) {
        sendToPanel(-1, -1, command);
    }

    @Override
    public void onListReady() {
        // The listener is set before the request, so the playback status answer can reach the
        // fragment.
        messageHandler.setMediaPlayerListener(musicPlayerFragment);
        sendToPanel(-1, -1, "getMediaPlayerPlayBackStatus");
    }

    // ---- remotes and thermostats ----

    @Override
    public void showTitle(String title) {
        // The four title callbacks, showTitle, receiveTitle, updateTitle and requestState, all
        // only set the activity title; requestState sends nothing.
        setTitle(title);
    }

    @Override
    public void receiveTitle(String title) {
        setTitle(title);
    }

    @Override
    public void updateTitle(String title) {
        setTitle(title);
    }

    @Override
    public void requestState(String title) {
        setTitle(title);
    }

    @Override
    public void refresh() {
        // refresh, onRefresh and onRefreshRequested all reload the controllers list.
        controllersFragment.fetchControllers();
    }

    @Override
    public void onRefresh() {
        controllersFragment.fetchControllers();
    }

    @Override
    public void onRefreshRequested() {
        controllersFragment.fetchControllers();
    }

    @Override
    public void onBack() {
        // popBackStack is queued rather than done at once. The title is reset even when the stack
        // is empty.
        getSupportFragmentManager().popBackStack();
        setTitle(R.string.app_name);
    }

    @Override
    public void goBack() {
        getSupportFragmentManager().popBackStack();
        setTitle(R.string.app_name);
    }
}
