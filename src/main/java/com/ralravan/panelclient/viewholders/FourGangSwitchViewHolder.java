/*
 * Caches the views of one four-gang switch item when the holder is created: four gang buttons,
 * each with a status indicator view, a switch container, an extra-keys button, a title and a cover
 * view. The adapter can then bind an item without searching the view tree again.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class FourGangSwitchViewHolder extends RecyclerView.ViewHolder {

    public TextView coverContainer;
    public TextView titleView;
    public LinearLayout gang1Button, gang2Button, gang3Button, gang4Button, switchContainer;
    /**
     * Kept as plain Views, so any view type works for these IDs; the number in each name matches
     * the gang button with the same number.
     */
    public View relay1Indicator, relay2Indicator, relay3Indicator, relay4Indicator;
    public TextView extraKeysButton;

    public FourGangSwitchViewHolder(View itemView) {
        super(itemView);

        coverContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleView = itemView.findViewById(R.id.item_controller_text_title);
        // findViewById returns null for an ID that is not in the inflated layout, so this field is
        // null if the item layout has no extra-keys button.
        extraKeysButton = itemView.findViewById(R.id.extra_keys_btn);

        gang1Button = itemView.findViewById(R.id.wifi_switch_four_gang_1_btn);
        gang2Button = itemView.findViewById(R.id.wifi_switch_four_gang_2_btn);
        gang3Button = itemView.findViewById(R.id.wifi_switch_four_gang_3_btn);
        gang4Button = itemView.findViewById(R.id.wifi_switch_four_gang_4_btn);
        switchContainer = itemView.findViewById(R.id.four_gang_switch_container);

        relay1Indicator = itemView.findViewById(R.id.four_gang_relay_one_status_indicator);
        relay2Indicator = itemView.findViewById(R.id.four_gang_relay_two_status_indicator);
        relay3Indicator = itemView.findViewById(R.id.four_gang_relay_three_status_indicator);
        relay4Indicator = itemView.findViewById(R.id.four_gang_relay_four_status_indicator);
    }
}
