/*
 * Caches, for one controller tile, references to every control that any controller type may show:
 * lamp, aqua cooler, fan, TV, cooler, thermostat, IR remote, curtain, lock, dimmer and remote. The
 * constructor does all lookups once, in declaration order, against the given item view, and
 * binding code then reads and changes the public fields directly. A field whose id is absent from
 * the inflated layout stays null, so callers must null-check it or know which layout was inflated.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;
import com.ralravan.panelclient.widgets.SquareRelativeLayout;

public class ControllerItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Typed as SquareRelativeLayout, so the view under controller_item_container must be that
     * widget or a subclass, or the assignment throws ClassCastException.
     */
    public SquareRelativeLayout itemContainer;
    public TextView titleText;
    /**
     * Declared as a TextView, so the view that carries cover_controller_buttons_container must be
     * a TextView.
     */
    public TextView coverButtonsContainer;
    public LinearLayout lampOnButton;
    public LinearLayout lampOffButton;
    public LinearLayout lampButtonsContainer;

    public LinearLayout aquaCoolerContainer;
    public LinearLayout aquaPowerButton;
    public LinearLayout aquaPumpButton;
    public LinearLayout aquaFastButton;
    public LinearLayout aquaTimerButton;

    /**
     * A second set of aqua cooler keys with its own ids; these are separate views from the aqua
     * fields above, so state set on one set does not reach the other.
     */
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
    /**
     * The constructor only stores this reference; progress, range and change listener are left as
     * the layout defines them.
     */
    public SeekBar dimmerSeekBar;

    public LinearLayout curtainUpButton;
    public LinearLayout curtainPauseButton;
    public LinearLayout curtainDownButton;

    public LinearLayout remoteButton;

    public ControllerItemViewHolder(View itemView) {
        super(itemView);

        // findViewById searches itemView and its descendants and returns null when no view has the
        // id; its generic return type is cast to each field's type on assignment.
        itemContainer = itemView.findViewById(R.id.controller_item_container);
        titleText = itemView.findViewById(R.id.controller_title);

        coverButtonsContainer = itemView.findViewById(R.id.cover_controller_buttons_container);

        lampOnButton = itemView.findViewById(R.id.buttonOnLamp);
        lampOffButton = itemView.findViewById(R.id.buttonOffLamp);
        lampButtonsContainer = itemView.findViewById(R.id.LampButtonsContainer);

        aquaCoolerContainer = itemView.findViewById(R.id.aquaCoolerContainerLinearLayout);
        aquaPowerButton = itemView.findViewById(R.id.button_power_aqua_cooler_btn);
        aquaPumpButton = itemView.findViewById(R.id.button_pump_aqua_cooler_btn);
        aquaFastButton = itemView.findViewById(R.id.button_fast_aqua_cooler_btn);
        aquaTimerButton = itemView.findViewById(R.id.button_timer_aqua_cooler_btn);

        newAquaKeysContainer = itemView.findViewById(R.id.newAquaCoolerKeysContainer);
        newAquaPowerButton = itemView.findViewById(R.id.new_aqua_button_power_aqua_cooler_btn);
        // The explicit casts on these two lines do the same as the inferred cast on the other
        // lines.
        newAquaPumpButton =  (LinearLayout) itemView.findViewById(R.id.new_aqua_button_pump_aqua_cooler_btn);
        newAquaFastButton =  (LinearLayout) itemView.findViewById(R.id.new_aqua_button_fast_aqua_cooler_btn);
        timerValueText = itemView.findViewById(R.id.newAquaCoolerTimerValueTextView);

        fanOnButton = itemView.findViewById(R.id.buttonFanON);
        fanOffButton = itemView.findViewById(R.id.buttonFanOFF);

        tvButton = itemView.findViewById(R.id.buttonTV);
        coolerButton = itemView.findViewById(R.id.buttonCooler);
        thermostatButton = itemView.findViewById(R.id.buttonThermostat);
        irRemoteButton = itemView.findViewById(R.id.buttonIRRemote);
        curtainOnButton = itemView.findViewById(R.id.buttonOnCurtain);
        curtainOffButton = itemView.findViewById(R.id.buttonOffCurtain);
        curtainButtonsContainer = itemView.findViewById(R.id.CurtainButtonsContainer);

        lockOnButton = itemView.findViewById(R.id.buttonOnLock);
        lockOffButton = itemView.findViewById(R.id.buttonOffLock);

        dimmerOnButton = itemView.findViewById(R.id.buttonOnDimmer);
        dimmerOffButton = itemView.findViewById(R.id.buttonOffDimmer);
        dimmerSeekBar = itemView.findViewById(R.id.seekBarOnDimmer);

        curtainUpButton = itemView.findViewById(R.id.buttonUpCurtain);
        curtainPauseButton = itemView.findViewById(R.id.buttonPuaseCurtain);
        curtainDownButton = itemView.findViewById(R.id.buttonDownCurtain);

        remoteButton = itemView.findViewById(R.id.buttonRemote);
    }
}
