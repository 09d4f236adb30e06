/*
 * Caches the views of a single two-way lighting item: two gang buttons, each with a status
 * indicator, a switch container, a title and a cover view. They are resolved once by ID in the
 * constructor, so later binds can use the fields directly.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class SingleTwoWayLightingViewHolder extends RecyclerView.ViewHolder {

    public TextView coverContainer;
    public TextView titleView;
    public LinearLayout gang1Button, gang2Button, switchContainer;
    /**
     * Plain Views, so any view type works for these IDs; relay one goes with gang 1 and relay two
     * with gang 2.
     */
    public View relay1Indicator, relay2Indicator;

    public SingleTwoWayLightingViewHolder(View itemView) {
        super(itemView);

        coverContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleView = itemView.findViewById(R.id.item_controller_text_title);

        gang1Button = itemView.findViewById(R.id.wifi_single_two_way_single_lighting_gang_1_btn);
        gang2Button = itemView.findViewById(R.id.wifi_single_two_way_single_lighting_gang_2_btn);
        switchContainer = itemView.findViewById(R.id.wifi_single_two_way_single_lighting_switch_container);

        relay1Indicator = itemView.findViewById(R.id.wifi_single_two_way_single_lighting_relay_one_status_indicator);
        relay2Indicator = itemView.findViewById(R.id.wifi_single_two_way_single_lighting_relay_two_status_indicator);
    }
}
