/*
 * Shows an air-conditioner remote for one controller and passes each button press to the host
 * activity as a text command. The arguments supply a title, a numeric controller id and a status
 * string. onViewCreated binds the views, wires the buttons and applies the status to the icons,
 * the power state, the temperature limits and the display. Each press shows progress, puts its
 * callback in the single resultCallback slot and calls sendIrCommand. The host must then pass the
 * device reply to updateStatus, which runs that callback, so a press changes icons or temperature
 * only after a res:ok reply. The host activity must implement RemoteSender, TitleListener and
 * RefreshListener, because onAttach casts it to each of them.
 */
package com.ralravan.panelclient.irremote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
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

/**
 * Holds the bound views and a little state: the power flag, the pending reply callback, the
 * temperature text saved before a step, and the limits that the temperature buttons enforce.
 */
@SuppressLint("NewApi")
public class AirConditionerFragment extends Fragment {

	// <editor-fold default state="collapsed" desc="Variables">
	private String title = "";

	/**
	 * Numeric text from the controllerID argument. sendIrCommand parses it with Integer.parseInt
	 * on every send, and updateStatus compares reply tags against it, ignoring case.
	 */
	private String controllerId = "";
    /**
     * Display text saved when a temperature button is pressed and put back if the reply is not ok.
     * Both temperature buttons share this one field.
     */
    private String previousTemperature;

    /**
     * Only updatePowerState writes it. Its initial value is 0, so a first -1 toggle turns it to 1.
     */
    private int powerState; // 0 => Off, 1=> ON
    /**
     * Host activity, set in onAttach. Every command leaves through it.
     */
    RemoteSender remoteSender;

    /**
     * All public view fields are bound in onViewCreated and stay null before that.
     */
    public TextView temperatureText;

    public TextView temperatureDecreaseButton;
    public TextView temperatureIncreaseButton;

    /**
     * Power buttons. updatePowerState swaps their background resources between selected and
     * not-selected drawables.
     */
    public LinearLayout powerOffButton;
    public LinearLayout powerOnButton;

    /**
     * Mode buttons. updateModeIcons resets all five to plain drawables and then marks at most one
     * as selected.
     */
    public ImageView heaterTypeButton;
    public ImageView coolerTypeButton;
    public ImageView dehumidifierTypeButton;
    public ImageView fanTypeButton;
    public ImageView autoTypeButton;

    /**
     * Fan speed buttons, marked the same way by updateFanSpeedIcons.
     */
    public ImageView fanSpeed1xButton;
    public ImageView fanSpeed2xButton;
    public ImageView fanSpeed3xButton;
    public ImageView fanSpeedAutoButton;

    /**
     * Each cover layout pairs with one mode or fan-speed button. setCoversVisible shows or removes
     * all nine at once, following the power state.
     */
    public LinearLayout coolerTypeCover;
    public LinearLayout heaterTypeCover;
    public LinearLayout fanTypeCover;
    public LinearLayout dehumidifierTypeCover;
    public LinearLayout autoTypeCover;

    public LinearLayout fanSpeed1xCover;
    public LinearLayout fanSpeed2xCover;
    public LinearLayout fanSpeed3xCover;
    public LinearLayout fanSpeedAutoCover;

    /**
     * The single pending reply handler. sendIrCommand sets it, and updateStatus clears it just
     * before running it.
     */
    ResultCallback resultCallback;

    /**
     * Raw status argument. onViewCreated reads it by field position.
     */
    private String status = "";
    /**
     * Defaults that apply until the status supplies fields 4 and 5. The temperature buttons refuse
     * to step past these limits.
     */
    private int minTemperature = 16;
    private int maxTemperature = 35;

    /**
     * Host callbacks, set together with remoteSender in onAttach.
     */
    TitleListener titleListener;
    RefreshListener refreshListener;

    /**
     * Set at the end of onViewCreated and read only by onConfigurationChanged. The local variable
     * of the same name in onCreateView does not assign it.
     */
    private View rootView;
	// </editor-fold>

	public AirConditionerFragment() {
	}

	/**
	 * Receives true when the reply for this controller was res:ok, and false for any other reply
	 * text.
	 */
	private interface ResultCallback {
		void onResult(boolean isOK);
	}

	/**
	 * Only inflates the layout and copies three arguments. getArguments must be non-null, and
	 * Bundle.getString returns null for a missing key; a null status then lands in the catch of
	 * the status parsing in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_air_conditioner,
				container, false);

		title = getArguments().getString("title");
        controllerId = getArguments().getString("controllerID");
        status = getArguments().getString("status");

		return rootView;
	}

	/**
	 * Casts the host activity to all three listener interfaces. If it lacks any of them, the cast
	 * fails and a new ClassCastException with a generic message replaces the original one.
	 */
	@Override
	public void onAttach(Context context) {
        super.onAttach(context);

        try {
            titleListener = (TitleListener) getActivity();
            remoteSender = (RemoteSender) getActivity();
            refreshListener = (RefreshListener) getActivity();

        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }

    }

