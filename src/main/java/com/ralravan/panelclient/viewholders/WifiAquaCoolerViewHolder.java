/*
 * Exposes the cover and title views of a Wi-Fi aqua cooler item, found by ID once when the holder
 * is created.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;
import com.ralravan.panelclient.controls.AquaCoolerButton;

public class WifiAquaCoolerViewHolder extends RecyclerView.ViewHolder {

    public TextView coverContainer;
    public TextView titleView;

    public WifiAquaCoolerViewHolder(View itemView) {
        super(itemView);

        // Uses cooler-specific IDs for the cover and title instead of the shared IDs the other
        // item holders use, so the cooler item layout must define these.
        coverContainer = itemView.findViewById(R.id.cover_wifi_aqua_cooler_controller_buttons_container);
        titleView = itemView.findViewById(R.id.wifi_aqua_cooler_controller_text_title);

        AquaCoolerButton wifiAquaCoolerPowerBtn = itemView.findViewById(R.id.wifi_aqua_cooler_button_power_aqua_cooler_btn),
        wifiAquaCoolerPumpBtn = itemView.findViewById(R.id.wifi_aqua_cooler_button_pump_aqua_cooler_btn),
        wifiAquaCoolerFanBtn = itemView.findViewById(R.id.wifi_aqua_cooler_button_fast_aqua_cooler_btn);

        TextView
        wifiAquaCoolerTimerValueTextView = itemView.findViewById(R.id.wifiAquaCoolerTimerValueTextView);
    }
}
