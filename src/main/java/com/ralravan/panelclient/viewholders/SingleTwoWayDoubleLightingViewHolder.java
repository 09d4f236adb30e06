/*
 * Caches the views of a single two-way double-lighting item: three gang buttons, each with a
 * status indicator, a switch container, a title and a cover view. All are looked up once when the
 * holder is built, so repeated binds in the adapter do not search the view tree.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class SingleTwoWayDoubleLightingViewHolder extends RecyclerView.ViewHolder {

    public TextView coverContainer;
    public TextView titleView;
    public LinearLayout gang1Button, gang2Button, gang3Button, switchContainer;
    /**
     * Plain Views, so any view type works for these IDs. Each indicator's ID uses the same number
     * as a gang button above (relay one with gang 1, relay two with gang 2, relay three with gang
     * 3).
     */
    public View relay1Indicator, relay2Indicator, relay3Indicator;

    public SingleTwoWayDoubleLightingViewHolder(View itemView) {
        super(itemView);

        // The cover and title IDs are shared with the other item holders; only the
        // lighting-specific IDs below are unique to this layout.
        coverContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleView = itemView.findViewById(R.id.item_controller_text_title);

        gang1Button = itemView.findViewById(R.id.wifi_single_two_way_double_lighting_gang_1_btn);
        gang2Button = itemView.findViewById(R.id.wifi_single_two_way_double_lighting_gang_2_btn);
        gang3Button = itemView.findViewById(R.id.wifi_single_two_way_double_lighting_gang_3_btn);
        switchContainer = itemView.findViewById(R.id.wifi_single_two_way_double_lighting_switch_container);

        relay1Indicator = itemView.findViewById(R.id.wifi_single_two_way_double_lighting_relay_one_status_indicator);
        relay2Indicator = itemView.findViewById(R.id.wifi_single_two_way_double_lighting_relay_two_status_indicator);
        relay3Indicator = itemView.findViewById(R.id.wifi_single_two_way_double_lighting_relay_three_status_indicator);
    }
}
