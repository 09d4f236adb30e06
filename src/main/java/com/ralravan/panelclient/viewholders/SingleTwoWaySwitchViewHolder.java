/*
 * Caches the title, cover text view, single switch button, its container and the relay status
 * indicator for one single two-way switch row, looking each up once by id so that rebinding a
 * recycled row reuses them.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class SingleTwoWaySwitchViewHolder extends RecyclerView.ViewHolder {

    public TextView coverButtonsContainer;
    public TextView titleText;
    public LinearLayout switch1Button;
    public LinearLayout switchContainer;
    public View statusIndicator;

    public SingleTwoWaySwitchViewHolder(View itemView) {
        super(itemView);

        coverButtonsContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleText = itemView.findViewById(R.id.item_controller_text_title);

        switch1Button = itemView.findViewById(R.id.wifi_single_two_way_switch_1_btn);
        switchContainer = itemView.findViewById(R.id.wifi_single_two_way_switch_container);
        // Kept as a plain View, so any widget type under this id is accepted without a cast
        // failure.
        statusIndicator = itemView.findViewById(R.id.wifi_single_two_way_relay_one_status_indicator);
    }
}
