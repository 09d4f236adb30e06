/*
 * Drives a thermostat screen for one controller. It sends setting changes through the hosting
 * activity and redraws its switches, dials and icons from status text that the host routes back to
 * handleMessage. Each user action shows a progress indicator and goes through sendSetting as a
 * "command:value" string. sendSetting stores a callback, which handleMessage later calls with true
 * for res:ok or false for res:revert, so only the most recently stored callback receives a reply.
 * Incoming thermostat_status text is parsed field by field into ints, with -1 meaning unknown, and
 * refreshState applies only the known fields. onViewCreated asks for the state and starts a
 * five-second timer; the screen pops itself off the back stack unless a complete status arrives
 * first.
 */
package com.ralravan.panelclient.irremote;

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
import com.ralravan.panelclient.controls.toggleswitch.ToggleSwitchEvents;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The hosting activity must implement StateRequester, CommandSender and OnBackListener, and the
 * arguments must hold "title" and a "controllerID" that parses as an int, because every command
 * and incoming message is matched on that number.
 */
@SuppressLint("NewApi")
public class ThermostatFragment extends Fragment {
    /**
     * Added to the leave-heat dial's progress to get degrees, and subtracted from reported degrees
     * to get progress; for example, progress 4 means 18 degrees.
     */
    private static int heatOffset = 14;
    /**
     * The same conversion for the leave-cool dial; for example, progress 4 means 26 degrees and a
     * reported 25 becomes progress 3.
     */
    private static int coolOffset = 22;
    private TextView temperatureText;
    private TextView leaveHeatText;
    private TextView leaveCoolText;
    private CircleImageView modeImage;
    private TextView setPointText;
    private ToggleSwitch powerSwitch;
    private ToggleSwitch fanSwitch;
    private ToggleSwitch lockSwitch;
    private ToggleSwitch fanMatlubSwitch;
    /**
     * Covers laid over the fan, mode and set-point controls while the thermostat is not on;
     * setCoversHidden shows or hides all seven together.
     */
    private LinearLayout crollerCover;
    private LinearLayout heaterTypeCover;
    private LinearLayout coolerTypeCover;
    private LinearLayout fanSpeedAutoCover;
    private LinearLayout fanSpeed3xCover;
    private LinearLayout fanSpeed2xCover;
    private LinearLayout fanSpeed1xCover;
    /**
     * Their backgrounds show which fan speed and which mode are selected; setFanSpeed and
     * setModeIcons redraw them from a number rather than from any stored selection.
     */
    private ImageView fanSpeed1xButton;
    private ImageView fanSpeed2xButton;
    private ImageView fanSpeed3xButton;
    private ImageView fanSpeedAutoButton;
    private ImageView heaterTypeButton;
    private ImageView coolerTypeButton;
    /**
     * setPointDial's progress is the set point in degrees; the two leave dials hold degrees minus
     * heatOffset or coolOffset.
     */
    private Croller setPointDial;
    private Croller leaveHeatDial;
    private Croller leaveCoolDial;
    /**
     * Only one of these is visible at a time: "toggle" in handleNavigation opens extrasContainer,
     * and the back button or "back" returns to mainContainer.
     */
    private RelativeLayout mainContainer, extrasContainer;
    private ImageView backButton;

    /**
     * Called only from the lock switch's result callbacks: a confirmed lock disables the power
     * switch and set-point dial, and a confirmed unlock enables them again.
     */
    private void setControlsEnabled(boolean enabled) {
        powerSwitch.setEnabled(enabled);
        setPointDial.setEnabled(enabled);
    }

    private OnBackListener backListener;
    /**
     * The single pending reply handler; each sendSetting call overwrites it, and handleMessage
     * calls whichever one is stored when a setThermostat reply arrives.
     */
    private ResultCallback resultCallback;
    private View rootView;

    /**
     * Both point at the hosting activity after onAttach; all outgoing commands leave through
     * sender.
     */
    CommandSender sender;
    StateRequester stateRequester;
    private String title = "";
    /**
     * Kept as text and parsed with Integer.parseInt each time it is used.
     */
    private String controllerId = "";
    /**
     * Becomes true on the first status in which every field except temperature parsed, and nothing
     * here sets it back; requestState's timer and handleMessage both read it.
     */
    private boolean stateReceived = false;

