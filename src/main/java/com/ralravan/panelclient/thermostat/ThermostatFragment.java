/*
 * Shows and edits the state of one remote thermostat, addressed by the controllerID argument,
 * through a host activity that sends commands and passes replies back. On view creation it queries
 * the device with command type 24 and wires each control so that a user change goes through
 * sendSetting, which builds a text command and stores one ResultCallback. The device's reply
 * reaches onControllerMessage, which fires that callback to keep or revert the change. Status
 * broadcasts are parsed in onControllerMessage and pushed into the views by applyThermostatState,
 * but only after one complete status has set stateReceived. The host must implement CommandSender,
 * StateRequester and NavigationListener, which onAttach checks.
 */
package com.ralravan.panelclient.thermostat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.controls.Croller;
import com.ralravan.panelclient.controls.CrollerListener;
import com.ralravan.panelclient.controls.toggleswitch.ToggleSwitch;
import com.ralravan.panelclient.controls.toggleswitch.ToggleSwitchEvents.OnToggleChangeListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ThermostatFragment extends Fragment {
    /**
     * Adding heatOffset to the Garmayesh croller's progress gives the temperature that is shown
     * and sent; for example, progress 4 becomes 18. The Garmayesh drag listeners use the literal
     * 14, which has the same value.
     */
    private static int heatOffset = 14;
    /**
     * Adding coolOffset to the Sarmayesh croller's progress gives the temperature; for example,
     * progress 4 becomes 26. The Sarmayesh drag listeners use the literal 22, which has the same
     * value.
     */
    private static int coolOffset = 22;
    private CircleImageView modeImage;
    private TextView textViewTemperature;
    private TextView textViewSeekHeat;
    private TextView textViewSeekCold;
    private TextView textViewSeekThermostat;
    private Croller seekBarThermostat;
    private Croller seekBarThermostatGarmayesh;
    private Croller seekBarThermostatSarmayesh;
    private ImageView imageBack_thermostate_more;
    private ToggleSwitch toggleThermostatPower;
    private ToggleSwitch toggleThermostatType;
    private ToggleSwitch toggleThermostatFan;
    private ToggleSwitch toggleThermostatFanMatlub;
    private ToggleSwitch toggleThermostatLock;

    /**
     * The title is taken from the arguments and later passed to StateRequester.requestState once a
     * complete state has arrived.
     */
    private String title = "";
    /**
     * Every command and every incoming message goes through Integer.parseInt on this value, so it
     * must hold a decimal integer.
     */
    private String controllerID = "";
    /**
     * Assigned only as the last step of onViewCreated; it anchors the "device not available"
     * snackbar and is used in onConfigurationChanged.
     */
    private View rootView;
    private ImageView fanSpeed1xButton;
    private ImageView fanSpeed2xButton;
    private ImageView fanSpeed3xButton;
    private ImageView fanSpeedAutoButton;
    private ImageView coolerTypeButton;
    private ImageView heaterTypeButton;
    /**
     * setControlsHidden(false) makes the cover layouts visible and setControlsHidden(true) removes
     * them, depending on whether the device reports On.
     */
    private LinearLayout fanSpeed1xCover;
    private LinearLayout fanSpeed2xCover;
    private LinearLayout fanSpeed3xCover;
    private LinearLayout fanSpeedAutoCover;
    private LinearLayout coolerTypeCover;
    private LinearLayout heaterTypeCover;
    private LinearLayout crollerCover;

    /**
     * Exactly one of these two containers is visible at a time; handleNavigation and the back
     * image swap them.
     */
    private RelativeLayout mainContainer;
    private RelativeLayout extrasContainer;


    NavigationListener navigationListener;
    CommandSender commandSender;
    StateRequester stateRequester;
    /**
     * Set true by the first status message that carries every field except the temperature, and
     * never cleared in this class. It gates applyThermostatState, and the timer in
     * requestThermostatState polls it.
     */
    private boolean stateReceived = false;
    /**
     * Holds one pending callback only: each sendSetting call overwrites it, so a reply resolves
     * the command sent most recently.
     */
    ResultCallback resultCallback;

    /**
     * Captured when a drag starts and restored if the device reverts the change. setPointBackup
     * holds the raw progress, while the two leave backups hold temperatures (progress plus the
     * offset).
     */
    private int setPointBackup = 0;
    private int leaveHeatBackup = 0;
    private int leaveCoolBackup = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must exist and carry "title" and "controllerID"; without them
        // getArguments() returns null and these calls throw.
        View view = inflater.inflate(R.layout.fragment_thermostat, container, false);
        title = getArguments().getString("title");
        controllerID = getArguments().getString("controllerID");
        return view;
    }

    /**
     * Affects only the power toggle and the main set-point croller; the fan, mode and extras
     * controls are untouched. The lock toggle's callbacks call it, disabling on lock and enabling
     * on unlock.
     */
    private void setControlsEnabled(boolean enable) {
        toggleThermostatPower.setEnabled(enable);
        seekBarThermostat.setEnabled(enable);
    }

    /**
     * Pushes parsed device state into the views. A value of -1 in any argument means that control
     * is left as it is; SetPoint is checked with > 0 instead, so 0 is also skipped.
     */
    public void applyThermostatState(int temp, int WorkState, int Mode, int SetPoint, int FanSpeed, int lock, int FanMatlub, int ThermostatLeaveHeat, int ThermostatLeaveCool) {
        AppController.logDebug("refreshThermostat", "temp:(" + temp + ")-ws:(" + WorkState + ")-mode:(" + Mode + ")-sp:(" + SetPoint + ")-fs:(" + FanSpeed + ")-lock:(" + lock + ")-Matlub:(" + FanMatlub + ")-LeaveHeat:(" + ThermostatLeaveHeat + ")-LeaveCool:(" + ThermostatLeaveCool + ")");

        if (temp != -1) {
            if (textViewTemperature != null)
                textViewTemperature.setText("" + temp);
        }

        if (WorkState != -1) {
            if (toggleThermostatPower != null) {
                // WorkState codes 1, 2 and 3 (Off, On, Out as parsed) map to toggle positions 0, 1
                // and 2. For example, On (2) selects position 1 and removes the covers through
                // setControlsHidden(true).
                toggleThermostatPower.setCheckedPosition(WorkState - 1, false);
                if (WorkState == 2) {
                    setControlsHidden(true);
                } else {
                    setControlsHidden(false);
                }
            }
        }

        if (Mode != -1) {
            // Only 0 selects cool; 1 and any other value other than -1 fall to the heat branch.
            // updateModeIcons receives 1 for cold and 2 for heat.
            switch (Mode) {
                case 0: //cool
                    modeImage.setImageResource(R.drawable.bg_cold);
                    seekBarThermostat.setProgressPrimaryColor(getResources().getColor(R.color.coldColorSeekBar));
                    seekBarThermostat.setIndicatorColor(getResources().getColor(R.color.coldColorSeekBar));
                    seekBarThermostat.setLabel(getResources().getString(R.string.snow_title));
                    updateModeIcons(1);
                    break;
                default: //heat
                    modeImage.setImageResource(R.drawable.bg_warm);
                    seekBarThermostat.setProgressPrimaryColor(getResources().getColor(R.color.warmColorSeekBar));
                    seekBarThermostat.setIndicatorColor(getResources().getColor(R.color.warmColorSeekBar));
                    seekBarThermostat.setLabel(getResources().getString(R.string.heat_title));
                    updateModeIcons(2);
                    break;
            }
        }

        if (SetPoint > 0) {
            if (seekBarThermostat != null)
                seekBarThermostat.setProgress(SetPoint);
        }

        // Codes 1 to 4 highlight slow, medium, fast or auto; any other value clears every
        // highlight through updateFanSpeed.
        if (FanSpeed != -1)
            if (toggleThermostatFan != null) {
                updateFanSpeed(FanSpeed);
            }

        if (lock != -1) {
            if (toggleThermostatLock != null) {
                AppController.logError("jdoe", "Lock Change in refreshthermostat");
                // lock 1 selects position 1 and 0 selects position 0, matching the positions the
                // lock toggle listener sends as "lock" and "unLock".
                toggleThermostatLock.setCheckedPosition(lock, false);
            }
        }

        if (FanMatlub != -1) {
            if (toggleThermostatFanMatlub != null)
                toggleThermostatFanMatlub.setCheckedPosition(FanMatlub, false);
        }

        // The leave values arrive as temperatures and are turned back into progress by subtracting
        // the offset: heat 18 becomes 18 - 14 = 4, and cool 26 becomes 26 - 22 = 4.
        if (ThermostatLeaveHeat != -1) {
            if (seekBarThermostatGarmayesh != null)
                seekBarThermostatGarmayesh.setProgress(ThermostatLeaveHeat - heatOffset);
        }

        if (ThermostatLeaveCool != -1)
            if (seekBarThermostatSarmayesh != null)
                seekBarThermostatSarmayesh.setProgress(ThermostatLeaveCool - coolOffset);
    }


    /**
     * Handles any message routed by the host. Its format is "<type>|<value>", split on an escaped
     * pipe because split takes a regular expression. The message must contain a pipe, or temp[1]
     * throws. The three branches cover status broadcasts, the getstate reply, and the ok/revert
     * replies to commands sent by sendSetting.
     */
    public void onControllerMessage(int controllerId, String receivedMessage) {

        // Messages for other controllers are dropped, with both IDs compared as integers.
        if (controllerId != Integer.parseInt(controllerID)) return;

        AppController.logDebug("updateThermostatStatus", "message:" + receivedMessage);
        String[] temp = receivedMessage.split("\\|");
        String commandType = temp[0];
        String changeValue = temp[1];
        if (commandType.equalsIgnoreCase("thermostat_status")) {
            // Status fields are separated by "-" and each has the form "key:value"; only the
            // field's position is used and the key text is ignored. For example,
            // "t:23-ws:On-mode:cool-sp:24-fs:auto-lk:unLock-fm:Off-lh:18-lc:26" gives temp 23,
            // WorkState 2, Mode 0, SetPoint 24, FanSpeed 4, lock 0, FanMatlub 0, leave heat 18 and
            // leave cool 26.
            String[] changeValueParams = changeValue.split("-");

            int temp2 = -1;
            // Each field is parsed in its own try block, so a missing index or a non-number leaves
            // that field at -1 without stopping the others.
            try {
                temp2 = Integer.parseInt(changeValueParams[0].split(":")[1]);
            } catch (Exception ex) {
            }

            int WorkState = -1;
            // Off, On and Out become 1, 2 and 3, the same codes sendSetting accepts for WorkState
            // and one more than the power toggle positions.
            try {
                String ws = changeValueParams[1].split(":")[1];
                if (ws.equalsIgnoreCase("On")) {
                    WorkState = 2;
                } else if (ws.equalsIgnoreCase("Off")) {
                    WorkState = 1;
                } else if (ws.equalsIgnoreCase("Out")) {
                    WorkState = 3;
                }
                // This runs for every status message, even before the completeness gate below; an
                // unrecognised or missing work state leaves WorkState at -1 and shows the covers.
                if (WorkState == 2) {
                    setControlsHidden(true);
                } else {
                    setControlsHidden(false);
                }

            } catch (Exception ex) {
            }

            int Mode = -1;
            try {
                // "warm" gives 1 and "cool" gives 0, matching the Mode states sent by the heater
                // and cooler buttons.
                String mode = changeValueParams[2].split(":")[1];
                if (mode.equalsIgnoreCase("warm")) {
                    Mode = 1;
                } else if (mode.equalsIgnoreCase("cool")) {
                    Mode = 0;
                }
            } catch (Exception ex) {
            }

            int SetPoint = -1;
            try {
                SetPoint = Integer.parseInt(changeValueParams[3].split(":")[1]);
            } catch (Exception ex) {
            }


            int FanSpeed = -1;
            try {
                // "slow", "medium", "fast" and "auto" become 1 to 4, the same codes the fan
                // buttons send and updateFanSpeed highlights.
                String fanSpeed = changeValueParams[4].split(":")[1];
                if (fanSpeed.equalsIgnoreCase("slow")) {
                    FanSpeed = 1;
                } else if (fanSpeed.equalsIgnoreCase("medium")) {
                    FanSpeed = 2;
                } else if (fanSpeed.equalsIgnoreCase("fast")) {
                    FanSpeed = 3;
                } else if (fanSpeed.equalsIgnoreCase("auto")) {
                    FanSpeed = 4;
                }
            } catch (Exception ex) {
            }

            int lock = -1;
            try {
                // The comparisons ignore case, so "lock"/"LOCK" give 1 and "unLock"/"unlock" give
                // 0.
                String str_lock = changeValueParams[5].split(":")[1];
                if (str_lock.equalsIgnoreCase("lock")) {
                    lock = 1;
                } else if (str_lock.equalsIgnoreCase("unLock")) {
                    lock = 0;
                }
            } catch (Exception ex) {
            }

            int FanMatlub = -1;
            try {
                // "On" gives 1 and "Off" gives 0, matching the FanMatlub toggle positions.
                String matlub = changeValueParams[6].split(":")[1];
                if (matlub.equalsIgnoreCase("On")) {
                    FanMatlub = 1;
                } else if (matlub.equalsIgnoreCase("Off")) {
                    FanMatlub = 0;
                }
            } catch (Exception ex) {
            }

            int ThermostatLeaveHeat = -1;
            try {
                ThermostatLeaveHeat = Integer.parseInt(changeValueParams[7].split(":")[1]);
            } catch (Exception ex) {
            }

            int ThermostatLeaveCool = -1;
            try {
                ThermostatLeaveCool = Integer.parseInt(changeValueParams[8].split(":")[1]);
            } catch (Exception ex) {
            }

            // The temperature is not needed for completeness. Once the flag is set it stays set,
            // so later partial statuses are applied too, and their -1 fields are skipped by
            // applyThermostatState.
            if (WorkState != -1 && Mode != -1 && SetPoint != -1 && FanSpeed != -1 && ThermostatLeaveCool != -1 && ThermostatLeaveHeat != -1 && FanMatlub != -1 && lock != -1) {
                stateReceived = true;
            }
            if (!stateReceived) return;

            applyThermostatState(temp2, WorkState, Mode, SetPoint, FanSpeed, lock, FanMatlub, ThermostatLeaveHeat, ThermostatLeaveCool);

        } else if (commandType.equalsIgnoreCase("getstate")) {
            // Any getstate reply hides the progress indicator. Only "device_not_ready" in the
            // first field shows the snackbar and pops this fragment off the back stack.
            AppController.showProgress(false);
            AppController.logDebug("getstate", "gotstate");
            String[] getStateParams = changeValue.split("-");
            boolean isNotReady = getStateParams[0].equalsIgnoreCase("device_not_ready") ? true : false;
            boolean isReady = getStateParams[0].equalsIgnoreCase("device_ready") ? true : false;
            if (isNotReady) {
                AppController.showSnackbar(rootView, getResources().getString(R.string.device_not_available));
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (commandType.equalsIgnoreCase("setThermostatPower") ||
                commandType.equalsIgnoreCase("setThermostatType") ||
                commandType.equalsIgnoreCase("setThermostatSetPoint") ||
                commandType.equalsIgnoreCase("setThermostatFanState") ||
                commandType.equalsIgnoreCase("setThermostatLockState") ||
                commandType.equalsIgnoreCase("setThermostatFanMatlub") ||
                commandType.equalsIgnoreCase("setThermostatLeaveCool") ||
                commandType.equalsIgnoreCase("setThermostatLeaveHeat")
        ) {
            // "res:ok" fires the stored callback with true and "res:revert" with false. Any other
            // value only hides the progress indicator. The callback is not cleared after firing,
            // so a repeated reply fires it again.
            AppController.showProgress(false);
            if (changeValue.equalsIgnoreCase("res:ok")) {
                if (resultCallback != null)
                    resultCallback.onResult(true);
            } else if (changeValue.equalsIgnoreCase("res:revert")) {
                if (resultCallback != null)
                    resultCallback.onResult(false);
            }
        }
    }

    /**
     * The host activity must implement all three interfaces. A failed cast is rethrown as a new
     * ClassCastException with a generic message, so the original cast message does not appear.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            stateRequester = (StateRequester) getActivity();
            commandSender = (CommandSender) getActivity();
            navigationListener = (NavigationListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    /**
     * true means the device accepted the change and the UI keeps it; false means the listener
     * undoes its optimistic change.
     */
    private interface ResultCallback {
        void onResult(boolean resultIsOk);
    }

    /**
     * Binds the views and sets the toggle labels, then sends the state request before attaching
     * the listeners; rootView is assigned last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewTemperature = (TextView) view.findViewById(R.id.textThermostatTemperature);
        textViewSeekHeat = (TextView) view.findViewById(R.id.textSeekBarThermostatGarmayesh);
        textViewSeekCold = (TextView) view.findViewById(R.id.textSeekBarThermostatSarmayesh);
        textViewSeekThermostat = (TextView) view.findViewById(R.id.textSeekBarThermostat);
        seekBarThermostat = (Croller) view.findViewById(R.id.seekBarThermostat);
        toggleThermostatPower = (ToggleSwitch) view.findViewById(R.id.toggleThermostatPower);
        toggleThermostatType = (ToggleSwitch) view.findViewById(R.id.toggleThermostatType);
        toggleThermostatFan = (ToggleSwitch) view.findViewById(R.id.toggleThermostatFan);
        modeImage = (CircleImageView) view.findViewById(R.id.imageViewThermostat);

        fanSpeed1xButton = (ImageView) view.findViewById(R.id.thermostat_fanspeed_1x_btn);
        fanSpeed2xButton = (ImageView) view.findViewById(R.id.thermostat_fanspeed_2x_btn);
        fanSpeed3xButton = (ImageView) view.findViewById(R.id.thermostat_fanspeed_3x_btn);
        fanSpeedAutoButton = (ImageView) view.findViewById(R.id.thermostat_fanspeed_auto_btn);

        coolerTypeButton = (ImageView) view.findViewById(R.id.thermostat_cooler_type_btn);
        heaterTypeButton = (ImageView) view.findViewById(R.id.thermostat_heater_type_btn);

        fanSpeed1xCover = (LinearLayout) view.findViewById(R.id.thermostat_fanspeed_1x_cover);
        fanSpeed2xCover = (LinearLayout) view.findViewById(R.id.thermostat_fanspeed_2x_cover);
        fanSpeed3xCover = (LinearLayout) view.findViewById(R.id.thermostat_fanspeed_3x_cover);
        fanSpeedAutoCover = (LinearLayout) view.findViewById(R.id.thermostat_fanspeed_auto_cover);
        coolerTypeCover = (LinearLayout) view.findViewById(R.id.thermostat_cooler_type_btn_cover);
        heaterTypeCover = (LinearLayout) view.findViewById(R.id.thermostat_heater_type_btn_cover);

        crollerCover = (LinearLayout) view.findViewById(R.id.thermostat_croller_cover);

        // The label order (off, on, exithere) fixes positions 0, 1 and 2, which the power listener
        // turns into WorkState codes 1, 2 and 3.
        ArrayList<String> powerToggleLabels = new ArrayList<>();
        powerToggleLabels.add(getResources().getString(R.string.off_title));
        powerToggleLabels.add(getResources().getString(R.string.on_title));
        powerToggleLabels.add(getResources().getString(R.string.exithere_title));
        toggleThermostatPower.setLabels(powerToggleLabels);

        mainContainer = (RelativeLayout) view.findViewById(R.id.thermostat_container);
        extrasContainer = (RelativeLayout) view.findViewById(R.id.thermostat_extras_container);
        imageBack_thermostate_more = (ImageView) view.findViewById(R.id.imageBack_thermostat_more);

        // Goes back from the extras view to the main view, the same effect as a "back" action in
        // handleNavigation while the extras are showing.
        imageBack_thermostate_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainContainer.setVisibility(View.VISIBLE);
                extrasContainer.setVisibility(View.GONE);
            }
        });

        seekBarThermostatGarmayesh = (Croller) view.findViewById(R.id.seekBarThermostatGarmayesh);
        seekBarThermostatSarmayesh = (Croller) view.findViewById(R.id.seekBarThermostatSarmayesh);
        toggleThermostatFanMatlub = (ToggleSwitch) view.findViewById(R.id.toggleThermostatFanMatlub);
        toggleThermostatLock = (ToggleSwitch) view.findViewById(R.id.toggleThermostatLock);

        // Position 0 ("OFF") sends FanIdeal 0 and position 1 ("1x") sends FanIdeal 1.
        ArrayList<String> fanMatlubLabels = new ArrayList<>();
        fanMatlubLabels.add("OFF");
        fanMatlubLabels.add("1x");
        toggleThermostatFanMatlub.setLabels(fanMatlubLabels);

        textViewTemperature.setTypeface(AppController.boldTypeface);

        // The reply does not come back here; the host must deliver it to onControllerMessage,
        // which sets stateReceived for the timer started by this call.
        requestThermostatState(controllerID);

        toggleThermostatPower.setOnToggleSwitchChangeListener(new OnToggleChangeListener() {
            @Override
            public void onToggleChanged(final int position, boolean isChecked) {
                AppController.showProgress(true);
                sendSetting("WorkState", String.valueOf(position + 1), new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "power resultIsOk:" + resultIsOk);
                        if (!resultIsOk)
                            toggleThermostatPower.revertToggle(false);
                        else {
                            if (position == 1) setControlsHidden(true);
                            else setControlsHidden(false);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });

        // Sends Mode 0 and switches the visuals to cool only after the device accepts. On revert,
        // the heat icon is selected.
        coolerTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendSetting("Mode", "0", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "change mode resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            modeImage.setImageResource(R.drawable.bg_cold);
                            seekBarThermostat.setProgressPrimaryColor(getResources().getColor(R.color.coldColorSeekBar));
                            seekBarThermostat.setIndicatorColor(getResources().getColor(R.color.coldColorSeekBar));
                            seekBarThermostat.setLabel(getResources().getString(R.string.snow_title));
                            updateModeIcons(1);
                        } else {
                            updateModeIcons(2);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });

        // Sends Mode 1 and switches the visuals to heat only after the device accepts. On revert,
        // the cool icon is selected.
        heaterTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendSetting("Mode", "1", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "change mode resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            modeImage.setImageResource(R.drawable.bg_warm);
                            seekBarThermostat.setProgressPrimaryColor(getResources().getColor(R.color.warmColorSeekBar));
                            seekBarThermostat.setIndicatorColor(getResources().getColor(R.color.warmColorSeekBar));
                            seekBarThermostat.setLabel(getResources().getString(R.string.heat_title));
                            updateModeIcons(2);
                        } else {
                            updateModeIcons(1);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });

        // Saves the progress when the drag starts, mirrors it in the text view while dragging, and
        // sends the final value on release. A revert puts the saved progress back.
        seekBarThermostat.setOnCrollerChangeListener(new CrollerListener() {
            @Override
            public void onStartTracking(Croller croller) {
                setPointBackup = seekBarThermostat.getProgress();
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                textViewSeekThermostat.setText(String.valueOf(progress));
            }

            @Override
            public void onStopTracking(Croller croller) {
                AppController.showProgress(true);
                sendSetting("SetPoint", String.valueOf(seekBarThermostat.getProgress()), new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "croller change resultIsOk:" + resultIsOk);
                        if (!resultIsOk) {
                            seekBarThermostat.setProgress(setPointBackup);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });

        toggleThermostatLock.setOnToggleSwitchChangeListener(new OnToggleChangeListener() {
            @Override
            public void onToggleChanged(final int position, boolean isChecked) {
                AppController.logError("jdoe", "Lock Change in Toggle Button");
                AppController.showProgress(true);
                // Position 0 sends unLock and re-enables the power toggle and set-point croller on
                // success; position 1 sends lock and disables them. A revert flips the toggle
                // back.
                if (position == 0) {
                    sendSetting("FCLock", "0", new ResultCallback() {
                        @Override
                        public void onResult(boolean resultIsOk) {
                            AppController.logDebug("thermos", "toggleThermostatLock resultIsOk:" + resultIsOk);
                            if (!resultIsOk) {
                                toggleThermostatLock.revertToggle(false);
                            } else {
                                setControlsEnabled(true);
                            }
                            AppController.showProgress(false);
                        }
                    });
                } else {
                    sendSetting("FCLock", "1", new ResultCallback() {
                        @Override
                        public void onResult(boolean resultIsOk) {
                            AppController.logDebug("thermos", "toggleThermostatLock resultIsOk:" + resultIsOk);
                            if (!resultIsOk) {
                                toggleThermostatLock.revertToggle(false);
                            } else {
                                setControlsEnabled(false);
                            }
                            AppController.showProgress(false);
                        }
                    });
                }
            }
        });

        toggleThermostatFanMatlub.setOnToggleSwitchChangeListener(new OnToggleChangeListener() {
            @Override
            public void onToggleChanged(final int position, boolean isChecked) {
                AppController.showProgress(true);
                // Nothing else in the UI depends on this setting; a revert only flips the toggle
                // back.
                if (position == 0) {
                    sendSetting("FanIdeal", "0", new ResultCallback() {
                        @Override
                        public void onResult(boolean resultIsOk) {
                            AppController.logDebug("thermos", "fanmatlub resultIsOk:" + resultIsOk);
                            if (!resultIsOk) {
                                toggleThermostatFanMatlub.revertToggle(false);
                            }
                            AppController.showProgress(false);
                        }
                    });
                } else {
                    sendSetting("FanIdeal", "1", new ResultCallback() {
                        @Override
                        public void onResult(boolean resultIsOk) {
                            AppController.logDebug("thermos", "fanmatlub resultIsOk:" + resultIsOk);
                            if (!resultIsOk) {
                                toggleThermostatFanMatlub.revertToggle(false);
                            }
                            AppController.showProgress(false);
                        }
                    });
                }
            }
        });


        seekBarThermostatGarmayesh.setOnCrollerChangeListener(new CrollerListener() {
            @Override
            public void onStartTracking(Croller croller) {
                // The backup is stored as a temperature: a progress of 4 is saved as 18, and a
                // revert sets 18 - 14 = 4 again.
                leaveHeatBackup = seekBarThermostatGarmayesh.getProgress() + 14;
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                textViewSeekHeat.setText(String.valueOf(progress + heatOffset));
            }

            @Override
            public void onStopTracking(Croller croller) {
                AppController.showProgress(true);
                // The value sent is a temperature, not raw progress; for example, progress 6 sends
                // "20".
                sendSetting("LeaveHeatTemp", String.valueOf(seekBarThermostatGarmayesh.getProgress() + 14), new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "seekBarThermostatGarmayesh resultIsOk:" + resultIsOk);
                        if (!resultIsOk) {
                            seekBarThermostatGarmayesh.setProgress(leaveHeatBackup - 14);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });

        seekBarThermostatSarmayesh.setOnCrollerChangeListener(new CrollerListener() {
            @Override
            public void onStartTracking(Croller croller) {
                // The backup is stored as a temperature: a progress of 4 is saved as 26, and a
                // revert sets 26 - 22 = 4 again.
                leaveCoolBackup = seekBarThermostatSarmayesh.getProgress() + 22;
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                textViewSeekCold.setText(String.valueOf(progress + coolOffset));
            }

            @Override
            public void onStopTracking(Croller croller) {
                AppController.showProgress(true);
                // The value sent is a temperature; for example, progress 3 sends "25".
                sendSetting("LeaveCoolTemp", String.valueOf(seekBarThermostatSarmayesh.getProgress() + 22), new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "seekBarThermostatSarmayesh resultIsOk:" + resultIsOk);
                        if (!resultIsOk) {
                            seekBarThermostatSarmayesh.setProgress(leaveCoolBackup - 22);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });
        // The highlight changes only after the device confirms; a revert leaves the previous
        // highlight in place.
        fanSpeed1xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.showProgress(true);
                sendSetting("FanSpeed", "1", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "toggleThermostatFan resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            updateFanSpeed(1);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });
        fanSpeed2xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.showProgress(true);
                sendSetting("FanSpeed", "2", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "toggleThermostatFan resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            updateFanSpeed(2);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });
        fanSpeed3xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.showProgress(true);
                sendSetting("FanSpeed", "3", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "toggleThermostatFan resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            updateFanSpeed(3);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });
        fanSpeedAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.showProgress(true);
                sendSetting("FanSpeed", "4", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "toggleThermostatFan resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            updateFanSpeed(4);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });
        rootView = view;
    }

    /**
     * Turns a feature name and numeric state into "<command>:<text>" and sends it as command type
     * 24 to this controller. For example, ("FanSpeed", "3") sends "setThermostatFanState:fast". A
     * state with no match leaves the text after the colon empty. An unknown feature sends nothing
     * but still replaces the stored callback.
     */
    public void sendSetting(String feature, String state, ResultCallback resultCallback) {

        // Stored before sending so that a reply arriving through onControllerMessage finds this
        // callback.
        this.resultCallback = resultCallback;
        if (feature.equalsIgnoreCase("WorkState")) {
            String message = "";
            if (state.equalsIgnoreCase("2")) message = "on";
            else if (state.equalsIgnoreCase("1")) message = "Off";
            else if (state.equalsIgnoreCase("3")) message = "Out";

            commandSender.sendCommand(Integer.parseInt(controllerID), 24, "setThermostatPower:" + message);
        } else if (feature.equalsIgnoreCase("Mode")) {
            String message = "";
            if (state.equalsIgnoreCase("0")) message = "cool";
            else if (state.equalsIgnoreCase("1")) message = "warm";
            commandSender.sendCommand(Integer.parseInt(controllerID), 24, "setThermostatType:" + message);
        } else if (feature.equalsIgnoreCase("SetPoint")) {
            commandSender.sendCommand(Integer.parseInt(controllerID), 24, "setThermostatSetPoint:" + state);
        } else if (feature.equalsIgnoreCase("FanSpeed")) {
            String message = "";
            if (state.equalsIgnoreCase("1")) message = "slow";
            else if (state.equalsIgnoreCase("2")) message = "medium";
            else if (state.equalsIgnoreCase("3")) message = "fast";
            else if (state.equalsIgnoreCase("4")) message = "auto";

            commandSender.sendCommand(Integer.parseInt(controllerID), 24, "setThermostatFanState:" + message);
        } else if (feature.equalsIgnoreCase("FCLock")) {
            String message = "";
            if (state.equalsIgnoreCase("0")) message = "unLock";
            else if (state.equalsIgnoreCase("1")) message = "lock";
            commandSender.sendCommand(Integer.parseInt(controllerID), 24, "setThermostatLockState:" + message);
        } else if (feature.equalsIgnoreCase("FanIdeal")) {
            String message = "";
            if (state.equalsIgnoreCase("0")) message = "Off";
            else if (state.equalsIgnoreCase("1")) message = "On";
            commandSender.sendCommand(Integer.parseInt(controllerID), 24, "setThermostatFanMatlub:" + message);
        } else if (feature.equalsIgnoreCase("LeaveHeatTemp")) {
            commandSender.sendCommand(Integer.parseInt(controllerID), 24, "setThermostatLeaveHeat:" + state);
        } else if (feature.equalsIgnoreCase("LeaveCoolTemp")) {
            commandSender.sendCommand(Integer.parseInt(controllerID), 24, "setThermostatLeaveCool:" + state);
        }
    }

    /**
     * "toggle" always opens the extras view. "back" closes the extras if they are open, and
     * otherwise asks the host to navigate back. Any other action is ignored.
     */
    public void handleNavigation(String actionName) {
        if (actionName.equalsIgnoreCase("toggle")) {
            mainContainer.setVisibility(View.GONE);
            extrasContainer.setVisibility(View.VISIBLE);
        } else if (actionName.equalsIgnoreCase("back") && extrasContainer.getVisibility() == View.VISIBLE) {
            mainContainer.setVisibility(View.VISIBLE);
            extrasContainer.setVisibility(View.GONE);
        } else if (actionName.equalsIgnoreCase("back") && extrasContainer.getVisibility() != View.VISIBLE) {
            navigationListener.goBack();
        }
    }

    /**
     * Resets all four buttons to their unselected drawables, then selects the one matching codes 1
     * to 4; any other code leaves none selected.
     */
    public void updateFanSpeed(int fanspeed) {
        fanSpeed1xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_1x_2));
        fanSpeed2xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_2x_2));
        fanSpeed3xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_3x_2));
        fanSpeedAutoButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_auto));
        switch (fanspeed) {
            case 1:
                fanSpeed1xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_1x_2_selected));
                break;
            case 2:
                fanSpeed2xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_2x_2_selected));
                break;
            case 3:
                fanSpeed3xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_3x_2_selected));
                break;
            case 4:
                fanSpeedAutoButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_auto_selected));
                break;
        }
    }

    public interface NavigationListener {
        void goBack();
    }

    public interface CommandSender {
        void sendCommand(int controllerId, int commandType, String commandParams);
    }

    public interface StateRequester {
        void requestState(String title);
    }

    /**
     * Sends the state query, then checks every 500 ms for up to 5 s. The first tick that finds
     * stateReceived set calls requestState and cancels the timer.
     */
    public void requestThermostatState(String controllerId) {
        // Each call starts its own 5-second timer; it does not cancel a timer started earlier.
        commandSender.sendCommand(Integer.parseInt(controllerId), 24, "getThermostatState:noparam");
        CountDownTimer cdt = new CountDownTimer(5000L, 500L) {
            @Override
            public void onTick(long timeLeft) {
                if (stateReceived) {
                    AppController.showProgress(false);
                    stateRequester.requestState(title);
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Any exception is swallowed, for example when getActivity() returns null because
                // the fragment is already detached.
                try {
                    if (!stateReceived) {
                        AppController.showProgress(false);
                        // If no complete status arrived within 5 seconds, the fragment is removed
                        // from the back stack.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (Exception ex) {
                }
            }
        };
        cdt.start();
    }


    /**
     * 1 selects the snowflake, 2 selects the sun, and any other value shows both unselected.
     */
    public void updateModeIcons(int modeState) {//drawable color definition
        if (modeState == 1) {//cold
            coolerTypeButton.setBackground(getResources().getDrawable(R.drawable.snow_flake_selected3));
            heaterTypeButton.setBackground(getResources().getDrawable(R.drawable.sun_nature3));
        } else if (modeState == 2) {//heat
            coolerTypeButton.setBackground(getResources().getDrawable(R.drawable.snow_flake3));
            heaterTypeButton.setBackground(getResources().getDrawable(R.drawable.sun_nature_selected3));
        } else {
            coolerTypeButton.setBackground(getResources().getDrawable(R.drawable.snow_flake3));
            heaterTypeButton.setBackground(getResources().getDrawable(R.drawable.sun_nature3));
        }
    }

    /**
     * Called with true when the device is On: power positions 0 and 2 become selectable and the
     * covers are removed. With false, positions 0 and 2 are disabled and the covers are shown, so
     * while the device is not On only the On position can be chosen.
     */
    public void setControlsHidden(boolean isHide){
        if (isHide){
            toggleThermostatPower.setPositionEnabled(0,true);
            toggleThermostatPower.setPositionEnabled(2,true);
            fanSpeed1xCover.setVisibility(View.GONE);
            fanSpeed2xCover.setVisibility(View.GONE);
            fanSpeed3xCover.setVisibility(View.GONE);
            fanSpeedAutoCover.setVisibility(View.GONE);
            coolerTypeCover.setVisibility(View.GONE);
            heaterTypeCover.setVisibility(View.GONE);
            crollerCover.setVisibility(View.GONE);
        }else{
            toggleThermostatPower.setPositionEnabled(0,false);
            toggleThermostatPower.setPositionEnabled(2,false);
            fanSpeed1xCover.setVisibility(View.VISIBLE);
            fanSpeed2xCover.setVisibility(View.VISIBLE);
            fanSpeed3xCover.setVisibility(View.VISIBLE);
            fanSpeedAutoCover.setVisibility(View.VISIBLE);
            coolerTypeCover.setVisibility(View.VISIBLE);
            heaterTypeCover.setVisibility(View.VISIBLE);
            crollerCover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Registers a layout listener that only removes itself at the next global layout pass;
        // rootView must already be set, which happens at the end of onViewCreated.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