	/**
	 * Runs after onCreateView, so title, controllerId and status are already set. It binds the
	 * views, shows the title and wires thirteen click handlers before it applies the status.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        temperatureText = (TextView) view.findViewById(R.id.ac_remote_temperature);
        temperatureDecreaseButton = (TextView) view.findViewById(R.id.buttonAcRemoteDecreaseTemp);
        temperatureIncreaseButton = (TextView) view.findViewById(R.id.buttonAcRemoteIncreaseTemp);
        powerOffButton = (LinearLayout) view.findViewById(R.id.buttonAcRemotePowerOff);
        powerOnButton = (LinearLayout) view.findViewById(R.id.buttonAcRemotePowerOn);

        RelativeLayout mainRemoteContainer = (RelativeLayout) view.findViewById(R.id.ir_remote_air_conditioner_container);
        RelativeLayout extraKeysContainer = (RelativeLayout) view.findViewById(R.id.ir_remote_air_conditioner_extra_keys_container);

        fanSpeed1xButton = (ImageView) view.findViewById(R.id.ir_remote_air_conditioner_fanspeed_1x_btn);
        fanSpeed2xButton = (ImageView) view.findViewById(R.id.ir_remote_air_conditioner_fanspeed_2x_btn);
        fanSpeed3xButton = (ImageView) view.findViewById(R.id.ir_remote_air_conditioner_fanspeed_3x_btn);
        fanSpeedAutoButton = (ImageView) view.findViewById(R.id.ir_remote_air_conditioner_fanspeed_auto_btn);

        coolerTypeButton = (ImageView) view.findViewById(R.id.ir_remote_air_conditioner_cooler_type_btn);
        heaterTypeButton = (ImageView) view.findViewById(R.id.ir_remote_air_conditioner_heater_type_btn);
        fanTypeButton = (ImageView) view.findViewById(R.id.ir_remote_air_conditioner_fan_type_btn);
        autoTypeButton = (ImageView) view.findViewById(R.id.ir_remote_air_conditioner_auto_type_btn);
        dehumidifierTypeButton = (ImageView) view.findViewById(R.id.ir_remote_air_conditioner_dehumidifier_type_btn);

        fanSpeed1xCover = (LinearLayout) view.findViewById(R.id.ir_remote_air_conditioner_fanspeed_1x_cover);
        fanSpeed2xCover = (LinearLayout) view.findViewById(R.id.ir_remote_air_conditioner_fanspeed_2x_cover);
        fanSpeed3xCover = (LinearLayout) view.findViewById(R.id.ir_remote_air_conditioner_fanspeed_3x_cover);
        fanSpeedAutoCover = (LinearLayout) view.findViewById(R.id.ir_remote_air_conditioner_fanspeed_auto_cover);

        coolerTypeCover = (LinearLayout) view.findViewById(R.id.ir_remote_air_conditioner_cooler_type_btn_cover);
        heaterTypeCover = (LinearLayout) view.findViewById(R.id.ir_remote_air_conditioner_heater_type_btn_cover);
        fanTypeCover = (LinearLayout) view.findViewById(R.id.ir_remote_air_conditioner_fan_type_btn_cover);
        autoTypeCover = (LinearLayout) view.findViewById(R.id.ir_remote_air_conditioner_auto_type_btn_cover);
        dehumidifierTypeCover = (LinearLayout) view.findViewById(R.id.ir_remote_air_conditioner_dehumidifier_type_btn_cover);

        temperatureText.setTypeface(AppController.boldTypeface);

		openTitle(controllerId);

        // Each mode button sends its mode name and highlights the matching icon only on an ok
        // reply. A failed reply hides progress and leaves the icons as they were.
        coolerTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress stays shown until updateStatus delivers a reply for this controller and
                // the callback hides it.
                AppController.showProgress(true);
                // Sends setIRRemoteAirConditionerMode:ac_cooler. Outgoing mode names differ from
                // the ac_mode_ values that the status uses.
                sendIrCommand("Mode", "ac_cooler", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "change mode resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updateModeIcons(2);
                        }
                    }
                });
            }
        });

        heaterTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendIrCommand("Mode", "ac_heater", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "change mode resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updateModeIcons(1);
                        }
                    }
                });

            }
        });

        autoTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendIrCommand("Mode", "ac_auto", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "change mode resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updateModeIcons(5);
                        }
                    }
                });

            }
        });

        fanTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showProgress(true);
                sendIrCommand("Mode", "ac_fan", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "change mode resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updateModeIcons(4);
                        }
                    }
                });

            }
        });

        dehumidifierTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.showProgress(true);
                sendIrCommand("Mode", "ac_dehumidify", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "change mode resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updateModeIcons(3);
                        }
                    }
                });

            }
        });

        // Steps the set point down by one. Example: text 24 sends
        // setIRRemoteAirConditionerSetPoint:23 and then shows 23 on res:ok, or 24 again on any
        // other reply. At 16, with the default minimum, nothing is sent.
        temperatureDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the request so a failed reply can restore the old text. The display
                // must hold a plain integer for the parse on the next line.
                previousTemperature = temperatureText.getText().toString();
                int currentTemperature = Integer.valueOf(temperatureText.getText().toString());

                // The limit check runs before progress is shown, so a press at the limit sends
                // nothing and shows no spinner.
                if (currentTemperature <= minTemperature) {
                    return;
                }

                final int newTemperature = currentTemperature - 1;

                AppController.showProgress(true);
                sendIrCommand("Temperature", "" + newTemperature, new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "change mode resultIsOk:" + result);
                        if (result) {
                            temperatureText.setText("" + newTemperature);
                        } else {
                            temperatureText.setText(previousTemperature);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });

        // Mirrors the decrease handler, bounded by maxTemperature. With the default of 35, a press
        // at 34 requests 35 and a press at 35 sends nothing.
        temperatureIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousTemperature = temperatureText.getText().toString();
                int currentTemperature = Integer.valueOf(temperatureText.getText().toString());

                if (currentTemperature >= maxTemperature) {
                    return;
                }

                final int newTemperature = currentTemperature + 1;

                AppController.showProgress(true);
                sendIrCommand("Temperature", "" + newTemperature, new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "change mode resultIsOk:" + result);
                        if (result) {
                            temperatureText.setText("" + newTemperature);
                        } else {
                            temperatureText.setText(previousTemperature);
                        }
                        AppController.showProgress(false);
                    }
                });
            }
        });

        // Fan speed buttons pass 1, 2, 3 or 4. sendIrCommand turns these into slow, medium, fast
        // or auto, and the same number picks the icon in updateFanSpeedIcons.
        fanSpeed1xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.showProgress(true);
                sendIrCommand("FanSpeed", "1", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updateFanSpeedIcons(1);
                        }
                    }
                });
            }
        });

        fanSpeed2xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.showProgress(true);
                sendIrCommand("FanSpeed", "2", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updateFanSpeedIcons(2);
                        }
                    }
                });
            }
        });

        fanSpeed3xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.showProgress(true);
                sendIrCommand("FanSpeed", "3", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updateFanSpeedIcons(3);
                        }
                    }
                });
            }
        });

        fanSpeedAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.showProgress(true);
                sendIrCommand("FanSpeed", "4", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updateFanSpeedIcons(4);
                        }
                    }
                });
            }
        });

        // Power buttons pass the target state explicitly rather than toggling, so pressing one
        // twice sends the same state twice.
        powerOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.showProgress(true);
                sendIrCommand("Power", "0", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "toggleThermostatPower resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updatePowerState(0);
                        }
                    }
                });
            }
        });

        powerOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.showProgress(true);
                sendIrCommand("Power", "1", new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        AppController.logDebug("irremote_ac", "toggleThermostatPower resultIsOk:" + result);
                        AppController.showProgress(false);
                        if (result) {
                            updatePowerState(1);
                        }
                    }
                });
            }
        });

        // status holds comma-separated key:value fields that are read by position only: 0
        // temperature, 1 fan, 2 mode, 3 power, 4 minimum, 5 maximum. The key before each colon is
        // ignored.
        try {
            // Example: a first field written as x:24 yields the text 24, which is shown at the end
            // if every later field parses.
            String temp = status.split(",")[0].split(":")[1];
            String fanState = status.split(",")[1].split(":")[1];

            // An unrecognised fan, mode or power value is skipped, and those views keep the state
            // the layout gave them.
            if (fanState.equalsIgnoreCase("ac_fan_low")) {
                updateFanSpeedIcons(1);
            } else if (fanState.equalsIgnoreCase("ac_fan_med")) {
                updateFanSpeedIcons(2);
            } else if (fanState.equalsIgnoreCase("ac_fan_high")) {
                updateFanSpeedIcons(3);
            } else if (fanState.equalsIgnoreCase("ac_fan_auto")) {
                updateFanSpeedIcons(4);
            }

            String mode = status.split(",")[2].split(":")[1];

            if (mode.equalsIgnoreCase("ac_mode_heat")) {
                updateModeIcons(1);
            } else if (mode.equalsIgnoreCase("ac_mode_cool")) {
                updateModeIcons(2);
            } else if (mode.equalsIgnoreCase("ac_mode_deh")) {
                updateModeIcons(3);
            } else if (mode.equalsIgnoreCase("ac_mode_fan")) {
                updateModeIcons(4);
            } else if (mode.equalsIgnoreCase("ac_mode_auto")) {
                updateModeIcons(5);
            }

            String power = status.split(",")[3].split(":")[1];

            // Power is applied before the limits are parsed, so the covers follow the status even
            // when a later field fails.
            if (power.equalsIgnoreCase("ac_ws_off")) {
                updatePowerState(0);
            } else if (power.equalsIgnoreCase("ac_ws_on")) {
                updatePowerState(1);
            }

            // Any exception skips everything after it. If field 4 parses but field 5 is missing or
            // not a number, minTemperature is already updated, maxTemperature keeps its default
            // and the temperature text is never set.
            minTemperature = Integer.parseInt(status.split(",")[4].split(":")[1]);
            maxTemperature = Integer.parseInt(status.split(",")[5].split(":")[1]);

            // Set last, so the display keeps its layout text unless all six fields were read.
            temperatureText.setText(temp);

        } catch (Exception ignore) {

        }

        this.rootView = view;
	}

    /**
     * Entry point for device replies, called by the host. parentTagTitle is matched against
     * controllerId, ignoring case.
     */
    public void updateStatus(String parentTagTitle, String statusMessage) {

        AppController.logDebug("updateACStatus", "message:" + statusMessage);

        // One callback slot is shared by every button: each sendIrCommand replaces it, so a reply
        // always goes to the most recent request. The callback is dropped once it runs, so a
        // later message for this controller is only logged, as before the first send.
        if (resultCallback == null) {
            return;
        }

        // Replies for other controllers leave the callback pending. The slot is cleared before the
        // callback runs, so a callback that starts a new command keeps the handler it installs.
        if (parentTagTitle.equalsIgnoreCase(controllerId)) {
            ResultCallback callback = resultCallback;
            resultCallback = null;
            // Only the text res:ok, in any letter case, counts as success. Any other text reports
            // false.
            if (statusMessage.equalsIgnoreCase("res:ok")) {
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
        }

    }

    /**
     * Stores the callback first, then builds the command string and sends it for this controller
     * with state number 11. Command names are matched ignoring case; an unknown name stores the
     * callback but sends nothing.
     */
    public void sendIrCommand(String command, String parameter, ResultCallback resultCallback) {

        this.resultCallback = resultCallback;

        String cmdStr = "";
        if (command.equalsIgnoreCase("Power")) {
            cmdStr = "setIRRemoteAirConditionerPower:" + parameter;
            remoteSender.sendCommand(Integer.parseInt(controllerId), 11, cmdStr);

        } else if (command.equalsIgnoreCase("Mode")) {
            cmdStr = "setIRRemoteAirConditionerMode:" + parameter;
            remoteSender.sendCommand(Integer.parseInt(controllerId), 11, cmdStr);
        } else if (command.equalsIgnoreCase("FanSpeed")) {

            // Example: FanSpeed with 2 sends setIRRemoteAirConditionerFanState:medium. A parameter
            // outside 1 to 4 leaves state empty, so the string ends at the colon.
            String state = "";

            if (parameter.equalsIgnoreCase("1")) {
                state = "slow";
            } else if (parameter.equalsIgnoreCase("2")) {
                state = "medium";
            } else if (parameter.equalsIgnoreCase("3")) {
                state = "fast";
            } else if (parameter.equalsIgnoreCase("4")) {
                state = "auto";
            }

            cmdStr = "setIRRemoteAirConditionerFanState:" + state;
            remoteSender.sendCommand(Integer.parseInt(controllerId), 11, cmdStr);
        } else if (command.equalsIgnoreCase("Temperature")) {
            // The parameter is passed through as given. The range check lives only in the
            // temperature buttons.
            cmdStr = "setIRRemoteAirConditionerSetPoint:" + parameter;

            remoteSender.sendCommand(Integer.parseInt(controllerId), 11, cmdStr);
        }
    }

    /**
     * Asks the host to reload through its RefreshListener.
     */
    public void requestRefresh(String ir_id) {
        refreshListener.refresh();
    }

    /**
     * Shows the title read from the arguments through the host's TitleListener.
     */
    public void openTitle(String title) {
        titleListener.showTitle(this.title);
    }

    /**
     * Resets all four fan icons to their plain drawables, then marks the one for 1 slow, 2 medium,
     * 3 fast or 4 auto; any other value leaves none marked. Drawables are read through
     * getActivity, so the fragment must be attached.
     */
    public void updateFanSpeedIcons(int selectedFanSpeed) {

        fanSpeed1xButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_1x_2));
        fanSpeed2xButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_2x_2));
        fanSpeed3xButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_3x_2));
        fanSpeedAutoButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_auto));

        if (selectedFanSpeed == 1) {
            fanSpeed1xButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_1x_2_selected));
        } else if (selectedFanSpeed == 2) {
            fanSpeed2xButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_2x_2_selected));
        } else if (selectedFanSpeed == 3) {
            fanSpeed3xButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_3x_2_selected));
        } else if (selectedFanSpeed == 4) {
            fanSpeedAutoButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_auto_selected));
        }
    }

    //1=> heater, 2=> cooler, 3=> dehu, 4=> fan, 5 => auto
    public void updateModeIcons(int selectedMode) {

        // Resetting before marking leaves exactly one mode icon selected for codes 1 to 5, and
        // none for any other code. The fan and auto modes reuse the fan-speed drawables.
        heaterTypeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.sun_nature3));
        coolerTypeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.snow_flake3));
        dehumidifierTypeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.dehumidify_icon));

        autoTypeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_auto));
        fanTypeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_1x_2));


        if (selectedMode == 1) {
            heaterTypeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.sun_nature_selected3));
        } else if (selectedMode == 2) {
            coolerTypeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.snow_flake_selected3));
        } else if (selectedMode == 3) {
            dehumidifierTypeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.dehumidify_selected_icon));
        } else if (selectedMode == 4) {
            fanTypeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_1x_2_selected));
        } else if (selectedMode == 5) {
            autoTypeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.fan_icon_auto_selected));
        }

    }

    public void updatePowerState(int state) {

        // -1 flips between 0 and 1; the power buttons pass the state they asked for. Any value
        // other than 0 or 1 changes no button.
        if (state == -1) {
            // Toggling from a stored value other than 0 or 1 leaves powerState unchanged.
            if (powerState == 0) {
                powerState = 1;
            } else if (powerState == 1) {
                powerState = 0;
            }
        } else {
            powerState = state;
        }

        // Off selects the off background and shows all covers. On selects the on background and
        // removes them, because setCoversVisible maps true to gone.
        if (powerState == 0) {
            powerOffButton.setBackgroundResource(R.drawable.ac_power_off_selected_bg);
            powerOnButton.setBackgroundResource(R.drawable.ac_power_on_not_selected_bg);

            setCoversVisible(false);
        }

        if (powerState == 1) {
            powerOffButton.setBackgroundResource(R.drawable.ac_power_off_not_selected_bg);
            powerOnButton.setBackgroundResource(R.drawable.ac_power_on_selected_bg);

            setCoversVisible(true);
        }
    }

    /**
     * True removes all nine covers and false shows them. The same value is applied to each cover.
     */
    public void setCoversVisible(boolean isVisible) {

        int visibility = 0; // 0 -> visible, 8 => gone

        if (isVisible) {
            visibility = 8;
        } else {
            visibility = 0;
        }

        heaterTypeCover.setVisibility(visibility);
        fanSpeed2xCover.setVisibility(visibility);
        fanSpeed3xCover.setVisibility(visibility);

        fanSpeedAutoCover.setVisibility(visibility);
        coolerTypeCover.setVisibility(visibility);

        dehumidifierTypeCover.setVisibility(visibility);
        fanTypeCover.setVisibility(visibility);
        autoTypeCover.setVisibility(visibility);

        fanSpeed1xCover.setVisibility(visibility);

    }

    /**
     * Implemented by the host activity. uniqueId is the parsed controllerId, every call in this
     * class passes 11 as stateNo, and cmdStr is a name:value string such as
     * setIRRemoteAirConditionerPower:1.
     */
    public interface RemoteSender {
        void sendCommand(int uniqueId, int stateNo, String cmdStr);
    }

    /**
     * Implemented by the host. Only requestRefresh calls it.
     */
    public interface RefreshListener {
        void refresh();
    }

	/**
	 * Implemented by the host. It receives the title argument from openTitle.
	 */
	public interface TitleListener {
        void showTitle(String selectedkTitle);
	}

    /**
     * Adds a global layout listener that removes itself on the next layout pass. rootView must
     * already be set by onViewCreated when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display. we can get correct height/width here.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }
}
