/*
 * Builds outgoing JSON messages for the central panel, and decodes and routes the messages that
 * come back. buildJsonMessage wraps routing fields and a message, encrypting the text except for
 * connection-control messages. handleMessage parses and decrypts each reply, drops replies meant
 * for another device, then picks one branch from the device type, controller id and text, and
 * hands the result to a fragment, usually on the UI thread. The class also runs two upload
 * exchanges with the panel: images sent as acknowledged base64 chunks, and media files counted
 * against a batch size. A handler must be constructed before buildJsonMessage is called, because
 * that static method reads the activity stored by the constructor.
 */
package com.ralravan.panelclient.messaging;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.activities.MainActivity;
import com.ralravan.panelclient.api.PrefsStore;
import com.ralravan.panelclient.api.SocketClient;
import com.ralravan.panelclient.media.item.ImageChunks;
import com.ralravan.panelclient.irremote.AirConditionerFragment;
import com.ralravan.panelclient.irremote.ControllersFragment;
import com.ralravan.panelclient.irremote.IrRemoteFireplaceFragment;
import com.ralravan.panelclient.irremote.IrRemoteTvFragment;
import com.ralravan.panelclient.irremote.MusicPlayerFragment;
import com.ralravan.panelclient.irremote.ScenariosFragment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import security.crypto.aes.Crypto;

/**
 * One instance holds the upload state for a session. The three listener fields may be null until
 * fragments attach through the setters, and every use checks them for null first.
 */
public class ServerMessageHandler {
    /**
     * Static, so it is shared by every instance and by the static buildJsonMessage; each new
     * handler overwrites it with its own activity.
     */
    static MainActivity mainActivity;
    ControllersFragment controllerListener;
    ScenariosFragment scenarioListener;
    MusicPlayerFragment mediaPlayerListener;
    List<ImageChunks> imageChunks;
    /**
     * Starts true and is cleared by the first panel_is_available message, so the waiting-indicator
     * setup in that branch runs only once per handler.
     */
    boolean panelAvailableChecked = true;
    /**
     * Declared as float so that imagesSent / imageChunkCount in the progress computation is
     * floating-point division. For example, 3 of 12 acknowledged gives 0.25 * 100 = 25, where
     * integer division would give 0 until the end.
     */
    float imagesSent = 0;
    ProgressDialog imageProgressDialog;
    ProgressDialog mediaProgressDialog;
    /**
     * Becomes true only in the media dialog's dismiss listener and is reset to false whenever
     * sendMediaFile starts a new batch.
     */
    boolean allMediaSent = false;
    /**
     * Batch size taken from sendMediaFile; it is the media dialog's maximum and the count at which
     * the dialog is dismissed.
     */
    private int mediaFileCount = 0;
    private int mediaFilesSent = 0;
    /**
     * Total number of chunks over all images, summed by prepareImageChunks; it is the denominator
     * for the progress bar and the target that marks the upload complete.
     */
    int imageChunkCount = 0;
    private static final char[] byteToHex = "0123456789ABCDEF".toCharArray();

    /**
     * Stores the activity statically and the three fragments as listeners; any of the fragments
     * may be null and can be replaced later through the setters.
     */
    public ServerMessageHandler(
            MainActivity mainActivity,
            ControllersFragment controllerFragment,
            ScenariosFragment scenariosFragment,
            MusicPlayerFragment mediaPlayerListener) {
        ServerMessageHandler.mainActivity = mainActivity;
        this.controllerListener = controllerFragment;
        this.scenarioListener = scenariosFragment;
        this.mediaPlayerListener = mediaPlayerListener;
    }

