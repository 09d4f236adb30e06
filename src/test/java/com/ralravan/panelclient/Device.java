package com.ralravan.panelclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import com.ralravan.panelclient.api.ApiUrls;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import com.github.angads25.filepicker.controller.DialogSelectionListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

/**
 * The device's part for the Launcher: the app's saved preferences kept in
 * target/device-prefs.json from one start to the next, Paho's MqttService bound as the OS binds
 * it, alarms fired when due, the HTTP API pointed at this machine (-Dapi.base), the metadata of
 * media files, one picture in Pictures/, and the user's choice in a file picker or the media picker.
 */
class Device {
    private static final String[] PREFERENCES = {"login_data", "dp_login_data", "security_data", "reg_data",
            "iot_web_cookie", "user_is_logged_in", "client_data"};
    private static final File STORE = new File("target/device-prefs.json");
    private static String saved = "";

    static void prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (STORE.exists()) {
            saved = new String(Files.readAllBytes(STORE.toPath()), StandardCharsets.UTF_8);
            JSONObject all = new JSONObject(saved);
            for (Iterator<String> names = all.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject values = all.getJSONObject(name);
                SharedPreferences.Editor editor = app.getSharedPreferences(name, 0).edit();
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = values.get(key);
                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else {
                        editor.putString(key, value.toString());
                    }
                }
                editor.commit();
            }
        }
        // the user has let the app read storage and use the camera
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // small media files in storage (Music/) for the media library, with their metadata
        File music = new File(android.os.Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File song = new File(music, "song.mp3");
        File clip = new File(music, "clip.mp4");
        Files.write(song.toPath(), "ID3 a small song".getBytes(StandardCharsets.UTF_8));
        Files.write(clip.toPath(), "a small clip".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(music, "list.m3u").toPath(), song.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
        addMedia(song, "Song", "Album", "2020", 185000);
        addMedia(clip, "Clip", "", "2021", 61000);
        // one small image in Pictures/ for the media picker (section photos)
        File picture = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/room.png");
        picture.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pointAt(System.getProperty("api.base", "http://127.0.0.1:8080/app_api/"));
    }

    /** Binds Paho's MqttService as the OS binds it, and points the HTTP API (ApiUrls) at a base URL. */
    static void pointAt(String api) {
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
        ApiUrls.controllersUrl = api + "get_controllers.php";
        ApiUrls.scenariosUrl = api + "get_scenarios.php";
        ApiUrls.mqttServerSettingsUrl = api + "get_mqtt_server_settings.php";
        ApiUrls.clientLogUrl = api + "add_client_log.php";
        ApiUrls.loginUrl = api.replace("app_api/", "login/index/android");
    }

    /**
     * The media framework's part: MediaMetadataRetriever reads the metadata given here for a file,
     * found from the descriptor the app opens on it.
     */
    static void addMedia(File file, String title, String album, String year, long durationMs) {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                java.lang.reflect.Field number = java.io.FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                return Files.readSymbolicLink(new File("/proc/self/fd/" + number.getInt(fd)).toPath()).toString();
            } catch (Exception e) {
                return fd.toString();
            }
        });
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
    }

    /** The user's choice in the file picker dialog: its selection listener gets these paths. */
    static void pick(Dialog picker, String... paths) throws Exception {
        java.lang.reflect.Field callbacks = picker.getClass().getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((DialogSelectionListener) callbacks.get(picker)).onSelectedFilePaths(paths);
        picker.dismiss();
    }

    /** The user's choice in the media picker: the row of that path is clicked. */
    static void pick(ListView picker, String path) {
        for (int i = 0; i < picker.getCount(); i++) {
            if (path.equals(picker.getItemAtPosition(i))) {
                picker.performItemClick(null, i, i);
                return;
            }
        }
        throw new IllegalArgumentException("not in the media picker: " + path);
    }

    static void savePreferences() {
        try {
            JSONObject all = new JSONObject();
            for (String name : PREFERENCES) {
                Map<String, ?> values = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).getAll();
                if (!values.isEmpty()) {
                    all.put(name, new JSONObject(values));
                }
            }
            String text = all.toString();
            if (!text.equals(saved)) {
                Files.write(STORE.toPath(), text.getBytes(StandardCharsets.UTF_8));
                saved = text;
            }
        } catch (Exception e) {
            System.out.println("! preferences not saved: " + e);
        }
    }

    static void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        while (next != null && next.operation != null && next.triggerAtTime <= (next.type <= AlarmManager.RTC
                ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
            alarms.getNextScheduledAlarm();
            try {
                next.operation.send();
            } catch (Exception e) {
                System.out.println("! alarm not delivered: " + e);
            }
            next = alarms.peekNextScheduledAlarm();
        }
    }
}
