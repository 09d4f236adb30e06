/*
 * Caches the views of a one-gang switch item: one gang button with its status indicator, a switch
 * container, an extra-keys button, a title and a cover view. All of them are looked up once by ID
 * in the constructor.
 */
package com.ralravan.panelclient.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralravan.panelclient.R;

public class OneGangSwitchViewHolder extends RecyclerView.ViewHolder {

    public TextView coverContainer;
    public TextView titleView;
    /**
     * Declared as a TextView, so the view behind this ID must be a TextView or the assignment
     * throws.
     */
    public TextView extraKeysButton;
    public LinearLayout gang1Button, switchContainer;
    public View relay1Indicator;

    public OneGangSwitchViewHolder(View itemView) {
        super(itemView);

        coverContainer = itemView.findViewById(R.id.cover_controller_buttons_container);
        titleView = itemView.findViewById(R.id.item_controller_text_title);
        extraKeysButton = itemView.findViewById(R.id.extra_keys_btn);

        gang1Button = itemView.findViewById(R.id.wifi_switch_one_gang_1_btn);
        switchContainer = itemView.findViewById(R.id.one_gang_switch_container);

        relay1Indicator = itemView.findViewById(R.id.one_gang_relay_one_status_indicator);
    }
}
