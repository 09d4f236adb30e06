/*
 * Caches the views of a double two-way switch item: two switch buttons, each with a status
 * indicator, a switch container, a title and a cover view. They are looked up once by ID so the
 * adapter can bind them directly.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class TwoWaySwitchViewHolder extends RecyclerView.ViewHolder {

    public TextView coverContainer;
    public TextView titleView;
    public LinearLayout switch1Button, switch2Button, switchContainer;
    /**
     * Plain Views, so any view type works for these IDs; the number in each name pairs it with the
     * switch button of the same number.
     */
    public View relay1Indicator, relay2Indicator;

    public TwoWaySwitchViewHolder(View itemView) {
        super(itemView);

        coverContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleView = itemView.findViewById(R.id.item_controller_text_title);

        switch1Button = itemView.findViewById(R.id.wifi_double_two_way_switch_1_btn);
        switch2Button = itemView.findViewById(R.id.wifi_double_two_way_switch_2_btn);
        switchContainer = itemView.findViewById(R.id.wifi_double_two_way_switch_container);

        relay1Indicator = itemView.findViewById(R.id.wifi_double_two_way_relay_one_status_indicator);
        relay2Indicator = itemView.findViewById(R.id.wifi_double_two_way_relay_two_status_indicator);
    }
}
