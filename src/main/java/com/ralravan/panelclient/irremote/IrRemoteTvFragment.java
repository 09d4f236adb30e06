/*
 * Shows a TV remote control screen for one IR controller and turns each key press into a command
 * string sent through the host activity. The host must implement TitleListener, CommandSender and
 * RefreshListener; onAttach casts the activity to all three, and onCreateView reads the title and
 * controller ID from the fragment arguments. onViewCreated binds the views, reports the title and
 * gives every key a click handler that shows progress, calls sendKey and passes a ResultCallback
 * that flashes the key green or red. sendKey keeps only the latest callback in one shared field,
 * and handleResponse later resolves it from the reply text. Only one key press at a time can be
 * waiting for its outcome.
 */
package com.ralravan.panelclient.irremote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.controls.PowerButton;

/**
 * Suppresses lint's API-level warnings for framework calls such as View.setBackground used in the
 * click handlers; the fragment is driven by its host activity through the three public interfaces
 * and by calls to handleResponse.
 */
@SuppressLint("NewApi")
public class IrRemoteTvFragment extends Fragment {

	
	// Container Activity must implement this interface
	public interface TitleListener {
		/**
		 * Receives the title field, which reportTitle passes on once onViewCreated has bound the
		 * views.
		 */
		public void receiveTitle(String title);
	}
    TitleListener titleListener;
    
	// Container Activity must implement this interface
	public interface CommandSender {
		/**
		 * Called by sendKey with the controller ID parsed as an int, handFlag 11 and a prefixed
		 * key string; the outcome reaches this fragment only if the host hands the reply to
		 * handleResponse.
		 */
		public void sendCommand(int relayId, int handFlag, String commandString);
	}
    CommandSender commandSender;
    
    // Container Activity must implement this interface
    public interface RefreshListener {
        /**
         * Invoked by notifyRefresh.
         */
        public void onRefresh();
    }
    RefreshListener refreshListener;
    
    private interface ResultCallback {
		/**
		 * Gets true when the reply contains "res:ok" and false when it contains "res:error"; other
		 * replies do not invoke it.
		 */
		public void onResult(boolean resultIsOk);
	}
    /**
     * Holds the callback from the most recent sendKey call, so a reply is always credited to the
     * last key pressed, even if an earlier press is still waiting. It is not cleared after it
     * runs, so a later matching reply invokes it again until another key press replaces it.
     */
    ResultCallback resultCallback;

	/**
	 * Set at the end of onViewCreated and read by onConfigurationChanged, so it is null until the
	 * view exists.
	 */
	private View rootView;
	/**
	 * Empty until onCreateView overwrites it from the "title" argument.
	 */
	private String title = "";
	/**
	 * Must hold a decimal integer string, because sendKey parses it with Integer.parseInt and a
	 * non-numeric value throws NumberFormatException on the first key press.
	 */
	private String controllerId = "";


	/**
	 * Takes its data through setArguments, which onCreateView reads, not through constructor
	 * parameters.
	 */
	public IrRemoteTvFragment() {
		// Required empty public constructor
	}