    /**
     * The value at the start of a drag, so that a refused change can put the dial back.
     */
    private int savedSetPoint = 0;
    /**
     * Stored in degrees (progress plus offset), so the restore subtracts the offset again.
     */
    private int savedLeaveHeat = 0;
    private int savedLeaveCool = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thermostatFragmentView = inflater.inflate(R.layout.fragment_thermostat, container, false);
        // Reads the arguments here, so getArguments() must be non-null before the view is created.
        title = getArguments().getString("title");
        controllerId = getArguments().getString("controllerID");
        return thermostatFragmentView;
    }

    /**
     * Pushes parsed values into the widgets; an argument of -1 means unknown and leaves that
     * widget unchanged, so a partial status can update some controls without disturbing the rest.
     */
    public void refreshState(int temperature, int workState, int mode, int setPoint, int fanFeed, int lock, int fanIdeal, int leaveHeat, int leaveCool) {

        AppController.logDebug("refreshThermostat", "temp:(" + temperature + ")-ws:(" + workState + ")-mode:("
                + mode + ")-sp:(" + setPoint + ")-fs:(" + fanFeed + ")-lock:(" + lock + ")-Matlub:(" + fanIdeal
                + ")-LeaveHeat:(" + leaveHeat + ")-LeaveCool:(" + leaveCool + ")");
        // Temperature is shown as plain text with no unit.
        if (temperature != -1 && temperatureText != null)
            temperatureText.setText(temperature + "");

        if (workState != -1 && powerSwitch != null) {
            // workState 1, 2, 3 (off, on, out) select switch positions 0, 1, 2, matching the label
            // order set in onViewCreated.
            powerSwitch.setCheckedPosition(workState - 1, false);
            // Only the on state uncovers the controls; off and out both show the covers.
            if (workState == 2) // ON
                setCoversHidden(true);
            else
                // OFF
                setCoversHidden(false);
        }

        // Mode 0 paints the cool look; any other known value, including an unexpected number,
        // paints the warm look.
        if (mode != -1) {
            if (mode == 0) {
                // COLD
                modeImage.setImageResource(R.drawable.bg_cold);
                setPointDial.setProgressPrimaryColor(getResources().getColor(R.color.coldColorSeekBar));
                setPointDial.setIndicatorColor(getResources().getColor(R.color.coldColorSeekBar));
                setPointDial.setLabel(getResources().getString(R.string.snow_title));
                setModeIcons(1);
            } else {
                // WARM
                modeImage.setImageResource(R.drawable.bg_warm);
                setPointDial.setProgressPrimaryColor(getResources().getColor(R.color.warmColorSeekBar));
                setPointDial.setIndicatorColor(getResources().getColor(R.color.warmColorSeekBar));
                setPointDial.setLabel(getResources().getString(R.string.heat_title));
                setModeIcons(2);
            }
        }

        // Unlike the other fields, a set point of 0 is also skipped, not only -1.
        if (setPoint > 0 && setPointDial != null)
            setPointDial.setProgress(setPoint);

        if (fanFeed != -1 && fanSwitch != null)
            setFanSpeed(fanFeed);

        if (lock != -1 && lockSwitch != null) {
            AppController.logError("jdoe", "Lock Change in refreshthermostat");
            lockSwitch.setCheckedPosition(lock, false);
        }

        if (fanIdeal != -1 && fanMatlubSwitch != null) {
            fanMatlubSwitch.setCheckedPosition(fanIdeal, false);
        }
        // A reported 18 becomes progress 18 - 14 = 4.
        if (leaveHeat != -1 && leaveHeatDial != null)
            leaveHeatDial.setProgress(leaveHeat - heatOffset);

        // A reported 26 becomes progress 26 - 22 = 4.
        if (leaveCool != -1 && leaveCoolDial != null)
            leaveCoolDial.setProgress(leaveCool - coolOffset);
    }

    /**
     * Takes "command|payload" text and returns at once if it is for another controller; status
     * payloads refresh the widgets, and setThermostat replies resolve the pending callback.
     */
    public void handleMessage(int controllerIdReceived, String messageReceived) {
        // Integer.parseInt throws NumberFormatException if controllerId is not a number.
        if (controllerIdReceived != Integer.parseInt(controllerId))
            return;
        AppController.logDebug("updateThermostatStatus", "message:" + messageReceived);
        // The bar is escaped because String.split takes a regular expression; t[0] is the command
        // and t[1] the payload.
        String[] t = messageReceived.split("\\|");
        String command = t[0];
        String message = t[1];



        if (command.equalsIgnoreCase("thermostat_status")) {
            // The payload is nine dash-separated "key:value" fields in fixed order: temperature,
            // work state, mode, set point, fan speed, lock, fan-Matlub, leave heat, leave cool.
            // Only the text after each colon is used; for example
            // "a:24-b:On-c:cool-d:23-e:auto-f:unLock-g:Off-h:18-i:26" gives 24, 2, 0, 23, 4, 0, 0,
            // 18, 26.
            String[] statusArray = message.split("-");
            int temperature = -1;
            // Each field has its own try, so a missing, unparsable or unknown field leaves only
            // that value at -1 and parsing goes on.
            try {
                temperature = Integer.parseInt(statusArray[0].split(":")[1]);
            } catch (Exception e) {
            }

            int workState = -1;
            // On, Off and Out map to 2, 1 and 3, the same numbering sendSetting uses for
            // WorkState.
            try {
                String tempText = statusArray[1].split(":")[1];
                if (tempText.equalsIgnoreCase("On")) {
                    workState = 2;
                } else if (tempText.equalsIgnoreCase("Off")) {
                    workState = 1;
                } else if (tempText.equalsIgnoreCase("Out")) {
                    workState = 3;
                }
                // The covers change here even if the status later proves incomplete and
                // refreshState is skipped; unknown text leaves workState at -1, which counts as
                // not on and shows the covers.
                try {
                    if (workState == 2) // ON
                        setCoversHidden(true);
                    else
                        // OFF
                        setCoversHidden(false);
                } catch (Exception x) {
                }
            } catch (Exception e) {

            }

            int mode = -1;
            // warm becomes 1 and cool becomes 0, the same codes sendSetting sends for Mode.
            try {
                String tempText = statusArray[2].split(":")[1];
                if (tempText.equalsIgnoreCase("warm")) {
                    // warm
                    mode = 1;
                } else if (tempText.equalsIgnoreCase("cool")) {
                    // cold
                    mode = 0;
                }
            } catch (Exception e) {

            }

            int setPoint = -1;
            try {
                setPoint = Integer.parseInt(statusArray[3].split(":")[1]);
            } catch (Exception e) {
            }

            int fanFeed = -1;
            // slow, medium, fast and auto become 1 to 4, the same numbers the fan buttons pass to
            // sendSetting and setFanSpeed.
            try {
                String tempText = statusArray[4].split(":")[1];
                if (tempText.equalsIgnoreCase("slow")) {
                    fanFeed = 1;
                } else if (tempText.equalsIgnoreCase("medium")) {
                    fanFeed = 2;
                } else if (tempText.equalsIgnoreCase("fast")) {
                    fanFeed = 3;
                } else if (tempText.equalsIgnoreCase("auto")) {
                    fanFeed = 4;
                }
            } catch (Exception e) {

            }

            int lock = -1;
            // lock becomes 1 and unLock 0, matching the lock switch's positions.
            try {
                String tempText = statusArray[5].split(":")[1];
                if (tempText.equalsIgnoreCase("lock")) {
                    lock = 1;
                } else if (tempText.equalsIgnoreCase("unLock")) {
                    lock = 0;
                }
            } catch (Exception e) {

            }

            int fanMatlub = -1;
            // On becomes 1 and Off 0, matching fanMatlubSwitch's positions "OFF" and "1x".
            try {
                String tempText = statusArray[6].split(":")[1];
                if (tempText.equalsIgnoreCase("On")) {
                    fanMatlub = 1;
                } else if (tempText.equalsIgnoreCase("Off")) {
                    fanMatlub = 0;
                }
            } catch (Exception e) {

            }

            int leaveHeat = -1;
            try {
                leaveHeat = Integer.parseInt(statusArray[7].split(":")[1]);
            } catch (Exception e) {
            }

            int leaveCool = -1;
            try {
                leaveCool = Integer.parseInt(statusArray[8].split(":")[1]);
            } catch (Exception e) {
            }
            // Temperature is the only field not required for a complete status.
            if (!(workState == -1 || mode == -1 || setPoint == -1 || fanFeed == -1 || leaveCool == -1 || leaveHeat == -1 || fanMatlub == -1 || lock == -1))
                stateReceived = true;
            // Before the first complete status, partial ones are dropped; after it, partial ones
            // are applied with their -1 fields skipped.
            if (stateReceived == false)
                return;
            refreshState(temperature, workState, mode, setPoint, fanFeed, lock, fanMatlub, leaveHeat, leaveCool);
        } else if (command.equalsIgnoreCase("getstate")) {
            AppController.showProgress(false);
            AppController.logDebug("getstate", "gotstate");
            // Shows a message and closes the screen when the payload's first dash field is
            // device_not_ready; rootView must already be set for the snackbar.
            if (message.split("-")[0].equalsIgnoreCase("device_not_ready")) {
                AppController.showSnackbar(rootView, this.getResources().getString(R.string.device_not_available));
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (command.equalsIgnoreCase("setThermostatPower") ||
                command.equalsIgnoreCase("setThermostatType") ||
                command.equalsIgnoreCase("setThermostatSetPoint") ||
                command.equalsIgnoreCase("setThermostatFanState") ||
                command.equalsIgnoreCase("setThermostatLockState") ||
                command.equalsIgnoreCase("setThermostatFanMatlub") ||
                command.equalsIgnoreCase("setThermostatLeaveCool") ||
                command.equalsIgnoreCase("setThermostatLeaveHeat")) {
            // Replies to the eight commands that sendSetting builds; the command name is not
            // checked against the request that stored the callback.
            AppController.showProgress(false);
            // Any payload other than res:ok or res:revert only hides the progress indicator and
            // leaves the callback uncalled.
            if (message.equalsIgnoreCase("res:ok")) {
                if (resultCallback != null)
                    resultCallback.onResult(true);
            } else if (message.equalsIgnoreCase("res:revert")) {
                if (resultCallback != null)
                    resultCallback.onResult(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The object returned by getActivity() must implement all three interfaces. If any cast fails,
            // attaching fails with a ClassCastException.
            stateRequester = (StateRequester) getActivity();
            sender = (CommandSender) getActivity();
            backListener = (OnBackListener) getActivity();
        } catch (ClassCastException e) {
            // The replacement exception carries a fixed message and not the original cause.
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All view fields are looked up before requestState and the listeners, because
        // refreshState, setCoversHidden and the callbacks use them.
        temperatureText = (TextView) view.findViewById(R.id.textThermostatTemperature);
        leaveHeatText = (TextView) view.findViewById(R.id.textSeekBarThermostatGarmayesh);
        leaveCoolText = (TextView) view.findViewById(R.id.textSeekBarThermostatSarmayesh);
        setPointText = (TextView) view.findViewById(R.id.textSeekBarThermostat);
        setPointDial = (Croller) view.findViewById(R.id.seekBarThermostat);
        powerSwitch = (ToggleSwitch) view.findViewById(R.id.toggleThermostatPower);
        ToggleSwitch typeSwitch = (ToggleSwitch) view.findViewById(R.id.toggleThermostatType);
        fanSwitch = (ToggleSwitch) view.findViewById(R.id.toggleThermostatFan);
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

        // The order sets the power switch's positions: 0 off, 1 on, 2 out, which sendSetting
        // receives as 1, 2 and 3.
        ArrayList<String> labels1 = new ArrayList<String>();
        labels1.add(getResources().getString(R.string.off_title));
        labels1.add(getResources().getString(R.string.on_title));
        labels1.add(getResources().getString(R.string.exithere_title));
        powerSwitch.setLabels(labels1);

        mainContainer = (RelativeLayout) view.findViewById(R.id.thermostat_container);
        extrasContainer = (RelativeLayout) view.findViewById(R.id.thermostat_extras_container);
        backButton = (ImageView) view.findViewById(R.id.imageBack_thermostat_more);
        // Leaves the extras page without going through handleNavigation.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainContainer.setVisibility(View.VISIBLE);
                extrasContainer.setVisibility(View.GONE);
            }
        });
        leaveHeatDial = (Croller) view.findViewById(R.id.seekBarThermostatGarmayesh);
        leaveCoolDial = (Croller) view.findViewById(R.id.seekBarThermostatSarmayesh);
        fanMatlubSwitch = (ToggleSwitch) view.findViewById(R.id.toggleThermostatFanMatlub);
        lockSwitch = (ToggleSwitch) view.findViewById(R.id.toggleThermostatLock);

        // Position 0 is "OFF" and 1 is "1x", matching FanIdeal values 0 and 1.
        ArrayList<String> labels2 = new ArrayList<String>();
        labels2.add("OFF");
        labels2.add("1x");
        fanMatlubSwitch.setLabels(labels2);

        temperatureText.setTypeface(AppController.boldTypeface);
        // The state is requested before the listeners are attached and before rootView is assigned
        // at the end of this method.
        requestState(controllerId);

        // The position is sent as position + 1, so choosing "on" (position 1) sends WorkState 2,
        // which sendSetting turns into "setThermostatPower:on".
        powerSwitch.setOnToggleSwitchChangeListener(new ToggleSwitchEvents.OnToggleChangeListener() {
            @Override
            public void onToggleChanged(final int position, boolean isChecked) {
                AppController.showProgress(true);
                sendSetting("WorkState", String.valueOf(position + 1), new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "power resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            if (position == 1) // ON
                                setCoversHidden(true);
                            else
                                // OFF
                                setCoversHidden(false);
                        } else {
                            // A refused change calls revertToggle; an accepted one only updates
                            // the covers.
                            powerSwitch.revertToggle(false);
                        }
                        AppController.showProgress(false);
                    }
                });


            }
        });

        // Sends Mode 0 (cool) and repaints the cool look only after the controller confirms it.
        coolerTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendSetting("Mode", "0", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "change mode resultIsOk:" + resultIsOk);
                        // COLD
                        if (resultIsOk) {
                            modeImage.setImageResource(R.drawable.bg_cold);
                            setPointDial.setProgressPrimaryColor(getResources().getColor(R.color.coldColorSeekBar));
                            setPointDial.setIndicatorColor(getResources().getColor(R.color.coldColorSeekBar));
                            setPointDial.setLabel(getResources().getString(R.string.snow_title));
                            setModeIcons(1);
                        } else {
                            // On refusal the icons show warm as selected.
                            setModeIcons(2);
                        }
                        AppController.showProgress(false);
                    }
                });


            }
        });
        // Sends Mode 1 (warm) and repaints the warm look only after the controller confirms it.
        heaterTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendSetting("Mode", "1", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "change mode resultIsOk:" + resultIsOk);
                        // WARM
                        if (resultIsOk) {
                            modeImage.setImageResource(R.drawable.bg_warm);
                            setPointDial.setProgressPrimaryColor(getResources().getColor(R.color.warmColorSeekBar));
                            setPointDial.setIndicatorColor(getResources().getColor(R.color.warmColorSeekBar));
                            setPointDial.setLabel(getResources().getString(R.string.heat_title));
                            setModeIcons(2);
                        } else {
                            // On refusal the icons show cool as selected.
                            setModeIcons(1);
                        }
                        AppController.showProgress(false);
                    }
                });


            }
        });

        // While dragging, only the label follows the dial; one command is sent when the drag ends.
        setPointDial.setOnCrollerChangeListener(new CrollerListener() {

            @Override
            public void onStartTracking(Croller croller) {
                // Captured before the value changes, so a refusal restores the value from before
                // the drag.
                savedSetPoint = setPointDial.getProgress();
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                setPointText.setText(String.valueOf(progress));
            }

            @Override
            public void onStopTracking(Croller croller) {
                AppController.showProgress(true);
                // The set-point dial needs no offset: its progress is sent as degrees.
                sendSetting("SetPoint", String.valueOf(setPointDial.getProgress()), new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "croller change resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                        } else {
                            // Only a res:revert reply restores the saved value; an accepted reply
                            // keeps the new one.
                            setPointDial.setProgress(savedSetPoint);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });

        // Position 0 sends unLock and position 1 sends lock; the enabled state of the power switch
        // and dial changes only after the controller accepts.
        lockSwitch.setOnToggleSwitchChangeListener(new ToggleSwitchEvents.OnToggleChangeListener() {
            @Override
            public void onToggleChanged(final int position, boolean isChecked) {
                AppController.logError("jdoe", "Lock Change in Toggle Button");
                AppController.showProgress(true);
                if (position == 0) {
                    sendSetting("FCLock", "0", new ResultCallback() {
                        @Override
                        public void onResult(boolean resultIsOk) {
                            AppController.logDebug("thermos", "toggleThermostatLock resultIsOk:" + resultIsOk);
                            if (resultIsOk) {
                                // Unlocked: the power switch and set-point dial accept input
                                // again.
                                setControlsEnabled(true);
                            } else {
                                lockSwitch.revertToggle(false);
                            }
                            AppController.showProgress(false);
                        }
                    });
                } else {
                    sendSetting("FCLock", "1", new ResultCallback() {
                        @Override
                        public void onResult(boolean resultIsOk) {
                            AppController.logDebug("thermos", "toggleThermostatLock resultIsOk:" + resultIsOk);
                            if (resultIsOk) {
                                // Locked: the power switch and set-point dial stop accepting
                                // input.
                                setControlsEnabled(false);
                            } else {
                                lockSwitch.revertToggle(false);
                            }
                            AppController.showProgress(false);
                        }
                    });

                }


            }
        });
        // Sends FanIdeal 0 or 1 for positions "OFF" and "1x"; only a refusal touches the switch,
        // through revertToggle.
        fanMatlubSwitch.setOnToggleSwitchChangeListener(new ToggleSwitchEvents.OnToggleChangeListener() {
            @Override
            public void onToggleChanged(final int position, boolean isChecked) {
                AppController.showProgress(true);
                if (position == 0) {
                    sendSetting("FanIdeal", "0", new ResultCallback() {
                        @Override
                        public void onResult(boolean resultIsOk) {
                            AppController.logDebug("thermos", "fanmatlub resultIsOk:" + resultIsOk);
                            if (resultIsOk) {
                            } else {
                                fanMatlubSwitch.revertToggle(false);
                            }
                            AppController.showProgress(false);
                        }
                    });
                } else {
                    sendSetting("FanIdeal", "1", new ResultCallback() {
                        @Override
                        public void onResult(boolean resultIsOk) {
                            AppController.logDebug("thermos", "fanmatlub resultIsOk:" + resultIsOk);
                            if (resultIsOk) {
                            } else {
                                fanMatlubSwitch.revertToggle(false);
                            }
                            AppController.showProgress(false);
                        }
                    });
                }
            }
        });

        // The label and the sent value are in degrees, the dial's progress plus heatOffset.
        leaveHeatDial.setOnCrollerChangeListener(new CrollerListener() {

            @Override
            public void onStartTracking(Croller croller) {
                // Saved in degrees; for example, progress 4 is saved as 18.
                savedLeaveHeat = leaveHeatDial.getProgress() + heatOffset;
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                leaveHeatText.setText(String.valueOf(progress + heatOffset));
            }

            @Override
            public void onStopTracking(Croller croller) {
                AppController.showProgress(true);
                // Progress 6 is sent as "setThermostatLeaveHeat:20".
                sendSetting("LeaveHeatTemp", String.valueOf(leaveHeatDial.getProgress() + heatOffset), new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "seekBarThermostatGarmayesh resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                        } else {
                            // Converts the saved degrees back to progress; 18 restores progress 4.
                            leaveHeatDial.setProgress(savedLeaveHeat - heatOffset);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });

        // The same scheme with coolOffset; progress 3 is shown and sent as 25.
        leaveCoolDial.setOnCrollerChangeListener(new CrollerListener() {

            @Override
            public void onStartTracking(Croller croller) {
                savedLeaveCool = leaveCoolDial.getProgress() + coolOffset;
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                leaveCoolText.setText(String.valueOf(progress + coolOffset));
            }

            @Override
            public void onStopTracking(Croller croller) {
                AppController.showProgress(true);
                // Progress 3 is sent as "setThermostatLeaveCool:25".
                sendSetting("LeaveCoolTemp", String.valueOf(leaveCoolDial.getProgress() + coolOffset), new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "seekBarThermostatSarmayesh resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                        } else {
                            leaveCoolDial.setProgress(savedLeaveCool - coolOffset);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });
        // Each fan button sends its speed number, 1 to 4, and highlights it only when the reply is
        // res:ok; a refusal leaves the previous highlight.
        fanSpeed1xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendSetting("FanSpeed", "1", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "toggleThermostatFan resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            setFanSpeed(1);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });
        fanSpeed2xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendSetting("FanSpeed", "2", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "toggleThermostatFan resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            setFanSpeed(2);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });
        fanSpeed3xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendSetting("FanSpeed", "3", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "toggleThermostatFan resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            setFanSpeed(3);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });
        fanSpeedAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendSetting("FanSpeed", "4", new ResultCallback() {
                    @Override
                    public void onResult(boolean resultIsOk) {
                        AppController.logDebug("thermos", "toggleThermostatFan resultIsOk:" + resultIsOk);
                        if (resultIsOk) {
                            setFanSpeed(4);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });
        // Assigned last; the getstate snackbar and onConfigurationChanged use it.
        rootView = view;

    }

    /**
     * Called when "back" arrives while the extras page is not open.
     */
    public interface OnBackListener {
        public void onBack();
    }

    /**
     * Receives true for res:ok and false for res:revert.
     */
    private interface ResultCallback {
        public void onResult(boolean result);
    }

    /**
     * Called once with the screen's title after the first complete status arrives.
     */
    public interface StateRequester {
        public void requestState(String title);
    }

    /**
     * Every call in this class passes function type 9 and the parsed controller id.
     */
    public interface CommandSender {
        public void sendCommand(int controllerID, int functionype, String message);
    }

    /**
     * Maps a setting name and a numeric value to a "command:value" string and sends it; an unknown
     * setting name sends nothing, though the callback is still stored.
     */
    public void sendSetting(String settingType, String settingValue, ResultCallback callback) {
        // Overwritten before sending, so a reply to an earlier request resolves this newer
        // callback.
        resultCallback = callback;
        String command = "";
        // Values 1, 2, 3 become Off, on, Out; any other value leaves procValue empty, so the
        // command ends with a bare colon.
        if (settingType.equalsIgnoreCase("WorkState")) {
            String procValue = "";
            if (settingValue.equalsIgnoreCase("1"))
                procValue = "Off";
            else if (settingValue.equalsIgnoreCase("2"))
                procValue = "on";
            else if (settingValue.equalsIgnoreCase("3"))
                procValue = "Out";
            command = "setThermostatPower" + ":" + procValue;

            sender.sendCommand(Integer.parseInt(controllerId), 9, command);
        } else if (settingType.equalsIgnoreCase("Mode")) {
            String procValue = "";
            if (settingValue.equalsIgnoreCase("0"))
                procValue = "cool";
            else if (settingValue.equalsIgnoreCase("1"))
                procValue = "warm";
            command = "setThermostatType" + ":" + procValue;

            sender.sendCommand(Integer.parseInt(controllerId), 9, command);
        } else if (settingType.equalsIgnoreCase("SetPoint")) {

            // SetPoint, LeaveCoolTemp and LeaveHeatTemp pass their value through unchanged.
            command = "setThermostatSetPoint" + ":" + settingValue;

            sender.sendCommand(Integer.parseInt(controllerId), 9, command);
        } else if (settingType.equalsIgnoreCase("FanSpeed")) {
            // 1 to 4 become slow, medium, fast, auto, the words handleMessage parses back to the
            // same numbers.
            String procValue = "";
            if (settingValue.equalsIgnoreCase("1"))
                procValue = "slow";
            else if (settingValue.equalsIgnoreCase("2"))
                procValue = "medium";
            else if (settingValue.equalsIgnoreCase("3"))
                procValue = "fast";
            else if (settingValue.equalsIgnoreCase("4"))
                procValue = "auto";
            command = "setThermostatFanState" + ":" + procValue;

            sender.sendCommand(Integer.parseInt(controllerId), 9, command);
        } else if (settingType.equalsIgnoreCase("FCLock")) {
            // 0 and 1 become unLock and lock.
            String procValue = "";
            if (settingValue.equalsIgnoreCase("0"))
                procValue = "unLock";
            else if (settingValue.equalsIgnoreCase("1"))
                procValue = "lock";
            command = "setThermostatLockState" + ":" + procValue;

            sender.sendCommand(Integer.parseInt(controllerId), 9, command);
        } else if (settingType.equalsIgnoreCase("FanIdeal")) {
            // 0 and 1 become Off and On.
            String procValue = "";
            if (settingValue.equalsIgnoreCase("0"))
                procValue = "Off";
            else if (settingValue.equalsIgnoreCase("1"))
                procValue = "On";
            command = "setThermostatFanMatlub" + ":" + procValue;

            sender.sendCommand(Integer.parseInt(controllerId), 9, command);
        } else if (settingType.equalsIgnoreCase("LeaveCoolTemp")) {

            command = "setThermostatLeaveCool" + ":" + settingValue;

            sender.sendCommand(Integer.parseInt(controllerId), 9, command);
        } else if (settingType.equalsIgnoreCase("LeaveHeatTemp")) {

            command = "setThermostatLeaveHeat" + ":" + settingValue;

            sender.sendCommand(Integer.parseInt(controllerId), 9, command);
        }
    }

    /**
     * "toggle" opens the extras page; "back" closes it if it is open, and otherwise hands the back
     * action to the host.
     */
    public void handleNavigation(String message) {
        if (message.equalsIgnoreCase("toggle")) {
            mainContainer.setVisibility(View.GONE);
            extrasContainer.setVisibility(View.VISIBLE);
        } else if (message.equalsIgnoreCase("back")) {
            if (extrasContainer.getVisibility() == View.VISIBLE) {
                mainContainer.setVisibility(View.VISIBLE);
                extrasContainer.setVisibility(View.GONE);
            } else {
                backListener.onBack();
            }
        }
    }

    /**
     * Clears all four fan icons, then highlights one; a value outside 1 to 4 leaves none
     * highlighted.
     */
    public void setFanSpeed(int fanFeed) {
        fanSpeed1xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_1x_2));
        fanSpeed2xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_2x_2));
        fanSpeed3xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_3x_2));
        fanSpeedAutoButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_auto));
        if (fanFeed == 1) {
            fanSpeed1xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_1x_2_selected));
        } else if (fanFeed == 2) {
            fanSpeed2xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_2x_2_selected));
        } else if (fanFeed == 3) {
            fanSpeed3xButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_3x_2_selected));
        } else if (fanFeed == 4) {
            fanSpeedAutoButton.setBackground(getResources().getDrawable(R.drawable.fan_icon_auto_selected));
        }
    }


    /**
     * Sends the state request, then polls stateReceived every 500 ms for 5 s. The parameter
     * shadows the field of the same name, and the timer uses the title field.
     */
    public void requestState(String controllerId) {
        sender.sendCommand(Integer.parseInt(controllerId), 9, "getThermostatState" + ":" + "noparam");
        // CountDownTimer gives its first tick right after start, so a status that is already
        // complete is noticed at once.
        new CountDownTimer(5000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (stateReceived == true) {
                    AppController.showProgress(false);
                    stateRequester.requestState(title);
                    // once is enough: the remaining ticks and the finish do not run
                    cancel();
                    return;
                } else {
                }
            }

            @Override
            public void onFinish() {
                try {
                    // If no complete status came within 5 s, the progress indicator is hidden
                    // before getActivity().getSupportFragmentManager().popBackStack() runs, and any exception from these calls is dropped. The
                    // timer is cancelled only by a complete status, so this runs even after the
                    // user has left the screen.
                    if (stateReceived == false) {
                        AppController.showProgress(false);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * 1 highlights cool, 2 highlights warm, and any other value clears both.
     */
    public void setModeIcons(int modeType) {
        if (modeType == 1) {
            coolerTypeButton.setBackground(getResources().getDrawable(R.drawable.snow_flake_selected3));
            heaterTypeButton.setBackground(getResources().getDrawable(R.drawable.sun_nature3));
        } else if (modeType == 2) {
            coolerTypeButton.setBackground(getResources().getDrawable(R.drawable.snow_flake3));
            heaterTypeButton.setBackground(getResources().getDrawable(R.drawable.sun_nature_selected3));
        } else {
            coolerTypeButton.setBackground(getResources().getDrawable(R.drawable.snow_flake3));
            heaterTypeButton.setBackground(getResources().getDrawable(R.drawable.sun_nature3));
        }
    }

    /**
     * true means the thermostat is on: all controls are uncovered and all three power positions
     * can be chosen.
     */
    public void setCoversHidden(boolean hidden) {
        if (hidden) {
            powerSwitch.setPositionEnabled(0, true);
            powerSwitch.setPositionEnabled(2, true);
            fanSpeed1xCover.setVisibility(View.GONE);
            fanSpeed2xCover.setVisibility(View.GONE);
            fanSpeed3xCover.setVisibility(View.GONE);
            fanSpeedAutoCover.setVisibility(View.GONE);
            coolerTypeCover.setVisibility(View.GONE);
            heaterTypeCover.setVisibility(View.GONE);
            crollerCover.setVisibility(View.GONE);
        } else {
            // While not on, only the "on" position of the power switch stays selectable, and the
            // covers block the fan, mode and set-point controls.
            powerSwitch.setPositionEnabled(0, false);
            powerSwitch.setPositionEnabled(2, false);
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
        // The listener removes itself the first time it runs, so each configuration change leaves
        // no listener registered after the next layout pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // gets called after layout has been done but before display

                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    }
                });
    }
}