    /**
     * Returns a JSON string with six routing fields plus a message field, or null if building the
     * JSON throws. It reads string resources through the static mainActivity, so a handler must
     * have been constructed first.
     */
    public static String buildJsonMessage(
            String senderUsername,
            String senderMobile,
            String senderDeviceId,
            String receiverDeviceId,
            String controllerId,
            String deviceTypeId,
            String message) {
        JSONObject jsonMessage = null;
        try {
            jsonMessage = new JSONObject();
            jsonMessage.put("sender_username", senderUsername);
            jsonMessage.put("sender_mobile", senderMobile);
            jsonMessage.put("sender_device_id", senderDeviceId);
            jsonMessage.put("receiver_device_id", receiverDeviceId);
            jsonMessage.put("controller_id", controllerId);
            jsonMessage.put("device_type", deviceTypeId);
            // The message goes out as plain text when it is empty, equals the connect or
            // disconnect string (ignoring case), or when the controller is "-3" with device type
            // "-1". For example, "on" for controller "5" is encrypted, while the connect string is
            // never encrypted.
            if (!(!message.equals("") && !message.equalsIgnoreCase(mainActivity.getResources().getString(R.string.connect_string)) &&
                    !message.equalsIgnoreCase(mainActivity.getResources().getString(R.string.disconnect_string))) ||
                    (controllerId.equalsIgnoreCase("-3") && deviceTypeId.equalsIgnoreCase("-1"))
            ) {
                jsonMessage.put("message", message);
            } else {
                // handleMessage builds the same Crypto instance to decrypt, so both sides must
                // keep these arguments in step.
                Crypto crypto = Crypto.getInstance("YourKey", "YourSalt", new byte[16]);
                jsonMessage.put("message", crypto.encrypt(message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonMessage = null;
        }

        if (jsonMessage != null)
            return jsonMessage.toString();
        else
            return null;
    }

    /**
     * Sends a log line over the raw socket as plain text, not JSON. For example, device "abc",
     * controller 5, type 1 and message "res:ok" produce "3|abc,5,1,res:ok,'',''".
     */
    private void sendLog(String controllerId, String deviceTypeId, String message) {
        String finalMessage = "3|" + mainActivity.getClientDeviceId() + "," + controllerId + "," + deviceTypeId + "," + message + "," + "'','" + "'";
        SocketClient.send(finalMessage);
    }

    /**
     * Expects "action|result". A message without a '|' throws an index exception here, because
     * array[1] is read before any check. The progress indicator is hidden first, whatever the
     * action turns out to be.
     */
    public void handleControllerResponse(int controllerId, String message, int deviceTypeId) {
        AppController.showProgress(false);

        AppController.logDebug("CAR", "controller action response message:" + message);
        String[] array = message.split("\\|");
        String controllerAction = array[0];
        String controllerResult = array[1];
        // Only the action names listed here change the UI; any other action is ignored once
        // progress has been hidden.
        if (controllerAction.equalsIgnoreCase("rf_controller_action") ||
                controllerAction.equalsIgnoreCase("old_aqua_cooler_timer_toggle") ||
                controllerAction.equalsIgnoreCase("old_aqua_cooler_fast_toggle") ||
                controllerAction.equalsIgnoreCase("old_aqua_cooler_pump_toggle") ||
                controllerAction.equalsIgnoreCase("old_aqua_cooler_power_toggle") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_fast_off") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_fast_on") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_power_off") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_power_on") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_pump_off") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_pump_on") ||
                controllerAction.equalsIgnoreCase("timer") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_timer_30") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_timer_60") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_timer_90") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_timer_120") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_timer_150") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_timer_180") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_timer_210") ||
                controllerAction.equalsIgnoreCase("new_aqua_cooler_timer_240")) {

            if (controllerListener != null) {
                // The checks run in order: "res:ok" selects the controller, "res:error" deselects
                // it, and otherwise a message containing "timer" sets a label. For example,
                // "timer|30" labels the controller with "30".
                if (message.contains("res:ok"))
                    controllerListener.setControllerSelected(controllerId, true);
                else if (message.contains("res:error")) {
                    controllerListener.setControllerSelected(controllerId, false);
                } else if (message.contains("timer")) {
                    String value = message.split("\\|")[1];
                    controllerListener.setControllerLabel(controllerId, controllerAction, value);
                }
            }
        }
    }

    /**
     * The three setters let fragments attach after construction; passing null stops that kind of
     * message from reaching a fragment.
     */
    public void setControllerListener(ControllersFragment controllerListener) {
        this.controllerListener = controllerListener;
    }

    public void setMediaPlayerListener(MusicPlayerFragment mediaPlayerListener) {
        this.mediaPlayerListener = mediaPlayerListener;
    }

    public void setScenarioListener(ScenariosFragment scenarioListener) {
        this.scenarioListener = scenarioListener;
    }

    /**
     * Expects a JSON object with the six routing keys and a message. A missing key raises a
     * JSONException, which is caught at the end so the message is dropped. A non-numeric id raises
     * a NumberFormatException, which is not caught here and reaches the caller.
     */
    public void handleMessage(final String message, boolean encrypted) {
        try {
            AppController.logDebug("client_network_channel", message);
            JSONObject jsonObject = new JSONObject(message);
            final String sender_username = jsonObject.getString("sender_username");
            final String sender_mobile = jsonObject.getString("sender_mobile");
            final String sender_device_id = jsonObject.getString("sender_device_id");
            final String receiver_device_id = jsonObject.getString("receiver_device_id");
            final String controllerIdString = jsonObject.getString("controller_id");
            final String deviceTypeIdString = jsonObject.getString("device_type");
            int controllerId = 0;
            // An empty id becomes -1, the same value that the device-type -1 branches below test
            // for.
            if (controllerIdString.isEmpty())
                controllerId = -1;
            else
                controllerId = Integer.parseInt(controllerIdString);
            int deviceType = 0;
            if (deviceTypeIdString.isEmpty())
                deviceType = -1;
            else
                deviceType = Integer.parseInt(deviceTypeIdString);

            String msg = jsonObject.getString("message");
            // Only messages with controller -2 or device type -8 are read as plain text; every
            // other message is decrypted before it is inspected.
            if ((controllerId != -2) && (deviceType != -8)) {
                Crypto crypto = Crypto.getInstance("YourKey", "YourSalt", new byte[16]);
                msg = crypto.decrypt(msg);
            }
            AppController.logDebug("socket_server", "message received from " + msg);
            // The receiver check comes after decryption and logging, so messages for other devices
            // are still decrypted before they are dropped.
            if (!receiver_device_id.equalsIgnoreCase(mainActivity.getClientDeviceId()))
                return;

            // Each branch either finishes on the calling thread and returns, or sets these two
            // variables and falls through to the runOnUiThread call at the end.
            Activity runningActivity = null;
            Runnable threadAction = null;
            // Registration confirmation: the flag is saved, then the app is restarted.
            if (msg.equalsIgnoreCase(mainActivity.getResources().getString(R.string.client_registered))) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppController.showProgress(false);
                        AppController.showProgress(true);
                    }
                });
                AppController.logDebug("register", "client_registered 1");
                // The flag is persisted before the restart so that the relaunched process sees the
                // client as registered.
                PrefsStore.setClientRegistered(mainActivity.getApplicationContext(), true);
                AppController.logDebug("register", "client_registered 2");
                runningActivity = mainActivity;
                threadAction = new Runnable() {
                    @Override
                    public void run() {
                        // This runnable runs on the UI thread through runOnUiThread at the end of
                        // the method, so new Handler() binds to the main looper; created on a
                        // thread without a looper, it would throw.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppController.logDebug("register", "client_registered 3");
                                AppController.logDebug("CLIENT_REGISTRATION", PrefsStore.isClientRegistered(mainActivity.getApplicationContext()) + "");
                                // Schedule a relaunch of the app, then exit the process
                                Intent mStartActivity = new Intent(mainActivity.getApplicationContext(), MainActivity.class);
                                // Request code for the PendingIntent; FLAG_CANCEL_CURRENT replaces
                                // any earlier pending intent with the same code and intent.
                                int mPendingIntentId = 123456;
                                PendingIntent mPendingIntent = PendingIntent.getActivity(mainActivity.getApplicationContext(), mPendingIntentId, mStartActivity,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                                AlarmManager mgr = (AlarmManager) mainActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                                // The alarm fires 100 ms after the process exits and relaunches
                                // MainActivity. In total, the app restarts roughly 1.6 s after the
                                // confirmation arrives.
                                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                                System.exit(0);
                            }
                        }, 1500);

                    }
                };
            } else if (msg.equalsIgnoreCase("panel_is_available")) {
                // Handled on the calling thread and returns at once, so nothing is posted to the
                // UI thread.
                sendLog("" + controllerId, "" + deviceType, msg);
                mainActivity.setPanelAccessible(true);
                if (panelAvailableChecked) {
                    if (mainActivity.isPanelAccessible())
                        AppController.setShowWaiting(true);
                    else
                        AppController.setShowWaiting(false);
                    panelAvailableChecked = false;
                }
                mainActivity.checkTouchPanelAvailability();
                AppController.logDebug("server", "panel_is_available");
                return;
            } else if (msg.contains("client_settings")) {
                String[] array = msg.split("\\|");
                String clientSettingsStatus = array[0];
                String clientSettingsValue = array[1];

                if (clientSettingsStatus.equalsIgnoreCase("client_settings")) {
                    String[] arrayTwo = clientSettingsValue.split("-");
                    String clientSettingsType = arrayTwo[0];
                    if (clientSettingsType.equalsIgnoreCase("client_log")) {
                        mainActivity.setWifiConfigured(true);
                    }
                }
                return;
            } else if (deviceType >= 0) {
                final int finalDeviceType = deviceType;
                final int finalControllerId = controllerId;
                final String finalMessage = msg;
                runningActivity = mainActivity;
                threadAction = new Runnable() {
                    @Override
                    public void run() {
                        // thermostat_status messages are the only ones this branch leaves out of
                        // the log.
                        if (!finalMessage.contains("thermostat_status"))
                            sendLog("" + finalControllerId, "" + finalDeviceType, finalMessage);
                        // These five codes share the generic response handling in
                        // handleControllerResponse.
                        if (finalDeviceType == 1 || finalDeviceType == 6 || finalDeviceType == 16 || finalDeviceType == 17 || finalDeviceType == 21) {
                            if (controllerListener != null) {
                                handleControllerResponse(finalControllerId, finalMessage, finalDeviceType);
                            }
                        } else if (finalDeviceType == 9) {
                            // Two different ThermostatFragment classes are looked up under
                            // different tags; if the tagged fragment is not attached, the message
                            // is ignored.
                            com.ralravan.panelclient.irremote.ThermostatFragment thermostatFragment = (com.ralravan.panelclient.irremote.ThermostatFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("FragmentThermostat");
                            if (thermostatFragment != null) {
                                thermostatFragment.handleMessage(finalControllerId, finalMessage);
                            }
                        } else if (finalDeviceType == 24) {
                            com.ralravan.panelclient.thermostat.ThermostatFragment thermostatFragment = (com.ralravan.panelclient.thermostat.ThermostatFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("FragmentThermostatIOT");
                            if (thermostatFragment != null) {
                                thermostatFragment.onControllerMessage(finalControllerId, finalMessage);
                            }
                        } else if (finalDeviceType == 11) {
                            // Type 11 expects "command|value"; a message without a '|' throws an
                            // index exception inside the UI runnable.
                            String msg1 = finalMessage.split("\\|")[0];
                            String msg2 = finalMessage.split("\\|")[1];
                            if (msg1.equalsIgnoreCase("getIRRemoteControllerType")) {
                                if (controllerListener != null)
                                    controllerListener.notifyControllerStatus(finalControllerId, msg2);
                            } else {
                                // The same value goes to each of the three IR remote fragments
                                // that is currently attached under its tag.
                                AirConditionerFragment airConditionerFragment = (AirConditionerFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("FragmentAirConditioner");
                                if (airConditionerFragment != null) {
                                    airConditionerFragment.updateStatus(finalControllerId + "", finalMessage.split("\\|")[1]);
                                }
                                IrRemoteTvFragment irRemoteTvFragment = (IrRemoteTvFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("FragmentTV");
                                if (irRemoteTvFragment != null) {
                                    irRemoteTvFragment.handleResponse(finalControllerId + "", finalMessage.split("\\|")[1]);
                                }
                                IrRemoteFireplaceFragment irRemoteFireplaceFragment = (IrRemoteFireplaceFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("FragmentFirePlace");
                                if (irRemoteFireplaceFragment != null) {
                                    irRemoteFireplaceFragment.onControllerResponse(finalControllerId + "", finalMessage.split("\\|")[1]);
                                }
                            }
                        } else if (finalDeviceType == 12 || finalDeviceType == 13 || finalDeviceType == 14 || finalDeviceType == 15) {
                            String msg1 = finalMessage.split("\\|")[0];
                            if (msg1.equalsIgnoreCase("setMultiGangWifiSwitchLEDsAndRelays")) {
                                String msg2 = finalMessage.split("\\|")[1];
                                // The return leaves only the runnable, after the error has been
                                // shown; no listener is called.
                                if (msg2.equalsIgnoreCase("device_not_ready")) {
                                    mainActivity.showErrorMessage(mainActivity.getResources().getString(R.string.device_not_available));
                                    return;
                                }
                                // The LED and relay response needs a third '|'-separated field,
                                // for example "setMultiGangWifiSwitchLEDsAndRelays|a|b".
                                String msg3 = finalMessage.split("\\|")[2];
                                if (controllerListener != null)
                                    controllerListener.handleMultiGangResponse(finalControllerId, finalDeviceType, msg1, msg2, msg3);
                            } else if (msg1.equalsIgnoreCase("setMultiGangWifiSwitchGangTitles")) {
                                String msg2 = "";
                                // String.split drops trailing empty strings, so
                                // "setMultiGangWifiSwitchGangTitles|" would give one element and
                                // [1] would be out of range. Checking the text after the first '|'
                                // passes "" instead.
                                if (!finalMessage.substring(finalMessage.indexOf('|') + 1, finalMessage.length()).isEmpty())
                                    msg2 = finalMessage.split("\\|")[1];
                                if (controllerListener != null)
                                    controllerListener.updateControllerValues(finalControllerId, finalDeviceType, msg2);
                            }
                        } else if (finalDeviceType == 25 || finalDeviceType == 28) {
                            // Curtain state carries three comma-separated values after the '|',
                            // passed on in order, for example "setWifiCurtainState|a,b,c".
                            String msg1 = finalMessage.split("\\|")[0];
                            if (msg1.equalsIgnoreCase("setWifiCurtainState")) {
                                String msg2 = finalMessage.split("\\|")[1];
                                if (msg2 != null) {
                                    String milliapmeres_per_milisecond = msg2.split(",")[0];
                                    String milliapmeres_start_volt_number = msg2.split(",")[1];
                                    String time_extra = msg2.split(",")[2];
                                    if (controllerListener != null) {
                                        controllerListener.handleTimedToggle(finalControllerId, finalDeviceType, msg1, milliapmeres_per_milisecond,
                                                milliapmeres_start_volt_number, time_extra);
                                    }
                                }
                            }
                        } else if (finalDeviceType == 22 || finalDeviceType == 23 ||
                                finalDeviceType == 31 || finalDeviceType == 30) {
                            String msg1 = finalMessage.split("\\|")[0];
                            if (msg1.equalsIgnoreCase("setMultiGangWifiTwoWaySwitchState")) {
                                // substring keeps everything after the first '|', including
                                // further separators. For example,
                                // "setMultiGangWifiTwoWaySwitchState|1|0" gives "1|0", where split
                                // would give only "1".
                                String msg2 = finalMessage.substring(finalMessage.indexOf('|') + 1);
                                if (msg2.equalsIgnoreCase("device_not_ready")) {
                                    mainActivity.showErrorMessage(mainActivity.getResources().getString(R.string.device_not_available));
                                    return;
                                }
                                if (controllerListener != null)
                                    controllerListener.handleTwoWayResponse(finalControllerId, finalDeviceType, msg1, msg2);
                            }
                        }
                    }
                };
            } else if (deviceType == -1 && msg.equalsIgnoreCase("scenario_run")) {
                // The scenario run and stop notices are logged right away on the calling thread;
                // the refresh itself waits for the UI runnable.
                sendLog("" + controllerId, "" + deviceType, msg);
                runningActivity = mainActivity;
                final int finalControllerId = controllerId;
                threadAction = new Runnable() {
                    @Override
                    public void run() {
                        if (scenarioListener != null)
                            scenarioListener.refreshItemState(finalControllerId, true);
                    }
                };
            } else if (deviceType == -1 && msg.equalsIgnoreCase("scenario_stopped")) {
                sendLog("" + controllerId, "" + deviceType, msg);
                runningActivity = mainActivity;
                final int finalControllerId = controllerId;
                threadAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (scenarioListener != null)
                                scenarioListener.refreshItemState(finalControllerId, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else if (deviceType == -1 && msg.split("\\|")[0].equalsIgnoreCase("scenarios_status")) {
                runningActivity = mainActivity;
                final String finalMessage = msg;
                threadAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (scenarioListener != null)
                                scenarioListener.notifyStatusChanged(finalMessage.split("\\|")[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else if (deviceType == -1 && msg.split("\\|")[0].equalsIgnoreCase("controllers_data")) {
                runningActivity = mainActivity;
                final String finalMessage = msg;
                threadAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (controllerListener != null)
                                controllerListener.parseControllers(finalMessage.split("\\|")[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else if (deviceType == -1 && msg.contains("devices_status")) {
                runningActivity = mainActivity;
                final String finalMessage = msg;
                threadAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (controllerListener != null)
                                controllerListener.applyControllerStates(finalMessage.split("\\|")[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else if (deviceType == -1 && msg.split("\\|")[0].equalsIgnoreCase("scenarios_data")) {
                runningActivity = mainActivity;
                final String finalMessage = msg;
                threadAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (scenarioListener != null)
                                scenarioListener.onScenariosReceived(finalMessage.split("\\|")[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else if (deviceType == -1 && msg.split(":")[0].equalsIgnoreCase("scenario_status")) {
                sendLog("" + controllerId, "" + deviceType, msg);
                runningActivity = mainActivity;
                final int finalControllerId = controllerId;
                final String finalMessage1 = msg;
                threadAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (scenarioListener != null)
                                scenarioListener.refreshItemState(finalControllerId, finalMessage1.split(":")[1].equalsIgnoreCase("1"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else if (deviceType == -1 && msg.equalsIgnoreCase("panel_is_ready_to_recieve_images_data")) {
                // The panel's ready reply only starts an upload if prepareImageChunks has filled
                // the list; after a finished upload the list is null, so a repeated reply is
                // ignored.
                if (imageChunks == null || imageChunks.isEmpty())
                    return;
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        imageProgressDialog = new ProgressDialog(mainActivity);
                        imageProgressDialog.setMessage("\u0627\u0631\u0633\u0627\u0644 \u062a\u0635\u0627\u0648\u06cc\u0631 \u0628\u0647 \u067e\u0627\u0646\u0644 \u0645\u0631\u06a9\u0632\u06cc");
                        imageProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        imageProgressDialog.setIndeterminate(false);
                        imageProgressDialog.setMax(100);
                        imageProgressDialog.setProgress(0);
                        imageProgressDialog.setCancelable(true);
                        imageProgressDialog.show();
                    }
                });
                // Resets the acknowledgement counter, then sends chunk 1 of item 0. Every later
                // chunk is sent only in reply to an acknowledgement.
                imagesSent = 0;
                ImageChunks firstImage = imageChunks.get(0);
                JSONObject imageChunkObject = new JSONObject();
                imageChunkObject.put("fileName", firstImage.getFileName());
                imageChunkObject.put("itemIndex", 0);
                imageChunkObject.put("chunkNumber", 1);
                imageChunkObject.put("wholeChunksNumber", firstImage.getChunkCount());
                imageChunkObject.put("imageDataPart", firstImage.getChunk(1));
                mainActivity.sendToPanel(-5, -1, imageChunkObject.toString());
                return;
            } else if (deviceType == -1 && msg.split("\\|")[0].equalsIgnoreCase("recevied_image_chunk")) {
                // Each acknowledgement counts one chunk, whichever image or chunk it names.
                imagesSent++;
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // For example, with imageChunkCount 12 and imagesSent 3, the bar shows 25.
                        int progressValue = (int) ((imagesSent / imageChunkCount) * 100);
                        imageProgressDialog.setProgress(progressValue);
                        if (imagesSent == imageChunkCount) {
                            imageProgressDialog.dismiss();
                        }
                        AppController.logDebug("progress", "progressValue:" + progressValue + " imagesChunksNumberSent:" + imagesSent);
                    }
                });
                // Once every chunk is acknowledged the list is dropped and the panel is told the
                // upload is done; no further chunk is sent.
                if (imagesSent == imageChunkCount) {
                    for (int i = 0; i < imageChunks.size(); i++) {
                        imageChunks.remove(i);
                    }
                    imageChunks = null;
                    mainActivity.sendToPanel(-1, -1, "all_image_chunks_were_sent");
                } else {
                    // The acknowledgement is read as "recevied_image_chunk|key:ITEM,key:CHUNK",
                    // and only the values after the colons are used; for example "…|i:0,c:2" gives
                    // item 0 and chunk 2.
                    int itemNumber = Integer.parseInt(msg.split("\\|")[1].split(",")[0].split(":")[1]);
                    int chunkNumber = Integer.parseInt(msg.split("\\|")[1].split(",")[1].split(":")[1]);
                    int finalChunkNumber = 0;
                    int finalItemNumber = 0;
                    // Move on to the next image once the last chunk of the current one was received
                    if (imageChunks.get(itemNumber).getChunkCount() == chunkNumber) {
                        // For example, if item 0 has 3 chunks, an acknowledgement of chunk 3 moves
                        // on to item 1 chunk 1, while an acknowledgement of chunk 2 sends item 0
                        // chunk 3.
                        finalItemNumber = itemNumber + 1;
                        // If the acknowledged chunk was the last one of the last image, nothing
                        // more is sent.
                        if (finalItemNumber > imageChunks.size() - 1)
                            return;
                        // The finished image is cleared only after its last chunk has been
                        // acknowledged.
                        imageChunks.get(itemNumber).clear();
                        finalChunkNumber = 1;
                    } else {
                        finalItemNumber = itemNumber;
                        finalChunkNumber = chunkNumber + 1;
                    }
                    ImageChunks image = imageChunks.get(finalItemNumber);
                    String imageName = image.getFileName();
                    JSONObject imageChunkObject = new JSONObject();
                    imageChunkObject.put("fileName", imageName);
                    imageChunkObject.put("chunkNumber", "" + finalChunkNumber);
                    imageChunkObject.put("itemIndex", finalItemNumber);
                    imageChunkObject.put("wholeChunksNumber", image.getChunkCount());
                    imageChunkObject.put("imageDataPart", image.getChunk(finalChunkNumber));
                    mainActivity.sendToPanel(-5, -1, imageChunkObject.toString());
                }
                return;
            } else if (deviceType == -1 && msg.contains("panel_is_ready_to_recieve_media_file")) {
                // Expects "panel_is_ready_to_recieve_media_file:NAME:NUMBER", split on ':'; an
                // empty number is passed as 0.
                String fileName = msg.split(":")[1];
                String mediaFileNo = msg.split(":")[2];
                int fileNo = 0;
                if (!mediaFileNo.isEmpty())
                    fileNo = Integer.parseInt(mediaFileNo);
                else
                    fileNo = 0;
                mainActivity.startMediaFileSend(fileName, fileNo);
                return;
            } else if (deviceType == -1 && controllerId == -6 && msg.equalsIgnoreCase("received_whole_media_file")) {
                // Only acknowledgements with controller -6 are counted. Dismissing the dialog at
                // the batch size fires its dismiss listener, and sendAllFiles is asked to continue
                // after every file.
                mediaFilesSent++;
                if (mediaProgressDialog != null) {
                    mediaProgressDialog.setProgress(mediaFilesSent);
                    if (mediaFilesSent == mediaFileCount) {
                        mediaProgressDialog.dismiss();
                    }
                }
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.sendAllFiles();
                }
                return;
            } else if (deviceType == -1 && msg.contains("mediaPlayerPlayBackStatus")) {
                // Playback status must carry six comma-separated fields after the '|', passed to
                // the playback bar in order.
                String info = msg.split("\\|")[1];
                if (mediaPlayerListener != null) {
                    String video_or_image = info.split(",")[0];
                    String highResolutionName = info.split(",")[1];
                    String lowResolutionName = info.split(",")[2];
                    String playStatus = info.split(",")[3];
                    String playedFiles = info.split(",")[4];
                    String totalFiles = info.split(",")[5];
                    mediaPlayerListener.updatePlaybackBar(video_or_image, highResolutionName, lowResolutionName, playStatus, playedFiles, totalFiles);
                }
                return;
            } else if (deviceType == -1 && msg.contains("controllers_accessibility_status")) {
                // The comma-separated ids are handed to the controller list on the UI thread to
                // deselect.
                String info = msg.split("\\|")[1];
                final String[] array = info.split(",");
                if (controllerListener != null)
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controllerListener.deselectControllers(array);
                        }
                    });
                return;
            } else if (deviceType == -1 && controllerId == -1 && msg.contains("INTERNAL_MQTT_SERVER_RESPONDING")) {
                // Only device type -1 with controller -1 counts as this heartbeat; it only flashes
                // the Wi-Fi icon.
                mainActivity.flashWifiIcon();
                return;
            } else if (msg.equalsIgnoreCase("doorphone_panel_is_available")) {
                // Unlike panel_is_available, this sets the waiting flag on every message and sends
                // no log.
                mainActivity.setPanelAccessible(true);
                if (mainActivity.isPanelAccessible())
                    AppController.setShowWaiting(true);
                else
                    AppController.setShowWaiting(false);
                mainActivity.checkPanelAvailability();
                AppController.logDebug("server", "doorphone_panel_is_available");
                return;
            } else if (msg.contains("doorphone_client_mobile_added")) {
                String[] array = msg.split("\\|");
                // The whole '|'-split array is passed on, keyword included.
                mainActivity.handleDoorphoneClientAdded(array);
                return;
            } else if (msg.contains("setSectionAllOffOnProgress")) {
                runningActivity = mainActivity;
                final String finalMessage = msg;
                threadAction = new Runnable() {
                    @Override
                    public void run() {
                        // Expects "setSectionAllOffOnProgress|p1;p2;…", and the ';'-separated
                        // percentages go to the progress bar.
                        String percentageString = finalMessage.split("\\|")[1];
                        String percentagesArray[] = percentageString.split(";");

                        if (controllerListener != null) {
                            controllerListener.updateProgressBar(percentagesArray);
                        }
                    }
                };
            } else
                return;

            // runningActivity is never null here, because every branch that falls through assigns
            // it together with threadAction.
            runningActivity.runOnUiThread(threadAction);
        } catch (JSONException e) {
            // Catches JSON errors from parsing the incoming message and from building the image
            // chunk objects.
            e.printStackTrace();
        }
    }

    /**
     * True only after the media dialog has been dismissed, which happens after the last file of
     * the batch or when the user cancels the dialog.
     */
    public boolean isAllMediaSent() {
        return allMediaSent;
    }

    /**
     * Returns false if the panel is not accessible, the file is missing, or anything throws.
     * Otherwise it asks the panel whether it can receive the file and returns true; the file
     * itself is sent when the panel's ready reply reaches handleMessage.
     */
    public boolean sendMediaFile(String fileName, boolean needFade, int mediaFileNumber) {
        if (!mainActivity.isPanelAccessible())
            return false;
        try {

            File file = new File(fileName);
            if (file.exists()) {
                // For example, "/sdcard/a.mp4" with fade produces
                // "is_panel_ready_to_recieve_media_file|/sdcard/a.mp4,1,t".
                mainActivity.sendToPanel(-4, -1, "is_panel_ready_to_recieve_media_file" + "|"
                        + fileName + "," + 1 + "," + (needFade ? "t" : "f"));

                // Any value other than -1 starts a new batch of that many files and resets the
                // counters; -1 marks a later file of the current batch.
                if (mediaFileNumber != -1) {
                    mediaFileCount = mediaFileNumber;
                    mediaFilesSent = 0;
                    allMediaSent = false;
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            mediaProgressDialog = new ProgressDialog(mainActivity);
                            mediaProgressDialog.setMessage("\u0627\u0631\u0633\u0627\u0644 \u0641\u0627\u06cc\u0644 " + fileName + " \u0628\u0647 \u067e\u0627\u0646\u0644 \u0645\u0631\u06a9\u0632\u06cc");
                            mediaProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mediaProgressDialog.setIndeterminate(false);
                            mediaProgressDialog.setMax(mediaFileCount);
                            mediaProgressDialog.setProgress(0);
                            mediaProgressDialog.setCancelable(true);
                            mediaProgressDialog.show();
                            // Cancelling the dialog also dismisses it, so a user cancel marks all
                            // media as sent as well.
                            mediaProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    allMediaSent = true;
                                    mainActivity.sendStatus("all_media_files_sent");
                                }
                            });
                        }
                    });
                } else if (mediaProgressDialog != null) {
                    mediaProgressDialog.setMessage("\u0627\u0631\u0633\u0627\u0644 \u0641\u0627\u06cc\u0644 " + fileName + " \u0628\u0647 \u067e\u0627\u0646\u0644 \u0645\u0631\u06a9\u0632\u06cc");
                }

                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads every file in the images folder, base64-encodes it, splits it into numbered chunks,
     * and then asks the panel whether it is ready. The panel's reply starts the send loop in
     * handleMessage.
     */
    public void prepareImageChunks() {
        imageChunks = new ArrayList<ImageChunks>();
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + "demohouse/images/");
            File[] listOfFiles = folder.listFiles();
            // If the folder does not exist, listFiles returns null and the resulting exception
            // lands in the catch, which leaves the list empty so nothing is requested.
            if (listOfFiles.length > 0) {
                imageChunkCount = 0;
                int itemNumber = 0;
                // Each image is base64-encoded and split into chunks of 7500 characters
                for (File imageFile : listOfFiles) {
                    int chunksNumber = 1;
                    int chunkSize = 7500;
                    FileInputStream fis = new FileInputStream(imageFile);
                    byte[] fileContent = new byte[(int) imageFile.length()];
                    fis.read(fileContent);
                    fis.close();
                    // Base64.DEFAULT inserts line breaks, which count toward the length and are
                    // sent inside the chunks.
                    String imageDataString = new String(Base64.encode(fileContent, Base64.DEFAULT), "UTF-8");
                    // For example, an encoded length of 16000 gives 16000 / 7500 + 1 = 3 chunks.
                    // An exact multiple such as 15000 also gives 3, with an empty last chunk.
                    chunksNumber = (imageDataString.length() / chunkSize) + 1;
                    imageChunkCount += chunksNumber;
                    String dataPartText = "";
                    // The length of the last chunk is what remains after the full-size chunks; for
                    // 16000 that is 16000 - 2 * 7500 = 1000.
                    int finalChunkSize = imageDataString.length() - ((chunksNumber - 1) * chunkSize);
                    for (int i = 1; i <= chunksNumber; i++) {
                        if (i < chunksNumber)
                            dataPartText = imageDataString.substring((i - 1) * chunkSize, i * chunkSize);
                        else
                            dataPartText = imageDataString.substring((i - 1) * chunkSize, (i - 1) * chunkSize + finalChunkSize);
                        // Chunk 1 creates the image entry, and later chunks are added to it
                        // through itemNumber, which matches the entry's index in the list.
                        if (i == 1) {
                            ImageChunks image = new ImageChunks(imageFile.getName(), chunksNumber);
                            image.putChunk(i, dataPartText);
                            this.imageChunks.add(image);
                        } else {
                            imageChunks.get(itemNumber).putChunk(i, dataPartText);
                        }
                    }
                    itemNumber = itemNumber + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure clears every image, so a partly built list is never uploaded.
            imageChunks.clear();
        }
        if (imageChunks.isEmpty())
            return;
        // This request starts the exchange; the panel's panel_is_ready_to_recieve_images_data
        // reply sends the first chunk.
        mainActivity.sendToPanel(-5, -1, "is_panel_ready_to_recieve_images_data");
    }
}