	/**
	 * Gives the keypad digits the same green-on-success, red-on-failure feedback that the volume
	 * and OK text handlers apply inline, restoring white after 400 ms.
	 */
	private void flashButton(final Button theButton, boolean flashWithGreen) {
		if (flashWithGreen) {
			theButton.setTextColor(theButton.getResources().getColor(R.color.flash_green));
			// new Handler() binds to the looper of the calling thread, so the colour reset runs on
			// whichever thread invoked the result callback.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() { theButton.setTextColor(theButton.getResources().getColor(R.color.white)); }
			}, 400);
		} else {
			theButton.setTextColor(theButton.getResources().getColor(R.color.flash_red));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() { theButton.setTextColor(theButton.getResources().getColor(R.color.white)); }
			}, 400);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflates without attaching, since the fragment framework adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.fragment_irremote_tv, container, false);

		// Requires arguments to have been set; if a key is missing, Bundle.getString returns null,
		// which makes the equalsIgnoreCase call in handleResponse throw and makes the key handlers
		// fail in sendKey.
		title  = getArguments().getString("title");
		controllerId = getArguments().getString("controllerID");

		return root;
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Casts getActivity() rather than the context argument, so the host activity must
		// implement all three interfaces or attaching fails.
		try {
			titleListener = (TitleListener)getActivity();
			commandSender = (CommandSender)getActivity();
			refreshListener = (RefreshListener)getActivity();
		} catch (ClassCastException e) {
			// Replaces the original cast exception with a generic message, so the message no
			// longer names the missing interface.
			throw new ClassCastException("Error in retrieving data. Please try again");
		}
	}    

	/**
	 * Public fields filled only in onViewCreated; they are null before the view is created.
	 */
	public LinearLayout volumeUpLayout, volumeDownLayout, channelUpLayout, channelDownLayout, 
	middleVolumeDownLayout, middleChannelDownLayout, middleVolumeUpLayout, middleChannelUpLayout, middleOkLayout,
	numbersPadContainer;
	public RelativeLayout centerCircleKeysContainer;
	public Button numberZeroButton, numberOneButton, numberTwoButton, numberThreeButton, numberFourButton,
	numberFiveButton, numberSixButton, numberSevenButton, numberEightButton, numberNineButton;
	public PowerButton digitsButton, muteButton, moreButton, backButton, extrasButton, powerButton, homeButton;
	private TextView volumeUpText, volumeDownText, okMiddleText;
	private ImageView channelUpImage, channelDownImage, middleChannelUpImage, middleChannelDownImage, middleVolumeDownImage, middleVolumeUpImage;

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Each ID must exist in the layout with the cast type, or this throws ClassCastException
		// or leaves a null that fails when its listener is set below.
		volumeUpLayout = (LinearLayout) view.findViewById(R.id.button_irremote_tv_volume_up);
		volumeDownLayout = (LinearLayout) view.findViewById(R.id.button_irremote_tv_volume_down);
		channelUpLayout = (LinearLayout) view.findViewById(R.id.button_irremote_tv_channel_up);
		channelDownLayout = (LinearLayout) view.findViewById(R.id.button_irremote_tv_channel_down);
		middleVolumeDownLayout = (LinearLayout) view.findViewById(R.id.irremote_tv_volume_down_middle_btn);
		middleChannelDownLayout = (LinearLayout) view.findViewById(R.id.irremote_tv_channel_down_middle_btn);
		middleVolumeUpLayout = (LinearLayout) view.findViewById(R.id.irremote_tv_volume_up_middle_btn);
		middleChannelUpLayout = (LinearLayout) view.findViewById(R.id.irremote_tv_channel_up_middle_btn);
		middleOkLayout = (LinearLayout) view.findViewById(R.id.irremote_tv_ok_middle_btn);
		numbersPadContainer = (LinearLayout) view.findViewById(R.id.irremote_tv_numbers_pad_container);
		centerCircleKeysContainer = (RelativeLayout) view.findViewById(R.id.irremote_tv_center_circlekeys_container);
		numberZeroButton = (Button) view.findViewById(R.id.irremote_tv_keypad_number_zero);
		numberOneButton = (Button) view.findViewById(R.id.irremote_tv_keypad_number_one);
		numberTwoButton = (Button) view.findViewById(R.id.irremote_tv_keypad_number_two);
		numberThreeButton = (Button) view.findViewById(R.id.irremote_tv_keypad_number_three);
		numberFourButton = (Button) view.findViewById(R.id.irremote_tv_keypad_number_four);
		numberFiveButton = (Button) view.findViewById(R.id.irremote_tv_keypad_number_five);
		numberSixButton = (Button) view.findViewById(R.id.irremote_tv_keypad_number_six);
		numberSevenButton = (Button) view.findViewById(R.id.irremote_tv_keypad_number_seven);
		numberEightButton = (Button) view.findViewById(R.id.irremote_tv_keypad_number_eight);
		numberNineButton = (Button) view.findViewById(R.id.irremote_tv_keypad_number_nine);
		digitsButton = (PowerButton) view.findViewById(R.id.button_irremote_tv_digits);
		muteButton = (PowerButton) view.findViewById(R.id.button_irremote_tv_mute);
		moreButton = (PowerButton) view.findViewById(R.id.button_irremote_tv_more);
		backButton = (PowerButton) view.findViewById(R.id.button_irremote_tv_back);
		extrasButton = (PowerButton) view.findViewById(R.id.button_irremote_tv_extras);
		powerButton = (PowerButton) view.findViewById(R.id.button_irremote_tv_power);
		homeButton = (PowerButton) view.findViewById(R.id.button_irremote_tv_home);
		okMiddleText = (TextView) view.findViewById(R.id.irremote_tv_ok_middle_btn_txtview);
		volumeUpText = (TextView) view.findViewById(R.id.button_irremote_tv_volume_up_txtview);
		volumeDownText = (TextView) view.findViewById(R.id.button_irremote_tv_volume_down_txtview);
		channelUpImage = (ImageView) view.findViewById(R.id.button_irremote_tv_channel_up_imgview);
		channelDownImage = (ImageView) view.findViewById(R.id.button_irremote_tv_channel_down_imgview);
		middleChannelUpImage = (ImageView) view.findViewById(R.id.irremote_tv_channel_up_middle_btn_imgview);
		middleChannelDownImage = (ImageView) view.findViewById(R.id.irremote_tv_channel_down_middle_btn_imgview);
		middleVolumeDownImage = (ImageView) view.findViewById(R.id.irremote_tv_volume_down_middle_btn_imgview);
		middleVolumeUpImage = (ImageView) view.findViewById(R.id.irremote_tv_volume_up_middle_btn_imgview);
		
		// Runs after onCreateView has loaded the title, so the host receives the value from the
		// arguments and not the empty default.
		reportTitle(controllerId);

		// Every key handler follows the same order: show progress, send the key with a callback,
		// then in the callback hide progress and flash the key. Example: with controllerID "7",
		// this press sends sendCommand(7, 11, "applyIRRemoteTVKey:tv_v_up").
		volumeUpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress is shown before sending, so if no "res:ok" or "res:error" reply ever
				// arrives, only the timeout given here removes it.
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("VolumeUp", "tv_v_up", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "change mode resultIsOk:" + resultIsOk);
						// Hides progress before the flash, whichever outcome is reported.
						AppController.showProgress(false);
						if (resultIsOk) {
							// Changes the text colour for 400 ms and then resets it to white,
							// which assumes white is the normal colour in the layout.
							volumeUpText.setTextColor(volumeUpText.getResources().getColor(R.color.flash_green));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { volumeUpText.setTextColor(volumeUpText.getResources().getColor(R.color.white)); }
							}, 400);
						} else {
							volumeUpText.setTextColor(volumeUpText.getResources().getColor(R.color.flash_red));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { volumeUpText.setTextColor(volumeUpText.getResources().getColor(R.color.white)); }
							}, 400);
						}

					} 
				} );
			}
		});

		volumeDownLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("VolumeDown", "tv_v_down", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "change mode resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						if (resultIsOk) {
							volumeDownText.setTextColor(volumeDownText.getResources().getColor(R.color.flash_green));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { volumeDownText.setTextColor(volumeDownText.getResources().getColor(R.color.white)); }
							}, 400);
						} else {
							volumeDownText.setTextColor(volumeDownText.getResources().getColor(R.color.flash_red));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {  volumeDownText.setTextColor(volumeDownText.getResources().getColor(R.color.white)); }
							}, 400);
						}
					} 
				} );
			}
		});

		channelUpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("ChannelUp", "tv_ch_up", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "change mode resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						if (resultIsOk) {
							// Image keys flash by swapping in a green or red drawable and
							// restoring the plain drawable after 400 ms, rather than changing a
							// colour.
							channelUpImage.setBackground(channelUpImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow_green));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { channelUpImage.setBackground(channelUpImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow)); }
							}, 400);
						} else {
							channelUpImage.setBackground(channelUpImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow_red));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { channelUpImage.setBackground(channelUpImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow)); }
							}, 400);
						}
					} 
				} );
			}
		});

		channelDownLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("ChannelDown", "tv_ch_down", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "change mode resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						if (resultIsOk) {
							channelDownImage.setBackground(channelDownImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow_green));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { channelDownImage.setBackground(channelDownImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow)); }
							}, 400);
						} else {
							channelDownImage.setBackground(channelDownImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow_red));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { channelDownImage.setBackground(channelDownImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow)); }
							}, 400);
						}
					} 
				} );
			}
		});

		// The middle keys send their own key names (tv_m_...), separate from the outer volume and
		// channel keys, so the receiving side can tell the two sets apart.
		middleVolumeDownLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("MiddleVolumeDown", "tv_m_v_down", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "change mode resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						if (resultIsOk) {
							middleVolumeDownImage.setBackground(middleVolumeDownImage.getResources().getDrawable(R.drawable.irremote_tv_minus_green));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { middleVolumeDownImage.setBackground(middleVolumeDownImage.getResources().getDrawable(R.drawable.irremote_tv_minus)); }
							}, 400);
						} else {
							middleVolumeDownImage.setBackground(middleVolumeDownImage.getResources().getDrawable(R.drawable.irremote_tv_minus_red));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { middleVolumeDownImage.setBackground(middleVolumeDownImage.getResources().getDrawable(R.drawable.irremote_tv_minus)); }
							}, 400);
						}
					} 
				} );
			}
		});

		middleVolumeUpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("MiddleVolumeUp", "tv_m_v_up", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "change mode resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						if (resultIsOk) {
							middleVolumeUpImage.setBackground(middleVolumeUpImage.getResources().getDrawable(R.drawable.irremote_tv_plus_green));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { middleVolumeUpImage.setBackground(middleVolumeUpImage.getResources().getDrawable(R.drawable.irremote_tv_plus)); }
							}, 400);
						} else {
							middleVolumeUpImage.setBackground(middleVolumeUpImage.getResources().getDrawable(R.drawable.irremote_tv_plus_red));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { middleVolumeUpImage.setBackground(middleVolumeUpImage.getResources().getDrawable(R.drawable.irremote_tv_plus)); }
							}, 400);
						}
					} 
				} );
			}
		});

		middleChannelDownLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("MiddleChannelDown", "tv_m_ch_down", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "change mode resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						if (resultIsOk) {
							middleChannelDownImage.setBackground(middleChannelDownImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow_green));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { middleChannelDownImage.setBackground(middleChannelDownImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow)); }
							}, 400);
						} else {
							middleChannelDownImage.setBackground(middleChannelDownImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow_red));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { middleChannelDownImage.setBackground(middleChannelDownImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow)); }
							}, 400);
						}
					} 
				} );
			}
		});

		middleChannelUpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("MiddleChannelUp", "tv_m_ch_up", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						if (resultIsOk) {
							middleChannelUpImage.setBackground(middleChannelUpImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow_green));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { middleChannelUpImage.setBackground(middleChannelUpImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow)); }
							}, 400);
						} else {
							middleChannelUpImage.setBackground(middleChannelUpImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow_red));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { middleChannelUpImage.setBackground(middleChannelUpImage.getResources().getDrawable(R.drawable.irremote_tv_up_arrow)); }
							}, 400);
						}
					} 
				} );
			}
		});

		// Sends "applyIRRemoteTVKey:tv_m_ok" and flashes the OK label's text colour.
		middleOkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("MiddleOK", "tv_m_ok", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						if (resultIsOk) {
							okMiddleText.setTextColor(okMiddleText.getResources().getColor(R.color.flash_green));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { okMiddleText.setTextColor(okMiddleText.getResources().getColor(R.color.white)); }
							}, 400);
						} else {
							okMiddleText.setTextColor(okMiddleText.getResources().getColor(R.color.flash_red));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { okMiddleText.setTextColor(okMiddleText.getResources().getColor(R.color.white)); }
							}, 400);
						}
					} 
				} );
			}
		});

		// PowerButton keys pass the outcome to flashIcon instead of changing a colour or
		// background here.
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("More", "tv_more", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						// The result is passed to PowerButton.flashIcon in place of the colour
						// handling used for the layouts above.
						moreButton.flashIcon(resultIsOk);
					} 
				} );
			}
		});

		muteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("Mute", "tv_mute", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						muteButton.flashIcon(resultIsOk);
					} 
				} );
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("Back", "tv_back", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						backButton.flashIcon(resultIsOk);
					} 
				} );
			}
		});

		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("Home", "tv_home", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						homeButton.flashIcon(resultIsOk);
					} 
				} );
			}
		});

		powerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("Power", "tv_pwr", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						powerButton.flashIcon(resultIsOk);
					} 
				} );
			}
		});

		extrasButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("Extra", "tv_ext", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						extrasButton.flashIcon(resultIsOk);
					} 
				} );
			}
		});

		// Digit keys send "NUMBER" as the key, which makes sendKey use the setIRRemoteTVCHNum
		// prefix with the digit as the name; for example, pressing 0 on controller 7 sends
		// sendCommand(7, 11, "setIRRemoteTVCHNum:0").
		numberZeroButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("NUMBER", "0", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						// Reuses flashButton because the digit keys are plain Buttons whose own
						// text colour can be changed.
						flashButton(numberZeroButton, resultIsOk);
					} 
				} );
			}
		});

		numberOneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("NUMBER", "1", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						flashButton(numberOneButton, resultIsOk);
					} 
				} );
			}
		});

		numberTwoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("NUMBER", "2", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						flashButton(numberTwoButton, resultIsOk);
					} 
				} );
			}
		});

		numberThreeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("NUMBER", "3", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						flashButton(numberThreeButton, resultIsOk);
					} 
				} );
			}
		});

		numberFourButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("NUMBER", "4", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						flashButton(numberFourButton, resultIsOk);
					} 
				} );
			}
		});

		numberFiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("NUMBER", "5", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						flashButton(numberFiveButton, resultIsOk);
					} 
				} );
			}
		});

		numberSixButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("NUMBER", "6", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						flashButton(numberSixButton, resultIsOk);
					} 
				} );
			}
		});

		numberSevenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("NUMBER", "7", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						flashButton(numberSevenButton, resultIsOk);
					} 
				} );
			}
		});

		numberEightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("NUMBER", "8", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						flashButton(numberEightButton, resultIsOk);
					} 
				} );
			}
		});

		numberNineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.showProgressWithTimeout(true, 25, "");
				sendKey("NUMBER", "9", new ResultCallback() {
					public void onResult(boolean resultIsOk){
						AppController.logDebug("irremote_ac", "toggleThermostatFan resultIsOk:" + resultIsOk);
						AppController.showProgress(false);
						flashButton(numberNineButton, resultIsOk);
					} 
				} );
			}
		});

		// Switches views locally and sends no command, so it neither shows progress nor sets
		// resultCallback.
		digitsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fade from full opacity to 0.4 gives visual feedback on the press; no
				// duration is set on the animation.
				AlphaAnimation alpha = new AlphaAnimation(1F, 0.4F);
				v.startAnimation(alpha);
				
				// Toggle between the number pad and the center circle keys
				if (numbersPadContainer.getVisibility() == View.VISIBLE) {
					// Any state other than VISIBLE, including INVISIBLE, falls to the else branch,
					// so the number pad is shown on the next press.
					numbersPadContainer.setVisibility(View.GONE);
					centerCircleKeysContainer.setVisibility(View.VISIBLE);
				} else {
					numbersPadContainer.setVisibility(View.VISIBLE);
					centerCircleKeysContainer.setVisibility(View.GONE);
				}
			}
		});

		// Stored last, so onConfigurationChanged can only use it once all the views above are
		// bound.
		rootView = view;

	}
	
	/**
	 * Called from outside with every reply; replies for another controller are dropped. For
	 * example, with controllerId "7", a reply tagged "7" reaches the callback, while one tagged
	 * "8" is ignored. The match is case-insensitive.
	 */
	public void handleResponse(String controllerID, String theResponse) {
		if (!controllerId.equalsIgnoreCase(controllerID))
			return;
		
		// If no key has been sent yet, there is no callback and the reply is discarded.
		if (resultCallback != null) {
			// Tests for "res:ok" first, so a reply that contains both markers counts as success. A
			// reply with neither marker, such as "busy", invokes nothing and leaves the progress
			// indicator to its timeout.
			if (theResponse.trim().contains("res:ok") ) {
				resultCallback.onResult(true);
			} else if (theResponse.trim().contains("res:error") ) {
				resultCallback.onResult(false);
			} 
		}
	}
	
	/**
	 * Stores the callback before sending, so a reply that arrives during sendCommand already finds
	 * it. The key selects the command prefix, and the key name becomes its suffix.
	 */
	public void sendKey(String theKey, String theKeyName, ResultCallback theResultCallback) {
		resultCallback = theResultCallback;

		if (theKey.equalsIgnoreCase("NUMBER")) {
			// Handles only the exact word "NUMBER" (any case). The relay ID comes from parsing
			// controllerId, and the handFlag is always 11 for both prefixes.
			commandSender.sendCommand(Integer.parseInt(controllerId), 11, "setIRRemoteTVCHNum:"+theKeyName);
		} else {
			// Example: pressing Power on controller 7 sends sendCommand(7, 11,
			// "applyIRRemoteTVKey:tv_pwr").
			commandSender.sendCommand(Integer.parseInt(controllerId), 11, "applyIRRemoteTVKey:"+theKeyName);
		}
	}
        
    /**
     * Forwards to the host's RefreshListener; the response string does not reach the listener.
     */
    public void notifyRefresh(String theResponse) {
        refreshListener.onRefresh();
    }
    
	/**
	 * Passes the title field to the host's TitleListener, which must have been set by onAttach
	 * before this runs.
	 */
	public void reportTitle(String theResponse) {
		titleListener.receiveTitle(title);
	}

	/**
	 * Registers a one-time global layout listener that removes itself on the next layout pass and
	 * does nothing else. It needs rootView, so it depends on onViewCreated having run.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override
			public void onGlobalLayout() {
				// Unregisters on the first callback so the listener runs once per configuration
				// change instead of on every layout pass.
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}	
}
