package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ralravan.panelclient.R;
import com.ralravan.panelclient.widgets.SquareRelativeLayout;

/**
 * One holder serves every controller kind: lamp, aqua cooler, fan, curtain, lock, dimmer and
 * remote. All fields are resolved on each holder, so ids the inflated layout lacks leave their
 * fields null. Binding code must null-check any field it touches for a given kind.
 */
public class ControllerItemViewHolder extends RecyclerView.ViewHolder {
    public SquareRelativeLayout itemContainer;
    public TextView titleText;
    public TextView coverButtonsContainer;
    public LinearLayout lampOnButton;
    public LinearLayout lampOffButton;
    public LinearLayout lampButtonsContainer;

    public LinearLayout aquaCoolerContainer;
    public LinearLayout aquaPowerButton;
    public LinearLayout aquaPumpButton;
    public LinearLayout aquaFastButton;
    public LinearLayout aquaTimerButton;


    public LinearLayout newAquaKeysContainer;
    public LinearLayout newAquaPowerButton;
    public LinearLayout newAquaPumpButton;
    public LinearLayout newAquaFastButton;
    public TextView timerValueText;


    public LinearLayout fanOnButton;
    public LinearLayout fanOffButton;

    public LinearLayout tvButton;
    public LinearLayout coolerButton;
    public LinearLayout thermostatButton;
    public LinearLayout irRemoteButton;
    public LinearLayout curtainOnButton;
    public LinearLayout curtainOffButton;
    public LinearLayout curtainButtonsContainer;

    public LinearLayout lockOnButton;
    public LinearLayout lockOffButton;

    public LinearLayout dimmerOnButton;
    public LinearLayout dimmerOffButton;
    public SeekBar dimmerSeekBar;

    public LinearLayout curtainUpButton;
    public LinearLayout curtainPauseButton;
    public LinearLayout curtainDownButton;

    public LinearLayout remoteButton;

    public ControllerItemViewHolder(View itemView) {
        super(itemView);

        // The root under this id must be a SquareRelativeLayout, or construction fails with
        // ClassCastException. The switch holders read the same id as a RelativeLayout.
        itemContainer = (SquareRelativeLayout) itemView.findViewById(R.id.controller_item_container);
        titleText = (TextView) itemView.findViewById(R.id.controller_title);
        RoundedImageView settingsImage = (RoundedImageView) itemView.findViewById(R.id.controller_settings_imageview);
        RoundedImageView removeImage = (RoundedImageView) itemView.findViewById(R.id.controller_remove_imageview);

        // Read as a TextView here, as in every switch holder, so all layouts must use a TextView
        // under this id.
        coverButtonsContainer = (TextView) itemView.findViewById(R.id.cover_controller_buttons_container);
        ImageView backgroundImageView = (ImageView) itemView.findViewById(R.id.imageBG);

        lampOnButton = (LinearLayout) itemView.findViewById(R.id.buttonOnLamp);
        lampOffButton = (LinearLayout) itemView.findViewById(R.id.buttonOffLamp);
        lampButtonsContainer = (LinearLayout) itemView.findViewById(R.id.LampButtonsContainer);

        aquaCoolerContainer = (LinearLayout) itemView.findViewById(R.id.aquaCoolerContainerLinearLayout);
        aquaPowerButton = (LinearLayout) itemView.findViewById(R.id.button_power_aqua_cooler_btn);
        aquaPumpButton = (LinearLayout) itemView.findViewById(R.id.button_pump_aqua_cooler_btn);
        aquaFastButton = (LinearLayout) itemView.findViewById(R.id.button_fast_aqua_cooler_btn);
        aquaTimerButton = (LinearLayout) itemView.findViewById(R.id.button_timer_aqua_cooler_btn);

        // Both aqua cooler key sets are looked up whatever the bound controller is. Fields for the
        // set the layout does not hold stay null.
        newAquaKeysContainer = (LinearLayout) itemView.findViewById(R.id.newAquaCoolerKeysContainer);
        newAquaPowerButton = (LinearLayout) itemView.findViewById(R.id.new_aqua_button_power_aqua_cooler_btn);
        newAquaPumpButton =  (LinearLayout) itemView.findViewById(R.id.new_aqua_button_pump_aqua_cooler_btn);
        newAquaFastButton =  (LinearLayout) itemView.findViewById(R.id.new_aqua_button_fast_aqua_cooler_btn);
        timerValueText = (TextView) itemView.findViewById(R.id.newAquaCoolerTimerValueTextView);

        fanOnButton = (LinearLayout) itemView.findViewById(R.id.buttonFanON);
        fanOffButton = (LinearLayout) itemView.findViewById(R.id.buttonFanOFF);

        tvButton = (LinearLayout) itemView.findViewById(R.id.buttonTV);
        coolerButton = (LinearLayout) itemView.findViewById(R.id.buttonCooler);
        thermostatButton = (LinearLayout) itemView.findViewById(R.id.buttonThermostat);
        irRemoteButton = (LinearLayout) itemView.findViewById(R.id.buttonIRRemote);
        // Curtains have two separate button groups, on/off here and up/pause/down below. Each is
        // resolved independently, so either may be null.
        curtainOnButton = (LinearLayout) itemView.findViewById(R.id.buttonOnCurtain);
        curtainOffButton = (LinearLayout) itemView.findViewById(R.id.buttonOffCurtain);
        curtainButtonsContainer = (LinearLayout) itemView.findViewById(R.id.CurtainButtonsContainer);

        lockOnButton = (LinearLayout) itemView.findViewById(R.id.buttonOnLock);
        lockOffButton = (LinearLayout) itemView.findViewById(R.id.buttonOffLock);

        dimmerOnButton = (LinearLayout) itemView.findViewById(R.id.buttonOnDimmer);
        dimmerOffButton = (LinearLayout) itemView.findViewById(R.id.buttonOffDimmer);
        // The view under this id must be a SeekBar, not just a ProgressBar, or the cast fails.
        dimmerSeekBar = (SeekBar) itemView.findViewById(R.id.seekBarOnDimmer);

        curtainUpButton = (LinearLayout) itemView.findViewById(R.id.buttonUpCurtain);
        curtainPauseButton = (LinearLayout) itemView.findViewById(R.id.buttonPuaseCurtain);
        curtainDownButton = (LinearLayout) itemView.findViewById(R.id.buttonDownCurtain);

        remoteButton = (LinearLayout) itemView.findViewById(R.id.buttonRemote);
    }
}
